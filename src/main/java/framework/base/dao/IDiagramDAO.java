/*
 * Declares the persistence operations for PUB_DIAGRAM rows. They look diagrams up by orderId and
 * orderName, optionally narrowed by a version string. They also save, update and delete diagrams
 * by id or by version, on top of the generic CRUD in IBaseDAO.
 */
package framework.base.dao;

import framework.base.domain.Diagram;
import framework.common.dao.IBaseDAO;
import framework.common.exception.FrameworkException;

import java.util.List;

/**
 * 针对表【PUB_DIAGRAM】的数据库操作DAO，实现模型业务维护图形文件数据与编辑工具对具体模型图形文件存取接口
 */
public interface IDiagramDAO extends IBaseDAO<Diagram,String> {
	/**
	 * 根据orderId和orderName查询Diagram
	 * @param orderId 
	 * @param orderName 
	 * @return
	 */
	public Diagram getDiagramByOrder(String orderId,String orderName);

	/**
	 * The version is matched exactly. A null or empty orderId drops the orderId filter, as
	 * implemented in DiagramDAO.
	 */
	public List<Diagram> getDiagramsByOrderAndAuditId(String orderId, String orderName,String version);
	/**
	 * Despite the name, ids are matched against orderId. An empty list or a blank version switches
	 * that filter off.
	 */
	public List<Diagram> getDiagramListByIds(List<String> ids,String orderName,String version);

	 
	/**
	 * Returns the generated id of the stored row.
	 */
	public abstract String saveDiagram(Diagram paramDiagram)
			throws FrameworkException;

	public abstract void updateDiagram(Diagram paramDiagram)
			throws FrameworkException;

	public abstract void deleteDiagramByIdS(String[] paramArrayOfLong)
			throws FrameworkException;

	/**
	 * Removes every row whose version equals the argument.
	 */
	void deleteDiagramByAuditId(String version);
}
