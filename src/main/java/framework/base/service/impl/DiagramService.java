/*
 * Sits over IDiagramDAO. Read methods turn order ids, order names and an Audit's metadata version
 * into DAO queries. Write methods wrap the DAO's save, update and delete in Spring transactions.
 * The DAO is injected optionally under the bean name "diagramDAO", and each method that reaches it
 * needs that bean to exist.
 */
package framework.base.service.impl;

import design.audit.domain.Audit;

import framework.base.dao.IDiagramDAO;
import framework.base.domain.Diagram;
import framework.base.service.IDiagramSerivce;
import framework.common.exception.FrameworkException;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.CollectionUtils;

/**
 * 针对表【PUB_DIAGRAM】的数据库操作Service，实现模型业务维护图形文件数据与编辑工具对具体模型图形文件存取接口
 */
@Service
public class DiagramService implements IDiagramSerivce{
    /**
     * With required=false, the field stays null when no matching bean exists. DAO calls then throw
     * NullPointerException.
     */
    @Autowired(required = false)
    @Qualifier("diagramDAO")
    private IDiagramDAO diagramDAO;


	/**
	 * 根据orderId&orderName查询流程图形数据
	 * @param orderId
	 * @param orderName
	 * @return
	 */
	@Override
	public Diagram getDiagramByOrder(String orderId,String orderName){
		return diagramDAO.getDiagramByOrder(orderId, orderName);
	}

	@Override
	public Diagram getDiagramByOrderForDataModeling(String orderId,
			String orderName,String version) {
		// Several rows can match. Only the first is returned, and null when the list is empty.
		List<Diagram> list=diagramDAO.getDiagramsByOrderAndAuditId(orderId, orderName, version);
		if(!CollectionUtils.isEmpty(list)){
			return list.get(0);
		}
		return null;
	}

	@Override
	public List<Diagram> getDiagramListByOrderForDataModelingByOrderIds(
			List<String> orderIds,String orderName, Audit audit) {
		List<Diagram> result=new ArrayList<>();
		// For null or empty orderIds, an empty list is returned without reading audit. Otherwise
		// each id is queried separately: ["a","b"] gives a's matches followed by b's.
		if(!CollectionUtils.isEmpty(orderIds)){
			for(String orderId:orderIds){
				List<Diagram> list=diagramDAO.getDiagramsByOrderAndAuditId(orderId, orderName, audit.getMetadataVersion());
				if(!CollectionUtils.isEmpty(list)){
					result.addAll(list);
				}
			}
			return result;
		}
		return result;
	}

	@Override
	public List<Diagram> getDiagramListByOrderNameForDataModeling(
			String orderName, Audit audit) {
		// A null orderId makes the DAO drop the orderId filter, returning every diagram of this
		// orderName at the audit's version.
		return diagramDAO.getDiagramsByOrderAndAuditId(null, orderName, audit.getMetadataVersion());
	}

	@Override
	public List<Diagram> getDiagramListByIdAndOrderName(List<String> ids,
			String orderName, Audit audit) {
		// audit must be non-null. A null version makes the version filter inactive.
		List<Diagram> result=diagramDAO.getDiagramListByIds(ids, orderName, audit.getMetadataVersion());
		return result;
	}

	@Override
	public Diagram getAuditingDiagramByOrderForDataModel(String orderId,
			String orderName, Long editorId, String lockEntityName)
			throws FrameworkException {
		// editorId and lockEntityName are not used. The lookup is the plain orderId/orderName
		// query.
		return	getDiagramByOrder(orderId,orderName);
	}

	public Diagram getDiagramById(String id) throws FrameworkException {
		return diagramDAO.get(id);
	}

	/**
	 * 保存或更新流程图形数据
	 * @param diagram
	 * @return
	 * @throws FrameworkException
	 */
	@Override
	@Transactional
	public Diagram saveOrUpdateDiagram(Diagram diagram)
			throws FrameworkException {
		// A null, empty or whitespace-only id counts as new and is inserted. Any other id updates
		// the existing row.
		if (StringUtils.isBlank(diagram.getId())) {
			// The DAO clears the id before saving and returns the generated one. Writing it back
			// lets the returned object carry its key.
			diagram.setId(diagramDAO.saveDiagram(diagram));
		} else {
			diagramDAO.updateDiagram(diagram);
		}
		return diagram;
	}
	
	@Override
	@Transactional(rollbackFor=Exception.class)
	public String saveDiagram(Diagram diagram) throws FrameworkException {
		return diagramDAO.saveDiagram(diagram);
	}

	@Override
	@Transactional(rollbackFor=Exception.class)
	public void updateDiagram(Diagram diagram) throws FrameworkException {
		diagramDAO.updateDiagram(diagram);
	}

	@Override
	@Transactional(rollbackFor=Exception.class)
	public void deleteDiagramByIdS(String[] ids) throws FrameworkException {
		diagramDAO.deleteDiagramByIdS(ids);
	}

	@Override
	public Diagram getPublishedDaigram(String orderId, String orderName) {
		Diagram diagram = getDiagramByOrder(orderId,orderName);
		// A version of "3" returns the diagram, while "0" or an empty version returns null. A
		// non-numeric version makes Long.parseLong throw NumberFormatException.
		if (diagram != null &&  StringUtils.isNotEmpty(diagram.getVersion()) && Long.parseLong(diagram.getVersion())>0) {
			return diagram;
		} else {
			return null;
		}

	}
	
	@Override
	public String getOwner(Diagram diagram) {
		// Gives, for example, "framework.base.domain.Diagram:abc". A null id is appended as the
		// text "null".
		return new StringBuilder(Diagram.class.getName()).append(":")
				.append(diagram.getId()).toString();
	}

	@Override
	@Transactional(rollbackFor=Exception.class,propagation = Propagation.REQUIRED)
	public void deleteDiagramByAuditId(String auditId) {
		// The auditId value is used as the version, so every diagram row with that version is
		// deleted.
		diagramDAO.deleteDiagramByAuditId(auditId);
	}
	
}
