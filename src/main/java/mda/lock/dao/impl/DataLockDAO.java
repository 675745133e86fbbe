package mda.lock.dao.impl;

import framework.common.dao.impl.AbstractBaseDAO;

import java.util.List;
import java.util.Map;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import mda.lock.dao.IDataLockDAO;
import mda.metadata.entites.DataLock;

import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

/**
 * Record locks in dm_data_lock. Each call runs in its own transaction when the caller has none.
 */
@Repository("dataLockDAO")
@Transactional
public class DataLockDAO extends AbstractBaseDAO<DataLock, Long> implements IDataLockDAO<DataLock, Long> {

	@Override
	@PersistenceContext(unitName = "default")
	public void setEntityManager(EntityManager entityManager) {
		super.setEntityManager(entityManager);
	}

	/** Declared here so that the class's @Transactional covers it (Spring skips inherited methods). */
	@Override
	public DataLock save(DataLock dataLock) {
		return super.save(dataLock);
	}

	/**
	 * The lock on the record given by tableName and recordId, or null.
	 */
	@Override
	public DataLock findByNamedQuery(Map<String, Object> parms) {
		List<DataLock> locks = findByNamedQuery("dataLockDAO.findLock", parms);
		return locks.isEmpty() ? null : locks.get(0);
	}

	/**
	 * Removes the lock that recorder holds on the record given by tableName and recordId; returns
	 * the number of locks removed.
	 */
	@Override
	public int executeNamedQuery(Map<String, Object> parms) {
		return executeNamedQuery("dataLockDAO.unLock", parms);
	}
}
