/*
 * Checks that physical models become real tables in the program's own database. The test first
 * runs the model's DDL through pdmService or metadataService, then counts the tables through a
 * separate JdbcTemplate built from jdbc.properties. Each model is expected to give two tables: its
 * own and a CDC_ companion. Both are dropped in a finally block.
 */
package design.metadata.datasource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.util.Arrays;
import java.util.Properties;

import javax.annotation.Resource;

import org.junit.After;
import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.DriverManagerDataSource;
import org.springframework.transaction.annotation.Transactional;

import design.metadata.MetadataTestBase;
import design.metadata.service.IPdmService;
import framework.common.tools.prop.PropertiesUtils;
import mda.metadata.entites.Metadata;
import mda.metadata.entites.Pdm;
import mda.sqlUtils.PdmMetadata2SQL;

/** The program's own database (the one jdbc.properties names): the tables of physical models, and those of chosen metadata. */
public class DefaultDsDeployTest extends MetadataTestBase {

	@Resource
	private IPdmService pdmService;
	/**
	 * JUnit makes a new instance for each test, so this holds the flag as it was before that test.
	 */
	private final boolean iscdc = PdmMetadata2SQL.iscdc;

	/** The compare inside these calls leaves PdmMetadata2SQL.iscdc false. */
	@After
	public void restoreFlags() {
		PdmMetadata2SQL.iscdc = iscdc;
	}

	@Test
	public void createsTablesOfPhysicalModelsInTheProgramsDatabase() {
		// A unique, upper-cased table name, so the tests do not clash with tables left by earlier
		// runs.
		String table = SourceDb.table("T_DEF").toUpperCase();
		try {
			// The two-column fixture model from PdmDdlTest.
			pdmService.createTablesByPdmInDefaultDs(Arrays.asList(PdmDdlTest.pdm(table)));
			// 2 means both the table and its CDC_ companion exist.
			assertEquals(2, tables(table));
		} finally {
			drop(table);
		}
	}

	@Test
	@Transactional // getPdmByMetadata: the program calls it only inside its transactional services
	public void createsTablesOfChosenMetadata() throws Exception {
		Metadata md = metadataService.saveOrUpdate(metadata("部署", "Dep" + uid, newCatalog("00001").getId(), "code"), audit("00001"));
		// Saving the metadata gave it a physical model, whose table name the deploy uses.
		Pdm pdm = pdmService.getPdmByMetadata(md, audit("00001"));
		assertNotNull(pdm);
		try {
			metadataService.createDatabaseByPdm(md.getId(), "00001");
			assertEquals(2, tables(pdm.getTableName()));
		} finally {
			drop(pdm.getTableName());
		}
	}

	private static JdbcTemplate appDb() {
		// Builds a new unpooled template on each call from the jdbc.properties entries, so checks
		// do not go through the program's pool.
		Properties p = PropertiesUtils.getProperties("jdbc.properties");
		return new JdbcTemplate(new DriverManagerDataSource(p.getProperty("jdbc.url"), p.getProperty("jdbc.username"),
				p.getProperty("jdbc.password")));
	}

	private static int tables(String table) {
		// Counts the table and its CDC_ companion in the current schema, ignoring case. The result
		// is 0, 1 or 2.
		return appDb().queryForObject("select count(*) from information_schema.tables where table_schema = database()"
				+ " and upper(table_name) in (upper(?), upper(?))", Integer.class, table, "CDC_" + table);
	}

	private static void drop(String table) {
		// Drops both tables if they exist, so cleanup does not fail after a partial deploy.
		appDb().execute("drop table if exists " + table + ", CDC_" + table);
	}
}
