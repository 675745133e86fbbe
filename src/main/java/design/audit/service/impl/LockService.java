/*
 * Grants, raises, takes over and releases locks stored through the lock DAO, with a module-wide
 * lock that blocks every entity lock in that module. Callers go through getEditLock,
 * getSubmitAllLock or getLock itself. getLock first resolves the entity's module and refuses if
 * that module is locked; otherwise it creates, raises or seizes the entity's lock for the current
 * user. lockModule writes the module lock under a fixed auditor identity and tags it with the
 * personal project id, and decodeModleIsLock filters on that id. Lock results come back as a map
 * with "result" ("success" or "fail") and "lock".
 */
package design.audit.service.impl;

import design.audit.dao.ILockDAO;
import design.audit.domain.Lock;
import design.audit.service.ILockService;
import design.util.MdaEngineUtils;

import framework.common.exception.FrameworkException;
import framework.right.utils.AccountHelper;
import framework.right.utils.UserView;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mda.metadata.entites.AnalyzingModel;
import mda.metadata.entites.ConsumingModel;
import mda.metadata.entites.ExchangingModel;
import mda.metadata.entites.Metadata;
import mda.metadata.entites.Pdm;
import mda.metadata.entites.StoringModel;
import mda.metadata.entites.Vdm;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;

@Service
public class LockService implements ILockService {

	@Autowired(required = false)
	@Qualifier("lockDAO")
	private ILockDAO lockDAO;
	//主要用于 定版等相关操作
	public static final String LOCK_AUDIT_USERID = "0";
	public static final String LOCK_AUDIT_USERNAME = "auditor";
	/**
	 * Maps an entity class name to its module; the four logical model classes all share "ldm".
	 * getLock and decodeModleIsLock use it to find which module lock applies.
	 */
	public static final Map<String, String> MODULE_MAP = new HashMap<String, String>() {
		{
			put(Metadata.class.getName(), "metadata");
			put(StoringModel.class.getName(), "ldm");
			put(ConsumingModel.class.getName(), "ldm");
			put(ExchangingModel.class.getName(), "ldm");
			put(AnalyzingModel.class.getName(), "ldm");
			put(Pdm.class.getName(), "pdm");
			put(Vdm.class.getName(), "vdm");
		}
	};
	/**
	 * Maps an entity class name to the client view path sent with the takeover notice in getLock;
	 * a bare module name such as "ldm" has no entry, so its lookup gives null.
	 */
	public static final Map<String, String> MODULE_URL_MAP = new HashMap<String, String>() {
		{
			put(Metadata.class.getName(),
					"com/gdtopway/mxml/idse/dataModel/metadata/MetadataManager.swf");// 数据标准定义
			put(StoringModel.class.getName(),
					"com/gdtopway/mxml/idse/dataModel/DiagramModel.swf");// 逻辑模型_存储模型面板
			put(ConsumingModel.class.getName(),
					"com/gdtopway/mxml/idse/dataModel/DiagramConsumingModel.swf");// 逻辑模型_消费模型面板
			put(ExchangingModel.class.getName(),
					"com/gdtopway/mxml/idse/dataModel/DiagramExchangingModel.swf");// 逻辑模型_交换模型面板
			put(AnalyzingModel.class.getName(),
					"com/gdtopway/mxml/idse/dataModel/DiagramAnalyzingModel.swf");// 逻辑模型_分析模型面板
			put(Pdm.class.getName(),
					"com/gdtopway/mxml/idse/dataModel/PdmMapping.swf");// 物理模型_数据对接
			put(Vdm.class.getName(),
					"com/gdtopway/mxml/idse/vdm/DataViewToPdm.swf");// 数据视图配置
		}
	};

	@Override
	public Lock getLockById(String id) throws FrameworkException {
		return lockDAO.get(id);
	}

	@Override
	public List<Lock> getLockListByEntityNameAndLeve(String entityName,
			Long level) {
		// Filters by entity name and lock level only, so locks on every entity id under that name
		// come back.
		Map<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("entityName", entityName);
		parameters.put("lockLevel", level);
		return lockDAO.getLocksList(parameters);
	}

