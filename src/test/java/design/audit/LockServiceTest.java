/*
 * Integration tests of the lock service, run in the full Spring context from
 * applicationContext.xml. The current user is switched through the system property userId, which
 * is cleared after each test. With the property unset, locks belong to admin. Before each test the
 * metadata and pdm module locks are released.
 */
package design.audit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Resource;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;

import design.audit.domain.Lock;
import design.audit.service.ILockService;
import mda.metadata.entites.Metadata;
import mda.metadata.entites.Pdm;

/** Edit locks: takeover, lists and release; module freeze. */
@RunWith(SpringJUnit4ClassRunner.class)
@ContextConfiguration("classpath:applicationContext.xml")
public class LockServiceTest {

	private static final String METADATA = Metadata.class.getName();

	@Resource
	private ILockService lockService;

	/**
	 * JUnit 4 creates a new instance for each test method, so every test locks its own random
	 * entity id and runs do not collide.
	 */
	private final String id = "M" + UUID.randomUUID().toString().replace("-", "");

	/** A module left frozen by an earlier run would refuse these locks. */
	@Before
	public void unfreezeModules() {
		lockService.releaseModuleLock("metadata");
		lockService.releaseModuleLock("pdm");
	}

	@After
	public void signOutStandIn() {
		System.clearProperty("userId");
	}

	private static void signIn(String userId) {
		System.setProperty("userId", userId);
	}

	/**
	 * Requests an edit lock on this test's Metadata entity; with force set to true, the request
	 * may take over a lock held by another user.
	 */
	private Map<String, Object> edit(boolean force) throws Exception {
		return lockService.getEditLock(METADATA, id, "edit", "d", force);
	}

	@Test
	public void lockTakeOverListAndRelease() throws Exception {
		Map<String, Object> first = edit(false);
		assertEquals("success", first.get("result"));
		Lock lock = (Lock) first.get("lock");
		// A first edit lock is created at level 100 and owned by admin in project 1.
		assertEquals(Long.valueOf(100), lock.getLockLevel());
		assertEquals("admin", lock.getLockUserId());
		assertEquals("1", lock.getProjectId());
		assertEquals(id, lockService.getLockById(lock.getId()).getEntityId());

		// As a second user, a plain request fails and returns the holder's lock, while a forced
		// request takes the lock over.
		signIn("u2-" + id);
		Map<String, Object> refused = edit(false);
		assertEquals("fail", refused.get("result"));
		assertEquals("admin", ((Lock) refused.get("lock")).getLockUserId());
		Map<String, Object> taken = edit(true);
		assertEquals("success", taken.get("result"));
		assertEquals("u2-" + id, lockService.getLockByEntityAndLevel(METADATA, id, Lock.LOCK_LEVEL_EDIT).getLockUserId());

		List<Lock> byName = lockService.getLockListByEntityNameAndLeve(METADATA, Lock.LOCK_LEVEL_EDIT);
		assertTrue(containsEntity(byName, id));
		// After the takeover the entity still has one lock, not one per user.
		assertEquals(1, lockService.getLockByEntity(METADATA, id).size());

		assertEquals("success", lockService.releaseLock(METADATA, id));
		// After release the lookup gives an empty list, not null.
		assertEquals(Collections.emptyList(), lockService.getLockByEntity(METADATA, id));
	}

	@Test
	public void ownLockIsTakenAgainAndHigherLocksAreNotForcedByEdit() throws Exception {
		assertEquals("success", edit(false).get("result"));
		// Asking again as the same holder succeeds without adding a second lock.
		assertEquals("success", edit(false).get("result"));
		assertEquals(1, lockService.getLockByEntity(METADATA, id).size());

		String audit = "A" + id;
		Map<String, Object> submit = lockService.getLock(METADATA, id, "audit", null, Lock.LOCK_LEVEL_AUDIT, audit, false);
		assertEquals("success", submit.get("result"));
		signIn("u3-" + id);
		// Another user's forced request at audit level still fails, so force does not override an
		// audit lock that someone else holds.
		assertEquals("fail", lockService.getLock(METADATA, id, "audit", null, Lock.LOCK_LEVEL_AUDIT, audit, true).get("result"));
	}

	@Test
	public void releaseByEntityNameOnlyTouchesThatName() throws Exception {
		String name = "test.Entity" + id;
		assertEquals("success", lockService.getEditLock(name, "1", null, null, false).get("result"));
		assertEquals("success", lockService.getEditLock(name, "2", null, null, false).get("result"));
		assertEquals("success", edit(false).get("result"));
		// Only the locks under this entity name are released; the Metadata lock taken in the same
		// test remains.
		lockService.releaseLockByEntityName(name);
		assertTrue(lockService.getLockListByEntityNameAndLeve(name, Lock.LOCK_LEVEL_EDIT).isEmpty());
		assertEquals(1, lockService.getLockByEntity(METADATA, id).size());
	}

	@Test
	public void moduleFreezeRefusesLocksOfThatModuleOnly() throws Exception {
		Map<String, Object> search = new HashMap<String, Object>();
		search.put("entityName", METADATA);
		assertFalse(lockService.decodeModleIsLock(search));

		assertEquals("success", lockService.lockModule("metadata", "freeze"));
		assertTrue(lockService.decodeModleIsLock(search));
		// While metadata is frozen even a forced edit fails, and the lock returned is the
		// module-level one; Pdm locks are still granted.
		Map<String, Object> refused = edit(true);
		assertEquals("fail", refused.get("result"));
		assertEquals(Lock.LOCK_LEVEL_MODULE, ((Lock) refused.get("lock")).getLockLevel());
		assertEquals("success", lockService.getEditLock(Pdm.class.getName(), id, null, null, false).get("result"));

		assertEquals("success", lockService.releaseModuleLock("metadata"));
		assertFalse(lockService.decodeModleIsLock(search));
		assertEquals("success", edit(false).get("result"));
		// An empty module name is refused with fail.
		assertEquals("fail", lockService.lockModule("", "none"));
	}

	/**
	 * Returns true if any lock in the list belongs to entityId, and false for an empty list.
	 */
	private static boolean containsEntity(List<Lock> locks, String entityId) {
		for (Lock l : locks) {
			if (entityId.equals(l.getEntityId())) {
				return true;
			}
		}
		return false;
	}

}
