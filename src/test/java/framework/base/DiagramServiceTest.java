/*
 * Drives the diagram service against the Spring context. Diagrams are saved with an order id, the
 * order name "PD", a version and a text, then looked up by order, by order and version, by an
 * audit's metadata version and as published, and deleted by ids and by version. Each test instance
 * draws a random order id and a nanoTime version, so its rows stay apart from those of other tests
 * and runs. The audit helper builds Audit objects whose metadata version chooses which diagrams
 * come back.
 */
package framework.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import javax.annotation.Resource;

import org.apache.commons.lang.StringUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;

import design.audit.domain.Audit;
import framework.base.domain.Diagram;
import framework.base.service.IDiagramSerivce;

/** Model diagrams on PUB_DIAGRAM, looked up by order and by the version of an audit. */
@RunWith(SpringJUnit4ClassRunner.class)
@ContextConfiguration("classpath:applicationContext.xml")
public class DiagramServiceTest {

	@Resource
	private IDiagramSerivce diagramService;

	private final String order = UUID.randomUUID().toString();
	private final String version = String.valueOf(System.nanoTime());

	private Diagram diagram(String orderId, String version, String text) throws Exception {
		Diagram d = new Diagram();
		d.setOrderId(orderId);
		d.setOrderName("PD");
		d.setVersion(version);
		d.setDiagramStr(text);
		return diagramService.saveOrUpdateDiagram(d);
	}

	/**
	 * The first constructor argument is "1" followed by the version; audit(null) therefore passes
	 * "1null" and a null metadata version.
	 */
	private static Audit audit(String metadataVersion) {
		Audit a = new Audit("1" + metadataVersion, metadataVersion);
		return a;
	}

	@Test
	public void savesAndLoadsADiagram() throws Exception {
		// Each node is 17 characters, two of them non-ASCII, so the text is 7 + 200 × 17 + 8 =
		// 3415 characters and must come back unchanged.
		String text = "<graph>" + StringUtils.repeat("<node name='节点'/>", 200) + "</graph>";
		Diagram saved = diagram(order, version, text);
		assertNotNull(saved.getId());
		Diagram loaded = diagramService.getDiagramByOrder(order, "PD");
		assertEquals(saved.getId(), loaded.getId());
		assertEquals(text, loaded.getDiagramStr());
		assertEquals(saved.getId(), diagramService.getDiagramByOrderForDataModeling(order, "PD", version).getId());

		// The loaded diagram keeps its id, so saveOrUpdateDiagram replaces the text of that row
		// instead of adding one.
		loaded.setDiagramStr("<graph/>");
		diagramService.saveOrUpdateDiagram(loaded);
		assertEquals("<graph/>", diagramService.getDiagramByOrder(order, "PD").getDiagramStr());
	}

	@Test
	public void findsTheDiagramsOfAVersionByTheAuditsMetadataVersion() throws Exception {
		Diagram a = diagram(order, version, "a");
		Diagram b = diagram(order + "b", version, "b");
		// Only the first digit is replaced by 0 (e.g. "123456" becomes "023456"), so diagram c
		// belongs to a different version.
		diagram(order + "c", "0" + version.substring(1), "c");
		// Diagrams a and b share the version; c does not, which gives 2.
		assertEquals(2, diagramService.getDiagramListByOrderNameForDataModeling("PD", audit(version)).size());
		assertEquals(Arrays.asList(b.getId()), ids(diagramService.getDiagramListByOrderForDataModelingByOrderIds(
				Arrays.asList(order + "b"), "PD", audit(version))));
		// With a null metadata version both ids match, whatever their versions.
		List<Diagram> byIds = diagramService.getDiagramListByIdAndOrderName(Arrays.asList(order, order + "c"), "PD", audit(null));
		assertEquals(2, byIds.size());
		assertEquals(Arrays.asList(a.getId()),
				ids(diagramService.getDiagramListByIdAndOrderName(Arrays.asList(order, order + "c"), "PD", audit(version))));
	}

	@Test
	public void findsPublishedDiagramsAndDeletes() throws Exception {
		Diagram draft = diagram(order, "0", "draft");
		// While its version is "0", the draft is not found as published.
		assertNull(diagramService.getPublishedDaigram(order, "PD"));
		draft.setVersion(version);
		diagramService.updateDiagram(draft);
		assertEquals(draft.getId(), diagramService.getPublishedDaigram(order, "PD").getId());
		// The owner string is the entity's class name, a colon and its id.
		assertEquals("framework.base.domain.Diagram:" + draft.getId(), diagramService.getOwner(draft));

		Diagram other = diagram(order + "x", version, "x");
		diagramService.deleteDiagramByIdS(new String[] { draft.getId() });
		assertNull(diagramService.getDiagramByOrder(order, "PD"));
		// Deleting by the version string also removes "other", which was never deleted by id.
		diagramService.deleteDiagramByAuditId(version);
		assertTrue(diagramService.getDiagramListByOrderNameForDataModeling("PD", audit(version)).isEmpty());
		assertNull(diagramService.getDiagramByOrder(other.getOrderId(), "PD"));
	}

	private static List<String> ids(List<Diagram> list) {
		List<String> ids = new java.util.ArrayList<String>();
		for (Diagram d : list) {
			ids.add(d.getId());
		}
		return ids;
	}
}
