/*
 * Declares the data-access contract for entities addressed by a string entity name, with records
 * passed in and returned as maps keyed by string. It covers reads by key, saves of a master map
 * with detail maps, updates and deletes driven by a condition map or a where clause, and list,
 * row-count and paged queries. Most overloads differ only in how the extra maps arrive: as one
 * map, a varargs array, a list, or an explicit array with flags. Every method declares
 * MdaException.
 */
package mda.dao;

import framework.common.dao.IBaseDAO;
import framework.common.dao.PaginationObject;
import framework.common.dao.PaginationParam;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import mda.metadata.MdaException;

public interface IMDABaseDAO<T, ID> {

	/**
	 * Returns a raw Map for a single key; a call with exactly one key binds here rather than to
	 * the varargs overload, because Java tries non-varargs methods first.
	 */
	public Map get(String entityName,ID key) throws MdaException ;
	
	/**
	 * 查询满足条件的de数据(含从de数据)
	 * @throws MdaException
	 */
	public List<Map<String,Object>> get(String entityName,ID... keys) throws MdaException ;
	
	/**
	 * Same lookup as the varargs form, but for keys already held in a collection.
	 */
	public List<Map<String,Object>> get(String entityName,Collection<ID> keys) throws MdaException ;
	
	/**
	 * A call passing exactly one detail map resolves to this overload, not the varargs one below.
	 */
	public Map<String, Object>[] save(String entityName,Map<String, Object> masterMap,Map<String, Object> detailMap) throws MdaException ;
	/**
	 * Varargs lets a caller pass zero detail maps, which arrive here as an empty array.
	 */
	public Map<String, Object>[] save(String entityName,Map<String, Object> masterMap,Map<String, Object>... detailMapArray) throws MdaException ;
	public Map<String, Object>[] save(String entityName,Map<String, Object> masterMap,List<Map<String, Object>> details) throws MdaException ;
	/**
	 * savePid is a boxed Boolean, so callers may pass null; detail maps must be given as an
	 * explicit array here, not as varargs.
	 */
	public Map<String, Object>[] save(String entityName,Map<String, Object> masterMap,Boolean savePid,Map<String, Object>[] detailMapArray) throws MdaException ;
	/**
	 * Same as the previous overload plus a primitive check flag, which cannot be null.
	 */
	public Map<String, Object>[] save(String entityName,Map<String, Object> masterMap,Boolean savePid,boolean check,Map<String, Object>[] detailMapArray) throws MdaException ;
	
	/**
	 * Deletes return a String, unlike update and save, which return arrays of maps.
	 */
	public String delete(String entityName,Map<String, Object> conditionMap,Map<String, Object> params) throws MdaException ;
	/**
	 * With exactly one params map, Java picks the single-map overload above instead of this one.
	 */
	public String delete(String entityName,Map<String, Object> conditionMap,Map<String, Object>... params) throws MdaException ;
	public String delete(String entityName,Map<String, Object> conditionMap,List<Map<String, Object>> params) throws MdaException ;
	/**
	 * Takes a where clause as a string together with a list of condition maps.
	 */
	public String delete(String entityName,Map<String, Object> conditionMap,String whereSql,List<Map<String, Object>> condition) throws MdaException ;
	
	/**
	 * The update overloads mirror the delete overloads but return an array of maps.
	 */
	public Map<String, Object>[]  update(String entityName,Map<String, Object> conditionMap,Map<String, Object> params) throws MdaException ;
	public Map<String, Object>[]  update(String entityName,Map<String, Object> conditionMap,Map<String, Object>... params) throws MdaException ;
	public Map<String, Object>[]  update(String entityName,Map<String, Object> conditionMap,List<Map<String, Object>> params) throws MdaException ;
	public Map<String, Object>[]  update(String entityName,Map<String, Object> conditionMap,String whereSql,List<Map<String, Object>> condition) throws MdaException ;
	/**
	 * Adds a boxed saveHis flag to the where-clause form.
	 */
	public Map<String, Object>[]  update(String entityName,Map<String, Object> conditionMap,String whereSql,List<Map<String, Object>> condition,Boolean saveHis) throws MdaException ;
	
