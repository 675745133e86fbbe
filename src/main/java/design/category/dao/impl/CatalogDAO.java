/*
 * JPA repository for Catalog rows in the "default" persistence unit. It mirrors BusinessDomainDAO
 * but filters by catalogScheme where that class uses dataTypes. Reads fill a named-parameter map,
 * putting a placeholder and an on-flag in place of each missing filter. updateCatalog, saveCatalog
 * and deleteCatalogByIds catch any Exception, print it and return null. saveIntermediateTable
 * keeps one catalog per business id by deleting other links first, then inserting only if the pair
 * is absent.
 */
package design.category.dao.impl;

import design.category.dao.ICatalogDAO;
import design.category.domain.Catalog;

import framework.common.dao.impl.AbstractBaseDAO;
import framework.common.exception.FrameworkException;
import framework.common.tools.FrameworkConstants;
import framework.common.tools.ext.SQLUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import mda.metadata.enums.UsageEnum;

import org.apache.commons.lang.ObjectUtils;
import org.apache.commons.lang.StringUtils;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@SuppressWarnings("unchecked")
@Repository
public class CatalogDAO extends AbstractBaseDAO<Catalog, String> implements ICatalogDAO {

	/**
	 * 设置实体管理器，并指定持久化单元名称
	 */
	@Override
	@PersistenceContext(unitName = "default")
	public void setEntityManager(EntityManager entityManager) {
		super.setEntityManager(entityManager);
	}
	/**
	 * 获取一个实体对象
	 */
	public Catalog getCatalogById(Map<String, Object> searchObj) {

		// A missing id or catalogScheme key binds "0", so both named parameters are always set. A
		// present key whose value is null throws NullPointerException.
		Map<String, Object> parameters = new HashMap<String, Object>();
		if (searchObj != null && searchObj.containsKey("id")) {
			parameters.put("id", searchObj.get("id").toString());
		} else {
			parameters.put("id", "0");
		}
		if (searchObj != null && searchObj.containsKey("catalogScheme")) {
			parameters.put("catalogScheme", searchObj.get("catalogScheme").toString());
		} else {
			parameters.put("catalogScheme", "0");
		}

		List<Catalog> bdList = this.findByNamedQuery("catalogDAO.getCatalogByIdAndType", parameters);
		// The first row wins when several match; no match gives null.
		if (bdList.size() > 0) {
			return bdList.get(0);
		} else {
			return null;
		}
	}

