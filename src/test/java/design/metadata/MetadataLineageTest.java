package design.metadata;

import static org.junit.Assert.*;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.junit.Test;

import design.audit.domain.Audit;
import mda.metadata.entites.Metadata;

/** Blood (where a entity's data comes from) and impact (who uses it) diagrams from the analyze links. */
public class MetadataLineageTest extends MetadataTestBase {

	private Element parse(String xml) throws Exception {
		return DocumentHelper.parseText(xml).getRootElement();
	}

	private int count(Element root, String name) {
		return root.selectNodes("//" + name).size();
	}

	@Test
	public void drawsBloodAndImpactDiagrams() throws Exception {
		Audit audit = audit("00001");
		String pkg = newCatalog("00001").getId();
		Metadata src = metadataService.saveOrUpdate(metadata("源", "Src" + uid, pkg, "code"), audit);
		Metadata use = metadata("用", "Use" + uid, pkg, "srcCode");
		// The link goes through the referenceData field of a property, which holds the id of Src's
		// code property.
		use.getProperties().get(0).getFields().put("referenceData", src.getProperties().get(0).getId());
		metadataService.saveOrUpdate(use, audit);
		// an "atom" entity references the property itself, with no property of its own on the link
		Metadata atom = metadata("原子", "Atom" + uid, pkg, "x");
		atom.getFields().put("metadataType", "atom");
		atom.getFields().put("referenceData", src.getProperties().get(0).getId());
		metadataService.saveOrUpdate(atom, audit);

		// Blood of Use covers Use and Src, joined by one line.
		Element blood = parse(metadataService.createBloodAnalyze("Use" + uid));
		assertEquals(2, count(blood, "node"));
		assertEquals(1, count(blood, "line"));
		// Impact of Src covers Src, Use and Atom: 3 nodes, 2 lines.
		Element impact = parse(metadataService.createImpactAnalyze("Src" + uid));
		assertEquals(3, count(impact, "node"));
		assertEquals(2, count(impact, "line"));

		// A blank name and the literal "null" give an empty string, not a diagram.
		assertEquals("", metadataService.createBloodAnalyze(" "));
		assertEquals("", metadataService.createBloodAnalyze("null"));
	}
}
