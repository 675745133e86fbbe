package design.audit.service;

import design.audit.dao.IAuditMetadataDAO;
import design.audit.domain.Audit;

import framework.common.exception.FrameworkException;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import mda.metadata.MdaException;

/**
* 版本审计
*/
public interface IAuditMetadataService {
	/**
	 * id 获取 版本审计
	 * 
	 * @param id
	 * @return
	 */
	public Audit getAuditById(String id);

	/**
	 * Returns the latest passed fixed-version audit of the given type for the version; the shown
	 * code does not bear out what counts as passed beyond that.
	 */
	public Audit getLatestPassedCostomVersionAuditByType(String type,
			String version);

	/**
	 * Lists audits of one metadata version whose status is in the given list, filtered by check
	 * type.
	 */
	public List<Audit> getAuditList(String metadataVersion,
			List<String> statusList, String checkType);

	/**
	 * 查询版本审计列表
	 * 
	 * @param searchObj
	 *            查询条件
	 * @return
	 */
	public List<Audit> getAuditList(Map<String, Object> searchObj);

	/**
	 * 包含最近定版
	 * 
	 * @param searchObj
	 *            查询条件
	 * @return
	 */
	public List<Audit> getLastContomVersionAuditList(
			Map<String, Object> searchObj);

	/**
	 * 待办的定版
	 * 
	 * @param searchObj
	 *            查询条件
	 * @return
	 */
	public List<Audit> getAuditListTodo(Map<String, Object> searchObj);

	/**
	 * 已办的定版
	 * 
	 * @param searchObj
	 *            查询条件
	 * @return
	 */
	public List<Audit> getAuditListHaveDone(Map<String, Object> searchObj);

	/**
	 * 保存单个 版本审计
	 * 
	 * @param Audit
	 * @return
	 */
	public Audit saveAudit(Audit Audit);

	/**
	 * 更新单个版本审计
	 * 
	 * @param user
	 * @return
	 */
	public Audit updateAudit(Audit user);

	/**
	 * 删除多个版本审计
	 * 
	 * @param userIds
	 * @return
	 */
	public String deleteAuditByIds(List<String> userIds);

	/**
	 * 删除单个版本审计
	 * 
	 * @param id
	 */
	public String deleteAuditById(String id);

	/**
	 * 创建所有草稿
	 * 
	 * @param audit
	 * @throws MdaException
	 */
	public String createAllDraft(Audit audit, Audit ldmAudit, Audit pdmAudit,
			Audit vdmAudit) throws FrameworkException, IOException,
			MdaException;

	/**
	 * 获取 同一类型下最新 定版版本名称
	 * 
	 * @return
	 */
	public String getLastAuditCustomVersion(String version, Audit audit);

	/**
	 * 创建草稿
	 * 
	 * @param audit
	 * @throws IOException
	 * @throws MdaException
	 */
	public Audit createDraft(Audit audit, Audit orginalAudit)
			throws FrameworkException, IOException, MdaException;


	/**
	 * Deletes the version data behind each audit in the list; failures surface as
	 * FrameworkException.
	 */
	public String deleteVersionByAudits(List<Audit> auditList)
			throws FrameworkException;


	/**
	 * 提交审核
	 * 
	 * @param audit
	 */
	public Audit submitAudit(Audit audit);

	/**
	 * 根据版本审计获取 最新 版本库中 已经定版的记录 1 审计通过，2 定版
	 * 
	 * @param audit
	 * @return
	 */
	public Audit getLastPassedAuditByAudit(Audit audit);

	/**
	 * 根据版本审计获取 最新 版本库中 状态为草稿的记录
	 * 
	 * @param audit
	 * @return
	 */
	public Audit getLastDraftAuditByAudit(Audit audit);

	/**
	 * 根据版本审计获取 最新 版本库中的记录
	 * 
	 * @param audit
	 * @return
	 */
	public Audit getLastAuditByAudit(Audit audit);

	/**
	 * 根据版本库信息最新 已经定版的记录 1 审计通过，2 定版
	 * 
	 * @param type
	 * @param version
	 * @return
	 */
	public Audit getLatestPassedAuditByType(String type, String version);

	/**
	 * 根据版本审计获取所有 最新 类型的 定版版本记录 1 审计通过，2 定版
	 * 
	 * @param audit
	 * @return
	 */
	public List<Audit> getLastAuditsByAudit(Audit audit);

	/**
	 * Completes a single audit; the isCreate flag is passed through to the implementation, which
	 * decides its effect.
	 */
	public String finishAudit(Audit audit, Boolean isCreate)
			throws FrameworkException;

	/**
	 * Completes the audit together with its related audits, so it can fail with IO or metadata
	 * errors as draft creation does.
	 */
	public String finishAllAudit(Audit audit) throws FrameworkException,
			IOException, MdaException;

	/**
	 * Returns every audit whose reference id matches.
	 */
	public List<Audit> getAuditListByReferenceId(String referenceId);

	/**
	 * Finds audits of one type that reference a given custom version and reference id.
	 */
	public List<Audit> getAuditsListByTypeAndCustomVersion(String type,
			String referenceVersion, String referenceId);

	/**
	 * Exposes the DAO so callers can run native queries on its entity manager, as MetaDiffService
	 * does.
	 */
	public IAuditMetadataDAO getAuditDAO();
	
	/**
	 * 创建版本审计草稿
	 * @param audit
	 * @param originalAudit
	 * @return
	 */
	public Audit createDraftAudit(Audit audit, Audit originalAudit);

}
