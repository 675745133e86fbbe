/*
 * Runs one row through the whole life of the map-based DAO on a real table: save from a map, find
 * it again with a named-parameter where clause, update it, then delete it, re-querying after each
 * step. Each DAO call gets a fresh Pdm from pdm(), which names the table and its three columns,
 * with id as the primary key. The @Before hook creates that same table, so the Pdm and the schema
 * agree.
 */
package mda.metadata.sql4map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Resource;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;

import mda.metadata.MdaDaoException;
import mda.metadata.entites.MetadataProperty;
import mda.metadata.entites.Pdm;
import mda.metadata.entites.PdmProperty;
import mda.metadata.enums.DataType;

/** Rows of a table that a Pdm describes are inserted, read, updated and deleted as maps. */
@RunWith(SpringJUnit4ClassRunner.class)
@ContextConfiguration("classpath:applicationContext.xml")
public class SqlSupport4MapDAOTest {

	@Resource
	private ISqlSupport4MapDAO sqlSupport4MapDAO;
	@Resource
	private JdbcTemplate jdbcTemplate;

	@Before
	public void table() {
		// This runs before every test, and "if not exists" reuses the table, so rows from earlier
		// runs can remain in it.
		jdbcTemplate.execute("create table if not exists hd_map_order (id varchar(40) primary key, name varchar(20), qty int)");
	}

	private Pdm pdm() {
		Pdm pdm = new Pdm();
		pdm.setTableName("hd_map_order");
		pdm.getProperties().add(column("id", DataType.STRING, true));
		pdm.getProperties().add(column("name", DataType.STRING, false));
		pdm.getProperties().add(column("qty", DataType.INTEGER, false));
		return pdm;
	}

	private PdmProperty column(String name, DataType type, boolean pk) {
		PdmProperty pp = new PdmProperty();
		pp.setFieldName(name);
		pp.setIsPrimaryKey(pk);
		MetadataProperty mp = new MetadataProperty();
		mp.setDataType(type);
		pp.setMetadataProperty(mp);
		return pp;
	}

	@Test
	public void insertsReadsUpdatesAndDeletesRowsAsMaps() throws Exception {
		// An eight-character random name picks out this run's row from any rows left in the table
		// by earlier runs.
		String name = UUID.randomUUID().toString().substring(0, 8);
		Map<String, Object> row = new HashMap<String, Object>();
		row.put("name", name);
		// qty is put in as the string "3" although the column is int; the read-back below still
		// expects the number 3.
		row.put("qty", "3");
		sqlSupport4MapDAO.saveByMap(row, pdm());
		// No id was set, so saveByMap has to write the generated key back into the caller's map.
		assertNotNull(row.get("id"));

		// The clause uses the table alias t, and :n is bound from the parameter map.
		List<Map<String, Object>> rows = sqlSupport4MapDAO.getMapListBySql(pdm(), "where t.name = :n",
				Collections.<String, Object> singletonMap("n", name));
		assertEquals(1, rows.size());
		assertEquals(row.get("id"), rows.get(0).get("id"));
		assertEquals(3, ((Number) rows.get(0).get("qty")).intValue());

		row.put("qty", 5);
		sqlSupport4MapDAO.updateByMap(row, pdm());
		// The row map doubles as the parameter map, so :id is bound from its own id entry.
		assertEquals(5, ((Number) sqlSupport4MapDAO.getMapListBySql(pdm(), "where t.id = :id", row).get(0).get("qty")).intValue());

		sqlSupport4MapDAO.deleteByMap(row, pdm());
		// :name is bound from the same map; zero rows shows the delete took effect.
		assertEquals(0, sqlSupport4MapDAO.getMapListBySql(pdm(), "where t.name = :name", row).size());
	}

	@Test(expected = MdaDaoException.class)
	public void refusesToDeleteWithoutThePrimaryKey() throws Exception {
		// The map holds only name and no id key, so deleteByMap must throw MdaDaoException instead
		// of deleting anything.
		sqlSupport4MapDAO.deleteByMap(Collections.<String, Object> singletonMap("name", "x"), pdm());
	}
}
