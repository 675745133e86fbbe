/*
 * Tests rebuild on the engine's managers, which copy the entities of version "1" into version "2".
 * Each copy's id ends with "00002", its children are copied with it, and references to copied
 * entities point at the copies. Both object and plain id-string references are repointed, and the
 * originals stay in version 1. Each test saves entities, flushes and clears so rebuild reads
 * stored rows, rebuilds, then flushes and clears again before reading the copies. The test
 * transaction rolls everything back.
 */
package mda.metadata.managers;

import static org.junit.Assert.assertEquals;

import java.util.List;
import java.util.UUID;

import javax.annotation.Resource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;
import org.springframework.transaction.annotation.Transactional;

import mda.metadata.Engine;
import mda.metadata.EngineFactory;
import mda.metadata.entites.ExpressionNode;
import mda.metadata.entites.LdmPdmAssociation;
import mda.metadata.entites.Metadata;
import mda.metadata.entites.MetadataProAnalyze;
import mda.metadata.entites.MetadataProperty;
import mda.metadata.entites.Pdm;
import mda.metadata.entites.PdmConstraint;
import mda.metadata.entites.PdmProperty;
import mda.metadata.entites.Vdm;
import mda.metadata.entites.VdmProperty;
import mda.metadata.enums.DataType;

/**
 * A model version is copied to a new version, children and references included. The engine makes its managers, not
 * Spring: they write in the transaction of the service that calls them, here the test's.
 */
@RunWith(SpringJUnit4ClassRunner.class)
@ContextConfiguration("classpath:applicationContext.xml")
@Transactional
public class RebuildTest {

	@Resource
	private EngineFactory mdaEngineFactory;

	@Test
	public void copiesPdmsWithTheirChildrenAndRepointsAssociations() {
		String sfx = UUID.randomUUID().toString().substring(0, 8);
		Engine engine = mdaEngineFactory.getEngine("P" + sfx);
		// Managers are per version; "1" here.
		PdmManager pm = engine.getPdmManager("1");
		Pdm pdm = new Pdm();
		pdm.setId("T" + sfx);
		pdm.setTableName("ORDERS");
		PdmProperty pp = new PdmProperty();
		pp.setId("C" + sfx);
		pp.setFieldName("ID");
		pp.setOwner(pdm);
		pdm.getProperties().add(pp);
		PdmConstraint pc = new PdmConstraint();
		pc.setId("K" + sfx);
		pc.setOwner(pdm);
		pdm.getConstraints().add(pc);
		// The property and the constraint are stored with the pdm, since the copies below carry
		// copies of both.
		pdm = pm.save(pdm);
		LdmPdmAssociation lpa = new LdmPdmAssociation();
		lpa.setId("A" + sfx);
		lpa.setPdm(pdm);
		engine.getLdmPdmAssociationManager("1").save(lpa);
		pm.flush();
		// Clearing drops cached instances, so rebuild works from the stored rows.
		engine.getEntityManager().clear();

		// rebuild returns the manager of the new version.
		PdmManager pm2 = engine.getPdmManager("1").rebuild("2", false);
		LdmPdmAssociationManager lm2 = engine.getLdmPdmAssociationManager("1").rebuild("2", false);
		pm2.flush();
		engine.getEntityManager().clear();
		// "2" is held as the five-digit version "00002".
		assertEquals("00002", pm2.getVersion());
		List<Pdm> copies = pm2.findByTableName("ORDERS");
		assertEquals(1, copies.size());
		Pdm copy = copies.get(0);
		// The copy's id is the original id plus "00002": "T"+sfx becomes "T"+sfx+"00002".
		assertEquals("T" + sfx + "00002", copy.getId());
		assertEquals("C" + sfx + "00002", copy.getProperties().get(0).getId());
		assertEquals("00002", copy.getProperties().get(0).getVersion());
		assertEquals("K" + sfx + "00002", copy.getConstraints().get(0).getId());
		assertEquals(copy.getId(), lm2.findByPdm(copy).get(0).getPdm().getId());
		// Version 1 still has its own pdm, so rebuild copies rather than moves.
		assertEquals(1, engine.getPdmManager("1").findByTableName("ORDERS").size());
	}

	@Test
	public void copiesMetadataAndViewsWithTheirPropertiesAndFilters() {
		String sfx = UUID.randomUUID().toString().substring(0, 8);
		Engine engine = mdaEngineFactory.getEngine("P" + sfx);
		Metadata md = new Metadata();
		md.setEnDisplayName("M" + sfx);
		md.setProjectId("P" + sfx);
		md.setVersion("00001");
		MetadataProperty mp = new MetadataProperty();
		mp.setDataType(DataType.STRING);
		md.getProperties().add(mp);
		// The metadata and its property get generated ids. The assertions below show a copy keeps
		// the first 32 characters and ends with "00002" in place of the rest.
		md = engine.getMetadataManager("1").save(md);
		Vdm vdm = new Vdm();
		vdm.setId("V" + sfx);
		vdm.setName("VIEW" + sfx);
		VdmProperty vp = new VdmProperty();
		vp.setId("VP" + sfx);
		vp.setOwner(vdm);
		vdm.getProperties().add(vp);
		vdm = engine.getVdmManager("1").save(vdm);
		ExpressionNode node = new ExpressionNode();
		node.setId("N" + sfx);
		// A node names its view by id string, not by object reference.
		node.setOwner(vdm.getId());
		node.setOrderNo("7");
		engine.getExpressionManager("1").save(node);
		MetadataProAnalyze analyze = new MetadataProAnalyze();
		analyze.setSource(md.getProperties().get(0));
		analyze.setOwner(md.getId());
		analyze.setSourceMetadata(md.getId());
		analyze.setTargetMetadata(md.getId());
		// The analyze links a property by object and the metadata by id strings.
		engine.getMetadataProAnalyzeManager("1").save(analyze);
		engine.getEntityManager().flush();
		engine.getEntityManager().clear();

		MetadataManager mm2 = engine.getMetadataManager("1").rebuild("2", false);
		VdmManager vm2 = engine.getVdmManager("1").rebuild("2", false);
		MetadataProAnalyze analyzed = engine.getMetadataProAnalyzeManager("1").rebuild("2", false).findAll().get(0);
		// The object reference is repointed to the copied property.
		assertEquals(md.getProperties().get(0).getId().substring(0, 32) + "00002", analyzed.getSource().getId());
		// The string reference is repointed to the copied metadata's id.
		assertEquals(md.getId().substring(0, 32) + "00002", analyzed.getTargetMetadata());
		engine.getEntityManager().flush();
		engine.getEntityManager().clear();
		List<Metadata> mds = mm2.findByVersion("2");
		assertEquals(md.getId().substring(0, 32) + "00002", mds.get(0).getId());
		assertEquals(mp.getId().substring(0, 32) + "00002", mds.get(0).getProperties().get(0).getId());
		Vdm copy = vm2.findByName4Runing("VIEW" + sfx);
		assertEquals("V" + sfx + "00002", copy.getId());
		assertEquals("VP" + sfx + "00002", copy.getProperties().get(0).getId());
		// The view's filter nodes are copied with it, keeping their order number "7".
		assertEquals("7", copy.getFilter().get(0).getOrderNo());
		// The original node stays with the version-1 view.
		assertEquals(1, engine.getExpressionManager("1").getExpressionNodeList(vdm.getId()).size());
	}
}
