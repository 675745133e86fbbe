package design.metamodel.service;

import design.metamodel.domain.Metamodel;

import framework.common.dao.PaginationObject;
import framework.common.dao.PaginationParam;
import framework.common.exception.FrameworkException;

import java.util.List;
import java.util.Map;

/**
 * Service operations on Metamodel entities. Methods that write to the store declare
 * FrameworkException, while queries do not.
 */
public interface IMetamodelService {

	/**
	 * The map holds the query parameters passed through to the DAO. What keys it accepts depends
	 * on the DAO query.
	 */
	List<Metamodel> getMetamodelList(Map<String, Object> map);

	/**
	 * 根据查询条件得到元模型
	 * @param conditions
	 * @return
	 */
	List<Metamodel> getMetamodelListByName(Map<String, Object> conditions );

	/**
	 * 根据ID得到元模型
	 * @param id
	 * @return
	 */
	Metamodel getMetamodelById(String id );

	/**
	 * 编辑元模型对象
	 * @param pojo
	 * @return
	 * @throws FrameworkException
	 */
	Metamodel saveOrUpdateMetamodel(Metamodel pojo) throws FrameworkException;

	/**
	 * 根据元模型ID删除元模型
	 * @param id
	 * @throws FrameworkException
	 */
	void deleteMetamodel(String id) throws FrameworkException;

	/**
	 * 根据元模型ID数组批量删除元模型
	 * @param ids
	 * @throws FrameworkException
	 */
	void deleteMetamodels(String ... ids) throws FrameworkException;
	
	/**
    *HQL分页查询
    */
	PaginationObject<Metamodel> getMetamodelPaginationObjectByParams4HQL(Map<String, Object> parameters,PaginationParam paginParam);
	
	/**
	 * 创建表
	 */
	void createDataBaseTable();

	/**
	 * 根据HQL查询，不分页
	 * @param map
	 * @return
	 */
	List<Metamodel> getListByParams4HQL(Map<String, Object> map);
}
