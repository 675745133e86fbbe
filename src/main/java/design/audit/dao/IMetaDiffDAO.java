/*
 * Declares storage operations for MetaDiff records: filtered lists, single and batch saves,
 * update, deletion by ids and lookup by id, plus access to the EntityManager.
 */
package design.audit.dao;

import design.audit.domain.MetaDiff;

import framework.common.exception.FrameworkException;

import java.util.List;
import java.util.Map;

import javax.persistence.EntityManager;

public interface IMetaDiffDAO {

	/**
	 * EntityManager
	 */
	EntityManager getDAOEntityManager();


	public List<MetaDiff> getMetaDiffsList(Map<String, Object> obj);

	public MetaDiff saveMetaDiff(MetaDiff metaDiff);
	
	public List<MetaDiff> saveMetaDiffs(List<MetaDiff> metaDiffs);
	
	public MetaDiff updateMetaDiff(MetaDiff metaDiff);
	
	public String deleteMetaDiffByIds(String[] ids);
	
	public MetaDiff getMetaDiffById(String id)throws FrameworkException;
	
	public List<MetaDiff> getMetaDiffsListByUserAandOperation(Map<String, Object> obj);
	
}// end class
