package framework.base.service;

import design.audit.domain.Audit;

import framework.base.domain.Diagram;
import framework.common.exception.FrameworkException;

import java.util.List;

/**
 * Service over PUB_DIAGRAM. In the methods that take an Audit, the audit id is used as the diagram
 * version.
 */
public abstract interface IDiagramSerivce {	
	
	/**
	 * 根据orderId&orderName查询流程图形数据
	 * @param orderId
	 * @param orderName
	 * @return
	 */
	Diagram getDiagramByOrder(String orderId,String orderName);

	/**
	 * Returns the first diagram of the orderId, orderName and version, or null. An empty orderId
	 * matches any order.
	 */
	Diagram getDiagramByOrderForDataModeling(String orderId, String orderName,String version);

	/**
	 * 根据orderName，ids查询流程图数据
	 * @param orderIds
	 * @param orderName
	 * @param audit
	 * @return
	 */
	List<Diagram> getDiagramListByOrderForDataModelingByOrderIds(List<String> orderIds,String orderName,Audit audit);

	/**
	 * 根据ordername查询流程图数据
	 * @param orderName
	 * @param audit
	 * @return
	 */
	List<Diagram> getDiagramListByOrderNameForDataModeling(String orderName,Audit audit);

	/**
	 * 根据ids和ordername查询流程图数据
	 * @param ids
	 * @param orderName
	 * @param audit
	 * @return
	 */
	List<Diagram> getDiagramListByIdAndOrderName(List<String> ids,String orderName,Audit audit);

	/**
	 * 取得正在编辑中的流程图形数据
	 * @param orderId
	 * @param orderName
	 * @param editorId
	 * @param url
	 * @return
	 * @throws FrameworkException
	 */
	Diagram getAuditingDiagramByOrderForDataModel(String orderId,String orderName,Long editorId,String url) throws FrameworkException;

	/**
	 * 保存或更新流程图形数据
	 * @param diagram
	 * @return
	 * @throws FrameworkException
	 */
	Diagram saveOrUpdateDiagram(Diagram diagram)throws FrameworkException;

	/**
	 *保存流程图数据到版本表Diagram
	 * @param diagram
	 * @return
	 * @throws FrameworkException
	 */
	String saveDiagram(Diagram diagram)throws FrameworkException;

	/**
	 * 更新版本表Diagram数据
	 * @param diagram
	 * @throws FrameworkException
	 */
	void updateDiagram(Diagram diagram)throws FrameworkException;

	/**
	 * 删除版本表Diagram数据
	 * @param ids
	 * @throws FrameworkException
	 */
	void deleteDiagramByIdS(String[] ids)throws FrameworkException;

	/**
	 * 获取流程图对象编辑者字符串
	 * @param diagram
	 * @return
	 */
	String getOwner(Diagram diagram);

	/**
	 * 获取已发布的某个orderId对象的orderName类型对象(orderId不能为空)
	 * @param orderId 对象ID
	 * @param orderName 对象类型
	 * @return
	 */
	Diagram getPublishedDaigram(String orderId, String orderName);

	/**
	 * Removes all diagrams whose version equals auditId.
	 */
	void deleteDiagramByAuditId(String auditId);

}
