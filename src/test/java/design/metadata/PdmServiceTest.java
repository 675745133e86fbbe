/*
 * Runs the physical-model service against metadata that the base helpers store, each test in a
 * scratch project folder and with names ending in uid. The query test and the workflow test run in
 * transactions that are rolled back. The workflow test depends on the order of its calls: an empty
 * version is refused, savePdm followed by submitAll sets status 1 and takes the audit-level "pdm"
 * lock, publishNewVersion leaves no lock, and copyVersion fills a draft at a free version. Only
 * after that is the audit finished, so that the latest-list query sees its models.
 */
package design.metadata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.annotation.Resource;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.springframework.transaction.annotation.Transactional;

import design.ConstantsIdse;
import design.audit.domain.Audit;
import design.audit.domain.Lock;
import design.audit.service.ILockService;
import framework.common.exception.FrameworkException;
import mda.metadata.configuration.PdmConfiguration;
import mda.metadata.entites.Metadata;
import mda.metadata.entites.Pdm;
import mda.metadata.entites.PdmProperty;

/** Physical models: generation and queries, Kettle files, the version workflow; the bundle export/import is in ReflectDatabaseTest, on reflected models. */
public class PdmServiceTest extends PdmVdmTestSupport {

	/**
	 * The first test passes this audit to every lookup, regeneration and delete it makes.
	 */
	private static final Audit TMP = ConstantsIdse.TMP_METADATA_AUDIT;

	/**
	 * Reads the lock that submitting a physical model version takes.
	 */
	@Resource
	private ILockService lockService;
	/**
	 * Resolves the layer order of the model's package, since the package name is the catalog id.
	 */
	@Resource
	private design.category.service.ICatalogService catalogService;

	@Test
	@Transactional // getPdmByMetadata: the program calls it only inside its transactional services
	public void generatesAndQueriesPhysicalModels() throws Exception {
		// "id" becomes the primary key, and the save already makes a physical model for the
		// metadata.
		Metadata md = storedMetadata("00001", "Order", "id", "orderNo");
		Pdm pdm = pdmService.createPdmByMetadata(Arrays.asList(md), "00001").get(0);
		// The expected name comes from the same configuration transform of the English name, so
		// the assertion holds under whatever naming rule is configured.
		String table = PdmConfiguration.getFormInstance().transformTableName(md.getEnDisplayName());
		assertEquals(table, pdm.getTableName());
		// The change-capture table and sequence names are the table name with a "cdc_" and
		// "seq_cdc_" prefix.
		assertEquals("cdc_" + table, pdm.getCdcTableName());
		assertEquals("seq_cdc_" + table, pdm.getCdcSequenceName());
		assertEquals(2, pdmService.getPdmById(pdm.getId(), TMP).getProperties().size());
		assertEquals(pdm.getId(), pdmService.getPdmByMetadata(md, TMP).getId());
		// "none" matches no model, so only one comes back: unknown ids are skipped and do not fail
		// the call.
		assertEquals(1, pdmService.getPdmByIds(new String[] { pdm.getId(), "none" }, TMP).size());
		PdmConfiguration config = new PdmConfiguration().initProperty();
		config.setIds(new String[] { md.getId() });
		// Regenerating for the metadata's id replaces the model: the metadata now maps to the new
		// one, and the first id is gone.
		Pdm again = pdmService.createPdmByConfiguration(config, TMP).get(0);
		assertEquals(again.getId(), pdmService.getPdmByMetadata(md, TMP).getId());
		assertNull(pdmService.getPdmById(pdm.getId(), TMP));
		// After the delete by id, the metadata has no model left.
		pdmService.deleteByIds(new String[] { again.getId() }, TMP);
		assertNull(pdmService.getPdmByMetadata(md, TMP));
	}

