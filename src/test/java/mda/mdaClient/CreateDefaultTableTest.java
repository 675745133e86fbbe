/*
 * Saves two physical models and a view into a throwaway project, then runs the table tool against
 * the same MariaDB it reads from. It checks the two scripts the tool writes, runs one of them,
 * checks the tool's project cleanup, and checks the tool's empty output for a version with no
 * models. The finally block removes everything the test added, child rows before their parents,
 * and restores the static CDC switch on PdmMetadata2SQL, a global shared with other tests.
 */
package mda.mdaClient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.annotation.Resource;

import org.apache.commons.io.FileUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.TransactionCallbackWithoutResult;
import org.springframework.transaction.support.TransactionTemplate;

import mda.metadata.EngineFactory;
import mda.metadata.entites.Pdm;
import mda.metadata.entites.PdmProperty;
import mda.metadata.entites.Vdm;
import mda.metadata.entites.VdmProperty;
import mda.metadata.enums.GenerationPolicy;
import mda.sqlUtils.PdmMetadata2SQL;

/**
 * The environment tool (not a bean, nothing runs it) set to this machine's MariaDB as source and target: it reads a
 * project's physical models, compares them with the database and writes the scripts that create their tables, which run
 * here as sqlplus would run them. Its Oracle-only steps (tablespaces, users, sqlplus, exp/imp) are not run.
 */
@RunWith(SpringJUnit4ClassRunner.class)
@ContextConfiguration("classpath:applicationContext.xml")
public class CreateDefaultTableTest {

	@Resource
	private EngineFactory mdaEngineFactory;
	@Resource
	private JdbcTemplate jdbcTemplate;
	@Resource
	private PlatformTransactionManager transactionManager;
	@Value("${jdbc.url}")
	private String url;
	@Value("${jdbc.username}")
	private String user;
	@Value("${jdbc.password}")
	private String password;
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * An upper-case suffix, so that the table name matches the upper-case names the scripts and
	 * information_schema checks use.
	 */
	private final String sfx = UUID.randomUUID().toString().substring(0, 8).toUpperCase();
	private final String project = "PK" + sfx, table = "HK_DT_" + sfx;

	@Test
	public void createsTheTablesOfTheProjectsPhysicalModels() throws Exception {
		savePdms();
		// Saved so that the finally block can put the global flag back.
		boolean cdc = PdmMetadata2SQL.iscdc;
		CreateDefaultTable tool = tool();
		try {
			PdmMetadata2SQL.iscdc = false;
			tool.createTableWithIdse();
			String sync = read(tool, "createTableByPdm.sql");
			// The sync script must consist of the "not created" comment line, a drop, the create
			// with the three typed columns, the primary key on ID, and a trailing exit.
			assertTrue(sync, sync.startsWith("--物理模型：" + table + "未建表--\ndrop table " + table + ";\ncreate table " + table
					+ " (\n") && sync.endsWith("\n);\nalter table  " + table + " add constraint pk_" + table + " primary key(ID);\n\n\n exit;")
					&& sync.contains("ID VARCHAR2(32) not null") && sync.contains("NAME VARCHAR2(50)") && sync.contains("QTY NUMBER(10,2)"));
			String idse = read(tool, "createTableByIdse.sql");
			assertTrue(idse.startsWith("drop table " + table + ";\ncreate table " + table + " (\n"));
			// Neither script mentions the HK_LDM_ model, which is the one that has a source LDM
			// id.
			assertTrue(idse.contains("create or replace view code_type_ref") && idse.endsWith("PUB_LOBTEXT.LOB is '大对象';\n exit;")
					&& !(sync + idse).contains("HK_LDM_"));

			// Running the sync script here must leave a table with exactly the columns ID, NAME
			// and QTY.
			sqlplus(sync);
			assertEquals(Arrays.asList("ID", "NAME", "QTY"), jdbcTemplate.queryForList("select upper(column_name) from"
					+ " information_schema.columns where table_schema = database() and table_name = ? order by column_name",
					String.class, table));

			// The alias row is inserted without a project id and points at the view property saved
			// for this project.
			jdbcTemplate.update("insert into dm_pdm_property_alias (id, f_vdm_property) select ?, id from dm_vdm_property where projectid = ?",
					"A" + sfx, project);
			tool.deleteProjectData();
			// After deleteProjectData the alias row still exists and carries the project id, which
			// the tool has set.
			assertEquals(project, jdbcTemplate.queryForObject("select projectid from dm_pdm_property_alias where id = ?",
					String.class, "A" + sfx));

			tool.setVersion("00009");
			// Version 00009 has no models in this project, so the tool produces an empty string.
			assertEquals("", tool.getSqlByPdm());
		} finally {
			PdmMetadata2SQL.iscdc = cdc;
			jdbcTemplate.execute("drop table if exists " + table);
			jdbcTemplate.update("delete from dm_pdm_property_alias where id = ?", "A" + sfx);
			jdbcTemplate.update("delete from dm_vdm_property where projectid = ?", project);
			jdbcTemplate.update("delete from dm_vdm where projectid = ?", project);
			jdbcTemplate.update("delete from dm_pdm_property where owner in (select id from dm_pdm where projectid = ?)", project);
			jdbcTemplate.update("delete from dm_pdm where projectid = ?", project);
		}
	}

