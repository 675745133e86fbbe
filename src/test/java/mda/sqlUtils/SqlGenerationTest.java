/*
 * Integration tests that build metadata models in memory, turn them into SQL with the static
 * generators of mda.sqlUtils, and run that SQL through a JdbcTemplate injected from
 * applicationContext.xml. The first two tests create real tables named with a random per-instance
 * suffix and drop them in finally blocks, so a failed assertion leaves no table behind. The other
 * two tests only compare generated strings. Private helpers build Pdm columns, view properties
 * linked to those columns through a map keyed by property id, and expression nodes.
 * pdmDdlRunsOnMariaDB changes the static PdmMetadata2SQL.iscdc flag and restores its old value
 * afterwards.
 */
package mda.sqlUtils;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Resource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;

import mda.metadata.entites.ExpressionNode;
import mda.metadata.entites.Metadata;
import mda.metadata.entites.MetadataProperty;
import mda.metadata.entites.Pdm;
import mda.metadata.entites.PdmProperty;
import mda.metadata.entites.Vdm;
import mda.metadata.entites.VdmProperty;

/** SQL generated from metadata by the static utilities (as MDABaseDAO and PdmService call them), run on MariaDB. */
@RunWith(SpringJUnit4ClassRunner.class)
@ContextConfiguration("classpath:applicationContext.xml")
public class SqlGenerationTest {

	@Resource
	private JdbcTemplate jdbcTemplate;

	/**
	 * The first 8 characters of a random UUID, appended to every table name so that runs sharing
	 * one database don't collide on create table.
	 */
	private final String sfx = UUID.randomUUID().toString().substring(0, 8);

	/** A view over its master table and the same table in a parent role: one FROM entry per alias, and the SQL runs. */
	@Test
	public void viewAndMetadataSelectsRunOnMariaDB() {
		String t = "hk_ord_" + sfx;
		jdbcTemplate.execute("create table " + t + " (id varchar(32), name varchar(50), pid varchar(32))");
		try {
			// The leaf row's pid points at the root row, so a self-join on pid = id matches
			// exactly one pair.
			jdbcTemplate.update("insert into " + t + " values ('1', 'root', null), ('2', 'leaf', '1')");
			Metadata master = new Metadata("M" + sfx), parent = new Metadata("P" + sfx);
			master.setEnDisplayName(t);
			Pdm pdm = pdm(t);
			Vdm vdm = new Vdm();
			vdm.setMasterMetadata(master);
			Map<String, PdmProperty> pdmProps = new HashMap<String, PdmProperty>();
			// All three calls add a column to the same pdm, so "name" appears twice: once for the
			// master and once under the parent role with alias parentName.
			viewProperty(vdm, pdmProps, pdm, master, "id", "id", true);
			viewProperty(vdm, pdmProps, pdm, master, "name", "name", false);
			viewProperty(vdm, pdmProps, pdm, parent, "name", "parentName", false);
			Map<String, String> keyMap = new HashMap<String, String>();
			String sql = VdmMetadata2SQL.getSelectSQL(vdm, pdmProps, keyMap);
			// The keyMap is keyed by the lower-cased alias; the parent role's FROM alias is
			// expected to be the table name plus "4".
			assertEquals(t + "4", keyMap.get("parentname"));
			assertEquals(new HashSet<String>(Arrays.asList(t + "914", t + "4")),
					VdmMetadataUtils.getTableInfoByVdmMetadata(vdm, pdmProps).keySet());
			// The generated SELECT has no join condition, so the test appends one. Without it the
			// 2×2 cross join would return 4 rows; with child.pid = parent.id only the (leaf, root)
			// pair is left.
			List<Map<String, Object>> rows = jdbcTemplate.queryForList(sql + " where " + t + "914.pid = " + t + "4.id");
			assertEquals(1, rows.size());
			assertEquals("leaf", rows.get(0).get("name"));
			assertEquals("root", rows.get(0).get("parentName"));

			// A plain select over the master metadata has no filter, so both inserted rows come
			// back.
			assertEquals(2, jdbcTemplate.queryForList(Metadata2SQL.getSelectSQL(master)).size());
		} finally {
			jdbcTemplate.execute("drop table " + t);
		}
	}

