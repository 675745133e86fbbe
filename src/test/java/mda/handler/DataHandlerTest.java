/*
 * Drives the data handler against views built by MdaTestViews. It inserts, updates and deletes
 * rows by a delta marker, reads them back by conditions, locks a record for one owner, finds a
 * published catalog's views, tables and columns, and saves or updates rows by a metadata id. Tests
 * that need views create v first and then open the request binding. The @After method closes the
 * binding and then drops whatever v holds, so a test that fails midway still cleans up.
 */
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
import mda.metadata.MdaDaoException;
import mda.metadata.entites.ExpressionNode;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.context.ApplicationContext;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;

/** Rows of a data view read and written through the data handler, with record locks. */
@RunWith(SpringJUnit4ClassRunner.class)
@ContextConfiguration("classpath:applicationContext.xml")
public class DataHandlerTest {

	/**
	 * Stays null in the locking test, which opens a request but builds no views; dropViews then
	 * skips the drop.
	 */
	private MdaTestViews v;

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

	/** Each test binds an EntityManager once its views stand, as the exchange's callers (JMS, SOAP) bind one for each call. */
	@After
	public void dropViews() throws Exception {
		MdaTestViews.closeRequest(context);
		if (v != null) {
			v.drop();
		}
	}

	@Test
	public void appliesDeltasAndReadsByCondition() throws Exception {
		v = new MdaTestViews(context);
		MdaTestViews.openRequest(context);
		DataRoleVo vo = new DataRoleVo();
		vo.setVdmName(v.ord);
		// Wrapped in an ArrayList because Arrays.asList gives a fixed-size list. D3 carries no
		// delta key, yet the checks below show it is inserted as well.
		vo.setDataList(new ArrayList<Map<String, Object>>(Arrays.asList(row("id", "D1", "name", "ada", "delta", "insert"),
				row("id", "D2", "name", "bob", "delta", "insert"), row("id", "D3", "name", "cy"))));
		List<Map<String, Object>> done = dataHandler.updateDataView(vo);
		assertEquals(3, done.size());
		assertEquals("D1", done.get(0).get("id"));
		// The returned rows keep their data keys but come back without the handler's pkValue and
		// delta keys.
		assertFalse(done.get(0).containsKey("pkValue"));
		assertFalse(done.get(0).containsKey("delta"));
		assertEquals(Arrays.asList("D1", "D2", "D3"), column(v.rows("select * from " + v.ordTable), "id"));
		List<Map<String, Object>> cdc = v.rows("select * from cdc_" + v.ordTable);
		assertEquals(3, cdc.size());
		// The change-capture table gets one row per insert, with an operate type made of the view
		// name followed by "CDC_INSERT".
		assertEquals(v.ord + "CDC_INSERT", cdc.get(0).get("MDA_OPERATETYPE"));

		// The update names only the changed column of D1; the delete of D2 needs nothing but its
		// id.
		List<Map<String, Object>> delta = new ArrayList<Map<String, Object>>(Arrays.asList(
				row("id", "D1", "name", "ada2", "delta", "update"), row("id", "D2", "delta", "delete")));
		assertEquals(2, dataHandler.updateDataView(v.ord, delta).size());
		List<Map<String, Object>> rows = v.rows("select * from " + v.ordTable + " order by id");
		assertEquals(Arrays.asList("D1", "D3"), column(rows, "id"));
		assertEquals("ada2", rows.get(0).get("name"));

		// After the deltas the names are ada2 and cy; only cy sorts after "b", so just D3 is
		// found. With the last two arguments 0 and -1 the next call returns both rows; with 1 and
		// 0 it returns one.
		List<Map<String, Object>> found = dataHandler.getMapListByDataView(v.ord, Arrays.asList(v.node("name", ">", "b")), null, 0, -1);
		assertEquals(Arrays.asList("D3"), column(found, "id"));
		assertEquals(2, dataHandler.getMapListByDataView(v.ord, null, null, 0, -1).size());
		assertEquals(1, dataHandler.getMapListByDataView(v.ord, null, null, 1, 0).size());
		assertEquals(Arrays.asList("D1"), column(dataHandler.getDataByCondition(v.ord, row("name", "ada2")), "id"));
		// A "like" node with value "c" matches cy but not ada2, so only D3 comes back.
		assertEquals(Arrays.asList("D3"), column(dataHandler.seachDataByInclude(v.ord, Arrays.asList(new ExpressionNode("name", "c", "like"))), "id"));
		// An unknown view name yields an empty list, not an exception.
		assertTrue(dataHandler.getMapListByDataView("NO_SUCH_VIEW", null, null, 0, -1).isEmpty());
	}