	/** The tool's source and target: this machine's database (the host, port and name of jdbc.url). */
	private CreateDefaultTable tool() {
		Matcher m = Pattern.compile("jdbc:mysql://([^:/]+):(\\d+)/([^?]+)(.*)").matcher(url);
		assertTrue(m.matches());
		CreateDefaultTable tool = new CreateDefaultTable();
		tool.setJdbcDriver("com.mysql.jdbc.Driver");
		// Any % in the query is doubled, so it survives the String.format that fills the three %s
		// with host, port and database.
		tool.setJdbcUrlFormat("jdbc:mysql://%s:%s/%s" + m.group(4).replace("%", "%%"));
		tool.setSourceIdseDatabase(m.group(1));
		tool.setSourceIdsePort(m.group(2));
		tool.setSourceIdseSid(m.group(3));
		tool.setSourceIdseUserName(user);
		tool.setSourceIdsePassWord(password);
		tool.setTargetDataBase(m.group(1));
		tool.setTargetPort(m.group(2));
		tool.setTargetSid(m.group(3));
		tool.setTargetUserName(user);
		tool.setTargetPassWord(password);
		tool.setProjectId(project);
		// The tool writes into a bat folder under the temporary root, which the rule deletes after
		// the test.
		tool.setFileDirectory(new File(tmp.getRoot(), "bat").getPath());
		tool.setIscreateTableByPdm(false);
		return tool;
	}

	/** Through the engine: the model of table HK_DT_..., one with a source LDM, which the tool passes over, and a view with one property. */
	private void savePdms() {
		// Runs in its own committed transaction because the tool reads the models over its own
		// JDBC connection, which cannot see uncommitted rows.
		new TransactionTemplate(transactionManager).execute(new TransactionCallbackWithoutResult() {
			@Override
			protected void doInTransactionWithoutResult(TransactionStatus status) {
				for (String name : new String[] { table, "HK_LDM_" + sfx }) {
					Pdm pdm = new Pdm();
					pdm.setName(name);
					pdm.setTableName(name);
					pdm.setGenerationPolicy(GenerationPolicy.UUID);
					// Only the HK_LDM_ model gets a source LDM id.
					pdm.setSourceLdmId(name.equals(table) ? null : "L" + sfx);
					column(pdm, "ID", "VARCHAR2", 32, 0).setIsPrimaryKey(true);
					// The first property added is ID; marking it not null gives "ID VARCHAR2(32)
					// not null" in the script.
					pdm.getProperties().get(0).setIsNotNull(true);
					column(pdm, "NAME", "VARCHAR2", 50, 0);
					column(pdm, "QTY", "NUMBER", 10, 2);
					mdaEngineFactory.getEngine(project).getPdmManager("1").save(pdm);
				}
				Vdm vdm = new Vdm();
				vdm.setId("V" + sfx);
				VdmProperty vp = new VdmProperty();
				vp.setId("V" + sfx);
				vp.setOwner(vdm);
				vdm.getProperties().add(vp);
				mdaEngineFactory.getEngine(project).getVdmManager("1").save(vdm);
			}
		});
	}

	/**
	 * Links the property both ways, by owner and in the model's property list. It returns the
	 * property so the caller can set more flags on it.
	 */
	private static PdmProperty column(Pdm pdm, String field, String type, int size, int precision) {
		PdmProperty pp = new PdmProperty();
		pp.setFieldName(field);
		pp.setName(field);
		pp.setPropertyDataType(type);
		pp.setSize(size);
		pp.setPrecision(precision);
		pp.setOwner(pdm);
		pdm.getProperties().add(pp);
		return pp;
	}

	/** The files the tool writes for sqlplus (named with the tool's Windows separator). */
	private static String read(CreateDefaultTable tool, String name) throws Exception {
		// The scripts are read as GBK, and the checks on their Chinese text depend on this
		// matching the charset the tool writes.
		return FileUtils.readFileToString(new File(tool.getFileDirectory() + "\\" + name), Charset.forName("GBK"));
	}

	/** Runs a script as sqlplus does: statement by statement, a failing drop of a missing table passed over. */
	private void sqlplus(String script) {
		// Removes whole comment lines with a multi-line regex and then splits on semicolons.
		// "--x--\ndrop table T;\n exit;" yields "drop table T" and "exit", and the loop skips
		// "exit".
		for (String s : script.replaceAll("(?m)^--.*$", "").split(";")) {
			s = s.trim();
			if (s.isEmpty() || s.equals("exit")) {
				continue;
			}
			try {
				jdbcTemplate.execute(s);
			} catch (DataAccessException e) {
				// Only failed drops are passed over, since the script drops its table before
				// creating it and the first run finds nothing to drop.
				if (!s.startsWith("drop table")) {
					throw e;
				}
			}
		}
	}
}
