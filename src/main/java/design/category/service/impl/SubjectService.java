/*
 * Stores and looks up Subject records through the DAO, optionally attaching a diagram to subjects
 * whose data type is in a comma-delimited list, and keeps a paired data-modeling copy of each
 * subject in step with saves and deletes. The copy is found by two audit hops: audits with status
 * "0" that reference the subject's audit, then audits with status "0" that reference the first of
 * those. The first match of the second hop holds the copy, which has data type "3" and is matched
 * by project and name. Inserting a subject also inserts the copy, updating renames it, and
 * deleting removes the copy before the subject. Errors are printed and turned into null results,
 * and some paths also mark the transaction rollback-only.
 */
package design.category.service.impl;

import design.audit.domain.Audit;
import design.audit.service.IAuditMetadataService;
import design.category.dao.ISubjectDAO;
import design.category.domain.BusinessDomain;
import design.category.domain.Subject;
import design.category.service.ISubjectService;
import design.metadata.service.IMetadataService;

import framework.base.service.IDiagramSerivce;
import framework.common.exception.FrameworkException;
import framework.right.utils.AccountHelper;
import framework.right.utils.UserView;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mda.metadata.Constants;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.interceptor.TransactionAspectSupport;
import org.springframework.transaction.support.TransactionSynchronizationManager;
import org.springframework.util.CollectionUtils;

/**
 * All three beans are injected by qualifier name with required=false, so a missing bean leaves its
 * field null and only fails when a method uses it.
 */
class SubjectService implements ISubjectService {
	@Autowired(required = false)
	@Qualifier("subjectDAO")
	private ISubjectDAO subjectDAO;
	
	@Autowired(required = false)
	@Qualifier("diagramService")
	private IDiagramSerivce diagramService;
	
	@Autowired(required = false)
	@Qualifier("metadataService")
	private IMetadataService metadataService;
	