	/** The model's Oracle DDL (table, keys, CDC table and sequence) runs in sql_mode=ORACLE; the CDC-only DDL keeps the CDC key. */
	@Test
	public void pdmDdlRunsOnMariaDB() {
		// The flag is static and shared by every caller, so its old value is kept and restored in
		// finally.
		boolean cdc = PdmMetadata2SQL.iscdc;
		String t = "hk_demo_" + sfx;
		Pdm pdm = pdm(t);
		column(pdm, "id", "VARCHAR2", 32, true, false).setIsNotNull(true);
		column(pdm, "name", "VARCHAR2", 50, false, true);
		column(pdm, "qty", "NUMBER", 10, false, false).setPrecision(2);
		try {
			PdmMetadata2SQL.iscdc = true;
			List<String> ddl = PdmMetadata2SQL.getDdlSQL(pdm);
			// The expected text shows the create statement carries only the not-null constraint
			// inline and ends with ";\n".
			assertEquals("create table " + t + " (\nid VARCHAR2(32) not null,\nname VARCHAR2(50),\nqty NUMBER(10,2)\n);\n", ddl.get(1));
			// The loop starts at index 1, so the first element of the list is never executed.
			for (String s : ddl.subList(1, ddl.size())) {
				run(s);
			}
			List<String> cdcDdl = PdmMetadata2SQL.getDdlSQL4Cdc(pdm);
			assertEquals(3, cdcDdl.size());
			assertEquals("alter table CDC_" + t + " add constraint pk_CDC_" + t + " primary key(mda_CDCID);\n", cdcDdl.get(1));
			// The generated insert ends before the values tuple; the appended tuple follows the
			// column order id, name, qty.
			jdbcTemplate.update(PdmMetadata2SQL.getInsertSQL(pdm) + "('1', 'a', 2.5)");
			assertEquals(2.5, ((Number) jdbcTemplate.queryForMap(PdmMetadata2SQL.getSelectSQL(pdm)).get("QTY")).doubleValue(), 0);
			column(pdm, "memo", "VARCHAR2", 20, false, false);
			// Only memo is missing from the given existing names, so the first statement adds that
			// column and the second is its comment, taken from the property name.
			List<String> alter = PdmMetadata2SQL.getAlertSQL(pdm, Arrays.asList("id", "name", "qty"));
			run(alter.get(0));
			assertEquals("comment on column " + t + ".memo is 'memo'", alter.get(1));
			// The single row inserted earlier comes back, which needs the memo column to exist.
			assertEquals(1, jdbcTemplate.queryForList("select memo from " + t).size());
		} finally {
			PdmMetadata2SQL.iscdc = cdc;
			// "if exists" lets cleanup succeed even when the test failed before the tables or the
			// sequence were created.
			jdbcTemplate.execute("drop table if exists " + t + ", CDC_" + t);
			jdbcTemplate.execute("drop sequence if exists seq_CDC_" + t);
		}
	}

	/** Filter terms: literal values keep their text (quotes doubled), associate terms become parameters with '-' as '_'. */
	@Test
	public void expressionNodesBecomeConditions() {
		// Each node's relation links it to the next node; the last node has no successor, so its
		// relation is null.
		List<ExpressionNode> nodes = Arrays.asList(node("ORD", "birth", ">=", "2020-01-01", false, "and"),
				node("ORD", "qty", ">", "-5", false, "or"), node("ORD", "name", "=", "O'Neil", false, "and"),
				node("ITEM", "ordId", "=", "ORD-deid", true, null));
		// The date stays quoted and the quote in O'Neil is doubled, while -5 stays bare. The
		// associate value ORD-deid becomes the named parameter :ORD_deid.
		assertEquals(" ORD.birth >= '2020-01-01' and ORD.qty > -5 or ORD.name = 'O''Neil' and ITEM.ordId = :ORD_deid ",
				new ExpressionNodeUtils().expressionNode2Condition(null, nodes));
	}

