/*
 * Declares operations for Lock records addressed by entity name and id: filtered lists, save and
 * update, deletes by ids or entity, lookups by entity and level, and a boolean locked check.
 */
package design.audit.dao;

import design.audit.domain.Lock;

import framework.common.dao.IBaseDAO;
import framework.common.exception.FrameworkException;

import java.util.List;
import java.util.Map;

public interface ILockDAO extends IBaseDAO<Lock, String> {

	public List<Lock> getLocksList(Map<String, Object> obj);
	
	public Lock saveLock(Lock lockTmp);

	public Lock updateLock(Lock lock);

	public String deleteLockByIds(String[] ids);
	
	public String deleteLockByEntity(String entityName, String entityId);
	
	public String deleteLockByEntityName(String entityName);
	
	public List<Lock> getLockByEntity(String entityName, String entityId) throws FrameworkException;
	
	/**
	 * The shown implementation returns null when nothing matches and throws FrameworkException
	 * when more than one lock matches.
	 */
	public Lock getLockByEntityAndLevel(String entityName, String entityId,
			Long lockLevel,String auditId) throws FrameworkException;
	
	public Boolean decodeModleIsLock(Map<String, Object> obj) throws FrameworkException;
}