	@Test
	public void locksARecordForOneOwner() {
		MdaTestViews.openRequest(context);
		// A random record id keeps lock rows left by earlier runs from affecting this one.
		String table = "hj_lock", record = UUID.randomUUID().toString();
		assertFalse(dataHandler.queryLock(table, record));
		assertTrue(dataHandler.lock(table, record, "anna"));
		assertTrue(dataHandler.queryLock(table, record));
		try {
			// A second owner's lock throws rather than returning false.
			dataHandler.lock(table, record, "bert");
			fail("a second lock on the same record");
		} catch (RuntimeException expected) {
		}
		// An unlock by someone other than the holder returns false and leaves the lock in place.
		assertFalse(dataHandler.unLock(table, record, "bert"));
		assertTrue(dataHandler.queryLock(table, record));
		assertTrue(dataHandler.unLock(table, record, "anna"));
		assertFalse(dataHandler.queryLock(table, record));
	}

	@Test
	public void findsTheViewsAndTablesOfAPublishedCatalog() throws Exception {
		String uid = UUID.randomUUID().toString().substring(0, 8);
		Audit audit = new Audit(null, "99999");
		audit.setType("7");
		audit.setStatus("2");
		audit.setProjectId("p" + uid);
		// The saved audit supplies the project id that the business domain is filed under.
		audit = auditMetadataService.saveAudit(audit);
		BusinessDomain domain = new BusinessDomain();
		domain.setCode("bd" + uid);
		domain.setName("bd" + uid);
		domain.setVersion("99999");
		domain.setProject(audit.getProjectId());
		domain = businessDomainService.saveBusinessDomain(domain);
		Subject subject = subjectService.createSubjectDataModel(domain, audit, "sj" + uid, "SJ" + uid);
		v = new MdaTestViews(context, subject.getId(), false);
		MdaTestViews.openRequest(context);
		// Each entry of the result is compared with a map holding only a name key, so the domain
		// appears as exactly {name=...}.
		assertTrue(dataHandler.getBusinessByNewVersion().contains(row("name", domain.getName())));
		assertEquals(subject.getId(), dataHandler.getMetaSubjectByBusinessName(domain.getName()).get(0).get("id"));
		List<Object> views = Arrays.<Object> asList(v.item, v.ord);
		// Reached through the implementation class. Looked up by the domain name with mode 1 or by
		// the subject name with mode 2, the result is the same two views.
		assertEquals(views, column(((DataHandlerImpl4Adapter) dataHandler).getTableNameByPackageName(domain.getName(), 1), "name"));
		assertEquals(views, column(((DataHandlerImpl4Adapter) dataHandler).getTableNameByPackageName(subject.getName(), 2), "name"));
		String ordId = v.metadata.get(0).getId();
		assertTrue(column(dataHandler.getTableNameByMetaSubjectId(subject.getId()), "id").contains(ordId));
		// Sorting is by String order, so the upper-case OPERATION_FLAG comes before the lower-case
		// names.
		assertEquals(Arrays.asList("OPERATION_FLAG", "birth", "id", "name", "parentId"), column(dataHandler.getColumnsByMetadataId(ordId), "name"));
	}

	/**
	 * Collects the value under key from every row and sorts them. A null comparator means natural
	 * order, so callers can compare against a fixed list whatever the row order, as long as the
	 * values are mutually comparable.
	 */
	private static List<Object> column(List<Map<String, Object>> rows, String key) {
		List<Object> values = new ArrayList<Object>();
		for (Map<String, Object> row : rows) {
			values.add(row.get(key));
		}
		Collections.sort(values, null);
		return values;
	}

	@Test
	public void savesOrUpdatesARowByTheKeysFieldName() throws Exception {
		String ordId = viewWithRows("S1", "ada");
		// The keys are given in upper case while the table is read back with lower-case "name".
		// Since S1 already exists, the row is updated in place, leaving a single "bob".
		dataHandler.saveOrUpdateByMap(row("ID", "S1", "NAME", "bob"), ordId);
		assertEquals(Arrays.asList("bob"), column(v.rows("select * from " + v.ordTable), "name"));
	}

	@Test
	public void refusesAnUpdateWithoutTheKey() throws Exception {
		String ordId = viewWithRows("U1", "ada", "U2", "bob");
		try {
			// A map without ID makes the update throw MdaDaoException. The check after it shows
			// both rows untouched rather than all rows renamed.
			dataHandler.updateByMap(row("NAME", "cy"), ordId);
			fail("an update without the key");
		} catch (MdaDaoException expected) {
		}
		assertEquals(Arrays.asList("ada", "bob"), column(v.rows("select * from " + v.ordTable), "name"));
	}

	/** Makes the views and saves rows (ID, NAME) of the master view's metadata through the handler; returns its id. */
	private String viewWithRows(String... idsAndNames) throws Exception {
		v = new MdaTestViews(context);
		MdaTestViews.openRequest(context);
		String ordId = v.metadata.get(0).getId();
		// Arguments are read in id, name pairs; an odd count would index past the end of the
		// array.
		for (int i = 0; i < idsAndNames.length; i += 2) {
			dataHandler.saveByMap(row("ID", idsAndNames[i], "NAME", idsAndNames[i + 1]), ordId);
		}
		return ordId;
	}
}
