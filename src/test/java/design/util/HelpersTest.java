/*
 * Checks static helpers. MdaEngineUtils gives the engine, project and usage of the current user.
 * MetadataVersionUtils handles five-digit versions carried at the end of ids. The two ListUtils
 * classes build trees from flat lists, flatten them, sort and join. Node is a small bean whose
 * property names the list helpers are given as strings.
 */
package design.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;

import design.audit.utils.MetadataVersionUtils;
import mda.metadata.Engine;
import mda.metadata.entites.Metadata;
import mda.metadata.enums.UsageEnum;

/** The static helpers other parts call (MdaEngineUtils needs the started context for its engine). */
@RunWith(SpringJUnit4ClassRunner.class)
@ContextConfiguration("classpath:applicationContext.xml")
public class HelpersTest {

	public static class Node {
		private String id, pid, layerOrder, name;
		/**
		 * Starts as an empty list from node(), or as null, in which case sortListByParent is
		 * expected to fill it.
		 */
		private List<Node> children;

		Node(String id, String pid, String layerOrder, String name, List<Node> children) {
			this.id = id;
			this.pid = pid;
			this.layerOrder = layerOrder;
			this.name = name;
			this.children = children;
		}

		public String getId() {
			return id;
		}

		public String getPid() {
			return pid;
		}

		public String getLayerOrder() {
			return layerOrder;
		}

		public String getName() {
			return name;
		}

		public List<Node> getChildren() {
			return children;
		}

		public void setChildren(List<Node> children) {
			this.children = children;
		}

		/**
		 * ListUtils.toString with no property name joins these ids, e.g. "2,4,1,3".
		 */
		public String toString() {
			return id;
		}
	}

	@Test
	public void engineAndUsageOfTheCurrentUser() {
		Engine engine = MdaEngineUtils.getEngine();
		assertNotNull(engine);
		// The engine belongs to the current user's personal project, and the default usage is
		// MASTER.
		assertEquals(MdaEngineUtils.getPersonalProjectId(), engine.getProjectId());
		assertEquals(UsageEnum.MASTER.toString(), MdaEngineUtils.getPersonalUsage());

		// The current user is read from the userId system property, so setting it plus the usage
		// entry for that user changes the personal usage. The finally block undoes both.
		System.setProperty("userId", "usage-user");
		try {
			MdaEngineUtils.setUsage("usage-user", "TRANSFORM");
			assertEquals("TRANSFORM", MdaEngineUtils.getPersonalUsage());
		} finally {
			MdaEngineUtils.USER_USAGE_MAP.remove("usage-user");
			System.clearProperty("userId");
		}
	}

	@Test
	public void versionsCarriedInIds() {
		// Versions are five digits at the end of an id: "3" pads to "00003", and the next after
		// "00004" is "5", unpadded. The id helpers drop or replace that suffix, but "12345" alone
		// stays whole.
		assertEquals("00003", MetadataVersionUtils.formatVersion("3"));
		assertEquals("1", MetadataVersionUtils.getNextVersion(null));
		assertEquals("5", MetadataVersionUtils.getNextVersion("00004"));
		assertEquals("ABC", MetadataVersionUtils.getSubId("ABC00003"));
		assertEquals("ABC00012", MetadataVersionUtils.replaceIdVersion("ABC00003", "12"));
		assertEquals("00003", MetadataVersionUtils.getVersionFromId("ABC00003"));
		assertEquals("12345", MetadataVersionUtils.getSubId("12345"));
		String id32 = "0123456789abcdef0123456789abcdef";
		// getSubIdByLength strips the suffix from the 37-character id but leaves the 8-character
		// "ABC00003" as it is.
		assertEquals(id32, MetadataVersionUtils.getSubIdByLength(id32 + "00002"));
		assertEquals("ABC00003", MetadataVersionUtils.getSubIdByLength("ABC00003"));
		Metadata m = new Metadata();
		m.setId("ABC00003");
		// With no version set, the id comes back unchanged; with version "00003", the suffix is
		// removed.
		assertEquals("ABC00003", MetadataVersionUtils.getIdWithoutVersion(m));
		m.setVersion("00003");
		assertEquals("ABC", MetadataVersionUtils.getIdWithoutVersion(m));
	}

	private static Node node(String id, String pid, String layerOrder, String name) {
		return new Node(id, pid, layerOrder, name, new ArrayList<Node>());
	}

	@Test
	public void treesSortsAndJoins() throws Exception {
		Node a = node("1", "0", "01", "b"), a1 = node("2", "1", "0101", "A"), a11 = node("3", "2", "010101", "c"),
				b = node("4", "", "02", "a");
		// Layer codes take 2 characters per level: "01" is a root, "0101" its child and "010101" a
		// grandchild, while b ("02") is the second root. The sort returns only the roots and fills
		// their children lists.
		List<Node> roots = ListUtils.sortList(new ArrayList<Node>(Arrays.asList(a11, b, a1, a)), "layerOrder", "children", 2);
		assertEquals(Arrays.asList(a, b), roots);
		assertEquals(Arrays.asList(a1), a.getChildren());
		assertEquals(Arrays.asList(a11), a1.getChildren());
		// Flattening goes depth first, parent before children, one root after another.
		assertEquals(Arrays.asList(a, a1, a11), ListUtils.getLayerList(a, "children"));
		assertEquals(Arrays.asList(a, a1, a11, b), ListUtils.getLayerListByList(roots, "children"));

		Node p = new Node("10", "0", null, "p", null), c = new Node("11", "10", null, "c", null),
				orphan = new Node("12", "99", null, "o", null), root = new Node("13", null, null, "r", null);
		// Linked by id and pid, p (pid "0") and root (pid null) are expected as roots with c under
		// p. orphan, whose parent 99 is not in the list, is left out.
		List<Node> parents = ListUtils.sortListByParent(new ArrayList<Node>(Arrays.asList(c, orphan, p, root)), "id", "pid",
				"children", true);
		assertEquals(Arrays.asList(root, p), parents);
		assertEquals(Arrays.asList(c), p.getChildren());
		assertEquals(Arrays.asList(root, p, c), ListUtils.getLayerListByList(parents, "children"));
		// Reset to null so mda.util.ListUtils must build the children list itself; it gives the
		// same tree.
		p.setChildren(null);
		parents = mda.util.ListUtils.sortListByParent(new ArrayList<Node>(Arrays.asList(c, orphan, p, root)), "id", "pid",
				"children", true);
		assertEquals(Arrays.asList(root, p, c), mda.util.ListUtils.getLayerListByList(parents, "children"));

		List<Node> byName = new ArrayList<Node>(Arrays.asList(b, a11, a, a1));
		// With true, "a" and "A" are expected to compare equal and keep their input order (b
		// before a1). Without it, "A" sorts before "a", as String.compareTo puts uppercase first.
		ListUtils.sortSimple(byName, new String[] { "name" }, true);
		assertEquals(Arrays.asList(b, a1, a, a11), byName);
		ListUtils.sortSimple(byName, new String[] { "name" });
		assertEquals(Arrays.asList(a1, b, a, a11), byName);
		assertEquals("A;a;b;c", ListUtils.toString(byName, "name", ";"));
		assertEquals("2,4,1,3", ListUtils.toString(byName, null));
		// A list holding only null counts as empty.
		assertTrue(ListUtils.isEmpty(Arrays.asList((Node) null)));
		assertTrue(ListUtils.isNotEmpty(byName));
	}
}