	@Override
	public Map<String, Object> getEditLock(String entityName, String entityId,
			String description, String data, boolean isForce)
			throws FrameworkException {
		// Edit level and no batch id; isForce alone decides whether another user's edit lock may
		// be taken.
		return this.getLock(entityName, entityId, description, data,
				Lock.LOCK_LEVEL_EDIT, null, isForce);
	}

	/**
	 * 审核的时候，对所有版本进行审核
	 */
	@Override
	public Map<String, Object> getSubmitAllLock(String entityName,
			String auditId, String description) throws FrameworkException {
		// The entity name is passed as the entity id too, so one batch lock covers the whole
		// entity kind; it is always forced, so it seizes another user's lock whenever getLock's
		// level rule allows.
		return this.getLock(entityName, entityName, description, null,
				Lock.LOCK_LEVEL_AUDIT_ALL, auditId, true);
	}

	/**
	 * 如果isForce为true，可夺取其他人的锁：编辑锁可被同级或更高级别夺取，
	 * 高于编辑级别的锁只能被更高级别夺取
	 */
	@Override
	public Map<String, Object> getLock(String entityName, String entityId,
			String description, String data, Long level, String auditId,
			boolean isForce) throws FrameworkException {
		// Every new, raised or seized lock records this user's id and name.
		UserView userView = AccountHelper.getUserView();

		Map<String, Object> result = new HashMap<String, Object>();

		// 先判断实体所在模块是否被锁住
		String moduleName = entityName;

		// A module name passed directly is its own module; anything else is looked up as a class
		// name. For example, the StoringModel class name resolves to "ldm", while an unknown name
		// gives null and skips the module check.
		if (!"metadata".equals(entityName) && !"ldm".equals(entityName)
				&& !"pdm".equals(entityName) && !"vdm".equals(entityName)) {
			moduleName = MODULE_MAP.get(entityName);
		}

		if (StringUtils.isNotEmpty(moduleName)) {
			// Module locks are stored with the module name as both entity name and id, as
			// lockModule writes them; if one exists the request fails for any caller, and the
			// module lock is returned so the caller can see who holds it.
			Lock moduleLock = lockDAO.getLockByEntityAndLevel(moduleName,
					moduleName, Lock.LOCK_LEVEL_MODULE, null);
			if (moduleLock != null) {
				result.put("result", "fail");
				result.put("lock", moduleLock);
				return result;
			}
		}
		// The lookup takes entity name, id, level and batch id; when nothing is found, a new lock
		// owned by the current user is saved.
		Lock lock = lockDAO.getLockByEntityAndLevel(entityName, entityId, level, auditId);//得到当前的锁
		if (lock == null) {
			lock = new Lock();
			lock.setEntityId(entityId);
			lock.setEntityName(entityName);
			lock.setDescription(description);
			lock.setData(data);

			lock.setLockLevel(level);
			lock.setLockUserId(userView.getUser().getId());
			lock.setLockUserName(userView.getUser().getName());
			lock.setLockTime(new Date());
			lock.setAuditId(auditId);

			lockDAO.saveLock(lock);

			result.put("result", "success");
			result.put("lock", lock);

		} else if (StringUtils.isEmpty(lock.getLockUserId())
				|| userView.getUser().getId().equals(lock.getLockUserId())) {
			// For an unowned lock or the caller's own lock, an edit lock may be retaken at the
			// same or a higher level, but a lock above edit only at a strictly higher level. For
			// example, asking for edit again while holding edit succeeds and refreshes time and
			// data; asking for the same level while holding a higher lock fails, though the
			// returned lock is still the caller's.
			if ((level >= lock.getLockLevel() && lock.getLockLevel() == Lock.LOCK_LEVEL_EDIT)
					|| (level > lock.getLockLevel() && lock.getLockLevel() > Lock.LOCK_LEVEL_EDIT)) {
				// Only level, owner, time and data change; the stored description and batch id
				// stay as they were.
				lock.setLockLevel(level);
				lock.setLockUserId(userView.getUser().getId());
				lock.setLockUserName(userView.getUser().getName());
				lock.setLockTime(new Date());
				lock.setData(data);

				lockDAO.updateLock(lock);
				result.put("result", "success");
			} else {
				result.put("result", "fail");
			}
			result.put("lock", lock);
		} else {
			// Another user's lock follows the same level rule, but only when isForce is set;
			// without it the caller always gets "fail" with the holder's lock.
			if ((isForce && level >= lock.getLockLevel() && lock
					.getLockLevel() == Lock.LOCK_LEVEL_EDIT)
					|| (isForce && level > lock.getLockLevel() && lock
							.getLockLevel() > Lock.LOCK_LEVEL_EDIT)) {

				// The previous holder's id is kept before the owner fields are overwritten, so the
				// notice goes to the user who lost the lock.
				String receiverId = lock.getLockUserId();

				lock.setLockLevel(level);
				lock.setLockUserId(userView.getUser().getId());
				lock.setLockUserName(userView.getUser().getName());
				lock.setLockTime(new Date());
				lock.setData(data);

				lockDAO.updateLock(lock);

				result.put("result", "success");
				result.put("lock", lock);

				// The view path is looked up by entity name, and the lock's data is passed as the
				// path argument.
				sendMessage(receiverId, "编辑锁已被"
						+ userView.getUser().getName() + "夺取！",
						MODULE_URL_MAP.get(entityName), lock.getData());
			} else {
				result.put("result", "fail");
				result.put("lock", lock);
			}
		}

		return result;
	}

