/*
 * Seeds two versions of model tables through plain JDBC inside a test transaction that rolls back.
 * It then has the difference service compare version 2 with version 1 and reads the stored
 * differences back as sorted one-line strings. A project, a user and two category audit ids all
 * come from one random uid, so the inserted rows and the differences written for that user belong
 * to this test alone. The user reaches the service through the system property userId, set before
 * each test and cleared after; describe checks that every difference returned carries it.
 */
package design.audit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Resource;

import org.apache.commons.lang.exception.ExceptionUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

import design.audit.domain.AffectAnalyseVo;
import design.audit.domain.Audit;
import design.audit.domain.MetaDiff;
import design.audit.service.IAuditMetadataService;
import design.audit.service.IMetaDiffService;

/**
 * The version compare, and logical models that published metadata affects, on the package pkg_version_compare and the
 * aggregate wm_concat (schema/version-compare.sql): versions "00001" and "00002" of a project of its own, compared by a user of its own. Rolls back.
 */
@RunWith(SpringJUnit4ClassRunner.class)
@ContextConfiguration("classpath:applicationContext.xml")
@Transactional
public class VersionCompareTest {

	/**
	 * compare appends a screen to this prefix, and the screen decides which entities are compared:
	 * the metadata screen yields metadata, property, relationship and subject rows, and PdmMapping
	 * yields physical-model rows.
	 */
	private static final String SCREENS = "com/gdtopway/mxml/idse/";

	@Resource
	private IMetaDiffService metaDiffService;
	@Resource
	private IAuditMetadataService auditMetadataService;
	@Resource
	private JdbcTemplate jdbcTemplate;

	/**
	 * Twelve hex characters keep the ids that row builds (base + uid + version) short while
	 * keeping them apart from other runs.
	 */
	private final String uid = UUID.randomUUID().toString().replace("-", "").substring(0, 12);
	private final String project = "P" + uid;
	private final String user = "u" + uid;
	/**
	 * Both category ids come from the same hash; the leading 7 and 8 keep current and target
	 * apart, and Math.abs drops the sign of a negative hash.
	 */
	private final String curCategory = "7" + Math.abs(uid.hashCode());
	private final String targetCategory = "8" + Math.abs(uid.hashCode());

	@Before
	public void signIn() {
		// The service reads the current user from this property and files the differences it
		// writes under that user.
		System.setProperty("userId", user);
	}

	@After
	public void signOut() {
		System.clearProperty("userId");
	}

	/** Inserts a row of a model table in this project; the id is base + uid + version. */
	private String row(String table, String base, String version, String columns, Object... values) {
		// Every row takes ID, PROJECTID and VERSION first, then the listed columns in order. For
		// example, base "Aa" with version "00002" gives the id "Aa" + uid + "00002", which the
		// last test passes on as a join source.
		String id = base + uid + version;
		StringBuilder marks = new StringBuilder("?, ?, ?");
		List<Object> args = new ArrayList<Object>(Arrays.asList(id, project, version));
		for (Object v : values) {
			marks.append(", ?");
			args.add(v);
		}
		// Only the values are bound; the table and column names go into the SQL text, and the
		// values must match the listed columns in count and order.
		jdbcTemplate.update("insert into " + table + " (ID, PROJECTID, VERSION, " + columns + ") values (" + marks + ")", args.toArray());
		return id;
	}

	private String metadata(String base, String version, String name, String enName) {
		return row("dm_metadata", base, version, "NAME, ENDISPLAYNAME", name, enName);
	}

	private String property(String base, String version, String owner, String name, int length) {
		return row("dm_metadata_pro", base, version, "NAME, ENDISPLAYNAME, OWNER, LENGTH", name, name, owner, length);
	}

	/**
	 * Subjects hang on a category audit id, not on a version; the compare gets the two category
	 * ids through curAudit and targetAudit.
	 */
	private void subject(String auditId, String name, String dataType) {
		jdbcTemplate.update("insert into dm_subject (id, projectId, auditId, name, dataType) values (?, ?, ?, ?, ?)",
				UUID.randomUUID().toString().replace("-", ""), project, auditId, name, dataType);
	}

	private static Audit category(String categoryAuditId) {
		Audit a = new Audit();
		a.setCategoryAuditId(categoryAuditId);
		return a;
	}

	/** The differences of the screen between version 2 (current) and version 1, as "entity op field-or-name". */
	private List<String> compare(String screen, String... operations) {
		// The versions go in as "2" and "1" while the rows carry "00002" and "00001"; the keys
		// curVerSion and targetVerSion are spelled as the service reads them.
		Map<String, Object> search = new HashMap<String, Object>();
		search.put("url", SCREENS + screen);
		search.put("curVerSion", "2");
		search.put("targetVerSion", "1");
		search.put("curAudit", category(curCategory));
		search.put("targetAudit", category(targetCategory));
		search.put("projectId", project);
		search.put("operation", Arrays.asList(operations));
		return describe(metaDiffService.getMetaDiffsListByUserAandOperation(search));
	}

