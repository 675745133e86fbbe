/*
 * Reads and writes PUB_DIAGRAM rows through the generic AbstractBaseDAO, binding named queries
 * declared on the Diagram entity. The filtering methods fill a parameter map in which a companion
 * "...On" flag of "0" enables a query clause and "1" disables it. Each named parameter is still
 * bound, with a placeholder value, when its clause is disabled. Saves, updates and deletes
 * delegate to the base class.
 */
package framework.base.dao.impl;

import framework.base.dao.IDiagramDAO;
import framework.base.domain.Diagram;
import framework.common.dao.impl.AbstractBaseDAO;
import framework.common.exception.FrameworkException;
import framework.common.tools.ext.ListUtils;
import framework.common.tools.ext.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import org.springframework.stereotype.Repository;
import org.springframework.util.CollectionUtils;

@Repository
public class DiagramDAO extends  AbstractBaseDAO<Diagram,String> implements IDiagramDAO{

	/**
	 * Supplies the "default" persistence unit's EntityManager to the base class, which every query
	 * and write here goes through.
	 */
	@Override
	@PersistenceContext(unitName = "default")
	public void setEntityManager(EntityManager entityManager) {
		super.setEntityManager(entityManager);
	}
	
	/**
	 * 根据orderId和orderName查询Diagram
	 * @param orderId 
	 * @param orderName 
	 * @return
	 */
	@Override
	public Diagram getDiagramByOrder(String orderId,String orderName){
		// The query has no ORDER BY, so when several rows share orderId and orderName, which one
		// comes first is unspecified.
		return (Diagram)ListUtils.getFristObjectInList(this.findByNamedQuery("diagramDAO.getDiagramByOrder", 
				StringUtils.toMap(new String[]{"orderId", "orderName"}, new Object[]{orderId, orderName})));
	}

	@Override
	public List<Diagram> getDiagramsByOrderAndAuditId(String orderId,
			String orderName, String version) {
		Map<String, Object> searchObj = new HashMap<String, Object>();
		
		// With orderId null or "", orderIdOn "1" makes the clause true for every row. For example,
		// orderId null, orderName "X" and version "2" return every X diagram at version 2.
		if(org.apache.commons.lang.StringUtils.isNotEmpty(orderId)){
			searchObj.put("orderId", orderId);
			searchObj.put("orderIdOn", "0");
		}else{
			searchObj.put("orderId", "");
			searchObj.put("orderIdOn", "1");
		}
		searchObj.put("orderName", orderName);
		// The version is bound unconditionally and compared with "=", so a null version matches no
		// rows.
		searchObj.put("version", version);
		
		return this.findByNamedQuery("diagramDAO.getDiagramByOrderAndAuditId", searchObj);	 
	}

	@Override
	public List<Diagram> getDiagramListByIds(List<String> ids,String orderName,String version){
		Map<String, Object> searchObj = new HashMap<String, Object>();
		if(!CollectionUtils.isEmpty(ids)){
			searchObj.put("ids", ids);
			searchObj.put("idsOn", "0");
		}else{
			// A local one-element list is bound so the IN parameter still has a value. With idsOn
			// "1" it never filters, and the caller's list is left unchanged.
			ids = new ArrayList<String>();
			ids.add("-1");
			searchObj.put("ids",ids );
			searchObj.put("idsOn", "1");
		}
		searchObj.put("orderName", orderName);
		// A null, empty or whitespace-only version turns the version filter off. The parameter
		// still has to be bound.
		if(version!=null&&org.apache.commons.lang.StringUtils.isNotBlank(version)){
			searchObj.put("versionOn", "0");
			searchObj.put("version", version);
		}else{
			searchObj.put("versionOn", "1");
			searchObj.put("version", "");
		}
		return this.findByNamedQuery("diagramDAO.getDiagramListByIds", searchObj);	 
	}
 
	public Diagram getDiagramById(String id)   throws Exception{
		return this.get(id);
	}
	
	public String saveDiagram(Diagram diagram) throws FrameworkException {
		// Clearing the id makes the entity's uuid generator assign a new key. This changes the
		// caller's object, and the generated id is read back from the saved entity.
		diagram.setId(null);
		return this.save(diagram).getId();
	}

	public void updateDiagram(Diagram diagram) throws FrameworkException {
		this.update(diagram);
	}

	public void deleteDiagramByIdS(String[] ids) throws FrameworkException {
		// Each element of the array is a primary key passed to the base removeById.
		this.removeById(ids);
	}

	@Override
	public void deleteDiagramByAuditId(String version) {
		Map<String, Object> searchObj = new HashMap<String, Object>();
		// Native SQL deletes rows directly by version without loading the entities first.
		searchObj.put("version", version);
		this.executeNamedQuery("diagramDAO.deleteByAuditId", searchObj);
	}
}
