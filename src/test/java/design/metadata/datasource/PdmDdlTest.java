/*
 * Checks DDL built from physical models, and the compare of models with a live MySQL source. A
 * two-column fixture model (ID as primary key, NAME) is checked against the expected Oracle-style,
 * Impala and drop text. It is then compared with tables made by hand, and the DDL is deployed
 * through createDbBySqls. Each test gets a fresh table name. The static flags iscdc and isComment
 * are saved before each test and restored after it, together with drops of every table a test may
 * create.
 */
package design.metadata.datasource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.annotation.Resource;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.DriverManagerDataSource;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;

import com.alibaba.druid.pool.DruidDataSource;

import design.metadata.domain.DataSourceSet;
import design.metadata.service.IDataSourceSettingService;
import design.metadata.service.IPdmService;
import mda.metadata.entites.Pdm;
import mda.metadata.entites.PdmProperty;
import mda.metadata.enums.DataType;
import mda.sqlUtils.PdmMetadata2SQL;

/** DDL from physical models and their comparison with a live database; deploying DDL to a database. */
@RunWith(SpringJUnit4ClassRunner.class)
@ContextConfiguration("classpath:applicationContext.xml")
public class PdmDdlTest {

	@Resource
	private IPdmService pdmService;
	@Resource(name = "dataSourceSettingService")
	private IDataSourceSettingService service;
	@Resource
	private DruidDataSource dataSource;

	/**
	 * Source and table name are made anew for each test in setUp.
	 */
	private DataSourceSet src;
	private String table;
	/**
	 * The static flags as they were before the test, put back in tearDown.
	 */
	private boolean iscdc, isComment;

	@Before
	public void setUp() {
		src = SourceDb.create(dataSource);
		table = SourceDb.table("T_USER").toUpperCase();
		iscdc = PdmMetadata2SQL.iscdc;
		isComment = PdmMetadata2SQL.isComment;
	}

	@After
	public void tearDown() {
		PdmMetadata2SQL.iscdc = iscdc;
		PdmMetadata2SQL.isComment = isComment;
		// Drops the table, its CDC_ companion and the A-prefixed table that
		// dropsKeysTheModelDoesNotHave creates, whichever exist.
		SourceDb.exec(src, "drop table if exists " + table, "drop table if exists CDC_" + table, "drop table if exists A" + table);
	}

	/** T(ID number(10) primary key not null "编号", NAME varchar2(50) "姓名"). */
	static Pdm pdm(String table) {
		Pdm pdm = new Pdm();
		pdm.setTableName(table);
		pdm.setName("用户");
		pdm.setProperties(new ArrayList<PdmProperty>(Arrays.asList(prop("ID", "编号", DataType.INTEGER, 10, true),
				prop("NAME", "姓名", DataType.STRING, 50, false))));
		return pdm;
	}

	private static PdmProperty prop(String field, String name, DataType type, int size, boolean pk) {
		PdmProperty p = new PdmProperty();
		p.setFieldName(field);
		p.setName(name);
		p.setDataType(type);
		// The property's SQL type is taken from its DataType.
		p.setPropertyDataType(type.getSqlType());
		p.setSize(size);
		p.setIsPrimaryKey(pk);
		// Only the primary key is marked not null.
		p.setIsNotNull(pk);
		return p;
	}

	@Test
	public void generatesDdlFromPhysicalModels() {
		Pdm fromLdm = pdm("T_LDM");
		// A model that has a source logical-model id is left out of the DDL: only the fixture
		// table appears in the expected text.
		fromLdm.setSourceLdmId("ldm1");
		// With iscdc false, no CDC table DDL is added.
		PdmMetadata2SQL.iscdc = false;
		assertEquals("drop table " + table + ";\ncreate table " + table + " (\nID NUMBER(10) not null,\nNAME VARCHAR2(50)\n);\n"
				+ "alter table  " + table + " add constraint pk_" + table + " primary key(ID);\n\n",
				pdmService.getDdlByPdm(Arrays.asList(pdm(table), fromLdm)));
		// The Impala form uses int and string types, keeps the comments and adds a comma-delimited
		// row format.
		assertEquals("create table " + table + " (\nID int comment '编号',\nNAME string comment '姓名'\n)\n"
				+ "row format delimited fields terminated by ',';\n\n", pdmService.getDdlByPdmWithImpala(Arrays.asList(pdm(table))));
		// The drop runs inside a PL/SQL block that ignores any error.
		assertEquals("begin \nexecute immediate ' drop table " + table + "';\nexception when others then null;\nend;\n/",
				service.generalDropDdl(Arrays.asList(pdm(table))));
	}

