package design.audit.service;

import design.audit.domain.Lock;

import framework.common.exception.FrameworkException;

import java.util.List;
import java.util.Map;

/**
 * Locks on named entities at ordered levels; a module-level lock on a module blocks every entity
 * lock inside it.
 */
public interface ILockService{
	/**
	 * Fetches one lock by its own id.
	 */
	public Lock getLockById(String id) throws FrameworkException;
	
	/**
	 * Lists all locks of one entity name at one level.
	 */
	public List<Lock> getLockListByEntityNameAndLeve(String entityName,Long level);

	/**
	 * Shortcut for getLock at edit level with no audit batch; the map holds "result"
	 * ("success"/"fail") and "lock".
	 */
	public Map<String, Object> getEditLock(String name, String id,
			String description, String data, boolean isForce)
			throws FrameworkException;

	/**
	 * 
	 * @Description: 获取提交全部版本审计批次锁
	 * @param @param entitySName
	 * @param @param auditId
	 * @param @param description
	 * @param @return
	 * @param @throws FrameworkException
	 * @return Map<String,Object>
	 */
	public Map<String, Object> getSubmitAllLock(String entitySName,
			String auditId, String description) throws FrameworkException;

	/**
	 * 
	 * @Description: 获取锁
	 * @param @param entityName 实体名称
	 * @param @param entityId 实体ID
	 * @param @param description 锁描述
	 * @param @param level 锁级别
	 * @param @param auditId 批次ID，一次审核一批版本记录
	 * @param @param isForce 是否需要抢锁
	 * @param @return
	 * @param @throws FrameworkException
	 * @return Map<String,Object>
	 */
	public Map<String, Object> getLock(String entityName, String entityId,
			String description, String data, Long level, String auditId,
			boolean isForce) throws FrameworkException;

	/**
	 * 
	 * @Description:锁住当前模块
	 * @param @param moduleName
	 * @param @return
	 * @param @throws FrameworkException
	 * @return String
	 */
	public String lockModule(String moduleName, String description)
			throws FrameworkException;

	/**
	 * Releases the lock whose entity name and id are both the module name.
	 */
	public String releaseModuleLock(String moduleName);

	/**
	 * 
	 * @Description: 释放锁
	 * @param @param entityName 实体名称
	 * @param @param entityId 实体ID
	 * @param @return
	 * @return String
	 */
	public String releaseLock(String entityName, String entityId);

	/**
	 * 
	 * @Description: 通过实体名称释放锁
	 * @param @param entityName
	 * @param @return
	 * @return String
	 */
	public String releaseLockByEntityName(String entityName);

	/**
	 * 
	 * @Description: 发送消息
	 * @param @param userId
	 * @param @param msg
	 * @return void
	 */
	public void sendMessage(String userId, String msg, String url,
			String fullPath);

	/**
	 * 
	 * @Description: 获取指定实体的锁列表
	 * @param @param entityName 实体名称
	 * @param @param entityId 实体ID
	 * @param @return
	 * @return List<Lock>
	 */
	public List<Lock> getLockByEntity(String entityName, String entityId)
			throws FrameworkException;

	/**
	 * Looks up a lock on one entity at one level, ignoring the audit batch.
	 */
	public Lock getLockByEntityAndLevel(String entityName, String entityId,
			Long level) throws FrameworkException;
	
	/**
	 * 
	 * @Description:判断当前模块是否锁住
	 * @param @param searchObj
	 * @param @return
	 * @param @throws FrameworkException
	 * @return Boolean
	 */
	public Boolean decodeModleIsLock(Map<String, Object> searchObj)throws FrameworkException;
}