	/**
	 * A row with a field name reads "entity op field old>new", and one without reads "entity op
	 * name"; for example, the length change of a1 gives "MetadataProperty U length 10>20". Sorting
	 * makes the assertions independent of the service's order.
	 */
	private List<String> describe(List<MetaDiff> diffs) {
		List<String> rows = new ArrayList<String>();
		for (MetaDiff d : diffs) {
			assertEquals(user, d.getUserId());
			rows.add(d.getEntityName() + " " + d.getOperation() + " "
					+ (d.getFieldName() == null ? d.getEntityCName() : d.getFieldName() + " " + d.getOldValue() + ">" + d.getNewValue()));
		}
		Collections.sort(rows);
		return rows;
	}

	@Test
	public void compareTwoMetadataVersionsByOperation() {
		String a1 = metadata("A", "00001", "甲", "A");
		String a2 = metadata("A", "00002", "甲改", "A");
		String b1 = metadata("B", "00001", "乙", "B");
		String b2 = metadata("B", "00002", "乙", "B");
		// C exists only in version 2 and D only in version 1, so they come out as a create and a
		// delete; B is the same in both versions and gives nothing.
		metadata("C", "00002", "丙", "C");
		metadata("D", "00001", "丁", "D");
		// Between the versions, property a1 grows from 10 to 20, a2 is dropped and a3 is new.
		property("Aa", "00001", a1, "a1", 10);
		property("Aa", "00002", a2, "a1", 20);
		property("Ab", "00001", a1, "a2", 10);
		property("Ac", "00002", a2, "a3", 10);
		// the same relationship, inheritance and property join made anew in version 2, and a new kind of relationship
		row("dm_metadata_rela", "R1", "00001", "F_SOURCE, F_TARGET, F_RELATIONSHIP", a1, b1, 1);
		row("dm_metadata_rela", "R2", "00002", "F_SOURCE, F_TARGET, F_RELATIONSHIP", a2, b2, 1);
		// Only the kind-2 relationship is new; kinds 1 and 0 link the same pair in both versions
		// and give no row.
		row("dm_metadata_rela", "R3", "00002", "F_SOURCE, F_TARGET, F_RELATIONSHIP", a2, b2, 2);
		row("dm_metadata_rela", "R4", "00001", "F_SOURCE, F_TARGET, F_RELATIONSHIP", a1, b1, 0);
		row("dm_metadata_rela", "R5", "00002", "F_SOURCE, F_TARGET, F_RELATIONSHIP", a2, b2, 0);
		row("dm_metadata_pro_rela", "J1", "00001", "SOURCE, TARGET, RELATIONSHIP", "Aa" + uid + "00001", "Ab" + uid + "00001", 1);
		row("dm_metadata_pro_rela", "J2", "00002", "SOURCE, TARGET, RELATIONSHIP", "Aa" + uid + "00002", "Ab" + uid + "00002", 1);
		// 新主题 exists only under the current category and gives a create; 旧主题 is under both
		// categories, and 模型主题, with data type "3", does not appear in the result.
		subject(curCategory, "新主题", "1");
		subject(curCategory, "旧主题", "1");
		subject(targetCategory, "旧主题", "1");
		subject(curCategory, "模型主题", "3");

		assertEquals(Arrays.asList("Metadata C 丙", "Metadata D 丁", "Metadata U name 甲>甲改", "MetadataProperty C a3",
				"MetadataProperty D a2", "MetadataProperty U length 10>20", "MetadataRelationship C 甲改-乙", "Subject C 新主题"),
				compare("dataModel/metadata/MetadataManager.swf", "C", "U", "D"));
		assertEquals(Arrays.asList("Metadata U name 甲>甲改", "MetadataProperty U length 10>20"),
				compare("dataModel/metadata/MetadataManager.swf", "U"));
	}