	/**
	 * 修改信息或目录
	 */
	@Transactional(rollbackFor = Exception.class)
	public Catalog updateCatalog(Catalog catalogTemp) {

		Catalog catalog = null;
		try {

			// Exceptions are printed and swallowed, so a null return is the only sign of failure.
			catalog = (Catalog) this.update(catalogTemp);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return catalog;
	}

	/**
	 * 根据code获取信息资源目录list（不分页）
	 */
	public List<Catalog> getCatalogListByCode(String code, String version) {

		Map<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("code", code);
		parameters.put("version", version);
		return this.findByNamedQuery("catalogDAO.getCatalogListByCode", parameters);
	}

	/**
	 * 根据条件获取信息资源目录list（不分页）
	 */
	public List<Catalog> getCatalogListByConditions(Map<String, Object> searchObj) {

		return this.findByNamedQuery("catalogDAO.getCatalogListByConditions", searchObj);
	}

	/**
	 * 保存信息或目录
	 */
	@Transactional(rollbackFor = Exception.class)
	public Catalog saveCatalog(Catalog catalogTemp) {

		Catalog catalog = null;
		try {
			//此处给id重置为null采用随机id方式
			catalogTemp.setId(null);
			// catalogTemp itself is changed, and its id stays null after this call even when save
			// fails.
			catalog = (Catalog) this.save(catalogTemp);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return catalog;
	}

	/**
	 * 保存信息目录和catalog_business中间表
	 */
	public void saveIntermediateTable(Catalog businessDoamin, String businessId) {
		// The first step removes every link from this business to any other catalog. For example,
		// links (c1,b1) and (c2,b1) saved with catalog c2 leave only (c2,b1).
		String sql = "delete from dm_catalog_business where catalog_Id != :catalogId and business_Id = :businessId";
		Object o = this.getEntityManager().createNativeQuery(sql)
										.setParameter("catalogId", businessDoamin.getId())
										.setParameter("businessId", businessId)
										.executeUpdate();
		sql = "select count(1) from dm_catalog_business t where t.catalog_Id = :catalogId and t.business_Id = :businessId";
		// Counting before inserting keeps a repeat call from adding a duplicate pair.
		o = this.getEntityManager().createNativeQuery(sql)
										.setParameter("catalogId", businessDoamin.getId())
										.setParameter("businessId", businessId)
										.getSingleResult();
		// A native count comes back as a number type that depends on the JDBC driver, so it is
		// read through toString and parsed.
		if (Integer.parseInt(o.toString()) == 0) {
			sql = "insert into dm_catalog_business (catalog_id, business_id) values (:catalogId, :businessId)";
			this.getEntityManager().createNativeQuery(sql)
											.setParameter("catalogId", businessDoamin.getId())
											.setParameter("businessId", businessId)
											.executeUpdate();
		}
	}

	/**
	 * 删除信息或目录
	 */
	@Transactional(rollbackFor = Exception.class)
	public String deleteCatalogByIds(Map<String, Object> searchObj) {

		String res = null;
		try {

			Map<String, Object> parameters = new HashMap<String, Object>();
			// A missing catalogIds key binds a one-element list of 0L; otherwise the caller's
			// collection is bound unchanged.
			if (searchObj != null && searchObj.containsKey("catalogIds")) {
				parameters.put("bdlist", searchObj.get("catalogIds"));
			} else {
				List<Long> tempList = new ArrayList<Long>();
				tempList.add(0l);
				parameters.put("bdlist", tempList);
			}

			if (searchObj != null && searchObj.containsKey("catalogScheme")) {
				parameters.put("catalogScheme", searchObj.get("catalogScheme").toString());
			} else {
				parameters.put("catalogScheme", "0");
			}
			this.executeNamedQuery("catalogDAO.deleteCatalogByIdS", parameters);
			// This line is reached only if the named query did not throw; otherwise res stays
			// null.
			res = "success";
		} catch (Exception e) {
			e.printStackTrace();
		}
		return res;
	}

	/**
	 * 根据信息目录版本删除目录
	 */
	public String deleteCatalogByVersion(String version) {

		Map<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("version", version);
		// There is no transaction annotation and no catch, so a failure reaches the caller.
		this.executeNamedQuery("catalogDAO.deleteCatalogByVersion", parameters);
		return "success";
	}
	
	/**
	 * 逻辑删除信息目录，将enabled项置为false
	 */
	public void deleteCatalogLogical(String... ids) {

		// Each id costs one get and one update; an empty array changes nothing, and rows are
		// disabled rather than removed.
		for (String id : ids) {
			Catalog c = this.get(id);
			c.setEnabled(false);
			this.update(c);
		}
	}

	/**
	 * 获取Catalog列表
	 */
	@SuppressWarnings("unchecked")
	public List<Catalog> getCatalogList(Map<String, Object> searchObj) throws FrameworkException {

		// Each filter is bound as a value and an on-flag that is 0 when supplied and 1 for the
		// placeholder. For example, {catalogScheme:"s1", version:"3"} binds oncatalogScheme=0,
		// catalogScheme="s1", version="3", onVersion=0 and onMaxVersion=1, along with pid="0" and
		// onpid=1.
		Map<String, Object> parameters = new HashMap<String, Object>();
		if (searchObj != null && searchObj.containsKey("project")) {
			parameters.put("project", searchObj.get("project").toString());
			parameters.put("onProject", 0);
		} else {
			parameters.put("project", "0");
			parameters.put("onProject", 1);
		}
		if (searchObj != null && searchObj.containsKey("catalogScheme")) {
			parameters.put("oncatalogScheme", 0);
			parameters.put("catalogScheme", searchObj.get("catalogScheme").toString());
		} else {
			parameters.put("oncatalogScheme", 1);
			parameters.put("catalogScheme", "0");
		}

		if (searchObj != null && searchObj.containsKey("pid")) {
			parameters.put("onpid", 0);
			parameters.put("pid", searchObj.get("pid").toString());
		} else {
			parameters.put("onpid", 1);
			parameters.put("pid", "0");
		}

		if (searchObj != null && searchObj.containsKey("codes")) {
			// The supplied codes list is bound as it is; the default is a one-element list.
			parameters.put("codes", searchObj.get("codes"));
			parameters.put("onCodes", 0);
		} else {
			parameters.put("codes", Arrays.asList("1"));
			parameters.put("onCodes", 1);
		}
		if (searchObj != null && searchObj.containsKey("version")) {
			parameters.put("version", searchObj.get("version").toString());
			parameters.put("onVersion", 0);
			parameters.put("onMaxVersion", 1);
		} else {
			parameters.put("version", "0");
			parameters.put("onVersion", 1);
			parameters.put("onMaxVersion", 0);
		}
		// A caller's versions collection is bound as it is; the placeholder is the one-element
		// list ["1"] with onVersions=1.
		if (searchObj != null && searchObj.containsKey("versions")) {
			parameters.put("versions", searchObj.get("versions"));
			parameters.put("onVersions", 0);
		} else {
			parameters.put("versions", Arrays.asList("1"));
			parameters.put("onVersions", 1);
		}

		if (searchObj != null && searchObj.containsKey("usage")) {
			// The usage string must match a UsageEnum constant name exactly, or valueOf throws
			// IllegalArgumentException.
			parameters.put("usage", UsageEnum.valueOf( searchObj.get("usage").toString()) );
			parameters.put("onusage", 0);
		} else {
			parameters.put("usage", null );
			parameters.put("onusage", 1);
		}

		return (List<Catalog>) this.findByNamedQuery("catalogDAO.getCatalogList", parameters);
	}
	
	/**
	 * 根据关键字模糊查询信息目录列表(不分页)
	 * 返回结果:信息目录List
	 */
	@Override
	public List<Catalog> getListByParams4HQL(Map<String, Object> parameters) {
		// The query text is assembled here rather than taken from a named query, and disabled rows
		// are excluded in every case.
		String queryString = "from Catalog where enabled = 1";
		Map<String, Object> sqlParams = new HashMap<String, Object>();
		if (parameters != null) {
			if (StringUtils.isNotBlank(ObjectUtils.toString(parameters.get("keyword")))) {
				// The database-specific concat wraps the bound keyword in % on both sides.
				queryString += " and name like " + SQLUtils.getConcatFunction(FrameworkConstants.DEFAULT_DB_TYPE, "%", ":keyword", "%");
				sqlParams.put("keyword", ObjectUtils.toString(parameters.get("keyword")));
			}
			if (StringUtils.isNotBlank(ObjectUtils.toString(parameters.get("catalogLayer")))) {
				// This is a prefix match: a layerOrder of "10000001" matches "10000001", "1000000110000002" and so on.
				queryString += " and layerOrder like " + SQLUtils.getConcatFunction(FrameworkConstants.DEFAULT_DB_TYPE, ":layerOrder", "'%'");
				// An isSelf equal to the string "false" drops the exact catalogLayer row, keeping
				// only longer layerOrders that start with it; any other value or no key keeps it.
				if (parameters.containsKey("isSelf") && ObjectUtils.toString(parameters.get("isSelf")).equals(Boolean.FALSE.toString())) {
					queryString += " and layerOrder != :layerOrder";
				}
				sqlParams.put("layerOrder", ObjectUtils.toString(parameters.get("catalogLayer")));
			}
		}
		// Sorting by layerOrder lists each prefix before the longer codes that extend it.
		queryString += " order by layerOrder";
		return this.getSQLSupportDAO().findListByQueryString(queryString, sqlParams);
	}
}
