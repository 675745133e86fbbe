/*
 * Declares lookups of Metamodel records keyed by String, on top of the base DAO operations. Some
 * lookups run named queries. Others build HQL from a map of optional filters, and one of these
 * returns a page. One method builds database tables from the metamodel rows.
 */
package design.metamodel.dao;

import design.metamodel.domain.Metamodel;

import framework.common.dao.IBaseDAO;
import framework.common.dao.PaginationObject;
import framework.common.dao.PaginationParam;

import java.util.List;
import java.util.Map;

public abstract interface IMetamodelDAO extends IBaseDAO<Metamodel, String> {

	public List<Metamodel> getMetamodelList(Map<String, Object> params);

	public List<Metamodel> getMetamodelListByName(String name);
	
	public List<Metamodel> getMetamodelListByConditions(Map<String, Object> params);
	
	public PaginationObject<Metamodel> getMetamodelPaginationObjectByParams4HQL(Map<String,Object> params,PaginationParam paginParam);
	
	public List<Metamodel> getMetamodelListByParams4HQL(Map<String,Object> params);
	
	public List<Metamodel> getListByParams4HQL(Map<String,Object> params);

	public void createDatabaseTable();
}
