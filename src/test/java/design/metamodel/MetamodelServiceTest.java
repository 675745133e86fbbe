/*
 * Tests the metamodel service on the full Spring context against its database. Each instance saves
 * its rows under its own random catalog layer, and every search passes that layer, so rows from
 * other tests or runs don't show. The tests cover saving, searching, paging and deleting
 * definitions, turning definition rows into a table layout, and recreating the temp tables.
 */
package design.metamodel;

import static org.junit.Assert.*;

import java.util.*;

import javax.annotation.Resource;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;

import design.metamodel.dao.impl.MetamodelDAO;
import design.metamodel.domain.Metamodel;
import design.metamodel.service.IMetamodelService;
import framework.common.dao.IBaseDAO;
import framework.common.dao.PaginationParam;
import mda.metadata.entites.Pdm;
import mda.metadata.enums.DataType;
import mda.sqlUtils.PdmMetadata2SQL;

/** Metamodel definitions: maintenance and search, the table layout built from them, and the temp tables. */
@RunWith(SpringJUnit4ClassRunner.class)
@ContextConfiguration("classpath:applicationContext.xml")
public class MetamodelServiceTest {

	@Resource
	private IMetamodelService metamodelService;

	@PersistenceContext(unitName = "default")
	private EntityManager em;

	/**
	 * A "9" and ten hex digits of a random UUID, eleven characters in all, unique enough that
	 * every query filtered on it sees only this test's rows.
	 */
	private final String layer = "9" + UUID.randomUUID().toString().replace("-", "").substring(0, 10);

	/**
	 * Only the row with order 1 is marked for display, and the Chinese name is the upper-cased
	 * name, so display and name filters can pick rows apart.
	 */
	private Metamodel save(String name, DataType type, int order, Long minLength) throws Exception {
		Metamodel m = new Metamodel();
		m.setName(name);
		m.setCnName(name.toUpperCase());
		m.setCatalogLayer(layer);
		m.setDatatype(type);
		m.setOrderNo(order);
		m.setMinLength(minLength);
		m.setIsDisplay(order == 1);
		return metamodelService.saveOrUpdateMetamodel(m);
	}

	/**
	 * Every parameter map carries the test's layer; params(null, null) also adds a null key, which
	 * HashMap allows, and so asks for all rows of the layer.
	 */
	private Map<String, Object> params(String key, Object value) {
		Map<String, Object> p = new HashMap<String, Object>();
		p.put("catalogLayer", layer);
		p.put(key, value);
		return p;
	}

	private static List<String> ids(List<Metamodel> list) {
		List<String> ids = new ArrayList<String>();
		for (Metamodel m : list) {
			ids.add(m.getId());
		}
		return ids;
	}

	@Test
	public void maintainsAndSearchesDefinitions() throws Exception {
		String id = save("id", DataType.STRING, 1, null).getId();
		// The layer in the name makes the keyword search below match this row only.
		String amount = save("amount" + layer, DataType.INTEGER, 2, null).getId();
		assertEquals(DataType.INTEGER, metamodelService.getMetamodelById(amount).getDatatype());
		// With no extra filter both rows come back, id first and amount second, as their order
		// numbers 1 and 2 go.
		assertEquals(Arrays.asList(id, amount), ids(metamodelService.getListByParams4HQL(params(null, null))));
		assertEquals(Arrays.asList(amount), ids(metamodelService.getListByParams4HQL(params("keyword", "mount" + layer))));
		assertEquals(Arrays.asList(id), ids(metamodelService.getListByParams4HQL(params("isDisplay", true))));
		PaginationParam page = new PaginationParam();
		page.setPageSize(1);
		// The second order names no field and holds a semicolon; the paged result is still
		// expected to come back as with the first order alone.
		page.setOrders(new IBaseDAO.Order[] { IBaseDAO.Order.create("cnName", true), IBaseDAO.Order.create("x;drop", false) });
		assertEquals(Arrays.asList(id), ids(metamodelService.getMetamodelPaginationObjectByParams4HQL(params(null, null), page).getResultList()));
		// The row count is the total over the layer, 2, not the page size of 1.
		assertEquals(2, metamodelService.getMetamodelPaginationObjectByParams4HQL(params(null, null), page).getRowCount());
		assertEquals(Arrays.asList(amount), ids(metamodelService.getMetamodelListByName(params("name", "amount" + layer))));
		assertTrue(ids(metamodelService.getMetamodelList(null)).containsAll(Arrays.asList(id, amount)));
		metamodelService.deleteMetamodel(id);
		metamodelService.deleteMetamodels(amount);
		assertTrue(metamodelService.getListByParams4HQL(params(null, null)).isEmpty());
	}

	@Test
	public void buildsTheTableLayoutFromTheRows() throws Exception {
		save("code", DataType.STRING, 1, null);
		save("id", DataType.STRING, 2, 50L);
		save("amount", DataType.INTEGER, 3, null);
		// "T" is the table name and "id" names the key column; the properties come back in the
		// rows' order, code, id, amount.
		Pdm pdm = MetamodelDAO.createPdmByMetamodel(metamodelService.getListByParams4HQL(params(null, null)), "T", "", "id");
		assertEquals("T", pdm.getTableName());
		assertEquals(3, pdm.getProperties().size());
		assertTrue(pdm.getProperties().get(0).getIsNotNull());
		assertFalse(pdm.getProperties().get(1).getIsNotNull());
		assertFalse(pdm.getProperties().get(0).getIsPrimaryKey());
		assertTrue(pdm.getProperties().get(1).getIsPrimaryKey());
		// A STRING row with no minimum length gets size 200, the id row takes its minimum length
		// of 50, and an INTEGER row gets 38.
		assertEquals(Integer.valueOf(200), pdm.getProperties().get(0).getSize());
		assertEquals(Integer.valueOf(50), pdm.getProperties().get(1).getSize());
		assertEquals(Integer.valueOf(38), pdm.getProperties().get(2).getSize());
	}

	@Test
	public void rebuildsTheTemporaryTables() throws Exception {
		// The static CDC flag is saved and restored in finally, so later tests see the value it
		// had before, whatever these calls leave it as.
		boolean cdc = PdmMetadata2SQL.iscdc;
		try {
			metamodelService.createDataBaseTable();
			// The second call must succeed where the tables already exist.
			metamodelService.createDataBaseTable();
		} finally {
			PdmMetadata2SQL.iscdc = cdc;
		}
		// Names are lower-cased because their case in information_schema depends on the server's
		// settings.
		List<?> cols = em.createNativeQuery("select lower(column_name) from information_schema.columns where table_schema = database()"
				+ " and lower(table_name) = 'dm_metadata_tmp' and is_nullable = 'NO' and column_key = 'PRI'").getResultList();
		assertEquals(Arrays.asList("id"), cols);
		cols = em.createNativeQuery("select lower(column_name) from information_schema.columns where table_schema = database()"
				+ " and lower(table_name) = 'dm_metadata_pro_tmp'").getResultList();
		assertTrue(cols.containsAll(Arrays.asList("id", "owner", "name")));
	}
}
