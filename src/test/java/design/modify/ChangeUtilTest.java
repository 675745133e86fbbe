package design.modify;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

/** J13: ChangeUtil.compareList, a static helper, on beans that have only the compared properties. */
public class ChangeUtilTest {

	public static class Item {
		private final String id;
		private final String name;
		private final String code;

		public Item(String id, String name, String code) {
			this.id = id;
			this.name = name;
			this.code = code;
		}

		public String getId() {
			return id;
		}

		public String getName() {
			return name;
		}

		public String getCode() {
			return code;
		}
	}

	@Test
	public void newChangedAndDeletedItems() {
		Item kept = new Item("1", "a", "c1");
		Item renamed = new Item("2", "b", "c2");
		List<Item> old = Arrays.asList(kept, renamed, new Item("3", "gone", null));
		Item renamedNew = new Item("2", "b2", null);
		Item added = new Item("4", "d", null);
		List<ChangeVO> changes = ChangeUtil.compareList(Arrays.asList(new Item("1", "a", "c1"), renamedNew, added), old, "id",
				Arrays.asList("name", "code"));

		Map<String, ChangeVO> byKey = new HashMap<String, ChangeVO>();
		for (ChangeVO c : changes) {
			byKey.put(c.getType() + ":" + c.getId() + ":" + c.getChangeProperty(), c);
		}
		assertEquals(4, changes.size());
		assertEquals(added, byKey.get("NEW:4:null").getNewObj());
		assertEquals(null, byKey.get("DEL:3:null").getNewObj());
		ChangeVO name = byKey.get("MODITY:2:name");
		assertEquals("b", name.getOldPropertyVal());
		assertEquals("b2", name.getNewPropertyVal());
		assertEquals(renamed, name.getOldObj());
		assertEquals(renamedNew, name.getNewObj());
		assertEquals("", byKey.get("MODITY:2:code").getNewPropertyVal());
	}
}
