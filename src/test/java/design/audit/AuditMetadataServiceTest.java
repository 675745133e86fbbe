/*
 * Runs the audit service inside the Spring context of applicationContext.xml, with each test in a
 * transaction that the test framework rolls back. Each test builds audits with the audit helper,
 * which saves them under a project id unique to the test instance. The tests then check list
 * queries, latest lookups, draft numbering and copying, submit, publish and delete. The queries
 * expect setter changes made after saving to reach the database. The count helper and the em.flush
 * calls push pending JPA writes out before plain SQL or a reload reads them.
 */
package design.audit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Resource;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;
import org.springframework.transaction.annotation.Transactional;

import design.ConstantsIdse;
import design.audit.domain.Audit;
import design.audit.service.IAuditMetadataService;
import design.audit.service.ILockService;
import design.category.domain.BusinessDomain;
import design.category.domain.Subject;
import design.category.service.IBusinessDomainService;
import design.category.service.ISubjectService;
import design.project.domain.ProjectInfo;
import design.project.service.IProjectInfoService;
import design.util.MdaEngineUtils;
import framework.common.exception.FrameworkException;
import mda.metadata.entites.Metadata;
import mda.metadata.entites.Pdm;

/**
 * Version audits through auditMetadataService. Every test makes its audits in a project of its own and
 * rolls back.
 */
@RunWith(SpringJUnit4ClassRunner.class)
@ContextConfiguration("classpath:applicationContext.xml")
@Transactional
public class AuditMetadataServiceTest {

	@Resource
	private IAuditMetadataService auditMetadataService;
	@Resource
	private ILockService lockService;
	@Resource
	private IBusinessDomainService businessDomainService;
	@Resource
	private ISubjectService subjectService;
	@Resource
	private IProjectInfoService projectInfoService;
	@Resource
	private JdbcTemplate jdbcTemplate;
	@PersistenceContext(unitName = "default")
	private EntityManager em;

	/**
	 * A random UUID with its dashes removed, 32 hex characters. JUnit makes a new instance for
	 * each test, so every test gets its own uid. The ids of the metadata rows written below are
	 * this uid followed by a five-digit version, e.g. uid + "00004".
	 */
	private final String uid = UUID.randomUUID().toString().replace("-", "");
	/**
	 * The project every audit helper call saves into, so rows of different tests never share a
	 * project.
	 */
	private final String project = "P" + uid;

	/** A module frozen by someone else's committed data would refuse these locks; the release is rolled back. */
	@Before
	public void unfreezeModules() {
		lockService.releaseModuleLock("metadata");
		lockService.releaseModuleLock("pdm");
	}

	/**
	 * Saves an audit in this test's project with creator "admin" and returns what saveAudit
	 * returns. Later steps keep changing that returned object. Status "0" is what drafts get, "1"
	 * what submitAudit sets, and "2" what the passed lookups return.
	 */
	private Audit audit(String type, String status, String metadataVersion, String customVersion) {
		Audit a = new Audit();
		a.setType(type);
		a.setStatus(status);
		a.setProjectId(project);
		a.setMetadataVersion(metadataVersion);
		a.setCustomVersion(customVersion);
		a.setCreatorId("admin");
		a.setCreateTime(new java.util.Date());
		return auditMetadataService.saveAudit(a);
	}

	/**
	 * Builds a query map from alternating keys and values: map("type", "3", "projectId", p) gives
	 * {type=3, projectId=p}. An odd argument count fails on kv[i + 1], and a non-String key fails
	 * the cast.
	 */
	private static Map<String, Object> map(Object... kv) {
		Map<String, Object> m = new HashMap<String, Object>();
		for (int i = 0; i < kv.length; i += 2) {
			m.put((String) kv[i], kv[i + 1]);
		}
		return m;
	}

	private static List<String> ids(List<Audit> audits) {
		List<String> ids = new ArrayList<String>();
		for (Audit a : audits) {
			ids.add(a.getId());
		}
		return ids;
	}