	/**
	 * Works on an entity Class rather than an entity name.
	 */
	@Deprecated
	public List findList(final Class entityClass,final String whereClause,final String orderByClause,final Map<String, Object> condition) throws MdaException;
	/**
	 * Paged variant taking firstResult and maxResults.
	 */
	@Deprecated
	public List findList(final Class entityClass,final String whereClause,final String orderByClause,final Map<String, Object> condition,final int firstResult,final int maxResults) throws MdaException;
	/**
	 * Map-returning query by entity name, where clause and condition map.
	 */
	public List<Map<String,Object>> findMapList(final String entityClass,final String whereClause, final Map<String, Object> condition) throws MdaException;
	public List<Map<String,Object>> findMapList(String entityClass, Map<String, Object> conditionMap) throws MdaException;
	/**
	 * Paged form of the map query.
	 */
	public List<Map<String,Object>> findMapList(final String entityClass,final String whereClause, final Map<String, Object> condition,final int firstResult,final int maxResults) throws  MdaException;
	/**
	 * orders is varargs, so the call may omit ordering entirely.
	 */
	public List<Map<String,Object>> findMapList(final String entityName,final String whereClause, final Map<String, Object> condition,final int firstResult,final int maxResults,final IBaseDAO.Order... orders) throws  MdaException;
	/**
	 * tableDistinct comes before the varargs orders, since a varargs parameter must be last.
	 */
	public List<Map<String,Object>> findMapList(final String entityName,final String whereClause, final Map<String, Object> condition,final int firstResult,final int maxResults,Boolean tableDistinct,final IBaseDAO.Order... orders) throws  MdaException;
	
	/**
	 * Counts rows with the same where clause and condition map used by findMapList.
	 */
	public int findRowCount(final String entityClass, String whereClause, Map<String, Object> condition) throws MdaException;
	
	/**
	 * Paging is described by a PaginationParam and the result is wrapped in a PaginationObject.
	 */
	public PaginationObject findPaginationObject(final Class entityClass, final String whereClause, final String orderBy, final Map<String, Object> condition, final PaginationParam param) throws MdaException;
	public PaginationObject findPaginationObject(final Class entityClass, final String whereClause, final String selectedProperties, final int index, final Map<String, Object> condition, final PaginationParam param) throws MdaException;;
	/**
	 * Paged map query by entity name, without ordering.
	 */
	public PaginationObject findPaginationObject4Map(final String entityName,final String whereClause, final Map<String, Object> condition,final PaginationParam param) throws MdaException;
	/**
	 * Same as above with optional varargs ordering.
	 */
	public PaginationObject findPaginationObject4Map(final String entityName,final String whereClause, final Map<String, Object> condition, final PaginationParam param,final IBaseDAO.Order... orders) throws MdaException;
	
	
	/**
	 * 该方法只支持将主表以及从表（包括从表的从表）一起保存
	 * @throws MdaException 
	 */
	public Map<String, Object>[] save(String entityName, List<Map<String, Object>> params) throws MdaException;
	
	
	/**
	 * 不更新主键，根据条件更新，主要用于主从表，如果只有一条主表，只可以更新主表数据
	 * @throws MdaException 
	 */
	public Map<String, Object>[]  update(String entityName,List<Map<String, Object>> params)throws MdaException;
	
	/**
	 * 邏輯删除
	 * @throws MdaException 
	 */
	public Map<String, Object>[]  deleteLogical(String entityName,List<Map<String, Object>> params)throws MdaException;
	
	/**
	 * Delete taking the records as a list, with no separate condition map.
	 */
	public String delete(String entityName, List<Map<String, Object>> params)throws MdaException ;


	/**
	 * Extends the condition-map delete with a field name and a boxed zdbs flag.
	 */
	public String delete(String entityName, Map<String, Object> conditionMap,
			String fieldName, List<Map<String, Object>> params,
			Boolean zdbs)throws MdaException ;

	
}
