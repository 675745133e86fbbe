/*
 * Declares the data access contract for Subject entities keyed by String ids. It covers listing by
 * parameter map, save, update, and physical deletes by an id array, by a condition map, or by a
 * project id together with an audit id.
 */
package design.category.dao;

import design.category.domain.Subject;

import framework.common.dao.IBaseDAO;

import java.util.List;
import java.util.Map;

public interface ISubjectDAO extends IBaseDAO<Subject, String> {

	/**
	 * 
	 * @description 获取专题表列表
	 */
	public List<Subject> getSubjectList(Map<String, Object> searchObj);

	/**
	 * @description 保存专题表
	 */
	public Subject saveSubject(Subject subjectTemp);

	/**
	 * @description 修改专题表
	 */
	public Subject updateSubject(Subject subjectTemp);

	/**
	 * @description 根据ids删除专题(物理删除)
	 */
	public String deleteSubjectByIds(String[] ids);
	
	/**
	 * @description 根据条件删除专题(物理删除)
	 */
	public String deleteSubjectByDomainId(Map<String, Object> searchObj);
	
	/**
	 * 根据建模项目Id和审核表映射ID删除专题
	 */
	public String deleteSubjectByProjectIdAndAuditId(String prjectId, String auditId);
}