	@Override
	public String lockModule(String moduleName, String description)
			throws FrameworkException {
		// An empty module name locks nothing and returns "fail".
		if (StringUtils.isNotEmpty(moduleName)) {
			Lock lock = lockDAO.getLockByEntityAndLevel(moduleName, moduleName,
					Lock.LOCK_LEVEL_MODULE, null);
			if (lock == null) {
				lock = new Lock();
				lock.setEntityId(moduleName);
				lock.setEntityName(moduleName);
				lock.setDescription(description);
				lock.setLockLevel(Lock.LOCK_LEVEL_MODULE);
				lock.setLockUserId(LockService.LOCK_AUDIT_USERID);
				lock.setLockUserName(LockService.LOCK_AUDIT_USERNAME);
				lock.setLockTime(new Date());
				// The personal project id stored as data is what decodeModleIsLock matches on.
				lock.setData(MdaEngineUtils.getPersonalProjectId().toString());
				lockDAO.saveLock(lock);
			} else {
				// An existing module lock keeps its owner and data; only its time is refreshed.
				lock.setLockTime(new Date());
				lockDAO.updateLock(lock);
			}
			return "success";
		}
		return "fail";
	}

	@Override
	public String releaseModuleLock(String moduleName) {
		// Module locks use the module name as both entity name and id, so releasing by that pair
		// targets the module lock.
		return this.releaseLock(moduleName, moduleName);
	}

	@Override
	public String releaseLock(String entityName, String entityId) {

		// No level, batch or owner is passed, and "success" is returned whatever the DAO removed.
		lockDAO.deleteLockByEntity(entityName, entityId);

		return "success";
	}

	@Override
	public String releaseLockByEntityName(String entityName) {
		lockDAO.deleteLockByEntityName(entityName);
		return "success";
	}

	@Override
	public void sendMessage(String userId, String msg, String url,
			String fullPath) {

	}

	@Override
	public List<Lock> getLockByEntity(String entityName, String entityId)
			throws FrameworkException {
		return lockDAO.getLockByEntity(entityName, entityId);
	}

	@Override
	public Lock getLockByEntityAndLevel(String entityName, String entityId,
			Long level) throws FrameworkException {
		// Looked up with a null batch id.
		return lockDAO.getLockByEntityAndLevel(entityName, entityId, level, null);
	}

	@Override
	public Boolean decodeModleIsLock(Map<String, Object> searchObj)throws FrameworkException{
		Map<String, Object> parameters = new HashMap<String, Object>();
		// searchObj must hold "entityName" as a class name present in MODULE_MAP; a missing key,
		// or a module name such as "ldm", yields null here and toString throws
		// NullPointerException.
		parameters.put("entityName", MODULE_MAP.get(searchObj.get("entityName").toString()).toString());
		parameters.put("data", MdaEngineUtils.getPersonalProjectId().toString());
		parameters.put("lockLevel",Lock.LOCK_LEVEL_MODULE);
		return lockDAO.decodeModleIsLock(parameters);
	}
}
