/*
 * Checks the DDL text DdlGenerator produces for each database type, then runs it on the test
 * database and reads it back with the generator's own reflection queries. demo() builds a
 * four-column Pdm on a random table name: id as key and not null, name unique, qty as number 10,2,
 * and born as date. property() appends columns to it. run() executes statements without their
 * trailing semicolon, and field() looks up one attribute of one column in the reflectFields
 * result. Tests that create the table drop it in finally.
 */
package mda.sql;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Resource;
import javax.sql.DataSource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;

import design.metadata.domain.DataSourceSet;
import mda.metadata.entites.Pdm;
import mda.metadata.entites.PdmProperty;
import mda.metadata.enums.DbType;

/** DDL per database, the MySQL output and the dictionary reflection SQL run on MariaDB (Oracle's where the dialect allows). */
@RunWith(SpringJUnit4ClassRunner.class)
@ContextConfiguration("classpath:applicationContext.xml")
public class DdlGeneratorTest {

	@Resource
	private JdbcTemplate jdbcTemplate;


	/**
	 * The database user from the properties, passed as the owner source for Oracle.
	 */
	@Value("${jdbc.username}")
	private String user;

	/**
	 * A random name per instance; the hk_ddl prefix also serves as the name pattern in the first
	 * reflection query.
	 */
	private final String t = "hk_ddl_" + UUID.randomUUID().toString().substring(0, 8);

	/** Create, comments and keys, then field and key changes; each step is read back through the reflection SQL. */
	@Test
	public void mysqlDdlRunsAndIsReflectedBack() {
		DdlGenerator g = DdlGenerator.getInstance(DbType.MYSQL);
		Pdm pdm = demo();
		// With the flag true, MySQL gives four statements: the create with column comments, the
		// table comment, the primary key and the unique key.
		List<String> ddl = g.getDdlSQL(pdm, true);
		assertEquals(Arrays.asList("create table " + t + " (\n`id` varchar(32) not null comment '编号',\n`name` varchar(50)"
				+ " comment '名称',\n`qty` double(10,2) comment '数量',\n`born` datetime comment '生日'\n);\n",
				"ALTER TABLE " + t + "  COMMENT= '演示';", "alter table " + t + " add primary key(id);\n",
				"alter table " + t + " add unique (name);\n"), ddl);
		try {
			run(ddl.toArray(new String[0]));
			DataSourceSet ds = new DataSourceSet();
			ds.setDbType(DbType.MYSQL);
			// For MySQL the DataSourceSet carries the current schema name; the Oracle test below
			// sets the user name instead.
			ds.setDbName(jdbcTemplate.queryForObject("select database()", String.class));
			String owner = g.getDefaultOwner(ds);
			List<String> names = Arrays.asList(t);
			// Filters by the name list plus the hk_ddl pattern. queryForMap requires exactly one
			// row, so any other match fails the test.
			Map<String, Object> table = jdbcTemplate.queryForMap(g.reflectDbTableAndView(names, owner, "hk_ddl", null));
			assertEquals("演示", table.get("COMMENTS"));
			// With the type filter, the table is found as a table and not as a view.
			assertEquals(1, jdbcTemplate.queryForList(g.reflectDbTableAndView(null, owner, t, "table")).size());
			assertEquals(0, jdbcTemplate.queryForList(g.reflectDbTableAndView(null, owner, t, "view")).size());
			// double(10,2) reads back as precision 10 and scale 2.
			assertEquals("10,2,数量", field(g, owner, "qty", "DATA_PRECISION") + "," + field(g, owner, "qty", "DATA_SCALE")
					+ "," + field(g, owner, "qty", "COMMENTS"));
			assertEquals("id", jdbcTemplate.queryForMap(g.reflectDbPkConstraint(names, owner)).get("COLUMN_NAME"));
			Map<String, Object> uk = jdbcTemplate.queryForMap(g.reflectDbUkConstraint(names, owner));
			assertEquals("name", uk.get("COLUMN_NAME"));

			PdmProperty memo = property(pdm, "memo", "VARCHAR2", 20, "备注");
			PdmProperty name = pdm.getProperties().get(1);
			name.setSize(80);
			name.setName("客户's名称");
			// The unique key is dropped under the name reflected above and the primary key under
			// PRIMARY, the fixed name MySQL gives it. Then id gets a unique key and memo becomes
			// the primary key.
			run(g.addField(t, memo, true), g.modifyField(t, name, false), g.dropField(t, "qty"),
					g.dropUkConstraint(t, name, (String) uk.get("CONSTRAINT_NAME")), g.dropPkConstraint(t, null, "PRIMARY"),
					g.addUkConstraint(t, pdm.getProperties().get(0), 1), g.addPkConstraint(t, memo));
			// name has grown from 50 to 80, and its comment comes back with the apostrophe intact.
			assertEquals("80,客户's名称", field(g, owner, "name", "DATA_LENGTH") + "," + field(g, owner, "name", "COMMENTS"));
			// memo reads NULLABLE N because MySQL makes primary-key columns not null.
			assertEquals("N,备注", field(g, owner, "memo", "NULLABLE") + "," + field(g, owner, "memo", "COMMENTS"));
			// id, name, born and memo remain after qty is dropped.
			assertEquals(4, jdbcTemplate.queryForList(g.reflectFields(names, owner)).size());
			assertEquals("id", jdbcTemplate.queryForMap(g.reflectDbUkConstraint(names, owner)).get("COLUMN_NAME"));
			// The primary key moved from id to memo.
			assertEquals("memo", jdbcTemplate.queryForMap(g.reflectDbPkConstraint(names, owner)).get("COLUMN_NAME"));
		} finally {
			jdbcTemplate.execute("drop table if exists " + t);
		}
	}

