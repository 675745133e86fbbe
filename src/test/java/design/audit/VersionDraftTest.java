package design.audit;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Resource;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

import design.ConstantsIdse;
import design.audit.domain.Audit;
import design.audit.service.IAuditMetadataService;
import design.category.domain.BusinessDomain;
import design.category.service.IBusinessDomainService;
import design.project.service.IProjectInfoService;
import design.util.MdaEngineUtils;

/**
 * The update procedures of pkg_version_compare (schema/version-compare.sql): new drafts of physical models and
 * data views that follow another logical model or physical model version than the version they are copied from. A
 * project of its own, made the current one for the moment (the engine works on the current project). Rolls back.
 */
@RunWith(SpringJUnit4ClassRunner.class)
@ContextConfiguration("classpath:applicationContext.xml")
@Transactional
public class VersionDraftTest {

	@Resource
	private IAuditMetadataService auditMetadataService;
	@Resource
	private IProjectInfoService projectInfoService;
	@Resource
	private IBusinessDomainService businessDomainService;
	@Resource
	private JdbcTemplate jdbcTemplate;
	@PersistenceContext(unitName = "default")
	private EntityManager em;

	private final String uid = UUID.randomUUID().toString().replace("-", "").substring(0, 12);
	private final String project = "P" + uid;
	private final String user = "u" + uid;

	@Before
	public void currentProject() {
		System.setProperty("userId", user);
		// HAS_PROJECT_MANAGER is static and shared by all tests, so restore resets it.
		ConstantsIdse.HAS_PROJECT_MANAGER = true;
		projectInfoService.initPersonalProjectId(project);
	}

	@After
	public void restore() {
		ConstantsIdse.HAS_PROJECT_MANAGER = false;
		// The static map would otherwise keep this user's project after the test.
		MdaEngineUtils.USER_PROJECTID_MAP.remove(user);
		System.clearProperty("userId");
	}

	/** A passed audit of this project, its own category owner. */
	private Audit published(String type, String version, Audit reference) {
		Audit a = new Audit();
		a.setType(type);
		a.setStatus("2");
		a.setProjectId(project);
		a.setMetadataVersion(version);
		a.setCustomVersion("1.0");
		a.setReferenceAuditId(reference == null ? null : reference.getId());
		a.setReferenceMetadataVersion(reference == null ? null : reference.getMetadataVersion());
		// The audit needs its id before it can be its own category owner, so it is saved and then
		// updated.
		a = auditMetadataService.saveAudit(a);
		a.setCategoryAuditId(a.getId());
		return auditMetadataService.updateAudit(a);
	}

	/** Inserts a row of a model table in this project; the id is base + uid + version. */
	private String row(String table, String base, String version, String columns, Object... values) {
		String id = base + uid + version;
		StringBuilder marks = new StringBuilder("?, ?, ?");
		List<Object> args = new ArrayList<Object>(Arrays.asList(id, project, version));
		for (Object v : values) {
			marks.append(", ?");
			args.add(v);
		}
		jdbcTemplate.update("insert into " + table + " (ID, PROJECTID, VERSION, " + columns + ") values (" + marks + ")", args.toArray());
		return id;
	}

	private String subject(String auditId, String dataType) {
		String id = UUID.randomUUID().toString().replace("-", "");
		jdbcTemplate.update("insert into dm_subject (id, projectId, auditId, name, dataType) values (?, ?, ?, ?, ?)", id, project, auditId,
				"s" + uid, dataType);
		return id;
	}

	private List<Map<String, Object>> rows(String sql, String version) {
		// Writes still pending in the EntityManager are flushed, so the JDBC query in the same
		// transaction sees them.
		em.flush();
		return jdbcTemplate.queryForList(sql + " where PROJECTID = ? and VERSION = ?", project, version);
	}

	/**
	 * The order is metadata, logical model, physical model, data view, the argument order of
	 * createAllDraft.
	 */
	private static final String[] TYPES = { "3", "4", "6", "7" };

	/** The published chain of metadata, logical model, physical model and data view; returns the metadata audit. */
	private Audit publishedChain() {
		Audit metadata = published("3", "00001", null);
		// Built inside out: 4 refers to the metadata, 6 to 4, and 7 to 6.
		published("7", "00001", published("6", "00001", published("4", "00001", metadata)));
		return metadata;
	}

