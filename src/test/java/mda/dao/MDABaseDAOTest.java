/*
 * Exercises the engine's save, paged find, count, get, update, delete and history queries on the
 * master and child views that MdaTestViews builds. Results are checked both through the DAO and by
 * direct SQL on the physical tables and their cdc_ history copies. The views are made once for the
 * class and dropped after its last test, so each test's orders use their own name prefix. The name
 * is unique, so these rows also stay out of each other's counts and lookups. Each test runs
 * between openRequest and closeRequest, which bind an EntityManager to the thread as a web request
 * would.
 */
package mda.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static mda.dao.MdaTestViews.row;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;
import javax.sql.DataSource;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.context.ApplicationContext;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;

import framework.common.dao.IBaseDAO;
import mda.dao.impl.MDABaseDAO;
import mda.metadata.EngineFactory;
import mda.metadata.MdaException;

/** The dynamic-table engine MDABaseDAO (bean mdaBaseDAO) on a master view with a child view. */
@RunWith(SpringJUnit4ClassRunner.class)
@ContextConfiguration("classpath:applicationContext.xml")
public class MDABaseDAOTest {

	/**
	 * Set in setUp from the static shared instance, so every test works on the same views and
	 * tables.
	 */
	private MdaTestViews v;

	@Resource
	private ApplicationContext context;

	@Resource
	private IMDABaseDAO<Object, String> mdaBaseDAO;

	@Before
	public void setUp() throws Exception {
		// Must come before openRequest, because the MdaTestViews constructor binds and unbinds its
		// own EntityManager, and Spring refuses a second binding for the same factory.
		v = MdaTestViews.shared(context);
		MdaTestViews.openRequest(context);
	}

	@After
	public void tearDown() {
		MdaTestViews.closeRequest(context);
	}

	@AfterClass
	public static void dropViews() throws Exception {
		MdaTestViews.dropShared();
	}

	/** Saves orders named by the names, each with one item of qty 1, in one batch. */
	private void saveOrders(String... names) throws MdaException {
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (String name : names) {
			// The child rows go under the child view's name as a list, here one row with qty 1;
			// OPERATION_FLAG is set to "1" explicitly.
			rows.add(row("name", name, "OPERATION_FLAG", "1", v.item, new ArrayList<Object>(Arrays.asList(row("qty", 1)))));
		}
		mdaBaseDAO.save(v.ord, rows);
	}

	private String idOf(String name) {
		// Reads the physical table directly; the unique name makes get(0) the only match, and a
		// missing name throws IndexOutOfBoundsException.
		return (String) v.rows("select id from " + v.ordTable + " where name = ?", name).get(0).get("id");
	}

	@Test
	public void findsCountsAndGetsRowsWithTheirChildren() throws Exception {
		saveOrders("a3", "a1", "hidden", "a2");
		// The count includes 'hidden', so history is written even for rows the view's filter
		// hides.
		assertEquals("one history copy per inserted row", 4,
				v.rows("select * from cdc_" + v.ordTable + " where name in ('a1', 'a2', 'a3', 'hidden')").size());

		String cond = " " + v.ord + ".name like :n";
		IBaseDAO.Order byName = IBaseDAO.Order.create("name", false);
		// Page size 2, zero-based page 0: of a1, a2, a3 in ascending name order this gives a1 and
		// a2, and page 1 gives a3 alone.
		List<Map<String, Object>> page0 = mdaBaseDAO.findMapList(v.ord, cond, row("n", "a%"), 2, 0, byName);
		assertEquals("a1", page0.get(0).get("name"));
		assertEquals("a2", page0.get(1).get("name"));
		assertEquals(1, ((List<?>) page0.get(0).get(v.item)).size());
		List<Map<String, Object>> page1 = mdaBaseDAO.findMapList(v.ord, cond, row("n", "a%"), 2, 1, byName);
		assertEquals(1, page1.size());
		assertEquals("a3", page1.get(0).get("name"));
		// The count ignores paging and gives all three 'a' rows.
		assertEquals(3, mdaBaseDAO.findRowCount(v.ord, cond, row("n", "a%")));
		assertEquals("the view's filter hides 'hidden'", 0, mdaBaseDAO.findRowCount(v.ord, cond, row("n", "hidden")));

		Map<String, Object> a1 = mdaBaseDAO.get(v.ord, idOf("a1"));
		assertEquals("a1", a1.get("name"));
		// The child's ordId holds the master's id, filled in by save from the nesting.
		assertEquals(idOf("a1"), ((Map<?, ?>) ((List<?>) a1.get(v.item)).get(0)).get("ordId"));
	}

	@Test
	public void oraclePagingGivesTheSamePagesAsMysqlPaging() throws Exception {
		saveOrders("o1", "o2", "o3");
		// Same data source and engine factory as the bean; only the recorded driver name differs,
		// so each page is compared across the two paging styles.
		MDABaseDAO<Object, String> oracle = new MDABaseDAO<Object, String>(context.getBean("dataSource", DataSource.class));
		oracle.setEngineFactory(context.getBean("mdaEngineFactory", EngineFactory.class));
		oracle.dataSourceSet.setDriveName("oracle.jdbc.OracleDriver");
		String cond = " " + v.ord + ".name like :n";
		for (int page = 0; page < 2; page++) {
			assertEquals(mdaBaseDAO.findMapList(v.ord, cond, row("n", "o%"), 2, page, IBaseDAO.Order.create("name", false)),
					oracle.findMapList(v.ord, cond, row("n", "o%"), 2, page, IBaseDAO.Order.create("name", false)));
		}
	}