	/**
	 * Any DAO exception is printed and turned into null, so callers cannot tell "not found" from a
	 * failed lookup.
	 */
	public Subject getSubjectById(String subjectId) {
		try {
			return (Subject) subjectDAO.get(subjectId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public List<Subject> getSubjectList(Map<String, Object> searchObj) {
		return subjectDAO.getSubjectList(searchObj);
	}
	
	/**
	 * The types string must start and end with a comma. For example, ",1,3," matches dataType "3"
	 * through ",3,", but dataType "13" does not match. A null types string throws as soon as the
	 * list is non-empty.
	 */
	public List<Subject> getSubjectAndDiagramList(Map<String, Object> searchObj, String types, String diagramType) {
		List<Subject> subjectList = getSubjectList(searchObj);
		for (Subject subject : subjectList) {
			if (types.indexOf("," + subject.getDataType() + ",") != -1) {
				subject.setDiagram(diagramService.getDiagramByOrder(subject.getId(), diagramType));
			}
		}
		return subjectList;
	}
	
	/**
	 * A supplied audit is used for every subject. Otherwise a fresh Audit is built per subject
	 * with only its id set from the subject's auditId, and its metadata version is then passed on.
	 */
	public List<Subject> getSubjectAndDiagramListForDataModeling(Map<String, Object> searchObj, String types, String diagramType, Audit audit) {
		List<Subject> subjectList = getSubjectList(searchObj);
		for (Subject subject : subjectList) {
			if (types.indexOf("," + subject.getDataType() + ",") != -1) {
				Audit a = null;
				if (audit != null) a = audit;
				else {
					a = new Audit();
					a.setId(subject.getAuditId());
				}
				subject.setDiagram(diagramService.getDiagramByOrderForDataModeling(subject.getId().toString(), diagramType, a.getMetadataVersion()));
			}
		}
		return subjectList;
	}

	@Transactional(rollbackFor = Exception.class)
	public Subject saveOrUpdateSubject(Subject subjectTemp) throws FrameworkException {
		
		// The audit service is taken from the static application context on each call rather than
		// injected.
		IAuditMetadataService auditService = (IAuditMetadataService) Constants.context
		.getBean("auditMetadataService");// 获取IAuditMetadataService
		
		// Only audits with status "0" that reference this subject's audit are matched.
		List<String> status = new ArrayList<String>();
		status.add("0");
		Map<String, Object> searchObj = new HashMap<String, Object>();
		searchObj.put("referenceAuditId", subjectTemp.getAuditId());
		searchObj.put("status", status);
		List<Audit> tempAudit = auditService.getAuditList(searchObj);
		Audit dvAudit = null;
		// Only the first result of each hop is used. If either hop finds nothing, dvAudit stays
		// null and no paired copy is touched.
		if(tempAudit.size()>0){
			Map<String, Object> searchObj2 = new HashMap<String, Object>();
			searchObj2.put("referenceAuditId", tempAudit.get(0).getId());
			searchObj2.put("status", status);
			
			List<Audit> dvAuditList = auditService.getAuditList(searchObj2);
			if(dvAuditList.size()>0){
				dvAudit = dvAuditList.get(0);
			}
		}
		// A non-blank id selects the update path. A blank id such as "" falls through to insert.
		if (subjectTemp != null && StringUtils.isNotBlank(subjectTemp.getId())) {
			if (dvAudit != null) {
				// The old record is read before the update so the paired copy can be found by its
				// name before the rename.
				Subject oldSubject = this.getSubjectById(subjectTemp.getId());
				Map<String, Object> search = new HashMap<String, Object>();
				search.put("auditId", dvAudit.getId());
				search.put("project", subjectTemp.getProjectId());
				search.put("name", oldSubject.getName());
				// Data type "3" limits the match to data-modeling subjects.
				search.put("dataTypes", "3");// 固定取主题域（数据建模Subject）
				List<Subject> tempSubject = this.getSubjectList(search);
				if (tempSubject.size() > 0) {
					Subject dvSubject = tempSubject.get(0);
					// Only the first matching copy receives the new name and English name.
					dvSubject.setName(subjectTemp.getName());
					dvSubject.setEnglishName(subjectTemp.getEnglishName());
				}
			}
			// Returns null if the DAO update fails, because updateSubject swallows the error.
			return updateSubject(subjectTemp);
		} else if (subjectTemp != null) {
			// Clears a blank id so the DAO treats the record as new.
			subjectTemp.setId(null);
			subjectTemp = saveSubject(subjectTemp);
			UserView userView = AccountHelper.getUserView();
			//存储dv的主题
			if (dvAudit != null && subjectTemp != null) {
				// The copy keeps the other fields of the saved subject but gets no id, data type
				// "3", the paired audit, and the current user and time as recorder.
				Subject sub = subjectTemp.copy();
				sub.setId(null);
				sub.setDataType("3");//数据建模主题
				sub.setAuditId(dvAudit.getId());
				// The result depends on the declared type of the domain id. If it is a String such
				// as "12", concatenation gives "121". If it is numeric, 1 is added before
				// conversion to text.
				sub.setDomainId(subjectTemp.getDomainId() + 1 + "");//在基础数据类型的主题后面加1
				sub.setRecorder(userView.getUser().getId());
				sub.setRecordDate(new Date());

				// The returned copy is ignored. If the insert fails, saveSubject marks the
				// transaction rollback-only, so the whole save is undone.
				saveSubject(sub);
				
			}
			
			// Returns the saved original (null if its insert failed), not the paired copy.
			return subjectTemp;
		} else {
			return null;
		}
	}

	@Transactional(rollbackFor = Exception.class)
	public Subject saveOrUpdateSubjectDiagram(Subject subjectTemp) throws FrameworkException {
		// Its return value is discarded, so the diagram's order id is read from subjectTemp's own
		// id after the save. The subject must carry a non-null diagram.
		saveOrUpdateSubject(subjectTemp);
		subjectTemp.getDiagram().setOrderId(subjectTemp.getId()+"");
		diagramService.saveDiagram(subjectTemp.getDiagram());
		return subjectTemp;
	}

	@Transactional(rollbackFor = Exception.class)
	public void deleteSubjectNotCascade(String id) {
		// Removes only this row; paired copies, package metadata and child subjects are left in
		// place.
		subjectDAO.removeById(id);
	}

	@Transactional(rollbackFor = Exception.class)
	public void deleteSubject(String id) throws FrameworkException {		
		Subject oldSubject = this.getSubjectById(id); 
		IAuditMetadataService auditService = (IAuditMetadataService) Constants.context.getBean("auditMetadataService");
		List<String> status = new ArrayList<String>();
		status.add("0");
		Map<String, Object> searchObj = new HashMap<String, Object>();
		searchObj.put("referenceAuditId", oldSubject.getAuditId());
		searchObj.put("status", status);
		List<Audit> tempAudit = auditService.getAuditList(searchObj);
		Audit dvAudit = null;
		if(tempAudit.size()>0){
			Map<String, Object> searchObj2 = new HashMap<String, Object>();
			searchObj2.put("referenceAuditId", tempAudit.get(0).getId());
			searchObj2.put("status", status);
			List<Audit> dvAuditList = auditService.getAuditList(searchObj2);
			if(dvAuditList.size()>0){
				dvAudit = dvAuditList.get(0);
			}
		}
		
		// The paired data-modeling copy is deleted first, then the subject itself is reloaded by
		// id and deleted.
		if(dvAudit != null){
			Map<String, Object> search = new HashMap<String, Object>();
			search.put("auditId", dvAudit.getId());
			search.put("project", oldSubject.getProjectId());
			search.put("name", oldSubject.getName());
			search.put("dataTypes", "3");//固定取主题域（数据建模Subject）
			List<Subject> tempSubject = this.getSubjectList(search);
			if(tempSubject.size()>0){
				Subject dvSubject = tempSubject.get(0);
				//删除数据建模的主题
				deleteSubjectEntity(dvSubject);
			}
		}
		//删除业务建模的主题
		deleteSubjectEntity(getSubjectById(id));
	}
	
	/**
	 * Spring's proxy-based transactions do not apply to private methods, so this runs inside the
	 * caller's transaction. A null subject is ignored, which allows the paired copy or the
	 * original to be absent.
	 */
	@Transactional(rollbackFor = Exception.class)
	private void deleteSubjectEntity(Subject subject) throws FrameworkException{
		if(subject == null) return;
		
		IAuditMetadataService auditService = (IAuditMetadataService) Constants.context.getBean("auditMetadataService");
		Audit audit = auditService.getAuditById(subject.getAuditId());
		
		// Data types "1" and "2" remove their package metadata. Data types "4", "5" and "6" first
		// recurse into children in the same project and audit whose pid is this id and whose type
		// has a "d" suffix; for example, "4" looks for "4d". Children are deleted before their
		// parent, and any other type deletes only its own row.
		if("1".equals(subject.getDataType()) || "2".equals(subject.getDataType())){
			//包模型
			metadataService.deleteByPackage(String.valueOf(subject.getId()), audit);
		}else if("4".equals(subject.getDataType()) || "5".equals(subject.getDataType()) || "6".equals(subject.getDataType())){
			// 递归删除子主题（dataType后缀"d"）
			Map<String, Object> searchObj = new HashMap<String, Object>();
			searchObj.put("project", subject.getProjectId());
			List<String> dataTypes = new ArrayList<String>();
			dataTypes.add(subject.getDataType()+"d");
			searchObj.put("dataTypes", dataTypes);
			
			searchObj.put("pid", subject.getId());
			searchObj.put("auditId",audit.getId() );
			List<Subject> subSubjects = this.getSubjectList(searchObj);
			if (!CollectionUtils.isEmpty(subSubjects)) {
				for(Subject sub:subSubjects){
					deleteSubjectEntity(sub);
				}
			}
		}
		
		// The row is deleted only if it can still be loaded. Because getSubjectById also returns
		// null on DAO errors, a failed lookup skips the delete without an exception.
		if (this.getSubjectById(subject.getId()) != null) {
			String[] ids = new String[] { subject.getId() };
			subjectDAO.deleteSubjectByIds(ids);
		}
	}	

	/**
	 * Deletes stop at the first failing id. The exception is caught here and the surrounding
	 * transaction is marked for rollback, so earlier ids are restored. A null return means failure, and
	 * an empty or null array counts as "success".
	 */
	@Transactional(rollbackFor = Exception.class)
	public String deleteSubjectByIds(String[] ids) {
		if (ids != null && ids.length > 0) {
			try {
				for (String id : ids) {
					deleteSubject(id);
				}
				return "success";
			} catch (Exception e) {
				e.printStackTrace();
				markRollbackOnly();
			}
		} else {
			return "success";
		}
		return null;
	}

	@Transactional(rollbackFor = Exception.class)
	public String deleteSubjectByProjectIdAndAuditId(String projectId,
			String auditId) {
		// Passes the DAO's status string straight back to the caller.
		return subjectDAO.deleteSubjectByProjectIdAndAuditId(projectId, auditId);
	}

	@Transactional(rollbackFor = Exception.class)
	public Subject saveSubject(Subject subjectTemp) {
		try {
			subjectTemp.setId(null);
			subjectTemp = (Subject) subjectDAO.saveSubject(subjectTemp);
			return subjectTemp;
		} catch (Exception e) {
			e.printStackTrace();
			markRollbackOnly();
		}
		return null;
	}

	@Transactional(rollbackFor = Exception.class)
	public Subject updateSubject(Subject subjectTemp) {
		try {
			return (Subject) subjectDAO.updateSubject(subjectTemp);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	@Transactional(rollbackFor = Exception.class)
	public String deleteSubjectByDomainId(Map<String, Object> searchObj) {
		return subjectDAO.deleteSubjectByDomainId(searchObj);
	}

	@Override
	public String validSubject(String packageName) {
		return null;
	}

	@Override
	@Transactional
	public Subject createSubjectMetadata(BusinessDomain domain, Audit audit,
			String subjectName, String sujectEnglishName)
			throws FrameworkException {
		// Data type "1" is the base subject type used for metadata subjects.
		return createSubject(domain, audit, subjectName, sujectEnglishName, "1");
	}
	
	@Override
	@Transactional
	public Subject createSubjectDataModel(BusinessDomain domain, Audit audit,
			String subjectName, String sujectEnglishName)
			throws FrameworkException {
		// Data type "3" is the data-modeling type, and the subject goes through the same insert
		// path, including paired-copy creation when a paired audit exists.
		return createSubject(domain, audit, subjectName, sujectEnglishName, "3");
	}

	/**
	 * The new subject has no id, so saveOrUpdateSubject takes the insert path. Project and domain
	 * come from the BusinessDomain, and the recorder comes from the current user view.
	 */
	public Subject createSubject(BusinessDomain domain, Audit audit,
			String subjectName, String sujectEnglishName, String dataTypes)
			throws FrameworkException {
		UserView uv = AccountHelper.getUserView();
		
		Subject s = new Subject();
		s.setProjectId(domain.getProject());
		s.setDomainId(domain.getId());
		s.setAuditId(audit.getId());
		s.setName(subjectName);
		s.setEnglishName(sujectEnglishName);
		s.setDataType(dataTypes);
		s.setRecorder(uv.getUser().getId());
		s.setRecordDate(new Date());
		return saveOrUpdateSubject(s);
	}

	/**
	 * Does nothing when no real transaction is active, so earlier writes made outside a
	 * transaction are kept.
	 */
	private static void markRollbackOnly() {
		if (TransactionSynchronizationManager.isActualTransactionActive()) {
			TransactionAspectSupport.currentTransactionStatus().setRollbackOnly();
		}
	}

	public ISubjectDAO getSubjectDAO() {
		return subjectDAO;
	}

	/**
	 * Lets the DAO be set directly instead of through autowiring.
	 */
	public void setSubjectDAO(ISubjectDAO subjectDAO) {
		this.subjectDAO = subjectDAO;
	}

}
