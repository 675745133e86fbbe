/*
 * One large test walks the JPA managers of version "1" of a random project. It stores a PDM with
 * one property, an LDM–PDM association, a view with one filter node and a property relation,
 * checks each finder, and then removes the PDM and the node. A second test shows that bulk
 * removals reach only rows of the manager's own project and version. @Transactional rolls all of
 * it back; flush and clear are called where a query must see pending writes or must not reuse
 * cached entities.
 */
package mda.metadata.managers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.util.Arrays;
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
import mda.metadata.entites.MetadataProRelate;
import mda.metadata.entites.MetadataProperty;
import mda.metadata.entites.Pdm;
import mda.metadata.entites.PdmProperty;
import mda.metadata.entites.Vdm;
import mda.metadata.enums.VdmType;

/**
 * The JPA managers store and find physical models, views, associations, filters and relations. The engine makes its
 * managers, not Spring: they write in the transaction of the service that calls them, here the test's.
 */
@RunWith(SpringJUnit4ClassRunner.class)
@ContextConfiguration("classpath:applicationContext.xml")
@Transactional
public class ModelManagersTest {

	@Resource
	private EngineFactory mdaEngineFactory;

	private String sfx = UUID.randomUUID().toString().substring(0, 8);
	private Engine engine;

	@Test
	public void storesAndFindsModelsOfOneProjectVersion() {
		engine = mdaEngineFactory.getEngine("P" + sfx);
		Metadata md = new Metadata();
		md.setEnDisplayName("M" + sfx);
		// One property is enough; it later serves as both source and target of the relation.
		md.getProperties().add(new MetadataProperty());
		md = engine.getMetadataManager("1").save(md);
		MetadataProperty mp = md.getProperties().get(0);

		PdmManager pm = engine.getPdmManager("1");
		Pdm pdm = new Pdm();
		pdm.setId("T" + sfx);
		pdm.setTableName("ORDERS" + sfx);
		pdm.setMetadata(md);
		PdmProperty pp = new PdmProperty();
		pp.setId("C" + sfx);
		pp.setFieldName("ID");
		pp.setOwner(pdm);
		pdm.getProperties().add(pp);
		pdm = pm.save(pdm);
		// Saving appends the version to the id, turning "T"+sfx into "T"+sfx+"00001", and fills in
		// the engine's project id.
		assertEquals("T" + sfx + "00001", pdm.getId());
		assertEquals("P" + sfx, pdm.getProjectId());
		// Saving the entity again returns the same instance and does not append the version a
		// second time.
		assertSame(pdm, pm.save(pdm));
		pm.flush();
		assertEquals(Arrays.asList(pdm), pm.findByTableName("ORDERS" + sfx));
		assertEquals(pdm, pm.findByMetadata(md));
		assertEquals("ID", pm.findPdmPropertyByPdmId(pdm.getId()).get(0).getFieldName());
		// The property id gets the same version suffix as its owner.
		assertEquals("C" + sfx + "00001", pm.findByPdmPropertyId("C" + sfx + "00001").getId());
		// The version "2" manager does not see version 1's table.
		assertEquals(0, engine.getPdmManager("2").findByTableName("ORDERS" + sfx).size());

		LdmPdmAssociationManager lm = engine.getLdmPdmAssociationManager("1");
		LdmPdmAssociation lpa = new LdmPdmAssociation();
		lpa.setId("A" + sfx);
		lpa.setMetadata(md);
		lpa.setPdm(pdm);
		lpa = lm.save(lpa);
		lm.flush();
		assertEquals(Arrays.asList(lpa), lm.findByPdm(pdm));
		assertEquals(Arrays.asList(lpa), lm.findByMetadata(md.getId()));

		VdmManager vm = engine.getVdmManager("1");
		Vdm vdm = new Vdm();
		vdm.setId("V" + sfx);
		vdm.setName("VIEW" + sfx);
		vdm.setType(VdmType.ATOM);
		vdm.setMasterMetadata(md);
		vdm = vm.save(vdm);
		ExpressionNode node = new ExpressionNode();
		node.setId("N" + sfx);
		// The node's owner is the view id after saving, so the node becomes the view's one filter.
		node.setOwner(vdm.getId());
		node.setOrderNo("1");
		node = engine.getExpressionManager("1").save(node);
		vm.flush();
		assertEquals(Arrays.asList(vdm), vm.findByMetadata(md));
		assertEquals(Arrays.asList(vdm), vm.findByType("ATOM"));
		assertEquals(1, vm.findByName4Runing("VIEW" + sfx).getFilter().size());
		// These finders see only this project and version, so the one new ATOM view is the whole
		// result.
		assertEquals(1, vm.findByPackageNameAndVdmTypes(null, Arrays.asList(VdmType.ATOM)).size());

		MetadataProRelateManager rm = engine.getMetadataProRelateManager("1");
		MetadataProRelate rel = new MetadataProRelate();
		rel.setId("R" + sfx);
		rel.setOwner(md.getId());
		rel.setSourceMetadata(md.getId());
		rel.setSource(mp);
		rel.setTarget(mp);
		rel = rm.save(rel);
		rm.flush();
		assertEquals(Arrays.asList(rel), rm.findMetadataProRelateByOwner(md.getId()));
		assertEquals(Arrays.asList(rel), rm.findMetadataProRelateByMetadata(md.getId()));
		assertEquals(rel, rm.findMetadataProRelateBySourcePro(mp.getId()));
		// Source and target are the same property, so both arguments are its id.
		assertEquals(rel, rm.findMetadataProRelateByTargetAndSource(mp.getId(), mp.getId()));

		pm.remove(pdm);
		engine.getExpressionManager("1").deleteExpressionNodeByIds(Arrays.asList(node.getId()));
		pm.flush();
		// After the flush the removed PDM is no longer found by its metadata, and the view has no
		// filter nodes left.
		assertNull(pm.findByMetadata(md));
		assertEquals(0, engine.getExpressionManager("1").getExpressionNodeList(vdm.getId()).size());
	}

