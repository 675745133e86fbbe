/*
 * Declares operations on business subjects: lookup by id, plain lists, lists joined with diagrams
 * for a version and mark, save or update of subjects and their diagrams, several delete variants,
 * a code check, and creation of metadata or data-model subjects from a business domain.
 */
package design.category.service;

import design.audit.domain.Audit;
import design.category.domain.BusinessDomain;
import design.category.domain.Subject;

import framework.common.exception.FrameworkException;

import java.util.List;
import java.util.Map;

/**
 * 业务主题域Service
 */
public interface ISubjectService {
	/**
	 * 通过Id查询实体
	 * 
	 * @param id 实体Id
	 * @return 主题
	 */
	public Subject getSubjectById(String id);

	/**
	 * 获取主题列表
	 * 
	 * @param searchObj  条件
	 */
	public List<Subject> getSubjectList(Map<String, Object> searchObj);
	
	public List<Subject> getSubjectAndDiagramList(Map<String, Object> searchObj ,String version , String mark);

	/**
	 * Same inputs as getSubjectAndDiagramList plus the Audit the data-modeling list is built for.
	 */
	public List<Subject> getSubjectAndDiagramListForDataModeling(Map<String, Object> searchObj ,String version , String mark, Audit audit);

	public Subject saveOrUpdateSubject(Subject subject) throws FrameworkException;

	public Subject saveOrUpdateSubjectDiagram(Subject subject) throws FrameworkException;

	public void deleteSubjectNotCascade(String id);

	public String deleteSubjectByIds(String ids[]);

	public void deleteSubject(String id) throws FrameworkException;

	public String deleteSubjectByDomainId(Map<String, Object> parameters);
	
	public String deleteSubjectByProjectIdAndAuditId(String projectId, String auditId);
	
	public Subject saveSubject(Subject subjectTemp);
	
	public Subject updateSubject(Subject subjectTemp);
	
	public String validSubject(String subjectCode);

	/**
	 * Both creators take the source BusinessDomain, the Audit, a root id and a mark, and may throw
	 * FrameworkException.
	 */
	public Subject createSubjectMetadata(BusinessDomain domain, Audit audit, String rootId, String mark) throws FrameworkException;

	public Subject createSubjectDataModel(BusinessDomain domain, Audit audit, String rootId, String mark) throws FrameworkException;
}