	private int count(String sql, Object... args) {
		// Flushes first so that audits saved or changed through JPA in this transaction are
		// visible to the plain SQL count.
		em.flush();
		return jdbcTemplate.queryForObject(sql, Integer.class, args);
	}

	@Test
	public void createReadQueryUpdate() {
		// Type "3", status "2" and custom version "1.0" make the one audit that both passed
		// lookups and the status, type and project list query must return.
		Audit a = audit("3", "2", "00001", "1.0");
		assertNotNull(a.getId());
		assertEquals(a.getId(), auditMetadataService.getLatestPassedAuditByType("3", project).getId());
		assertEquals(a.getId(), auditMetadataService.getLatestPassedCostomVersionAuditByType("3", project).getId());
		assertEquals(Arrays.asList(a.getId()),
				ids(auditMetadataService.getAuditList(map("status", Arrays.asList("2"), "type", "3", "projectId", project))));
		a.setRemark("r" + uid);
		auditMetadataService.updateAudit(a);
		// Flush writes the remark and clear empties the persistence context, so getAuditById reads
		// the row back instead of returning the cached object.
		em.flush();
		em.clear();
		assertEquals("r" + uid, auditMetadataService.getAuditById(a.getId()).getRemark());
	}

	@Test
	public void queryKeysAndLatestLookups() throws Exception {
		Audit passed = audit("3", "2", "00001", "1.0");
		// Changed after saving. The lookups below depend on this creator, so the change must reach
		// the database at the next flush.
		passed.setCreatorId("other");
		Audit own = audit("3", "-1", "00002", null);
		Audit others = audit("3", "-1", "00003", null);
		// Same status as own but a different creator, so the creator-filtered list below leaves it
		// out.
		others.setCreatorId("other");
		Audit ldm = audit("4", "0", "00001", null);
		// ldm points back at passed, which getAuditListByReferenceId is expected to follow.
		ldm.setReferenceAuditId(passed.getId());

		// The "version" key is expected to match on the audit id.
		assertEquals(Arrays.asList(ldm.getId()), ids(auditMetadataService.getAuditList(map("version", ldm.getId()))));
		assertEquals(Arrays.asList(ldm.getId()), ids(auditMetadataService.getAuditListByReferenceId(passed.getId())));
		assertEquals(Arrays.asList(own.getId()),
				ids(auditMetadataService.getAuditList(map("projectId", project, "metadataVersion", "00002"))));
		assertEquals(Arrays.asList(passed.getId()), ids(auditMetadataService.getAuditsListByTypeAndCustomVersion(project, "3", "1.0")));
		// type 3 with status -1: the creator's own -1 rows and every passed row, newest version first
		assertEquals(Arrays.asList(own.getId(), passed.getId()), ids(auditMetadataService.getAuditList(
				map("projectId", project, "type", "3", "status", Arrays.asList("-1"), "creatorId", "admin"))));
		// The last audit of passed's type and project is others, the newest one (metadata version
		// 00003), whatever its status or creator.
		assertEquals(others.getId(), auditMetadataService.getLastAuditByAudit(passed).getId());
		// Only status "2" counts here, so own (00002, status "-1") leads back to passed.
		assertEquals(passed.getId(), auditMetadataService.getLastPassedAuditByAudit(own).getId());
		// ldm is the only type "4" audit and has status "0", so it is its own last draft.
		assertEquals(ldm.getId(), auditMetadataService.getLastDraftAuditByAudit(ldm).getId());
		// No type "4" audit has status "2", so the lookup gives null.
		assertNull(auditMetadataService.getLatestPassedAuditByType("4", project));

		// Two passed type "6" audits are moved into a saved project. getLastAuditsByAudit, given
		// only a status and a type, must include newer (00002) and leave out older (00001).
		ProjectInfo p = new ProjectInfo();
		p.setName("p" + uid);
		p = projectInfoService.saveOrUpdateProject(p);
		Audit older = audit("6", "2", "00001", null);
		Audit newer = audit("6", "2", "00002", null);
		older.setProjectId(p.getId());
		newer.setProjectId(p.getId());
		Audit probe = new Audit();
		probe.setStatus("2");
		probe.setType("6");
		List<String> last = ids(auditMetadataService.getLastAuditsByAudit(probe));
		assertTrue(last.contains(newer.getId()));
		assertTrue(!last.contains(older.getId()));
	}