	/**
	 * Every PDM made here shares one table name and package, and its single property's id is the
	 * PDM id plus "C". The returned entity is the saved one.
	 */
	private Pdm pdm(PdmManager pm, String id) {
		Pdm pdm = new Pdm();
		pdm.setId(id);
		pdm.setTableName("T" + sfx);
		pdm.setPackageName("pkg" + sfx);
		PdmProperty pp = new PdmProperty();
		pp.setId(id + "C");
		pp.setPackageName("pkg" + sfx);
		pp.setOwner(pdm);
		pdm.getProperties().add(pp);
		return pm.save(pdm);
	}

	@Test
	public void bulkRemovalsStayInTheirProjectAndVersion() {
		Engine p1 = mdaEngineFactory.getEngine("P" + sfx), p2 = mdaEngineFactory.getEngine("Q" + sfx);
		// Three PDMs share the table name and package and differ only in project or version: P
		// version 2, Q version 1, and P version 1.
		Pdm keptByVersion = pdm(p1.getPdmManager("2"), "B" + sfx);
		Pdm keptByProject = pdm(p2.getPdmManager("1"), "C" + sfx);
		pdm(p1.getPdmManager("1"), "A" + sfx);
		// Writes the pending inserts so the database holds them before the bulk removals run.
		p1.getEntityManager().flush();
		p1.getPdmManager("1").removeByPackageName("pkg" + sfx);
		p1.getPdmManager("1").removeAll();
		// Clearing drops the managed entities, so the finders below read the database state.
		p1.getEntityManager().clear();
		assertEquals(0, p1.getPdmManager("1").findByTableName("T" + sfx).size());
		// The finders of P's versions 1 and 2 together return exactly one property for the
		// version-2 PDM, so it survived. The test does not fix which finder returns it.
		assertEquals(1, p1.getPdmManager("1").findPdmPropertyByPdmId(keptByVersion.getId()).size()
				+ p1.getPdmManager("2").findPdmPropertyByPdmId(keptByVersion.getId()).size());
		assertEquals(1, p1.getPdmManager("2").findByTableName("T" + sfx).size());
		// Project Q's PDM and its property are untouched by P's removals.
		assertEquals(1, p2.getPdmManager("1").findByTableName("T" + sfx).size());
		assertEquals(1, p2.getPdmManager("1").findPdmPropertyByPdmId(keptByProject.getId()).size());
	}
}
