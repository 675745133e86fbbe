/*
 * Stores and queries Lock records scoped to the current personal project: every method except
 * deleteLockByIds reads the project id from MdaEngineUtils.getPersonalProjectId() at call time and
 * binds or stores it. Optional filters follow the "...On" flag convention, "0" with the given
 * value and "1" with a filler. Writes run in transactions declared to roll back on any exception,
 * and lookups by entity and level enforce at most one matching lock.
 */
package design.audit.dao.impl;

import design.audit.dao.ILockDAO;
import design.audit.domain.Lock;
import design.util.MdaEngineUtils;

import framework.common.dao.impl.AbstractBaseDAO;
import framework.common.exception.FrameworkException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import org.apache.commons.lang.StringUtils;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Repository
public class LockDAO extends AbstractBaseDAO<Lock, String> implements
		ILockDAO {
	@PersistenceContext(unitName = "default")
	/**
	 * EntityManager
	 */
	public void setEntityManager(EntityManager entityManager) {
		super.setEntityManager(entityManager);
	}

	
	/**
	 * Builds a fresh map instead of changing the caller's, and tests keys with containsKey, so a
	 * key present with a null value still switches its filter on.
	 */
	public List<Lock> getLocksList(Map<String, Object> obj) {
		Map<String, Object> queryObj = new HashMap<String, Object>();
		
		String projectId = MdaEngineUtils.getPersonalProjectId();
		queryObj.put("projectId", projectId);
		
		if (obj !=null && obj.containsKey("entityId")){
			queryObj.put("entityIdOn", "0");
			queryObj.put("entityId", obj.get("entityId"));
		}else{
			queryObj.put("entityIdOn", "1");
			queryObj.put("entityId", "");
		}
		if (obj !=null && obj.containsKey("entityName")){
			queryObj.put("entityNameOn", "0");
			queryObj.put("entityName", obj.get("entityName"));
		}else{
			queryObj.put("entityNameOn", "1");
			queryObj.put("entityName", "");
		}
		if (obj !=null && obj.containsKey("lockLevel")){
			queryObj.put("lockLevelOn", "0");
			// The level is parsed from toString, so 2 and "2" both become 2L, while a null value
			// throws NullPointerException and a non-numeric one throws NumberFormatException.
			queryObj.put("lockLevel", Long.parseLong(obj.get("lockLevel").toString()));
		}else{
			queryObj.put("lockLevelOn", "1");
			// An unset level is filled with 0L, so the parameter is always a Long.
			queryObj.put("lockLevel",0L);
		}
		if (obj !=null && obj.containsKey("data")){
			queryObj.put("dataOn", "0");
			queryObj.put("data", obj.get("data"));
		}else{
			queryObj.put("dataOn", "1");
			queryObj.put("data", "");
		}
		
		List<Lock> lockList = (List<Lock>) this.findByNamedQuery(
				"lockDAO.getLocksList", queryObj);
		return lockList;
	}
	
	@Transactional(rollbackFor = { java.lang.Exception.class })
	public Lock saveLock(Lock lockTmp) {

		// The project id is overwritten with the personal project's id on every save, whatever the
		// caller set.
		String projectId = MdaEngineUtils.getPersonalProjectId();
		lockTmp.setProjectId(projectId);
		
		
		// A null or blank id such as "  " is cleared to null and the lock is inserted; any other
		// id is treated as existing and updated, and the passed-in object is returned in both
		// cases.
		if (lockTmp.getId()==null||StringUtils.isBlank(lockTmp.getId())){
			lockTmp.setId(null);
			save(lockTmp);
		}else{			
			update(lockTmp);
		}

		return lockTmp;
	}

	@Transactional(rollbackFor = { java.lang.Exception.class })
	public Lock updateLock(Lock lock) {
		String projectId = MdaEngineUtils.getPersonalProjectId();
		lock.setProjectId(projectId);
		// Unlike saveLock, exceptions from update are caught and turned into a null result.
		try {
			lock = this.update(lock);

			return lock;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

	}
	
	@Transactional(rollbackFor = { java.lang.Exception.class })
	public String deleteLockByIds(String[] ids){
		// Copies the ids into a list bound as "bdlist"; a null array throws NullPointerException,
		// and this delete is the only one that binds no project id.
		List<String> bdList = new ArrayList<String>();
		for(int i = 0; i< ids.length; i++){
			bdList.add(ids[i]);
		}
		
		Map<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put("bdlist", bdList);
		this.executeNamedQuery("lockDAO.deleteLockByIds", paramMap);
		
		return "success";
		
	}

	
	@Transactional(rollbackFor = { java.lang.Exception.class })
	public String deleteLockByEntity(String entityName, String entityId) {
		Map<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put("entityId", entityId);
		paramMap.put("entityName", entityName);
		paramMap.put("projectId", MdaEngineUtils.getPersonalProjectId());
		this.executeNamedQuery("lockDAO.deleteLockByEntity", paramMap);
		return "success";
	}
	
	@Transactional(rollbackFor = { java.lang.Exception.class })
	public String deleteLockByEntityName(String entityName) {
		Map<String, Object> paramMap = new HashMap<String, Object>();
		// The single entity name is bound under the plural key "entityNames".
		paramMap.put("entityNames", entityName);
		paramMap.put("projectId", MdaEngineUtils.getPersonalProjectId());
		this.executeNamedQuery("lockDAO.deleteLockByEntityName", paramMap);
		return "success";
	}
	
	
	
	public List<Lock> getLockByEntity(String entityName, String entityId) throws FrameworkException{
		Map<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put("entityId", entityId);
		paramMap.put("entityName", entityName);
		paramMap.put("projectId", MdaEngineUtils.getPersonalProjectId());
		List<Lock> list = this.findByNamedQuery(
				"lockDAO.getLockByEntity", paramMap);
		
		return list;
	}
	
	public Lock getLockByEntityAndLevel(String entityName, String entityId,
			Long lockLevel,String auditId) throws FrameworkException {
		Map<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put("entityId", entityId);
		paramMap.put("entityName", entityName);
		paramMap.put("lockLevel", lockLevel);
		paramMap.put("projectId", MdaEngineUtils.getPersonalProjectId());
		//查看是否有对应审核版本的锁定信息
		if(auditId !=null && StringUtils.isNotBlank(auditId)){
			paramMap.put("auditIdOn", "0");
			paramMap.put("auditId", auditId);
		}else {
			paramMap.put("auditIdOn", "1");
			paramMap.put("auditId", "");
		}
		
		List<Lock> list = this.findByNamedQuery(
				"lockDAO.getLockByEntityAndLevel", paramMap);
		// Example: zero matches return null, one match returns that lock, and two or more throw a
		// FrameworkException naming the entity id and name.
		if (list != null) {
			if (list.size() > 1) {
				throw new FrameworkException(entityId + ":" + entityName
						+ "找到多条锁记录");
			}
			if (list.size() == 1) {
				return list.get(0);
			}
		}

		return null;
	}

	@Override
	public Boolean decodeModleIsLock(Map<String, Object> obj) throws FrameworkException {
		// Returns true when the named query finds at least one lock for the given criteria in the
		// current project; a null map is replaced by a new one, and a non-null map is changed by
		// the added projectId.
		Boolean result = false;
		if (obj==null){
			obj = new HashMap<String, Object>();
		}
		String projectId = MdaEngineUtils.getPersonalProjectId();
		obj.put("projectId", projectId);
		
		List<Lock> list = this.findByNamedQuery("lockDAO.decodeModleIsLock", obj);
		if (list!=null && list.size()>0) {
			result =true;
		}else{
			result =false;
		}
		return result;
	}
}// end class