	@Test
	public void updateReplacesChildRowsAndKeepsPreImages() throws Exception {
		saveOrders("u1");
		String id = idOf("u1");
		String keptId = (String) v.rows("select id from " + v.itemTable + " where ORD_ID = ?", id).get(0).get("id");
		mdaBaseDAO.save(v.item, Arrays.asList(row("ordId", id, "qty", 9)));
		List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
		// The row with keptId is updated in place to qty 2, the row without an id is inserted, and
		// the qty-9 child missing from the list is deleted: {1, 9} becomes {2, 3}.
		items.add(row("id", keptId, "ordId", id, "qty", 2));
		items.add(row("qty", 3));
		mdaBaseDAO.update(v.ord, Arrays.asList(row("id", id, "name", "u2", v.item, items)));

		assertEquals("u2", mdaBaseDAO.get(v.ord, id).get("name"));
		List<Map<String, Object>> now = v.rows("select id, qty from " + v.itemTable + " where ORD_ID = ? order by qty", id);
		assertEquals(2, now.size());
		assertEquals(keptId, now.get(0).get("id"));
		assertEquals(2, now.get(0).get("qty"));
		assertEquals(3, now.get(1).get("qty"));
		// The update's history row holds the pre-image, name u1, tagged with the view name plus
		// CDC_UPDATE.
		assertEquals("u1", v.rows("select name from cdc_" + v.ordTable + " where id = ? and MDA_OPERATETYPE = ?", id,
				v.ord + MDABaseDAO.CDC_UPDATE).get(0).get("name"));
		assertEquals(9, v.rows("select qty from cdc_" + v.itemTable + " where MDA_OPERATETYPE = ?",
				v.item + MDABaseDAO.CDC_DELETE).get(0).get("qty"));

		saveOrders("u3");
		try {
			// u3 is now taken by another row, so renaming to it breaks the unique name.
			mdaBaseDAO.update(v.ord, Arrays.asList(row("id", id, "name", "u3")));
			fail("another row's unique name was taken");
		} catch (MdaException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("必须唯一"));
		}
		// Keeping its own name u2 is no clash, and a DATE property takes a yyyy-MM-dd string.
		mdaBaseDAO.update(v.ord, Arrays.asList(row("id", id, "name", "u2", "birth", "2020-01-02")));
		// Only the first ten characters are compared, whatever date type the value comes back as.
		assertEquals("2020-01-02", String.valueOf(mdaBaseDAO.get(v.ord, id).get("birth")).substring(0, 10));
	}

	@Test
	public void deleteWithAConditionDeletesOnlyItsRowsAndTheirChildren() throws Exception {
		saveOrders("d1", "d2");
		String d1 = idOf("d1"), d2 = idOf("d2");
		mdaBaseDAO.delete(v.ord, new HashMap<String, Object>(), " " + v.ord + ".name = :n", Arrays.asList(row("n", "d1")));
		assertTrue(v.rows("select * from " + v.ordTable + " where id = ?", d1).isEmpty());
		assertTrue(v.rows("select * from " + v.itemTable + " where ORD_ID = ?", d1).isEmpty());
		assertEquals(1, v.rows("select * from " + v.ordTable + " where id = ?", d2).size());
		assertEquals(1, v.rows("select * from " + v.itemTable + " where ORD_ID = ?", d2).size());
		// The deleted master leaves exactly one CDC_DELETE history row.
		assertEquals(1, v.rows("select * from cdc_" + v.ordTable + " where id = ? and MDA_OPERATETYPE = ?", d1,
				v.ord + MDABaseDAO.CDC_DELETE).size());
	}

	@Test
	public void historyQueriesReadTheCdcTables() throws Exception {
		saveOrders("h1");
		String id = idOf("h1");
		mdaBaseDAO.update(v.ord, Arrays.asList(row("id", id, "name", "h2")));
		MDABaseDAO<?, ?> dao = (MDABaseDAO<?, ?>) mdaBaseDAO;
		String cond = " " + v.ord + ".id = :id";
		// Two history rows: the insert and the update.
		List<Map<String, Object>> all = dao.findHistoryMapList(v.ord, cond, row("id", id));
		assertEquals(2, all.size());
		// Page size 1, page 0, ordered by operate time with ties settled by operate type. The
		// first row is the insert, carrying the old name h1 and a child list.
		List<Map<String, Object>> first = dao.findHistoryMapList(v.ord, cond, row("id", id), 1, 0,
				IBaseDAO.Order.create("MDA_OPERATETIME", false), IBaseDAO.Order.create("MDA_OPERATETYPE", false));
		assertEquals(1, first.size());
		assertEquals(v.ord + MDABaseDAO.CDC_INSERT, first.get(0).get("MDA_OPERATETYPE"));
		assertEquals("h1", first.get(0).get("name"));
		assertNotNull(first.get(0).get(v.item));
	}

	@Test
	public void saveRefusesABlankNotNullValueAndADuplicateKey() throws Exception {
		saveOrders("k1");
		// A blank name for the not-null property, then a row reusing k1's id.
		for (Map<String, Object> bad : Arrays.asList(row("name", " "), row("id", idOf("k1"), "name", "k2"))) {
			try {
				mdaBaseDAO.save(v.ord, Arrays.asList(bad));
				fail("saved " + bad);
			} catch (MdaException e) {
				// After each refusal only k1 exists, so a failed save writes no row.
				assertEquals(1, v.rows("select * from " + v.ordTable + " where name like 'k%'").size());
			}
		}
	}
}