	/** Physical models and data views by their screens; each compare replaces the user's rows; CompareDiff directly. */
	@Test
	public void comparesPhysicalModelsAndDataViewsAndTheirRules() {
		// Table T changes its table name, column C1 grows from 10 to 20, C2 is new, and view V
		// exists only in version 1.
		String t1 = row("dm_pdm", "T", "00001", "NAME, TABLENAME", "甲表", "T_A");
		String t2 = row("dm_pdm", "T", "00002", "NAME, TABLENAME", "甲表", "T_A2");
		row("dm_pdm_property", "Tc", "00001", "NAME, FIELDNAME, LENGTH, OWNER", "列一", "C1", 10, t1);
		row("dm_pdm_property", "Tc", "00002", "NAME, FIELDNAME, LENGTH, OWNER", "列一", "C1", 20, t2);
		row("dm_pdm_property", "Td", "00002", "NAME, FIELDNAME, LENGTH, OWNER", "列二", "C2", 10, t2);
		row("dm_vdm", "V", "00001", "NAME, DISPLAYNAME", "VA", "视图");

		// Pdm differences name the fields tableName and size, not the column names TABLENAME and
		// LENGTH.
		assertEquals(Arrays.asList("Pdm U tableName T_A>T_A2", "PdmProperty C 列二", "PdmProperty U size 10>20"),
				compare("dataModel/PdmMapping.swf", "C", "U", "D"));
		Map<String, Object> search = new HashMap<String, Object>();
		search.put("userId", user);
		search.put("operation", "C");
		// Only one create row exists for this user at this point; it carries the owning table of
		// version 2 and both the display and physical names of the table and the column.
		MetaDiff created = metaDiffService.getMetaDiffsList(search).get(0);
		assertEquals(Arrays.asList(t2, "Pdm", "甲表", "T_A2", "列二", "C2"), Arrays.asList(created.getEntityOwnerId(),
				created.getEntityOwnerName(), created.getTablecName(), created.getTableeName(), created.getColcName(), created.getColeName()));

		assertEquals(Arrays.asList("Vdm D 视图"), compare("vdm/DataViewToPdm.swf", "C", "U", "D"));

		// Compares a single entity directly, with the project given twice and separated by a
		// comma. Afterwards the user's rows hold the property differences and the earlier view
		// delete, but no Pdm row.
		metaDiffService.createMetaDiff("PdmProperty", project + "," + project, "2", "1", true);
		search.remove("operation");
		assertEquals(Arrays.asList("PdmProperty C 列二", "PdmProperty U size 10>20", "Vdm D 视图"),
				describe(metaDiffService.getMetaDiffsList(search)));
		// An entity the package does not handle makes the call fail, and the root-cause message
		// names that entity.
		try {
			metaDiffService.createMetaDiff("Nothing", project, "2", "1", true);
			fail("an entity the package does not know");
		} catch (Exception e) {
			assertTrue(ExceptionUtils.getRootCauseMessage(e), ExceptionUtils.getRootCauseMessage(e).contains("unknown entity Nothing"));
		}
	}

	/** Called as the front end calls it, outside any transaction (nothing to compare, so nothing is written). */
	@Test
	@Transactional(propagation = Propagation.NOT_SUPPORTED)
	public void compareRunsInATransactionOfItsOwn() {
		// This runs outside the test transaction: the project has no rows, so the count of this
		// user's committed differences stays zero.
		metaDiffService.createMetaDiff("Metadata", project, "2", "1", false);
		assertEquals(0, jdbcTemplate.queryForObject("select count(*) from dm_ver_metadiff where userId = ?", Integer.class, user).intValue());
	}

	@Test
	public void publishedMetadataAffectsTheLogicalModelsOfItsLdm() throws Exception {
		// The name and English name of A stay the same while a1 grows, and the analysis later
		// reports A as 甲(A). The compare runs before either audit is saved.
		String a1 = metadata("A", "00001", "甲", "A");
		String a2 = metadata("A", "00002", "甲", "A");
		property("Aa", "00001", a1, "a1", 10);
		String source = property("Aa", "00002", a2, "a1", 20);
		metaDiffService.createMetaDiff("Metadata", project + "," + project, "2", "1", true);

		// A metadata audit for version 00002 and a type "4" audit that refers to it by id; that
		// reference is what turns hasLdms to "true".
		Audit published = new Audit();
		published.setType("3");
		published.setStatus("2");
		published.setProjectId(project);
		published.setMetadataVersion("00002");
		published = auditMetadataService.saveAudit(published);
		Audit ldm = new Audit();
		ldm.setType("4");
		ldm.setStatus("2");
		ldm.setProjectId(project);
		ldm.setMetadataVersion("00003");
		ldm.setReferenceAuditId(published.getId());
		auditMetadataService.saveAudit(ldm);
		// the metadata of version 2, which the logical model refers to: a1 joins properties of 乙 (one to one), 丁 (many to
		// many) and 戊 (many to one)
		String[][] targets = { { "N", "乙", "B", "1" }, { "Q", "丁", "D", "4" }, { "Z", "戊", "E", "3" } };
		// Each target gets a metadata row, one property p and a join from a1 to p with the given
		// relationship kind.
		for (String[] t : targets) {
			String target = property(t[0] + "p", "00002", metadata(t[0], "00002", t[1], t[2]), "p", 10);
			row("dm_metadata_pro_rela", "J" + t[0], "00002", "SOURCE, TARGET, RELATIONSHIP", source, target, Integer.valueOf(t[3]));
		}

		Map<String, Object> result = metaDiffService.getMetadataAffectAnalyseList(published);
		assertEquals("true", result.get("hasLdms"));
		@SuppressWarnings("unchecked")
		List<AffectAnalyseVo> list = (List<AffectAnalyseVo>) result.get("list");
		assertEquals(1, list.size());
		assertEquals("甲(A)", list.get(0).getModifiedEntityName());
		// Only 乙 (kind 1) and 丁 (kind 4) count as affected; 戊 (kind 3) does not. The names come
		// back comma-joined, so they are compared as a set to ignore their order.
		assertEquals(new HashSet<String>(Arrays.asList("乙(B)", "丁(D)")),
				new HashSet<String>(Arrays.asList(list.get(0).getAffectEntityNames().split(","))));
	}
}