	@Test
	public void writesKettleTransformations() throws Exception {
		// Puts the Kettle template under tmp/ of the scratch project path, the folder where the
		// output file is also written.
		ship("webapp/tmp/KtrMetadataModel.xml", "tmp/KtrMetadataModel.xml");
		// A bare, unstored model with table T+uid and fields A and B.
		Pdm pdm = new Pdm();
		pdm.setTableName("T" + uid);
		for (String f : new String[] { "A", "B" }) {
			PdmProperty pp = new PdmProperty();
			pp.setFieldName(f);
			pdm.getProperties().add(pp);
		}
		pdmService.createKettleFile(Arrays.asList(pdm));
		// The output file is named after the table.
		String ktr = FileUtils.readFileToString(new File(projectDir, "tmp/T" + uid + ".xml"), "UTF-8");
		assertTrue(ktr, ktr.contains("<name>T" + uid + "</name>"));
		// The select lists the fields separated by carriage returns, for example "select\r A\r,
		// B\r from T…".
		assertTrue(ktr, ktr.contains("<sql>select\r A\r, B\r from T" + uid + "\r</sql>"));
		// The first field, A, is the lookup key, matched with "=".
		assertTrue(ktr, ktr.contains("<table>T" + uid + "</table><key><name>A</name><field>A</field><condition>=</condition>"));
	}

	@Test
	@Transactional // it publishes version 99999 as the latest: rolled back, so that the version stays free and no later one is hidden
	public void runsThePhysicalModelVersionWorkflow() throws Exception {
		// the highest version, so that once published it is the latest one
		Audit audit = savedAudit("6", "0", "99999");
		assertEquals("物理模型版本为空版本，不能提交", pdmService.submitAll(audit));
		Pdm pdm = new Pdm();
		pdm.updatePdmByMetadata(storedMetadata(audit.getMetadataVersion(), "Flow", "id"), null);
		pdmService.savePdm(Arrays.asList(pdm), audit);
		assertEquals("success", pdmService.submitAll(audit));
		assertEquals("1", auditService.getAuditById(audit.getId()).getStatus());
		assertEquals(audit.getId(), lockService.getLockByEntityAndLevel("pdm", "pdm", Lock.LOCK_LEVEL_AUDIT_ALL).getAuditId());
		assertEquals("物理模型已提交评审，不能再次提交", pdmService.submitAll(audit));
		pdmService.publishNewVersion(audit, null, false);
		assertTrue(lockService.getLockByEntity("pdm", "pdm").isEmpty());

		// A type-6 draft in status 0, at a random version away from 99999.
		Audit draft = savedAudit("6", "0", freeVersion());
		pdmService.copyVersion(audit, draft, null);
		List<Pdm> copied = pdmService.getAllPdms(draft);
		assertEquals(1, copied.size());
		assertEquals(pdm.getTableName(), copied.get(0).getTableName());
		try {
			// Read back so that it carries its stored status 1; only drafts or rejected versions
			// may be deleted.
			pdmService.deleteByAudits(Arrays.asList(auditService.getAuditById(audit.getId())));
			fail("a submitted version can't be deleted");
		} catch (FrameworkException e) {
			assertEquals("只能删除草稿或审核不通过版本", e.getMessage());
		}
		// An empty list returns "fail" and throws nothing.
		assertEquals("fail", pdmService.deleteByAudits(new ArrayList<Audit>()));
		assertEquals("success", pdmService.deleteByAudits(Arrays.asList(draft)));
		assertTrue(pdmService.getAllPdms(draft).isEmpty());
		assertNull(auditService.getAuditById(draft.getId()));
		// once published, the version is the latest one, whose models come with their DDL (last: the DDL is not for storing)
		audit.setStatus("2");
		// Status "2" passes the review and publishes the version.
		auditService.finishAudit(audit, false);
		String layerOrder = catalogService.getCatalogById(pdm.getPackageName()).getLayerOrder();
		Pdm latest = pdmService.getLatestPdmListByPackageNames(Arrays.asList(layerOrder)).get(0);
		assertTrue(latest.getTableDdl(), latest.getTableDdl().contains("create table " + pdm.getTableName()));
	}
}