	/** Oracle's create, keys and field changes run in sql_mode=ORACLE; its table list reads the dictionary views. */
	@Test
	public void oracleDdlRunsWhereTheDialectAllows() {
		// getInstance(null) returns the same instance as Oracle, so Oracle is the default.
		DdlGenerator g = DdlGenerator.getInstance(null);
		assertSame(g, DdlGenerator.getInstance(DbType.ORACLE));
		Pdm pdm = demo();
		List<String> ddl = g.getDdlSQL(pdm, true);
		assertEquals("create table " + t + " (\nid VARCHAR2(32) not null,\nname VARCHAR2(50),\nqty NUMBER(10,2),\nborn DATE\n);\n",
				ddl.get(0));
		// Comments are separate statements, and they use the table name in upper case.
		assertEquals("comment on column " + t.toUpperCase() + ".id is '编号';", ddl.get(2));
		assertEquals("alter table " + t + " add constraint UK_" + t + "1 unique (name);\n", ddl.get(7));
		try {
			// Only statements 0, 6 and 7 run here; the comment statements are left out.
			run(ddl.get(0), ddl.get(6), ddl.get(7));
			PdmProperty memo = property(pdm, "memo", "VARCHAR2", 20, "备注");
			run(g.addField(t, memo, false), g.modifyField(t, memo, false), g.dropField(t, "qty"));
			// upper() makes the check ignore case; qty is gone and memo comes last.
			assertEquals(Arrays.asList("ID", "NAME", "BORN", "MEMO"), jdbcTemplate.queryForList(
					"select upper(column_name) from information_schema.columns where table_schema = database() and table_name = ?"
							+ " order by ordinal_position", String.class, t));
			DataSourceSet ds = new DataSourceSet();
			ds.setUserName(user);
			String owner = g.getDefaultOwner(ds);
			// With only the user name set, the owner found this way lists the table, upper-cased,
			// in TABLENAME.
			assertEquals(t.toUpperCase(), jdbcTemplate.queryForMap(g.reflectDbTableAndView(Arrays.asList(t), owner, null, null))
					.get("TABLENAME"));
			// Exactly two views have names starting with ALL_TAB, and the first is ALL_TABLES.
			List<Map<String, Object>> views = jdbcTemplate.queryForList(g.reflectDbTableAndView(null, owner, "ALL_TAB", "view"));
			assertEquals("2 ALL_TABLES", views.size() + " " + views.get(0).get("TABLENAME"));
		} finally {
			jdbcTemplate.execute("drop table if exists " + t);
		}
	}

