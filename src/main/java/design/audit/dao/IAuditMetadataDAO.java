/*
 * Declares the persistence operations for Audit records: filtered lists, to-do and done lists, the
 * latest audit per project, save, update and bulk delete by ids.
 */
package design.audit.dao;

import design.audit.domain.Audit;

import framework.common.dao.IBaseDAO;
import framework.web.table.ITableModel;

import java.util.List;
import java.util.Map;

import javax.persistence.EntityManager;

public interface IAuditMetadataDAO extends IBaseDAO<Audit, String> {

	/**
	 * EntityManager
	 */
	EntityManager getDaoEntityManager();

	public ITableModel getAuditTableModule();
	
	public List<Audit> getAuditList(Map<String, Object> obj);
	
	public List<Audit> getLastCustomVersionAuditList(Map<String, Object> obj);
	
	/**
	 * In the shown implementation this returns, for each project, the audit with the largest id
	 * that matches the given audit's status and type.
	 */
	public List<Audit> getLastAuditsByAudit(Audit audit);
	/*
	 * @param obj 传递searchMap查询参数
	 * 获取直接待办的数据建模类别
	 * 并查询对应的审核信息（待审核）
	 */
	public List<Audit> getAuditListTodo(Map<String,Object> obj);
	/*
	 * 获取直接已办的数据建模类别
	 * 并查询对应的审核信息（通过、草稿、驳回）
	 */
	public List<Audit> getAuditListHaveDone(Map<String,Object> obj);

	public Audit saveAudit(Audit auditTemp);
	
	public Audit updateAudit(Audit auditTemp);
	
	/**
	 * The shown implementation returns "success", or null when the removal throws.
	 */
	public String deleteAuditByIds(List<String> auditIds);
}// end class
