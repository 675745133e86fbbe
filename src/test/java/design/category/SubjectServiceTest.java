/*
 * Runs the subject service against the Spring context from applicationContext.xml, with each test
 * instance tagging its project id "P"+sfx and domain id "D"+sfx with a random suffix so that list
 * queries see only rows this test made. Helpers save audits, optionally chained through
 * referenceAuditId, build unsaved subjects and run list queries. The tests check several things in
 * turn: saving under one audit and finding a paired copy under a later audit in the chain; listing
 * with and without an audit; saving and listing diagrams; deleting by id, by domain and by project
 * and audit; and cascading deletes to sub-subjects.
 */
package design.category;

import static org.junit.Assert.*;

import java.util.*;

import javax.annotation.Resource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;

import design.audit.domain.Audit;
import design.audit.service.IAuditMetadataService;
import design.category.domain.BusinessDomain;
import design.category.domain.Subject;
import design.category.service.ISubjectService;
import framework.base.domain.Diagram;

/** Subjects through bean subjectService: save with the data-modeling pair, lists, diagrams, cascading deletes and the purge of an audit. */
@RunWith(SpringJUnit4ClassRunner.class)
@ContextConfiguration("classpath:applicationContext.xml")
public class SubjectServiceTest {

	@Resource
	private ISubjectService subjectService;

	@Resource
	private IAuditMetadataService auditMetadataService;

	/**
	 * JUnit 4 creates a new instance for each test method, so every test gets its own suffix, and
	 * every project and domain id below is built from it.
	 */
	private final String sfx = UUID.randomUUID().toString().substring(0, 8);

	/**
	 * Saves an audit in this test's project and returns the stored audit, whose id callers use.
	 * ref is the id of an earlier audit, or null for the first audit of a chain.
	 */
	private Audit audit(String ref) {
		Audit a = new Audit();
		a.setStatus("0");
		a.setType("3");
		a.setProjectId("P" + sfx);
		a.setMetadataVersion("00001");
		a.setReferenceAuditId(ref);
		return auditMetadataService.saveAudit(a);
	}

	/**
	 * Builds a subject in this test's project and domain with data type "1" but does not save it.
	 * Callers change the type or the pid before saving.
	 */
	private Subject subject(String auditId, String name) {
		Subject s = new Subject();
		s.setProjectId("P" + sfx);
		s.setAuditId(auditId);
		s.setDomainId("D" + sfx);
		s.setName(name);
		s.setDataType("1");
		return s;
	}

	/**
	 * Lists this project's subjects under one audit. The dataTypes key is left out of the query
	 * map when null; the tests pass either "all" or a list of type codes.
	 */
	private List<Subject> list(String auditId, Object dataTypes) {
		Map<String, Object> q = new HashMap<String, Object>();
		q.put("project", "P" + sfx);
		q.put("auditId", auditId);
		if (dataTypes != null) q.put("dataTypes", dataTypes);
		return subjectService.getSubjectList(q);
	}

	@Test
	public void createsListsAndDeletesSubjectsWithTheirDataModelingPair() throws Exception {
		// Builds a chain of audits, where b refers to a and c to b. The subject is saved under a
		// only, yet the test expects a copy under c with data type "3", domain id "D"+sfx+"1" and
		// recorder "admin".
		Audit a = audit(null), b = audit(a.getId()), c = audit(b.getId());
		Subject s = subjectService.saveOrUpdateSubject(subject(a.getId(), "Sales"));
		assertNotNull(s.getId());
		assertEquals(Arrays.asList(s.getId()), Arrays.asList(list(a.getId(), null).get(0).getId()));
		List<Subject> dv = list(c.getId(), "all");
		assertEquals(1, dv.size());
		assertEquals("3", dv.get(0).getDataType());
		assertEquals("D" + sfx + "1", dv.get(0).getDomainId());
		assertEquals("admin", dv.get(0).getRecorder());

		// The copy keeps the id and audit of s, so the save updates the stored row instead of
		// inserting a new one. The new name must then appear on the paired copy under c as well.
		Subject edit = s.copy();
		edit.setId(s.getId());
		edit.setAuditId(a.getId());
		edit.setName("Sales2");
		subjectService.saveOrUpdateSubject(edit);
		assertEquals("Sales2", list(c.getId(), "all").get(0).getName());

		// Deleting the original by id is expected to empty the lists of both audits, so the paired
		// copy goes too.
		subjectService.deleteSubject(s.getId());
		assertTrue(list(a.getId(), "all").isEmpty());
		assertTrue(list(c.getId(), "all").isEmpty());
	}