	@Test
	public void nextCustomVersion() {
		Audit a = new Audit();
		// Each pair is a current custom version and the expected next one. The last dotted part
		// goes up by one (2.3.4 to 2.3.5), and a version with no dot gets ".1" appended (3 to
		// 3.1).
		String[][] cases = { { "1.0", "1.1" }, { "2.3.4", "2.3.5" }, { "3", "3.1" } };
		for (String[] c : cases) {
			a.setCustomVersion(c[0]);
			assertEquals(c[1], auditMetadataService.getLastAuditCustomVersion("3", a));
		}
	}

	@Test
	public void todoAndDoneLists() throws Exception {
		ProjectInfo p = new ProjectInfo();
		p.setName("todo" + uid);
		p = projectInfoService.saveOrUpdateProject(p);
		Audit submitted = audit("3", "1", "00001", null);
		submitted.setProjectId(p.getId());
		submitted.setSubmiterName("sub" + uid);
		Audit passed = audit("3", "2", "00002", "1.0");
		passed.setProjectId(p.getId());
		// Today's date, in the yyyy-MM-dd form that the list filters take.
		String today = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date());

		// No project filter, so rows of other projects in the wide date range may appear too; only
		// membership is checked.
		assertTrue(ids(auditMetadataService.getAuditListTodo(map("beginCreateTime", "2000-01-01", "endCreateTime", "2100-01-01")))
				.contains(submitted.getId()));
		// A range that begins and ends on the same day still finds a row created that day.
		assertEquals(Arrays.asList(submitted.getId()), ids(auditMetadataService.getAuditListTodo(
				map("projectName", "todo" + uid, "beginCreateTime", today, "endCreateTime", today))));
		assertEquals(Arrays.asList(submitted.getId()), ids(auditMetadataService.getAuditListTodo(map("projectName", "todo" + uid))));
		// Dates that do not parse ("x", "y") are expected to filter nothing out, so the submitter
		// name alone finds the row.
		assertEquals(Arrays.asList(submitted.getId()), ids(auditMetadataService.getAuditListTodo(
				map("submitername", "sub" + uid, "beginCreateTime", "x", "endCreateTime", "y"))));
		// A range long before today leaves the list empty.
		assertEquals(Collections.emptyList(), ids(auditMetadataService.getAuditListTodo(
				map("projectName", "todo" + uid, "beginCreateTime", "2000-01-01", "endCreateTime", "2000-01-02"))));
		assertEquals(Arrays.asList(passed.getId()), ids(auditMetadataService.getAuditListHaveDone(map("projectName", "todo" + uid))));
		assertEquals(Arrays.asList(passed.getId()), ids(auditMetadataService.getAuditListHaveDone(
				map("projectName", "todo" + uid, "beginCreateTime", today, "endCreateTime", today))));
	}

	private Audit newDraft(Audit base) throws Exception {
		// createDraftAudit turns the base into a draft audit and createDraft saves it. The second
		// argument of both is null here.
		return auditMetadataService.createDraft(auditMetadataService.createDraftAudit(base, null), null);
	}

	@Test
	public void draftFromNothingAndItsNumbering() throws Exception {
		// A probe with only a type and a project, and no passed audit in the project yet.
		Audit probe = new Audit();
		probe.setType("3");
		probe.setProjectId(project);
		Audit draft = newDraft(probe);
		em.flush();
		em.clear();
		draft = auditMetadataService.getAuditById(draft.getId());
		assertEquals("0", draft.getStatus());
		// With nothing published, the draft starts at version 1.0.1 and metadata version 00001,
		// and is its own category audit.
		assertEquals("1.0.1", draft.getVersion());
		assertEquals("00001", draft.getMetadataVersion());
		assertEquals(draft.getId(), draft.getCategoryAuditId());
		assertEquals("admin", draft.getCreatorId());

		// After a passed audit at 00007 / 1.2, the next draft takes the custom version plus ".1"
		// (1.2.1) and the next metadata version (00008).
		audit("3", "2", "00007", "1.2");
		Audit next = newDraft(probe);
		assertEquals("1.2.1", next.getVersion());
		assertEquals("00008", next.getMetadataVersion());
	}

	/** The engine works on the current project, so this test makes its project the current one for the moment. */
	@Test
	public void draftCopiesDomainsSubjectsAndMetadataOfItsBase() throws Exception {
		// Both are static, JVM-wide state that the transaction does not roll back, so the finally
		// block resets them.
		ConstantsIdse.HAS_PROJECT_MANAGER = true;
		projectInfoService.initPersonalProjectId(project);
		try {
			Audit base = audit("3", "2", "00004", "1.0");
			// The base is its own category audit, like a draft made from nothing.
			base.setCategoryAuditId(base.getId());
			BusinessDomain domain = new BusinessDomain();
			domain.setCode("c" + uid);
			domain.setName("domain");
			domain.setProject(project);
			domain.setVersion("00004");
			domain.setEnabled(true);
			domain = businessDomainService.saveBusinessDomain(domain);
			Subject parent = subject(base.getId(), domain.getId(), null);
			Subject child = subject(base.getId(), domain.getId(), parent.getId());
			// Flush so the domain and subjects exist as rows before the plain SQL insert below
			// runs in the same transaction.
			em.flush();
			// A metadata row at version 00004. Its id is uid plus the version, and its PACKAGENAME
			// holds the domain id.
			jdbcTemplate.update("insert into dm_metadata (ID, PROJECTID, VERSION, NAME, PACKAGENAME) values (?, ?, '00004', 'm', ?)",
					uid + "00004", project, domain.getId());

			Audit draft = newDraft(base);
			assertEquals(base.getId(), draft.getBaseFromAuditId());
			// The draft takes the next metadata version: 00004 + 1 = 00005.
			assertEquals("00005", draft.getMetadataVersion());
			em.flush();
			em.clear();
			// Exactly one domain is expected at 00005, a copy with a new id.
			List<BusinessDomain> domains = businessDomainService.getBusinessDomainList(map("project", project, "version", "00005"));
			assertEquals(1, domains.size());
			String newDomain = domains.get(0).getId();
			assertTrue(!newDomain.equals(domain.getId()));
			// The copied metadata row keeps the uid with the new version (uid + "00005"), and its
			// PACKAGENAME now names the copied domain.
			assertEquals(newDomain, jdbcTemplate.queryForObject("select PACKAGENAME from dm_metadata where ID = ?", String.class,
					uid + "00005"));
			// Both subjects are copied under the draft's audit id and point at the copied domain.
			// They are told apart by the random names the subject helper sets.
			List<Subject> copies = subjectService.getSubjectList(map("project", project, "auditId", draft.getId()));
			assertEquals(2, copies.size());
			Subject newParent = null;
			Subject newChild = null;
			for (Subject s : copies) {
				assertEquals(newDomain, s.getDomainId());
				if (child.getName().equals(s.getName())) {
					newChild = s;
				} else {
					newParent = s;
				}
			}
			// The child's pid is remapped to the copied parent, not left on the old one.
			assertEquals(newParent.getId(), newChild.getPid());
			assertTrue(!parent.getId().equals(newParent.getId()));
		} finally {
			ConstantsIdse.HAS_PROJECT_MANAGER = false;
			MdaEngineUtils.USER_PROJECTID_MAP.remove("admin");
		}
	}

	private Subject subject(String auditId, String domainId, String pid) {
		Subject s = new Subject();
		s.setProjectId(project);
		s.setAuditId(auditId);
		s.setDomainId(domainId);
		s.setPid(pid);
		s.setName("s" + UUID.randomUUID());
		s.setDataType("1");
		return subjectService.saveSubject(s);
	}

	@Test
	public void allDraftsNeedAPublishedChain() throws Exception {
		// Four bare drafts, one for each of the types "3", "4", "6" and "7", all in this project.
		Audit[] drafts = new Audit[4];
		String[] types = { "3", "4", "6", "7" };
		for (int i = 0; i < 4; i++) {
			drafts[i] = new Audit();
			drafts[i].setType(types[i]);
			drafts[i].setProjectId(project);
		}
		// With no passed audits in the project, createAllDraft returns this message.
		assertEquals("没有发布的数据视图!", auditMetadataService.createAllDraft(drafts[0], drafts[1], drafts[2], drafts[3]));
		// Passed type "6" and type "7" audits, with the view referring to the physical model,
		// change the message that createAllDraft returns.
		Audit pdm = audit("6", "2", "00001", "1.0");
		Audit view = audit("7", "2", "00001", "1.0");
		view.setReferenceAuditId(pdm.getId());
		assertEquals("没有引用的逻缉模型!", auditMetadataService.createAllDraft(drafts[0], drafts[1], drafts[2], drafts[3]));
	}

	@Test
	public void submitForReview() {
		// A status "0" audit moves to "1" on submit. The submitter fields are set to the acting
		// user "admin", and a submit date is set.
		Audit draft = audit("3", "0", "00001", null);
		auditMetadataService.submitAudit(draft);
		em.flush();
		em.clear();
		Audit read = auditMetadataService.getAuditById(draft.getId());
		assertEquals("1", read.getStatus());
		assertEquals("admin", read.getSubmiter());
		assertEquals("admin", read.getSubmiterName());
		assertNotNull(read.getSubmitDate());
	}

	/**
	 * Inserts a dm_metadata row for the given version in this test's project, with id uid +
	 * version.
	 */
	private void metadataRow(String version) {
		jdbcTemplate.update("insert into dm_metadata (ID, PROJECTID, VERSION, NAME) values (?, ?, ?, ?)", uid + version, project,
				version, "m");
	}

	@Test
	public void publishReleasesTheMetadataLocks() throws Exception {
		Audit a = audit("3", "0", "00001", "1.0");
		metadataRow("00001");
		// Takes an edit lock on the Metadata entity by uid, the metadata id without its version
		// suffix.
		assertEquals("success", lockService.getEditLock(Metadata.class.getName(), uid, null, null, false).get("result"));
		// Status "2" on the object passed to finishAudit publishes it. The call fills the auditor
		// fields on that same object and must leave no lock on the entity.
		a.setStatus("2");
		assertEquals("success", auditMetadataService.finishAudit(a, false));
		assertEquals("admin", a.getAuditor());
		assertEquals("admin", a.getAllAuditorsName());
		assertNotNull(a.getAuditDate());
		assertTrue(lockService.getLockByEntity(Metadata.class.getName(), uid).isEmpty());
		assertEquals(a.getId(), auditMetadataService.getLatestPassedAuditByType("3", project).getId());
	}

	@Test
	public void emptyMetadataVersionIsRefusedAndRejectReleasesLocks() throws Exception {
		// No dm_metadata row is inserted for 00001 here, unlike the publish test. finishAudit
		// returns a message instead of "success" and sets no auditor.
		Audit empty = audit("3", "0", "00001", null);
		empty.setStatus("2");
		assertEquals("元数据版本为空版本，不能提交", auditMetadataService.finishAudit(empty, false));
		assertNull(empty.getAuditor());

		// A submitted type "6" audit holding a Pdm edit lock.
		Audit pdm = audit("6", "1", "00001", null);
		assertEquals("success", lockService.getEditLock(Pdm.class.getName(), uid, null, null, false).get("result"));
		// Flush so the pending audit writes are in the database when finishAudit runs.
		em.flush();
		// Status "3" also ends in "success", sets an auditor and releases the Pdm lock.
		pdm.setStatus("3");
		assertEquals("success", auditMetadataService.finishAudit(pdm, false));
		assertEquals("admin", pdm.getAuditor());
		assertTrue(lockService.getLockByEntity(Pdm.class.getName(), uid).isEmpty());
	}

	/**
	 * Publishes four develop drafts at version (metadata, data model, physical model, view), each after a passed audit
	 * of the given custom version when one is given.
	 */
	private Audit[] publishDevelopDrafts(String version, String... passed) throws Exception {
		String[] types = { "3", "4", "6", "7" };
		Audit[] drafts = new Audit[4];
		for (int i = 0; i < 4; i++) {
			// passed[i] belongs to types[i]. With none given, the project has no passed audit at
			// all.
			if (passed.length > 0) {
				audit(types[i], "2", "00001", passed[i]);
			}
			drafts[i] = audit(types[i], "0", version, null);
			drafts[i].setIsDevelop(true);
		}
		// One metadata row at the shared version, as in the single publish test.
		metadataRow(version);
		// The command carries only the project and the target status "2".
		Audit command = new Audit();
		command.setProjectId(project);
		command.setStatus("2");
		assertEquals("success", auditMetadataService.finishAllAudit(command));
		return drafts;
	}

	@Test
	public void publishTheFourDevelopDrafts() throws Exception {
		// Passed custom versions 1.0 to 1.3 for types 3, 4, 6 and 7.
		Audit[] drafts = publishDevelopDrafts("00002", "1.0", "1.1", "1.2", "1.3");
		em.flush();
		em.clear();
		for (int i = 0; i < 4; i++) {
			Audit read = auditMetadataService.getAuditById(drafts[i].getId());
			assertEquals("2", read.getStatus());
			// Each type goes up by one from its own passed version (1.0 to 1.1, up to 1.3 to 1.4).
			// Each later draft refers to the version just given to the draft before it; e.g. type
			// "6" (1.3) refers to type "4"'s 1.2.
			assertEquals("1." + (i + 1), read.getCustomVersion());
			if (i > 0) {
				assertEquals("1." + i, read.getReferenceCustomVersion());
			}
		}
	}

	@Test
	public void theFirstPublishOfAProjectIsVersionOneZero() throws Exception {
		// No passed audit exists in the project, so all four start at 1.0. The returned objects
		// carry the new custom version without a reload.
		for (Audit draft : publishDevelopDrafts("00001")) {
			assertEquals("1.0", draft.getCustomVersion());
		}
	}

	@Test
	public void deleteADraftPdmVersion() throws Exception {
		// A random five-digit version from 80000 to 99998, since 19999 times a random value below
		// 1 truncates to at most 19998.
		String version = String.valueOf(80000 + (int) (Math.random() * 19999));
		Audit draft = audit("6", "0", version, null);
		// A dm_pdm row with the same id scheme (uid + version). Its PROJECTID is '1', not this
		// test's project.
		jdbcTemplate.update("insert into dm_pdm (ID, PROJECTID, VERSION, NAME) values (?, '1', ?, 'p')", uid + version, version);
		assertEquals("success", auditMetadataService.deleteVersionByAudits(Arrays.asList(draft)));
		assertEquals(0, count("select count(*) from dm_pdm where ID = ?", uid + version));
		// Clear so getAuditById goes to the database and finds the audit deleted too.
		em.clear();
		assertNull(auditMetadataService.getAuditById(draft.getId()));
	}

	@Test
	public void routesByTypeAndKeepsPassedVersions() throws Exception {
		// An empty list and a list holding only a type "4" draft both give "fail".
		assertEquals("fail", auditMetadataService.deleteVersionByAudits(new ArrayList<Audit>()));
		assertEquals("fail", auditMetadataService.deleteVersionByAudits(Arrays.asList(audit("4", "0", "00001", null))));
		try {
			// A passed type "6" audit must raise FrameworkException. The AssertionError after the
			// call is reached only if nothing is thrown.
			auditMetadataService.deleteVersionByAudits(Arrays.asList(audit("6", "2", "00001", "1.0")));
			throw new AssertionError("a passed version was deleted");
		} catch (FrameworkException expected) {
		}
	}
}