	/** Against the source: no table yet gives its create table; a table without NAME gives the column to add. */
	@Test
	public void comparesPhysicalModelsWithTheDatabase() {
		List<Pdm> pdms = Arrays.asList(pdm(table));
		// The table does not exist yet, so the compare starts with a marker line and the full
		// MySQL create table, with backquoted columns and comments.
		String rs = service.comparePdmAndDb(src, pdms);
		assertTrue(rs, rs.startsWith("--物理模型：" + table + "未建表--\ncreate table " + table + " (\n`ID` int(10) not null comment '编号',\n"
				+ "`NAME` varchar(50) comment '姓名'\n);\n"));
		// The table now exists with ID only, so the compare asks for NAME to be added.
		SourceDb.exec(src, "create table " + table + " (ID int(10) not null primary key comment '编号')");
		rs = service.comparePdmAndDb(src, pdms);
		assertTrue(rs, rs.contains("--物理模型字段：NAME未建库\n"));
		assertTrue(rs, rs.contains("\nalter table " + table + " add column NAME varchar(50) null comment '姓名';"));
	}

	/** Keys the database has and the model not are dropped by the DDL the compare gives; a model from a logical model is passed over. */
	@Test
	public void dropsKeysTheModelDoesNotHave() {
		// The database has a primary key on ID and a unique key on NAME.
		SourceDb.exec(src, "create table " + table + " (ID int(10) not null primary key comment '编号',"
				+ " NAME varchar(50) comment '姓名', constraint uk_name unique (NAME))");
		Pdm pdm = pdm(table);
		// In the model ID is no longer a key but stays not null, and NAME has no unique key.
		pdm.getProperties().get(0).setIsPrimaryKey(false);
		pdm.getProperties().get(0).setIsNotNull(true);
		String rs = service.comparePdmAndDb(src, Arrays.asList(pdm));
		assertTrue(rs, rs.contains("--ID是否主键不一致.模型：否数据库：是\n--NAME是否唯一不一致.模型：否数据库：是\n"));
		assertTrue(rs, rs.endsWith("\nalter table " + table + " drop primary key;\ndrop index `uk_name` on " + table + ";"));
		// Running the compare's DDL gives "" on success. After it, the compare finds no
		// difference.
		assertEquals("", pdmService.createDbBySqls(rs, src));
		assertEquals("", service.comparePdmAndDb(src, Arrays.asList(pdm)));
		Pdm fromLdm = pdm("A" + table);
		fromLdm.setSourceLdmId("ldm1");
		SourceDb.exec(src, "create table A" + table + " (ID int(10))");
		// The A-prefixed table lacks NAME, yet the compare stays empty, because its model comes
		// from a logical model.
		assertEquals("", service.comparePdmAndDb(src, Arrays.asList(fromLdm, pdm)));
	}

	/** The compare plus the DDL of the CDC table, deployed to the source; a failing statement gives "ERROR", a failing drop table does not. */
	@Test
	public void deploysDdlToADatabase() {
		String ddl = pdmService.generalDdlByPdmAndDataSource(Arrays.asList(pdm(table)), src);
		// Unlike the compare alone, this DDL also creates the CDC_ companion table.
		assertTrue(ddl, ddl.contains("--物理模型：CDC_" + table + "未建表--"));
		assertEquals("", pdmService.createDbBySqls(ddl, src));
		JdbcTemplate jt = new JdbcTemplate(new DriverManagerDataSource(src.getConnectUrl(), src.getUserName(), src.getPassword()));
		assertEquals("ID,NAME", columns(jt, table));
		// The CDC table has the model's columns plus its MDA_ bookkeeping columns.
		assertEquals("ID,MDA_CDCID,MDA_DESCRIBE,MDA_FLAG,MDA_OPERATETIME,MDA_OPERATETYPE,NAME", columns(jt, "CDC_" + table));
		// After the deploy, a second generation has no table or column left to create.
		assertTrue(!pdmService.generalDdlByPdmAndDataSource(Arrays.asList(pdm(table)), src).contains("未建"));

		// Comment lines and blank lines are accepted, and dropping a missing table does not give
		// "ERROR".
		assertEquals("", pdmService.createDbBySqls("--a comment\ndrop table " + table + ";\n\ndrop table missing_" + table + ";", src));
		// The second create fails and the call returns "ERROR". The first create stays in place,
		// as the next check shows.
		assertEquals("ERROR", pdmService.createDbBySqls("create table " + table + " (id int);\ncreate table " + table + " (id int);", src));
		assertEquals("id", columns(jt, table).toLowerCase());
	}

	private String columns(JdbcTemplate jt, String t) {
		// Upper-cased column names of a table in the source's database, sorted and comma-joined. A
		// table with no columns gives null.
		return jt.queryForObject("select group_concat(upper(column_name) order by upper(column_name)) from information_schema.columns"
				+ " where table_schema = ? and table_name = ?", String.class, src.getDbName(), t);
	}
}
