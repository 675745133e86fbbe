/*
 * Checks how merging Pdm entities through an engine's EntityManager stamps ids, versions and
 * project ids. A given id gets the version appended unless it already ends with it. A blank entity
 * gets a generated 37-character id, version "00003" and the engine's project. The project id holds
 * only within the session of the transaction whose engine set it: a REQUIRES_NEW transaction on
 * another engine stamps none. Everything runs in a rolled-back transaction.
 */
package mda.metadata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.UUID;

import javax.annotation.Resource;
import javax.persistence.EntityManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.TransactionDefinition;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.support.TransactionCallbackWithoutResult;
import org.springframework.transaction.support.TransactionTemplate;

import mda.metadata.entites.Pdm;

/** Ids and versions are stamped on persist by CustomIdGenerator and InjectVersionInterceptor. */
@RunWith(SpringJUnit4ClassRunner.class)
@ContextConfiguration("classpath:applicationContext.xml")
@Transactional
public class IdAndVersionStampingTest {

	@Resource
	private EngineFactory mdaEngineFactory;
	@Resource
	private PlatformTransactionManager transactionManager;

	private static Pdm pdm(String id, String version, String projectId) {
		Pdm p = new Pdm();
		p.setId(id);
		p.setVersion(version);
		p.setProjectId(projectId);
		return p;
	}

	@Test
	public void stampsIdsVersionsAndProjects() {
		String sfx = UUID.randomUUID().toString().substring(0, 8);
		EntityManager em = mdaEngineFactory.getEngine("P" + sfx).getEntityManager();
		// "DEF"+sfx with version "00003" is merged as "DEF"+sfx+"00003".
		assertEquals("DEF" + sfx + "00003", em.merge(pdm("DEF" + sfx, "00003", "P" + sfx)).getId());
		// An id that already ends with the version is kept as it is.
		assertEquals("X" + sfx + "00003", em.merge(pdm("X" + sfx + "00003", "00003", "P" + sfx)).getId());
		Pdm blank = em.merge(pdm(null, null, null));
		assertEquals(37, blank.getId().length());
		assertEquals("00003", blank.getVersion());
		assertEquals("P" + sfx, blank.getProjectId());
		// Flush and clear make find read the row from the database, so the project id was stored,
		// not only held in memory.
		em.flush();
		em.clear();
		assertEquals("P" + sfx, em.find(Pdm.class, blank.getId()).getProjectId());

		// another transaction, and so another session, takes nothing of this one's project
		TransactionTemplate other = new TransactionTemplate(transactionManager);
		// REQUIRES_NEW suspends the test's transaction and opens another session.
		other.setPropagationBehavior(TransactionDefinition.PROPAGATION_REQUIRES_NEW);
		other.execute(new TransactionCallbackWithoutResult() {
			@Override
			protected void doInTransactionWithoutResult(TransactionStatus status) {
				Pdm elsewhere = mdaEngineFactory.getEngine("Q" + sfx).getEntityManager().merge(pdm(null, null, null));
				assertNull(elsewhere.getProjectId());
				// Marked rollback-only, so the inner merge leaves nothing behind.
				status.setRollbackOnly();
			}
		});
	}
}
