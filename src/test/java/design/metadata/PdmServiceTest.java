package design.metadata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.tools.zip.ZipFile;
import org.junit.Test;
import org.springframework.transaction.annotation.Transactional;

import design.ConstantsIdse;
import design.audit.domain.Audit;
import design.audit.domain.Lock;
import design.audit.service.ILockService;
import design.audit.utils.MetadataVersionUtils;
import design.metadata.service.impl.PdmService;
import framework.common.exception.FrameworkException;
import mda.metadata.configuration.PdmConfiguration;
import mda.metadata.entites.LdmPdmAssociation;
import mda.metadata.entites.LdmPdmPropertyAssociation;
import mda.metadata.entites.LdmProperty;
import mda.metadata.entites.Metadata;
import mda.metadata.entites.MetadataProperty;
import mda.metadata.entites.Pdm;
import mda.metadata.entites.PdmProperty;
import mda.metadata.entites.StoringModel;

/** Physical models: generation and queries (J10), bundle export/import (J13), Kettle files (J14), version workflow (J9). */
public class PdmServiceTest extends PdmVdmTestSupport {

	private static final Audit TMP = ConstantsIdse.TMP_METADATA_AUDIT;

	@Resource
	private ILockService lockService;
	@Resource
	private design.category.service.ICatalogService catalogService;

	@Test
	@Transactional
	public void generatesAndQueriesPhysicalModels() throws Exception {
		Metadata md = storedMetadata("00001", "Order", "id", "orderNo");
		Pdm pdm = pdmService.createPdmByMetadata(Arrays.asList(md), "00001").get(0);
		String table = PdmConfiguration.getFormInstance().transformTableName(md.getEnDisplayName());
		assertEquals(table, pdm.getTableName());
		assertEquals("cdc_" + table, pdm.getCdcTableName());
		assertEquals("seq_cdc_" + table, pdm.getCdcSequenceName());
		assertEquals(2, pdmService.getPdmById(pdm.getId(), TMP).getProperties().size());
		assertEquals(pdm.getId(), pdmService.getPdmByMetadata(md, TMP).getId());
		assertEquals(1, pdmService.getPdmByIds(new String[] { pdm.getId(), "none" }, TMP).size());
		PdmConfiguration config = new PdmConfiguration().initProperty();
		config.setIds(new String[] { md.getId() });
		Pdm again = pdmService.createPdmByConfiguration(config, TMP).get(0);
		assertEquals(again.getId(), pdmService.getPdmByMetadata(md, TMP).getId());
		assertNull(pdmService.getPdmById(pdm.getId(), TMP));
		pdmService.deleteByIds(new String[] { again.getId() }, TMP);
		assertNull(pdmService.getPdmByMetadata(md, TMP));
	}

	@Test
	@SuppressWarnings("unchecked")
	public void autoCreatesPhysicalModelsFromStoringModels() {
		assertNull(pdmService.autoCreatePdmsByStoringModel(new ArrayList<StoringModel>(), null, null, "1"));
		Metadata md = metadata("用户", "T_USER", "p" + uid, "ID", "NAME");
		StoringModel sm = new StoringModel();
		sm.setDisplayName("用户");
		sm.setEnDisplayName("T_USER");
		sm.setPackageName("p" + uid);
		for (MetadataProperty mp : md.getProperties()) {
			mp.setId(mp.getEnDisplayName() + uid);
			LdmProperty lp = new LdmProperty();
			lp.setMetadataProperty(mp);
			lp.setOwner(sm);
			sm.getProperties().add(lp);
		}
		md.getProperties().get(0).setIsPrimaryKey(true);
		Map<String, Object> rs = pdmService.autoCreatePdmsByStoringModel(Arrays.asList(sm), null, null, "1");
		Pdm pdm = ((List<Pdm>) rs.get("pdms")).get(0);
		assertEquals("T_USER", pdm.getTableName());
		assertEquals("用户", pdm.getName());
		assertEquals("cdc_T_USER", pdm.getCdcTableName());
		assertEquals("ID", pdm.getProperties().get(0).getFieldName());
		LdmPdmAssociation lpa = ((List<LdmPdmAssociation>) rs.get("associations")).get(0);
		assertSame(md, lpa.getMetadata());
		assertSame(md.getProperties().get(1), lpa.getProperties().get(1).getMetadataProperty());
		// a model with a foreign key gets constraints, named from the given map by "table@@field"
		MetadataProperty target = new MetadataProperty();
		target.setId("target" + uid);
		mda.metadata.entites.MetadataProRelate fk = new mda.metadata.entites.MetadataProRelate();
		fk.setRelationship(mda.metadata.enums.Relationship.MANY_TO_ONE);
		fk.setSource(md.getProperties().get(1));
		fk.setTarget(md.getProperties().get(0));
		sm.getPropertyRelationships().add(fk);
		Map<String, String> pkNames = Collections.singletonMap("T_USER@@ID", "PK_USER");
		rs = pdmService.autoCreatePdmsByStoringModel(Arrays.asList(sm), pkNames, null, "1");
		pdm = ((List<Pdm>) rs.get("pdms")).get(0);
		assertEquals("PK_USER", pdm.getProperties().get(0).getConstraint().getName());
		assertTrue(((framework.base.domain.Diagram) rs.get("diagram")).getDiagramStr().contains("nameEn=\"T_USER\""));
	}

