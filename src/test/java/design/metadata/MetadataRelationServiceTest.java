/*
 * Builds the ER diagram of one catalog through the relation service, then saves an edited copy of
 * it and reads the diagram again. Two entities are saved: Dept with an id property, and Emp with
 * id and deptId, where deptId's foreign property is Dept's id. The first diagram must hold two
 * nodes with three fields in all, plus two lines. The second read must drop a node that matches no
 * entity and keep a line style set by hand.
 */
package design.metadata;

import static org.junit.Assert.*;

import java.util.List;
import java.util.Random;

import javax.annotation.Resource;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.junit.Test;

import design.audit.domain.Audit;
import design.audit.utils.MetadataVersionUtils;
import design.category.domain.Catalog;
import design.metadata.service.IMetadataRelationService;
import framework.base.domain.Diagram;
import framework.base.service.IDiagramSerivce;
import mda.metadata.entites.Metadata;

/** The ER diagram of a package: entity nodes with their fields and the foreign-key lines. */
public class MetadataRelationServiceTest extends MetadataTestBase {

	@Resource
	private IMetadataRelationService metadataRelationService;
	@Resource
	private IDiagramSerivce diagramService;

	@Test
	@SuppressWarnings("unchecked")
	public void buildsErDiagram() throws Exception {
		// A random version from 70000 to 79999 keeps this test's audit and catalog apart from
		// version 00001 and, most likely, from other runs.
		String version = String.valueOf(70000 + new Random().nextInt(10000));
		Audit audit = audit(version);
		Catalog c = newCatalog(version);
		String pkg = c.getId();
		Metadata dept = metadataService.saveOrUpdate(metadata("部门", "Dept" + uid, pkg, "id"), audit);
		Metadata emp = metadata("员工", "Emp" + uid, pkg, "id", "deptId");
		emp.getProperties().get(1).setForeignPropId(dept.getProperties().get(0).getId());
		emp = metadataService.saveOrUpdate(emp, audit);

		// This first call happens before any diagram has been saved for this layer order and
		// version.
		Diagram diagram = metadataRelationService.getOrCreateMetadataRelattion(c.getLayerOrder(), version);
		Element root = DocumentHelper.parseText(diagram.getDiagramStr()).getRootElement();
		List<Element> nodes = root.element("nodes").elements("node");
		assertEquals(2, nodes.size());
		assertEquals(3, nodes.get(0).elements("field").size() + nodes.get(1).elements("field").size());
		List<Element> lines = root.element("lines").elements("line");
		assertEquals(2, lines.size());
		// Nodes and lines refer to entities by the sub id from MetadataVersionUtils.getSubId, not
		// by the full id. Either line may come first, so the many-to-one line is picked as the one
		// that starts at Emp.
		String empSub = MetadataVersionUtils.getSubId(emp.getId()), deptSub = MetadataVersionUtils.getSubId(dept.getId());
		Element manyToOne = empSub.equals(lines.get(0).attributeValue("startEntity")) ? lines.get(0) : lines.get(1);
		assertEquals(deptSub, manyToOne.attributeValue("endEntity"));
		assertEquals(MetadataVersionUtils.getSubId(emp.getProperties().get(1).getId()), manyToOne.attributeValue("startProperty"));

		// a stored diagram keeps its lines as drawn and loses the nodes of entities that are gone
		manyToOne.addAttribute("lineStyle", "2");
		// This added node's uuid matches no entity, so the next read must drop it.
		root.element("nodes").addElement("node").addAttribute("uuid", "gone");
		diagram.setDiagramStr(root.asXML());
		diagramService.saveDiagram(diagram);
		root = DocumentHelper.parseText(metadataRelationService.getOrCreateMetadataRelattion(c.getLayerOrder(), version).getDiagramStr()).getRootElement();
		assertEquals(2, root.element("nodes").elements("node").size());
		lines = root.element("lines").elements("line");
		assertEquals(2, lines.size());
		boolean kept = false;
		for (Element line : lines) {
			// At least one line must still have lineStyle 2 after the diagram is read again.
			kept |= "2".equals(line.attributeValue("lineStyle"));
		}
		assertTrue(root.asXML(), kept);
	}
}
