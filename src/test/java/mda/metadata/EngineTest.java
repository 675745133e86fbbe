/*
 * Checks the engine factory and its engines. It covers the default project's engine and its
 * manager cache keyed by version, the version a new project's managers choose from saved audits,
 * and add and remove listeners keyed by category. The later tests use a random project id, so
 * their engines and audits stay apart from other runs.
 */
package mda.metadata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.annotation.Resource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;

import design.audit.domain.Audit;
import design.audit.service.IAuditMetadataService;
import design.util.MdaEngineUtils;
import mda.metadata.entites.BaseMetadata;
import mda.metadata.entites.Metadata;
import mda.metadata.impl.EngineFactoryImpl;
import mda.metadata.impl.EngineImpl;

/** The project engine and its versioned managers, the working version chosen from approved audits, and event hooks. */
@RunWith(SpringJUnit4ClassRunner.class)
@ContextConfiguration("classpath:applicationContext.xml")
public class EngineTest {

	@Resource
	private EngineFactoryImpl mdaEngineFactory;
	@Resource
	private IAuditMetadataService auditMetadataService;

	@Test
	public void buildsTheProjectEngineAndCachesItsVersionedManagers() throws Exception {
		Engine engine = MdaEngineUtils.getEngine();
		assertEquals("1", engine.getProjectId());
		// "3" is padded to the five digits "00003", and both spellings return the same cached
		// manager.
		assertEquals("00003", engine.getPdmManager("3").getVersion());
		assertSame(engine.getPdmManager("3"), engine.getPdmManager("00003"));
		try {
			// MdaEngineUtils.getEngine has already built project 1, so building it again throws,
			// and the message is checked word for word.
			mdaEngineFactory.buildEngine("1");
			fail("a second build must throw");
		} catch (MdaException e) {
			assertEquals("构建1的Engine已存在", e.getMessage());
		}
	}

	@Test
	public void choosesTheLowestOrHighestApprovedVersion() {
		String pid = "P" + UUID.randomUUID();
		EngineImpl engine = (EngineImpl) mdaEngineFactory.getEngine(pid);
		// With no audits saved, the managers use 00001.
		assertEquals("00001", engine.getPdmManager().getVersion());
		// The engine was fetched before these audits were saved, so the version is chosen at each
		// call. The assertions show that type "6" audits steer the PDM manager, type "3" audits
		// steer the metadata manager, and only status "2" audits count.
		audit(pid, "6", "2", "00002");
		audit(pid, "6", "2", "00004");
		audit(pid, "6", "1", "00005");
		audit(pid, "3", "2", "00007");
		assertEquals("00002", engine.getPdmManager().getVersion());
		assertEquals("00007", engine.getMetadataManager().getVersion());
		engine.setDefaultMaxVersion(true);
		// Set to take the highest, the PDM manager picks 00004; 00005 is skipped because its
		// status is "1".
		assertEquals("00004", engine.getPdmManager().getVersion());
	}

	private void audit(String pid, String type, String status, String version) {
		Audit a = new Audit();
		a.setProjectId(pid);
		a.setType(type);
		a.setStatus(status);
		a.setMetadataVersion(version);
		auditMetadataService.saveAudit(a);
	}

	@Test
	public void firesEventsToTheListenersOfTheirCategory() {
		Engine engine = mdaEngineFactory.getEngine("P" + UUID.randomUUID());
		final List<String> heard = new ArrayList<String>();
		Metadata md = new Metadata("m1");
		engine.onAddEvent("x", new AddEventListener() {
			public void handleAddEvent(String category, BaseMetadata metadata) {
				heard.add("add " + category + " " + metadata.getId());
			}
		});
		engine.onRemoveEvent("x", new RemoveEventListener() {
			public void handleRemoveEvent(String category, BaseMetadata metadata) {
				heard.add("remove " + metadata.getId());
			}
		});
		// Only the "x" listeners fire: the add on "y" and the update have none registered. The
		// remove listener records no category, which is why its entry reads "remove m1".
		engine.fireAddEvent("x", md);
		engine.fireAddEvent("y", md);
		engine.fireRemoveEvent("x", md);
		engine.fireUpdateEvent("x", md, md);
		assertEquals("[add x m1, remove m1]", heard.toString());
	}
}
