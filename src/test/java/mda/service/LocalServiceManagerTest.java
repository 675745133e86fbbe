package mda.service;

import static mda.dao.MdaTestViews.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import mda.dao.MdaTestViews;
import mda.metadata.entites.Vdm;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.context.ApplicationContext;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;

/** J10: the local exchange facade writes rows of a data view and reads them back by condition. */
@RunWith(SpringJUnit4ClassRunner.class)
@ContextConfiguration("classpath:applicationContext.xml")
public class LocalServiceManagerTest {

	private static ExchangeView view;

	@Resource
	private ILocalServiceManager localServiceManager;

	@Resource
	private ApplicationContext context;

	@Before
	public void makeView() {
		if (view == null) {
			view = new ExchangeView(context);
		}
		MdaTestViews.openRequest(context);
	}

	@After
	public void closeRequest() {
		MdaTestViews.closeRequest(context);
	}

	@AfterClass
	public static void dropView() {
		if (view != null) {
			view.drop();
			view = null;
		}
	}

	@Test
	public void exchangesRowsOfAView() throws Exception {
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>(Arrays.asList(
				row("id", "L1", "name", "anna", "qty", 3, "delta", "insert"), row("id", "L2", "name", "bert", "qty", 4)));
		assertEquals(1, localServiceManager.batchUpdateExchangeData(view.name, rows));
		assertEquals(2, view.rows("").size());

		List<Map<String, Object>> found = localServiceManager.getExchangeMapList(view.name,
				Arrays.asList(view.node("name", "=", "bert")));
		assertEquals(1, found.size());
		assertEquals("L2", found.get(0).get("id"));
		assertEquals(4, ((Number) found.get(0).get("qty")).intValue());
		assertEquals(2, localServiceManager.getExchangeMapList(view.name, null).size());
	}

	@Test
	public void refusesWhileTheModelChanges() throws Exception {
		try {
			Vdm.ENGINESTATE = "changeModel";
			localServiceManager.getExchangeMapList(view.name, null);
			fail("read during a model change");
		} catch (Exception e) {
			assertEquals("进入队列", e.getMessage());
		} finally {
			Vdm.ENGINESTATE = "normalModel";
		}
		try {
			Vdm.ENGINESTATE = "migrationModel";
			localServiceManager.batchUpdateExchangeData(view.name, new ArrayList<Map<String, Object>>());
			fail("write to a storable view during a migration");
		} catch (Exception e) {
			assertEquals("进入队列", e.getMessage());
		} finally {
			Vdm.ENGINESTATE = "normalModel";
		}
	}
}