	@Test
	public void listsTheSubjectsOfAllAuditsWhenNoAuditIsGiven() throws Exception {
		// The query has no auditId key, only the project and two data types. The single subject
		// saved under a fresh audit must still be found.
		subjectService.saveOrUpdateSubject(subject(audit(null).getId(), "NoAudit"));
		Map<String, Object> q = new HashMap<String, Object>();
		q.put("project", "P" + sfx);
		q.put("dataTypes", Arrays.asList("1", "2"));
		assertEquals(1, subjectService.getSubjectList(q).size());
	}

	@Test
	public void savesADiagramAndListsItWithTheSubject() throws Exception {
		Audit a = audit(null);
		Subject s = subject(a.getId(), "WithDiagram");
		Diagram d = new Diagram();
		d.setOrderName("subject" + sfx);
		d.setVersion("00001");
		s.setDiagram(d);
		subjectService.saveOrUpdateSubjectDiagram(s);
		Map<String, Object> q = new HashMap<String, Object>();
		q.put("project", "P" + sfx);
		q.put("auditId", a.getId());
		// Uses the same order name given to the diagram above. The one subject listed must come
		// back with that diagram attached.
		List<Subject> l = subjectService.getSubjectAndDiagramList(q, ",1,2,", "subject" + sfx);
		assertEquals(1, l.size());
		assertNotNull(l.get(0).getDiagram());
		// The data-modeling variant also takes audit a and must likewise return the subject with
		// its diagram.
		l = subjectService.getSubjectAndDiagramListForDataModeling(q, ",1,2,", "subject" + sfx, a);
		assertNotNull(l.get(0).getDiagram());
	}

	@Test
	public void createsFromADomainAndPurgesByProjectAndAudit() throws Exception {
		Audit a = audit(null);
		BusinessDomain d = new BusinessDomain();
		d.setId("D" + sfx);
		d.setProject("P" + sfx);
		// createSubjectMetadata must give data type "1" and keep domain "D"+sfx.
		// createSubjectDataModel is then called twice, the second time after the domain id has
		// changed to "E"+sfx. That leaves three subjects under a: two in domain D and one in
		// domain E.
		Subject m = subjectService.createSubjectMetadata(d, a, "Meta", "meta");
		assertEquals("1", m.getDataType());
		assertEquals("D" + sfx, m.getDomainId());
		subjectService.createSubjectDataModel(d, a, "Model", "model");
		d.setId("E" + sfx);
		subjectService.createSubjectDataModel(d, a, "Other", "other");
		assertEquals(3, list(a.getId(), "all").size());
		// Deleting by domain "D"+sfx removes two of the three subjects and leaves the one in E.
		// The delete by project and audit then removes that last one.
		assertEquals("success", subjectService.deleteSubjectByDomainId(Collections.<String, Object> singletonMap("domainId", "D" + sfx)));
		assertEquals(1, list(a.getId(), "all").size());
		assertEquals("success", subjectService.deleteSubjectByProjectIdAndAuditId("P" + sfx, a.getId()));
		assertTrue(list(a.getId(), "all").isEmpty());
	}

	@Test
	public void cascadesToSubSubjectsAndCopiesFieldsOnUpdate() throws Exception {
		Audit a = audit(null);
		Subject parent = subject(a.getId(), "Parent");
		// The parent is saved with type "4". The child has type "4d" and points to the parent
		// through pid. other also has type "4d", but its pid matches no saved subject.
		parent.setDataType("4");
		parent = subjectService.saveSubject(parent);
		Subject child = subject(a.getId(), "Child");
		child.setDataType("4d");
		child.setPid(parent.getId());
		subjectService.saveSubject(child);
		Subject other = subject(a.getId(), "Other");
		other.setDataType("4d");
		other.setPid("elsewhere");
		other = subjectService.saveSubject(other);

		// Deleting the parent by id is expected to take the child with it and leave other, leaving
		// exactly one row.
		assertEquals("success", subjectService.deleteSubjectByIds(new String[] { parent.getId() }));
		assertEquals(Arrays.asList("Other"), Arrays.asList(list(a.getId(), "all").get(0).getName()));
		assertEquals(1, list(a.getId(), "all").size());

		Subject edit = other.copy();
		edit.setId(other.getId());
		edit.setName("Other2");
		// The edit's audit id is changed to "x", yet updateSubject must return audit a. The
		// renamed value, on the other hand, must be stored.
		edit.setAuditId("x");
		assertEquals(a.getId(), subjectService.updateSubject(edit).getAuditId());
		assertEquals("Other2", subjectService.getSubjectById(other.getId()).getName());
		// This delete removes only the given row, after which getSubjectById returns null.
		subjectService.deleteSubjectNotCascade(other.getId());
		assertNull(subjectService.getSubjectById(other.getId()));
		// An id that matches no row gives null rather than "success". A null id array gives
		// "success".
		assertNull(subjectService.deleteSubjectByIds(new String[] { "missing" + sfx }));
		assertEquals("success", subjectService.deleteSubjectByIds(null));
	}
}
