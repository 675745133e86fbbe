package mda.controller;

import static mda.dao.MdaTestViews.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.sql.Timestamp;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.context.ApplicationContext;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;

import mda.dao.MdaTestViews;
import mda.service.MdaMaintainService;

/** J5: the map-shaped service mdaMaintainService, as the controller calls it within a request. */
@RunWith(SpringJUnit4ClassRunner.class)
@ContextConfiguration("classpath:applicationContext.xml")
public class MdaMaintainServiceTest {

	private static MdaTestViews v;

	@Resource
	private ApplicationContext context;

	@Resource
	private MdaMaintainService mdaMaintainService;

	@Before
	public void setUp() throws Exception {
		if (v == null) {
			v = new MdaTestViews(context);
		}
		MdaTestViews.openRequest(context);
	}

	@After
	public void tearDown() {
		MdaTestViews.closeRequest(context);
	}

	@AfterClass
	public static void dropViews() throws Exception {
		if (v != null) {
			v.drop();
		}
		v = null;
	}

	private Map<String, Object> saved(String name) {
		return v.rows("select * from " + v.ordTable + " where name = ?", name).get(0);
	}

	@Test
	public void savesSearchesShowsUpdatesAndDeletesARowWithItsChildren() throws Exception {
		assertEquals(Collections.singletonMap("OPERATION_FLAG", "1"), mdaMaintainService.newObject(v.ord));
		mdaMaintainService.save(row("name", "m1", "birth", "2020-01-02", v.item, "[{\"qty\":4,\"due\":\"2020-02-03\"}]"), v.ord);
		String id = (String) saved("m1").get("id");
		assertEquals(Timestamp.valueOf("2020-01-02 00:00:00"), saved("m1").get("birth"));
		Map<String, Object> item = v.rows("select * from " + v.itemTable + " where ORD_ID = ?", id).get(0);
		assertEquals(Arrays.asList("1", Timestamp.valueOf("2020-02-03 00:00:00")), Arrays.asList(item.get("OPERATION__FLAG"), item.get("due")));

		List<Map<String, Object>> found = mdaMaintainService.search(v.ord, " " + v.ord + ".name = :n", row("n", "m1"));
		assertEquals(id, found.get(0).get("id"));
		Map<String, Object> front = mdaMaintainService.getById4Front(v.ord, id);
		assertEquals("2020-01-02", front.get("birth"));
		assertTrue(((String) front.get(v.item)).contains("\"qty\":4"));

		mdaMaintainService.update(row("id", id, "name", "m2", "birth", "2020-01-03 10:11:12", v.item, "[{&quot;qty&quot;:5}]"), v.ord);
		assertEquals("2", saved("m2").get("OPERATION__FLAG"));
		assertEquals(Timestamp.valueOf("2020-01-03 10:11:12"), saved("m2").get("birth"));
		assertEquals(5, v.rows("select qty from " + v.itemTable + " where ORD_ID = ?", id).get(0).get("qty"));

		mdaMaintainService.delete(row("id", id), v.ord);
		assertTrue(v.rows("select * from " + v.ordTable + " where id = ?", id).isEmpty());
		assertTrue(v.rows("select * from " + v.itemTable + " where ORD_ID = ?", id).isEmpty());
	}

	@Test
	public void logicalDeleteOfARowWithChildrenKeepsItFlaggedDeleted() throws Exception {
		mdaMaintainService.save(row("name", "g1", v.item, "[{\"qty\":1}]"), v.ord);
		String id = (String) saved("g1").get("id");
		mdaMaintainService.deleteLogical(row("id", id), v.ord);
		assertEquals("0", saved("g1").get("OPERATION__FLAG"));
		assertEquals(1, v.rows("select * from " + v.itemTable + " where ORD_ID = ?", id).size());
	}
}