	@Test
	@Transactional
	public void exportsAndImportsAPhysicalModelBundle() throws Exception {
		Metadata md = storedMetadata("00001", "Item", "id", "title");
		Pdm pdm = pdmService.createPdmByMetadata(Arrays.asList(md), "00001").get(0);
		LdmPdmAssociation lpa = new LdmPdmAssociation();
		lpa.setMetadata(md);
		lpa.setPdm(pdm);
		StringBuilder diagram = new StringBuilder("<er><nodes><node uuid=\"" + MetadataVersionUtils.getIdWithoutVersion(pdm) + "\">");
		for (PdmProperty pp : pdm.getProperties()) {
			LdmPdmPropertyAssociation lppa = new LdmPdmPropertyAssociation();
			lppa.setPdmProperty(pp);
			lppa.setMetadataProperty(pp.getMetadataProperty());
			lppa.setOwner(lpa);
			lpa.getProperties().add(lppa);
			diagram.append("<field id=\"" + MetadataVersionUtils.getIdWithoutVersion(pp) + "\"/>");
		}
		PdmService.getLdmPdmAssociationManager("00001").save(lpa);
		em.flush();
		String name = pdmService.exportPdms(new ArrayList<Pdm>(Arrays.asList(pdm)), diagram.append("</node></nodes><lines/></er>").toString());
		ZipFile zip = new ZipFile(new File(projectDir, "tmp/" + name + ".zip"), "GBK");
		byte[] model = IOUtils.toByteArray(zip.getInputStream(zip.getEntry("物理数据模型.xml")));
		byte[] layout = IOUtils.toByteArray(zip.getInputStream(zip.getEntry("物理数据模型图元.xml")));
		zip.close();

		String version = freeVersion();
		String target = "tp" + uid;
		try {
			pdmService.importPdmes(layout, model, audit(version), target);
			fail("no storing model in the target package");
		} catch (FrameworkException e) {
			assertTrue(e.getMessage(), e.getMessage().startsWith("以下逻辑数据不存在"));
		}
		try {
			pdmService.importPdmes(model, model, audit(version), target);
			fail("no diagram");
		} catch (FrameworkException e) {
			assertEquals("导入的文件格式错误", e.getMessage());
		}
		StoringModel sm = new StoringModel();
		sm.setSourceId("sm" + uid);
		sm.setEnDisplayName(md.getEnDisplayName());
		sm.setPackageName(target);
		sm.setVersion(version);
		sm.setProjectId("1");
		for (MetadataProperty mp : md.getProperties()) {
			LdmProperty lp = new LdmProperty();
			lp.setMetadataProperty(em.find(MetadataProperty.class, mp.getId()));
			lp.setOwner(sm);
			sm.getProperties().add(lp);
		}
		em.persist(sm);
		em.flush();
		assertEquals("", pdmService.importPdmes(layout, model, audit(version), target));
		List<Pdm> imported = pdmService.getAllPdms(audit(version));
		assertEquals(1, imported.size());
		assertEquals(target, imported.get(0).getPackageName());
		assertEquals(pdm.getTableName(), imported.get(0).getTableName());
		assertEquals(2, imported.get(0).getProperties().size());
	}

	@Test
	public void writesKettleTransformations() throws Exception {
		ship("webapp/tmp/KtrMetadataModel.xml", "tmp/KtrMetadataModel.xml");
		Pdm pdm = new Pdm();
		pdm.setTableName("T" + uid);
		for (String f : new String[] { "A", "B" }) {
			PdmProperty pp = new PdmProperty();
			pp.setFieldName(f);
			pdm.getProperties().add(pp);
		}
		pdmService.createKettleFile(Arrays.asList(pdm));
		String ktr = FileUtils.readFileToString(new File(projectDir, "tmp/T" + uid + ".xml"), "UTF-8");
		assertTrue(ktr, ktr.contains("<name>T" + uid + "</name>"));
		assertTrue(ktr, ktr.contains("<sql>select\r A\r, B\r from T" + uid + "\r</sql>"));
		assertTrue(ktr, ktr.contains("<table>T" + uid + "</table><key><name>A</name><field>A</field><condition>=</condition>"));
	}

	@Test
	@Transactional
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

		Audit draft = savedAudit("6", "0", freeVersion());
		pdmService.copyVersion(audit, draft, null);
		List<Pdm> copied = pdmService.getAllPdms(draft);
		assertEquals(1, copied.size());
		assertEquals(pdm.getTableName(), copied.get(0).getTableName());
		try {
			pdmService.deleteByAudits(Arrays.asList(auditService.getAuditById(audit.getId())));
			fail("a submitted version can't be deleted");
		} catch (FrameworkException e) {
			assertEquals("只能删除草稿或审核不通过版本", e.getMessage());
		}
		assertEquals("fail", pdmService.deleteByAudits(new ArrayList<Audit>()));
		assertEquals("success", pdmService.deleteByAudits(Arrays.asList(draft)));
		assertTrue(pdmService.getAllPdms(draft).isEmpty());
		assertNull(auditService.getAuditById(draft.getId()));
		// once published, the version is the latest one, whose models come with their DDL (last: the DDL is not for storing)
		audit.setStatus("2");
		auditService.updateAudit(audit);
		String layerOrder = catalogService.getCatalogById(pdm.getPackageName()).getLayerOrder();
		Pdm latest = pdmService.getLatestPdmListByPackageNames(Arrays.asList(layerOrder)).get(0);
		assertTrue(latest.getTableDdl(), latest.getTableDdl().contains("create table " + pdm.getTableName()));
	}
}
