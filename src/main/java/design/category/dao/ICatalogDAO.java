/*
 * Declares the data access contract for Catalog entities keyed by String ids, and CatalogDAO
 * implements it. It offers map-driven lookups, code-and-version lookups, keyword search, save,
 * update, a link-table save, and deletes by ids, by version or logically.
 */
package design.category.dao;

import design.category.domain.Catalog;

import framework.common.dao.IBaseDAO;
import framework.common.exception.FrameworkException;

import java.util.List;
import java.util.Map;

/**
 * Unlike the BusinessDomain contract, this one has no single-id delete, and its link-table save
 * first removes the business id's links to other catalogs.
 */
public interface ICatalogDAO extends IBaseDAO<Catalog, String> {

	/**
	 * 获取业务和信息目录的实体
	 */
	public Catalog getCatalogById(Map<String, Object> searchObj);

	/**
	 * 
	 * 获取信息目录树结构
	 */
	public List<Catalog> getCatalogList(Map<String, Object> searchObj) throws FrameworkException;
	
	/**
	 * 根据code和版本获取信息目录的list
	 */
	public List<Catalog> getCatalogListByCode(String code, String version);

	/**
	 * 根据条件获取信息目录的list
	 */
	public List<Catalog> getCatalogListByConditions(Map<String, Object> searchObj);

	/**
	 * 保存信息目录
	 */
	public Catalog saveCatalog(Catalog catalogTemp);
	
	/**
	 * 保存信息目录和catalog_business中间表
	 */
	public void saveIntermediateTable(Catalog businessDoamin, String businessId);
	
	/**
	 * 修改信息目录
	 */
	public Catalog updateCatalog(Catalog catalogTemp);

	/**
	 * 根据ids删除信息目录
	 */
	public String deleteCatalogByIds(Map<String, Object> searchObj);
	
	/**
	 * 根据目录版本号删除信息目录
	 */
	public String deleteCatalogByVersion(String version);
	
	
	/**
	 *逻辑删除信息目录
	 */
	public void deleteCatalogLogical(String... ids);
	
	/*
	 * 根据关键字模糊查询信息目录列表(不分页)
	 * 返回结果:信息目录List
	 */
	List<Catalog> getListByParams4HQL(Map<String, Object> parameters);
}