	/** The drafts of the whole chain, from a new audit of each type. */
	private String allDrafts() throws Exception {
		Audit[] drafts = new Audit[4];
		for (int i = 0; i < 4; i++) {
			drafts[i] = new Audit();
			drafts[i].setType(TYPES[i]);
			drafts[i].setStatus("0");
			drafts[i].setProjectId(project);
		}
		return auditMetadataService.createAllDraft(drafts[0], drafts[1], drafts[2], drafts[3]);
	}

	/** A single metadata draft of the published chain first, then the drafts of the whole chain, domains and all. */
	@Test
	@Transactional(propagation = Propagation.NOT_SUPPORTED)
	public void allDraftsAfterASingleDraftCopyTheDomains() throws Exception {
		// Runs without the test transaction, so every service call commits and its rows stay; the
		// random project keeps runs apart.
		Audit metadata = publishedChain();
		BusinessDomain domain = new BusinessDomain();
		domain.setCode("d" + uid);
		domain.setProject(project);
		domain.setVersion("00001");
		businessDomainService.saveBusinessDomain(domain);
		// A single metadata draft already exists when the whole chain is drafted, and that must
		// still succeed.
		auditMetadataService.createDraft(auditMetadataService.createDraftAudit(metadata, null), null);
		assertEquals("success", allDrafts());
	}

	@Test
	public void allDraftsFromThePublishedChain() throws Exception {
		publishedChain();
		assertEquals("success", allDrafts());
		em.flush();
		// Cleared so getAuditList reads from the database rather than from cached entities.
		em.clear();
		String reference = null;
		List<String> zero = Collections.singletonList("0");
		for (int i = 0; i < 4; i++) {
			List<Audit> created = auditMetadataService.getAuditList(TYPES[i], zero, project);
			assertEquals(1, created.size());
			// Versions are numbered across the project: all four published versions are "00001",
			// so the drafts get "00002" to "00005" in chain order.
			assertEquals("0000" + (i + 2), created.get(0).getMetadataVersion());
			assertEquals(Boolean.TRUE, created.get(0).getIsDevelop());
			if (reference != null) {
				// Each draft refers to the draft made before it in the chain.
				assertEquals(reference, created.get(0).getReferenceAuditId());
			}
			reference = created.get(0).getId();
		}
	}

	/**
	 * The draft of the physical model copies its version, made from logical model 1, and refers to logical model 2,
	 * whose metadata version gave the entity another name and its property another length: the draft takes both over
	 * and links to that metadata; a column name of its own stays.
	 */
	@Test
	public void physicalModelDraftFollowsItsNewLogicalModel() throws Exception {
		Audit oldLdm = published("4", "00003", published("3", "00001", null));
		Audit newLdm = published("4", "00004", published("3", "00002", null));
		String a1 = row("dm_metadata", "A", "00001", "NAME, ENDISPLAYNAME, CODE", "甲", "A", "c");
		String p1 = row("dm_metadata_pro", "Aa", "00001", "NAME, ENDISPLAYNAME, LENGTH, OWNER", "属性", "a", 10, a1);
		String a2 = row("dm_metadata", "A", "00002", "NAME, ENDISPLAYNAME, CODE", "甲改", "A", "c");
		String p2 = row("dm_metadata_pro", "Aa", "00002", "NAME, ENDISPLAYNAME, LENGTH, OWNER", "属性", "a", 20, a2);
		// the physical model version is filed under the categories of logical model 2
		Audit app = published("6", "00005", oldLdm);
		app.setCategoryAuditId(newLdm.getId());
		// The package subject belongs to the new logical model's audit.
		String pkg = subject(newLdm.getId(), "6");
		String t1 = row("dm_pdm", "T", "00005", "NAME, TABLENAME, PACKAGENAME, METADATA", "甲", "T_A", pkg, a1);
		// The column's own name "自定" differs from the property's, so it stays, while its length
		// follows p2.
		row("dm_pdm_property", "Tc", "00005", "NAME, FIELDNAME, LENGTH, OWNER, METADATA_PRO, PACKAGENAME, ISPRIMARYKEY", "自定", "A", 10, t1, p1,
				pkg, "0");
		row("dm_ldm_pdm_association", "L", "00005", "F_LDM, F_PDM, PACKAGENAME", a1, t1, pkg);

		// The new audit refers to newLdm, and its content is copied from app; "00006" follows the
		// highest version, "00005".
		Audit draft = auditMetadataService.createDraft(auditMetadataService.createDraftAudit(app, newLdm), app);
		assertEquals("00006", draft.getMetadataVersion());
		List<Map<String, Object>> pdms = rows("select NAME, TABLENAME, METADATA from dm_pdm", "00006");
		assertEquals(1, pdms.size());
		// Map values follow the select's column order: the entity name and metadata come from
		// version 2, and the table name stays.
		assertEquals(Arrays.<Object> asList("甲改", "T_A", a2), new ArrayList<Object>(pdms.get(0).values()));
		List<Map<String, Object>> columns = rows("select NAME, LENGTH, METADATA_PRO from dm_pdm_property", "00006");
		assertEquals(Arrays.<Object> asList("自定", 20, p2), new ArrayList<Object>(columns.get(0).values()));
		assertEquals(a2, rows("select F_LDM from dm_ldm_pdm_association", "00006").get(0).get("F_LDM"));
	}

