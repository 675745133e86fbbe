/*
 * Sets the static Vdm.ENGINESTATE to a model-change value and checks that the local service
 * refuses a read and a write with the message 进入队列. Each test makes its own views and opens a
 * request context, and @After closes them in reverse order. Every change to ENGINESTATE is put
 * back to normalModel in finally, because the static field would otherwise carry over into other
 * tests in the same JVM.
 */
package mda.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Map;

import javax.annotation.Resource;

import mda.dao.MdaTestViews;
import mda.metadata.entites.Vdm;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.context.ApplicationContext;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;

/** The local exchange facade refuses reads and writes of a data view while the model changes. */
@RunWith(SpringJUnit4ClassRunner.class)
@ContextConfiguration("classpath:applicationContext.xml")
public class LocalServiceManagerTest {

	private MdaTestViews v;

	@Resource
	private ILocalServiceManager localServiceManager;

	@Resource
	private ApplicationContext context;

	@Before
	public void makeViews() throws Exception {
		v = new MdaTestViews(context);
		// The request is opened after the views and closed before they are dropped in @After.
		MdaTestViews.openRequest(context);
	}

	@After
	public void dropViews() throws Exception {
		MdaTestViews.closeRequest(context);
		v.drop();
	}

	@Test
	public void refusesWhileTheModelChanges() throws Exception {
		try {
			// In changeModel even a read is refused.
			Vdm.ENGINESTATE = "changeModel";
			localServiceManager.getExchangeMapList(v.ord, null);
			fail("read during a model change");
		} catch (Exception e) {
			assertEquals("进入队列", e.getMessage());
		} finally {
			Vdm.ENGINESTATE = "normalModel";
		}
		try {
			// In migrationModel a write to the ord view is refused, even with an empty list.
			Vdm.ENGINESTATE = "migrationModel";
			localServiceManager.batchUpdateExchangeData(v.ord, new ArrayList<Map<String, Object>>());
			fail("write to a storable view during a migration");
		} catch (Exception e) {
			assertEquals("进入队列", e.getMessage());
		} finally {
			Vdm.ENGINESTATE = "normalModel";
		}
	}
}
