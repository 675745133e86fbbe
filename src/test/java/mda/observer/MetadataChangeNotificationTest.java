/*
 * Checks how CompareDataUtils matches Metadata lists by id and compares name and enDisplayName.
 * The results show that the first list is the new side and the second the old: an id only in the
 * second list comes out as DELETE, an id only in the first as NEW. Entries that are equal give no
 * result.
 */
package mda.observer;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import mda.compare.domain.CompareResult;
import mda.compare.enums.CompareType;
import mda.compare.util.CompareDataUtils;
import mda.metadata.entites.Metadata;

/** Metadata changes are compared into the new, deleted and modified results that the metadata service notifies. */
public class MetadataChangeNotificationTest {

	private static Metadata md(String id, String name) {
		Metadata md = new Metadata(id);
		md.setName(name);
		return md;
	}

	@Test
	public void comparesListsIntoNewDeletedAndModified() {
		// Id 1 differs in name (b against a), so MODIFY. Id 2 is equal. Id 3 is only in the second
		// list, so DELETE. Id 4 has null names on both sides and counts as equal, which leaves two
		// results.
		List<CompareResult<Metadata>> rs = CompareDataUtils.generateCompareResultList(
				Arrays.asList(md("1", "b"), md("2", "x"), md("4", null)), Arrays.asList(md("1", "a"), md("2", "x"), md("3", "y"), md("4", null)),
				"id", Arrays.asList("name", "enDisplayName"));
		assertEquals(2, rs.size());
		for (CompareResult<Metadata> r : rs) {
			if (r.getCompareType() == CompareType.MODIFY) {
				assertEquals("1", r.getNewObj().getId());
				assertEquals("[name]", r.getModifyProperties().toString());
			} else {
				assertEquals(CompareType.DELETE, r.getCompareType());
				assertEquals("3", r.getOldObj().getId());
			}
		}
		// Against an empty second list, id 5 comes out as NEW.
		assertEquals(CompareType.NEW, CompareDataUtils.generateCompareResultList(Arrays.asList(md("5", "z")),
				new ArrayList<Metadata>(), "id", Arrays.asList("name")).get(0).getCompareType());
	}
}
