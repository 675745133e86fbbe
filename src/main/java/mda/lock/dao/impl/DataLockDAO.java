package mda.lock.dao.impl;

import framework.common.dao.impl.AbstractBaseDAO;

import java.util.List;
import java.util.Map;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import mda.lock.dao.IDataLockDAO;
import mda.metadata.entites.DataLock;

import org.springframework.stereotype.Repository;

/**
 * Record locks in dm_data_lock.
 */
@Repository("dataLockDAO")
public class DataLockDAO extends AbstractBaseDAO<DataLock, Long> implements IDataLockDAO<DataLock, Long> {

	@Override
	@PersistenceContext(unitName = "default")
	public void setEntityManager(EntityManager entityManager) {
		super.setEntityManager(entityManager);
	}

	/**
	 * The lock on the record given by tableName and recordId, or null.
	 */
	@Override
	public DataLock findByNamedQuery(Map<String, Object> parms) {
		List<DataLock> locks = findByNamedQuery("dataLockDAO.findLock", parms);
		// The unique TABLENAME and RECORDID constraint allows at most one match, so the first row
		// is the lock.
		return locks.isEmpty() ? null : locks.get(0);
	}

	/**
	 * Removes the lock that recorder holds on the record given by tableName and recordId; returns
	 * the number of locks removed.
	 */
	@Override
	public int executeNamedQuery(Map<String, Object> parms) {
		// Deletes only when the recorder matches the holder. A result of 0 means there was no
		// lock, or someone else holds it.
		return executeNamedQuery("dataLockDAO.unLock", parms);
	}
}
