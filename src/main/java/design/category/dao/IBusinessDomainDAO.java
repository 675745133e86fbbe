/*
 * Declares the data access contract for BusinessDomain entities keyed by String ids, and
 * BusinessDomainDAO implements it. On top of the shared base DAO it adds lookups by parameter map,
 * by code and version, and by keyword, plus save, update and a link-table insert. Callers pass
 * Maps of named values, whose keys the implementation turns into query bindings.
 */
package design.category.dao;

import design.category.domain.BusinessDomain;

import framework.common.dao.IBaseDAO;
import framework.common.exception.FrameworkException;

import java.util.List;
import java.util.Map;

/**
 * Deletion comes in three physical forms, by an ids map, by a single-id map and by version, and
 * one logical form that only marks rows disabled.
 */
public interface IBusinessDomainDAO extends IBaseDAO<BusinessDomain, String> {

	/**
	 * 获取业务和信息目录的实体
	 */
	public BusinessDomain getBusinessDomainById(Map<String, Object> searchObj);

	/**
	 * 
	 * 获取信息目录树结构
	 */
	public List<BusinessDomain> getBusinessDomainList(Map<String, Object> searchObj) throws FrameworkException;
	
	/**
	 * 根据code和版本获取信息目录的list
	 */
	public List<BusinessDomain> getBusinessDomainListByCode(String code, String version);

	/**
	 * 根据条件获取信息目录的list
	 */
	public List<BusinessDomain> getBusinessDomainListByConditions(Map<String, Object> searchObj);

	/**
	 * 保存信息目录
	 */
	public BusinessDomain saveBusinessDomain(BusinessDomain businessDomainTemp);
	
	
	/**
	 * 保存信息目录和catalog_business中间表
	 */
	public void saveIntermediateTable(BusinessDomain businessDoamin, String businessId);
	/**
	 * 修改信息目录
	 */
	public BusinessDomain updateBusinessDomain(BusinessDomain businessDomainTemp);

	/**
	 * 根据ids删除信息目录
	 */
	public String deleteBusinessDomainByIds(Map<String, Object> searchObj);
	
	/**
	 * 根据id删除信息目录
	 */
	public String deleteBusinessDomainById(Map<String, Object> searchObj);
	
	/**
	 * 根据目录版本号删除业务信息目录
	 */
	public String deleteBusinessDomainByVersion(String version);
	
	/**
	 *逻辑删除业务信息目录
	 */
	public void deleteBusinessDomainLogical(String... ids);
	
	/*
	 * 根据关键字模糊查询业务信息列表(不分页)
	 * 返回结果:业务信息List
	 */
	List<BusinessDomain> getListByParams4HQL(Map<String, Object> parameters);
}