	/**
	 * The draft of the data view copies version 1, made on physical model 1, and refers to physical model 2, whose
	 * model links to the metadata of another name: the copied view (with its own form settings) takes the names over
	 * and links to that metadata, and the view mappingToDataView made for it gives way.
	 */
	@Test
	public void dataViewDraftFollowsItsNewPhysicalModel() throws Exception {
		Audit oldPdm = published("6", "00001", null);
		Audit newPdm = published("6", "00002", null);
		String m1 = row("dm_metadata", "M", "00001", "NAME, ENDISPLAYNAME", "甲", "A");
		String mp1 = row("dm_metadata_pro", "Mp", "00001", "NAME, ENDISPLAYNAME, OWNER", "属性", "a", m1);
		String m2 = row("dm_metadata", "M", "00002", "NAME, ENDISPLAYNAME", "甲改", "A2");
		String mp2 = row("dm_metadata_pro", "Mp", "00002", "NAME, ENDISPLAYNAME, OWNER", "属性", "ax", m2);
		String t1 = row("dm_pdm", "T", "00001", "NAME, TABLENAME, METADATA", "甲", "T_A", m1);
		row("dm_pdm_property", "Tc", "00001", "NAME, FIELDNAME, OWNER, METADATA_PRO", "属性", "A", t1, mp1);
		String t2 = row("dm_pdm", "T", "00002", "NAME, TABLENAME, METADATA", "甲改", "T_A", m2);
		row("dm_pdm_property", "Tc", "00002", "NAME, FIELDNAME, OWNER, METADATA_PRO", "属性", "A", t2, mp2);
		Audit app = published("7", "00001", oldPdm);
		String pkg = subject(app.getId(), "7");
		// The form settings "{form}" must be copied unchanged.
		String v1 = row("dm_vdm", "V", "00001", "NAME, DISPLAYNAME, PACKAGENAME, MASTER_METADATA, formConfigJson", "A", "甲", pkg, m1, "{form}");
		row("dm_vdm_property", "Vp", "00001", "NAME, displayName, ALIAS, OWNER, METADATA_PROPERTY, PACKAGENAME", "a", "属性", "a", v1, mp1, pkg);

		Audit draft = auditMetadataService.createDraft(auditMetadataService.createDraftAudit(app, newPdm), app);
		// "00003" follows the highest version, "00002".
		assertEquals("00003", draft.getMetadataVersion());
		List<Map<String, Object>> views = rows("select ID, NAME, DISPLAYNAME, MASTER_METADATA, formConfigJson from dm_vdm", "00003");
		assertEquals(1, views.size());
		// The id keeps base and uid and takes the new version; NAME comes from m2's ENDISPLAYNAME
		// and DISPLAYNAME from its NAME.
		assertEquals(Arrays.<Object> asList("V" + uid + "00003", "A2", "甲改", m2, "{form}"), new ArrayList<Object>(views.get(0).values()));
		List<Map<String, Object>> properties = rows("select NAME, displayName, ALIAS, METADATA_PROPERTY from dm_vdm_property", "00003");
		assertEquals(1, properties.size());
		// Name and alias take mp2's ENDISPLAYNAME "ax"; displayName takes its NAME.
		assertEquals(Arrays.<Object> asList("ax", "属性", "ax", mp2), new ArrayList<Object>(properties.get(0).values()));
	}
}
