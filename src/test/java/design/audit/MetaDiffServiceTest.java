/*
 * Exercises the difference service and the audit service on the Spring context with no test
 * transaction, so every save commits at once. Each instance draws one random uid and writes it as
 * the entity id of every difference it saves, so list queries that filter on that uid see only
 * this test's rows. The first test saves three differences, reads, filters, updates, deletes and
 * bulk-saves them. The other two delete a saved audit and probe the impact-analysis entry with
 * three audits.
 */
package design.audit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Resource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;

import design.audit.domain.Audit;
import design.audit.domain.MetaDiff;
import design.audit.service.IAuditMetadataService;
import design.audit.service.IMetaDiffService;

/**
 * The differences kept between versions (the compare procedures are in VersionCompareTest), the delete of an audit and
 * the impact-analysis entry, committed as the program's callers do (they open no transaction).
 */
@RunWith(SpringJUnit4ClassRunner.class)
@ContextConfiguration("classpath:applicationContext.xml")
public class MetaDiffServiceTest {

	@Resource
	private IMetaDiffService metaDiffService;
	@Resource
	private IAuditMetadataService auditMetadataService;

	/**
	 * JUnit makes a new instance for each test method, so each test gets a fresh id, and committed
	 * rows from earlier runs do not match it.
	 */
	private final String uid = UUID.randomUUID().toString().replace("-", "");

	private MetaDiff diff(String operation, String user) {
		MetaDiff d = new MetaDiff();
		d.setEntityName(MetaDiff.ENTITY_SNAME_METADATA);
		d.setEntityId(uid);
		d.setOperation(operation);
		d.setProjectId("1");
		d.setAuditId(42L);
		d.setUserId(user);
		d.setNewValue("new");
		return metaDiffService.saveMetaDiff(d);
	}

	/**
	 * The map always holds entityId = uid; the arguments are read as key/value pairs. An odd count
	 * fails on the last key, and a repeated key overwrites the earlier value.
	 */
	private List<MetaDiff> list(Object... kv) {
		Map<String, Object> m = new HashMap<String, Object>();
		m.put("entityId", uid);
		for (int i = 0; i < kv.length; i += 2) {
			m.put((String) kv[i], kv[i + 1]);
		}
		return metaDiffService.getMetaDiffsList(m);
	}

	@Test
	public void savesReadsListsUpdatesAndDeletesDifferences() throws Exception {
		MetaDiff created = diff(MetaDiff.OPER_CREATE, "admin");
		MetaDiff modified = diff(MetaDiff.OPER_MODIFY, "admin");
		diff(MetaDiff.OPER_DELETE, "other");
		assertNotNull(created.getId());
		assertEquals("new", metaDiffService.getMetaDiffById(created.getId()).getNewValue());
		assertEquals(3, list("entityName", "Metadata").size());
		assertEquals(2, list("userId", "admin").size());
		assertEquals(1, list("operation", "U", "auditId", "42", "projectId", "1").size());
		Map<String, Object> own = new HashMap<String, Object>();
		own.put("userId", "admin");
		own.put("operation", Arrays.asList("C", "D"));
		int mine = 0;
		// This DAO query has no entityId filter, so it can return admin rows from other runs;
		// counting only this uid leaves the admin create, since the delete was saved for "other".
		for (MetaDiff d : metaDiffService.getMetaDiffDAO().getMetaDiffsListByUserAandOperation(own)) {
			mine += uid.equals(d.getEntityId()) ? 1 : 0;
		}
		assertEquals(1, mine);

		modified.setOldValue("old");
		metaDiffService.updateMetaDiff(modified);
		assertEquals("old", list("operation", "U").get(0).getOldValue());
		assertEquals("success", metaDiffService.deleteMetaDiffByIds(new String[] { created.getId(), modified.getId() }));
		assertNull(metaDiffService.getMetaDiffById(created.getId()));
		assertEquals(1, list().size());
		MetaDiff a = new MetaDiff();
		MetaDiff b = new MetaDiff();
		a.setEntityId(uid);
		b.setEntityId(uid);
		metaDiffService.saveMetaDiffs(Arrays.asList(a, b));
		assertEquals(3, list().size());
	}

	@Test
	public void deletesACommittedAuditById() {
		Audit a = new Audit();
		a.setType("3");
		a.setProjectId("P" + uid);
		a = auditMetadataService.saveAudit(a);
		assertEquals("success", auditMetadataService.deleteAuditById(a.getId()));
		assertNull(auditMetadataService.getAuditById(a.getId()));
	}

	@Test
	public void analysisIsForPassedMetadataVersionsWithLogicalModels() throws Exception {
		Audit ldm = new Audit();
		ldm.setType("4");
		// A type "4" audit gets no map at all, not a map with hasLdms.
		assertNull(metaDiffService.getMetadataAffectAnalyseList(ldm));

		Audit metadata = new Audit();
		metadata.setType("3");
		metadata.setStatus("0");
		assertEquals("false", metaDiffService.getMetadataAffectAnalyseList(metadata).get("hasLdms"));

		// Even after it is saved with status "2", a project and version "00001", no type "4" audit
		// refers to this one, so hasLdms stays "false".
		metadata.setStatus("2");
		metadata.setProjectId("P" + uid);
		metadata.setMetadataVersion("00001");
		metadata = auditMetadataService.saveAudit(metadata);
		assertEquals("false", metaDiffService.getMetadataAffectAnalyseList(metadata).get("hasLdms"));
	}
}
