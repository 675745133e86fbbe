package mda.handler;

import static mda.dao.MdaTestViews.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Resource;

import design.audit.domain.Audit;
import design.audit.service.IAuditMetadataService;
import design.category.domain.BusinessDomain;
import design.category.domain.Subject;
import design.category.service.IBusinessDomainService;
import design.category.service.ISubjectService;
import mda.dao.MdaTestViews;
import mda.handler.impl.DataHandlerImpl4Adapter;
import mda.metadata.entites.ExpressionNode;
import mda.service.ExchangeView;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.context.ApplicationContext;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;

/** Rows of a data view read and written through the data handler, with record locks. */
@RunWith(SpringJUnit4ClassRunner.class)
@ContextConfiguration("classpath:applicationContext.xml")
public class DataHandlerTest {

	private static ExchangeView view;

	@Resource(name = "dataHandlerImpl4Adapter")
	private DataHandler dataHandler;

	@Resource
	private ApplicationContext context;

	@Resource
	private IAuditMetadataService auditMetadataService;

	@Resource
	private IBusinessDomainService businessDomainService;

	@Resource
	private ISubjectService subjectService;

	@Before
	public void open() {
		if (view == null) {
			view = new ExchangeView(context);
		}
		MdaTestViews.openRequest(context);
	}

	@After
	public void close() {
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
	public void appliesDeltasAndReadsByCondition() throws Exception {
		DataRoleVo vo = new DataRoleVo();
		vo.setVdmName(view.name);
		vo.setDataList(new ArrayList<Map<String, Object>>(Arrays.asList(row("id", "D1", "name", "ada", "qty", 1, "delta", "insert"),
				row("id", "D2", "name", "bob", "qty", 2, "delta", "insert"), row("id", "D3", "name", "cy", "qty", 3))));
		List<Map<String, Object>> done = dataHandler.updateDataView(vo);
		assertEquals(3, done.size());
		assertEquals("D1", done.get(0).get("id"));
		assertFalse(done.get(0).containsKey("pkValue"));
		assertFalse(done.get(0).containsKey("delta"));
		assertEquals(Arrays.asList("D1", "D2", "D3"), column(view.rows(""), "id"));
		assertEquals(3, view.rows("cdc_").size());
		assertEquals(view.name + "CDC_INSERT", view.rows("cdc_").get(0).get("MDA_OPERATETYPE"));

		List<Map<String, Object>> delta = new ArrayList<Map<String, Object>>(Arrays.asList(
				row("id", "D1", "name", "ada2", "qty", 1, "delta", "update"), row("id", "D2", "delta", "delete")));
		assertEquals(2, dataHandler.updateDataView(view.name, delta).size());
		List<Map<String, Object>> rows = view.rows("");
		assertEquals(Arrays.asList("D1", "D3"), column(rows, "id"));
		assertEquals("ada2", rows.get(0).get("name"));

		List<Map<String, Object>> found = dataHandler.getMapListByDataView(view.name, Arrays.asList(view.node("qty", ">", "2")), null, 0, -1);
		assertEquals(Arrays.asList("D3"), column(found, "id"));
		assertEquals(2, dataHandler.getMapListByDataView(view.name, null, null, 0, -1).size());
		assertEquals(1, dataHandler.getMapListByDataView(view.name, null, null, 1, 0).size());
		assertEquals(Arrays.asList("D1"), column(dataHandler.getDataByCondition(view.name, row("name", "ada2")), "id"));
		assertEquals(Arrays.asList("D3"), column(dataHandler.seachDataByInclude(view.name, Arrays.asList(new ExpressionNode("name", "c", "like"))), "id"));
		assertTrue(dataHandler.getMapListByDataView("NO_SUCH_VIEW", null, null, 0, -1).isEmpty());
	}

	@Test
	public void locksARecordForOneOwner() {
		String record = "R" + view.sfx;
		assertFalse(dataHandler.queryLock(view.table, record));
		assertTrue(dataHandler.lock(view.table, record, "anna"));
		assertTrue(dataHandler.queryLock(view.table, record));
		try {
			dataHandler.lock(view.table, record, "bert");
			fail("a second lock on the same record");
		} catch (RuntimeException expected) {
		}
		assertFalse(dataHandler.unLock(view.table, record, "bert"));
		assertTrue(dataHandler.queryLock(view.table, record));
		assertTrue(dataHandler.unLock(view.table, record, "anna"));
		assertFalse(dataHandler.queryLock(view.table, record));
	}

	@Test
	public void findsTheViewsAndTablesOfAPublishedCatalog() throws Exception {
		String uid = UUID.randomUUID().toString().substring(0, 8);
		Audit audit = new Audit(null, "99999");
		audit.setType("7");
		audit.setStatus("2");
		audit.setProjectId("p" + uid);
		audit = auditMetadataService.saveAudit(audit);
		BusinessDomain domain = new BusinessDomain();
		domain.setCode("bd" + uid);
		domain.setName("bd" + uid);
		domain.setVersion("99999");
		domain.setProject(audit.getProjectId());
		domain = businessDomainService.saveBusinessDomain(domain);
		Subject subject = subjectService.createSubjectDataModel(domain, audit, "sj" + uid, "SJ" + uid);
		ExchangeView own = new ExchangeView(context, subject.getId());
		try {
			assertTrue(dataHandler.getBusinessByNewVersion().contains(row("name", domain.getName())));
			assertEquals(subject.getId(), dataHandler.getMetaSubjectByBusinessName(domain.getName()).get(0).get("id"));
			List<Map<String, Object>> views = Arrays.asList(row("name", own.name, "displayName", own.name));
			assertEquals(views, ((DataHandlerImpl4Adapter) dataHandler).getTableNameByPackageName(domain.getName(), 1));
			assertEquals(views, ((DataHandlerImpl4Adapter) dataHandler).getTableNameByPackageName(subject.getName(), 2));
			assertEquals(own.metadata.getId(), dataHandler.getTableNameByMetaSubjectId(subject.getId()).get(0).get("id"));
			assertEquals(Arrays.asList("field1", "id", "name", "qty"), column(dataHandler.getColumnsByMetadataId(own.metadata.getId()), "name"));
		} finally {
			own.drop();
		}
	}

	private static List<Object> column(List<Map<String, Object>> rows, String key) {
		List<Object> values = new ArrayList<Object>();
		for (Map<String, Object> row : rows) {
			values.add(row.get(key));
		}
		Collections.sort(values, null);
		return values;
	}
}