	/** A condition splits into the parent's part and the child's multi-level terms, with no connector left dangling. */
	@Test
	public void conditionsSplitIntoParentAndChildParts() throws Exception {
		// The three-level term loses its leading ORDERS. and goes into the child part; the "and"
		// that joined the two terms is dropped from both parts.
		assertEquals(Arrays.asList(" ORDERS.STATUS = '1' ", "ITEMS.QTY > 5 "),
				ConditionUtils.getConditon("ORDERS.STATUS = '1' and ORDERS.ITEMS.QTY > 5"));
		// Here the child term comes first and the connector is an upper-case AND, so the parent
		// part has no leading space.
		assertEquals(Arrays.asList("ORDERS.STATUS = '1' ", "ITEMS.QTY > 5 "),
				ConditionUtils.getConditon("ORDERS.ITEMS.QTY > 5 AND ORDERS.STATUS = '1'"));
		// An "or" connector is removed in the same way, and the in-list keeps its commas and
		// quotes.
		assertEquals(Arrays.asList(" ORDERS.STATUS = '1' ", "ITEMS.CODE in ('a','b') "),
				ConditionUtils.getConditon("ORDERS.STATUS = '1' or ORDERS.ITEMS.CODE in ('a','b')"));
		// The dot inside the quoted literal does not count as a level, so there is no child term
		// and the second element is the empty string.
		assertEquals(Arrays.asList(" ORDERS.STATUS like 'x.y' ", ""), ConditionUtils.getConditon("ORDERS.STATUS like 'x.y'"));
	}

	/**
	 * Generated statements end with ";\n". trim drops the newline and the regex removes the final
	 * semicolon, so each execute call sends one bare statement.
	 */
	private void run(String statement) {
		jdbcTemplate.execute(statement.trim().replaceAll(";$", ""));
	}

	private static Pdm pdm(String table) {
		Pdm pdm = new Pdm();
		pdm.setTableName(table);
		return pdm;
	}

	/**
	 * The field is used as both column name and property name. The column is attached to pdm and
	 * returned, so callers can still set not-null or precision.
	 */
	private static PdmProperty column(Pdm pdm, String field, String type, int size, boolean pk, boolean unique) {
		PdmProperty pp = new PdmProperty();
		pp.setFieldName(field);
		pp.setName(field);
		pp.setPropertyDataType(type);
		pp.setSize(size);
		pp.setIsPrimaryKey(pk);
		pp.setIsUnique(unique);
		pp.setOwner(pdm);
		pdm.getProperties().add(pp);
		return pp;
	}

	/** A view property over a column of pdm that belongs to the metadata owner. */
	private void viewProperty(Vdm vdm, Map<String, PdmProperty> pdmProps, Pdm pdm, Metadata owner, String field,
			String alias, boolean pk) {
		MetadataProperty mp = new MetadataProperty();
		// The id is the owner's id plus the alias, so two properties over the same field ("name")
		// stay distinct keys in pdmProps.
		mp.setId(owner.getId() + alias);
		mp.setEnDisplayName(field);
		mp.setOwner(owner);
		owner.getProperties().add(mp);
		PdmProperty pp = column(pdm, field, "VARCHAR2", 32, pk, false);
		pp.setMetadataProperty(mp);
		pdmProps.put(mp.getId(), pp);
		VdmProperty vp = new VdmProperty();
		vp.setSource(mp);
		vp.setAlias(alias);
		vdm.getProperties().add(vp);
	}

	private static ExpressionNode node(String source, String property, String operator, String value, boolean associate,
			String relation) {
		ExpressionNode n = new ExpressionNode();
		n.setSource(source);
		n.setProperty(property);
		n.setOperator(operator);
		n.setValue(value);
		n.setIsAssociate(associate);
		n.setRelation(relation);
		return n;
	}
}