	/** Model types map to each database's column types; numbers wider than 38 digits are cut back. */
	@Test
	public void typesMapPerDatabase() {
		DdlGenerator m = DdlGenerator.getInstance(DbType.MYSQL), o = DdlGenerator.getInstance(DbType.ORACLE);
		// MySQL maps NUMBER with scale 0 to int(size), and a null size to int(38). (10,2) gives
		// double(10,2), (40,40) gives double(38,10), and (40,8) gives double(30,8). DATE becomes
		// datetime, CLOB becomes text, and varchar maps back to VARCHAR2.
		assertEquals("int(10) int(38) double(10,2) double(38,10) double(30,8) datetime text VARCHAR2", m.getTypeSql("NUMBER", 10, 0)
				+ " " + m.getTypeSql("NUMBER", null, 0)
				+ " " + m.getTypeSql("NUMBER", 10, 2) + " " + m.getTypeSql("NUMBER", 40, 40) + " " + m.getTypeSql("NUMBER", 40, 8)
				+ " " + m.getTypeSql("DATE", 7, null) + " " + m.getTypeSql("CLOB", 0, null) + " " + m.inverseTransformType("varchar"));
		// Oracle maps (40,40) to NUMBER(28,10) and size 0 to NUMBER(18), while (10,2) and VARCHAR2
		// 5 keep their sizes.
		assertEquals("NUMBER(28,10) NUMBER(18) NUMBER(10,2) VARCHAR2(5)", o.getTypeSql("NUMBER", 40, 40) + " "
				+ o.getTypeSql("NUMBER", 0, 0) + " " + o.getTypeSql("NUMBER", 10, 2) + " " + o.getTypeSql("VARCHAR2", 5, 0));
	}

	private Object field(DdlGenerator g, String owner, String column, String key) {
		// Runs the full reflection query on each call and returns null when the column is absent.
		for (Map<String, Object> row : jdbcTemplate.queryForList(g.reflectFields(Arrays.asList(t), owner))) {
			if (column.equals(row.get("COLUMN_NAME"))) {
				return row.get(key);
			}
		}
		return null;
	}

	private void run(Object... statements) {
		for (Object s : statements) {
			// Statements are trimmed and stripped of one trailing semicolon, then executed one at
			// a time.
			jdbcTemplate.execute(s.toString().trim().replaceAll(";$", ""));
		}
	}

	private Pdm demo() {
		Pdm pdm = new Pdm();
		pdm.setTableName(t);
		pdm.setName("演示");
		// id is the key and not null, name is unique, and qty gets precision 2, giving (10,2).
		property(pdm, "id", "VARCHAR2", 32, "编号").setIsPrimaryKey(true);
		pdm.getProperties().get(0).setIsNotNull(true);
		property(pdm, "name", "VARCHAR2", 50, "名称").setIsUnique(true);
		property(pdm, "qty", "NUMBER", 10, "数量").setPrecision(2);
		property(pdm, "born", "DATE", 7, "生日");
		return pdm;
	}

	private static PdmProperty property(Pdm pdm, String field, String type, int size, String name) {
		PdmProperty pp = new PdmProperty();
		pp.setFieldName(field);
		pp.setName(name);
		pp.setPropertyDataType(type);
		pp.setSize(size);
		// Precision starts at 0; demo() sets 2 only for qty.
		pp.setPrecision(0);
		pp.setOwner(pdm);
		pdm.getProperties().add(pp);
		return pp;
	}
}
