/*
 * JPA repository for BusinessDomain rows in the "default" persistence unit. Most reads fill a
 * parameter map and run a named query. Each optional filter is bound as a value plus an on-flag,
 * which is 0 when the caller supplied the key and 1 when a placeholder stands in, so the query
 * always receives every parameter. updateBusinessDomain, saveBusinessDomain,
 * deleteBusinessDomainByIds and deleteBusinessDomainById catch any Exception, print it and return
 * null instead of throwing. getListByParams4HQL assembles its query text itself.
 */
package design.category.dao.impl;

import design.category.dao.IBusinessDomainDAO;
import design.category.domain.BusinessDomain;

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
public class BusinessDomainDAO extends AbstractBaseDAO<BusinessDomain, String> implements IBusinessDomainDAO {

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
	public BusinessDomain getBusinessDomainById(Map<String, Object> searchObj) {

		// Both parameters are always bound, and a missing key falls back to "0": {id:"a1"} with no
		// dataTypes binds dataTypes="0". A key that is present but holds null throws
		// NullPointerException from toString.
		Map<String, Object> parameters = new HashMap<String, Object>();
		if (searchObj != null && searchObj.containsKey("id")) {
			parameters.put("id", searchObj.get("id").toString());
		} else {
			parameters.put("id", "0");
		}
		if (searchObj != null && searchObj.containsKey("dataTypes")) {
			parameters.put("dataTypes", searchObj.get("dataTypes").toString());
		} else {
			parameters.put("dataTypes", "0");
		}

		List<BusinessDomain> bdList = this.findByNamedQuery("businessDomainDAO.getBusinessDomainByIdAndType", parameters);
		// Only the first match is returned; an empty result gives null.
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
	public BusinessDomain updateBusinessDomain(BusinessDomain businessDomainTemp) {

		BusinessDomain businessDomain = null;
		try {

			// Any failure is printed and swallowed, so callers see null rather than an exception.
			businessDomain = (BusinessDomain) this.update(businessDomainTemp);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return businessDomain;
	}

	/**
	 * 根据code获取信息资源目录list（不分页）
	 */
	public List<BusinessDomain> getBusinessDomainListByCode(String code, String version) {

		Map<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("code", code);
		parameters.put("version", version);
		return this.findByNamedQuery("businessDomainDAO.getBusinessDomainListByCode", parameters);
	}

	/**
	 * 根据条件获取信息资源目录list（不分页）
	 */
	public List<BusinessDomain> getBusinessDomainListByConditions(Map<String, Object> searchObj) {

		return this.findByNamedQuery("businessDomainDAO.getBusinessDomainListByConditions", searchObj);
	}

	/**
	 * 保存信息或目录
	 */
	@Transactional(rollbackFor = Exception.class)
	public BusinessDomain saveBusinessDomain(BusinessDomain businessDomainTemp) {

		BusinessDomain businessDomain = null;
		try {
			//此处给id重置为null采用随机id方式
			businessDomainTemp.setId(null);
			// The argument itself is changed: its id stays null after this call, even when save
			// fails.
			businessDomain = (BusinessDomain) this.save(businessDomainTemp);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return businessDomain;
	}
	
	/**
	 * 保存信息目录和catalog_business中间表
	 */
	public void saveIntermediateTable(BusinessDomain businessDoamin, String businessId) {
		// Inserts one link row without checking for an existing pair, unlike CatalogDAO. The
		// catalog id is read from businessDoamin.getId(), so the entity needs its id set first.
		// executeUpdate needs an active transaction, and this method does not open one.
		String sql = "insert into dm_catalog_business (catalog_id, business_id) values (:catalogId, :businessId)";
		this.getEntityManager().createNativeQuery(sql)
											.setParameter("catalogId", businessDoamin.getId())
											.setParameter("businessId", businessId)
											.executeUpdate();
	}

	/**
	 * 删除信息或目录
	 */
	@Transactional(rollbackFor = Exception.class)
	public String deleteBusinessDomainByIds(Map<String, Object> searchObj) {

		String res = null;
		try {

			Map<String, Object> parameters = new HashMap<String, Object>();
			// The caller's ids collection is bound directly as bdlist; without it, a list holding
			// 0L is bound so the list parameter is never missing.
			if (searchObj != null && searchObj.containsKey("businessDomainIds")) {
				parameters.put("bdlist", searchObj.get("businessDomainIds"));
			} else {
				List<Long> tempList = new ArrayList<Long>();
				tempList.add(0l);
				parameters.put("bdlist", tempList);
			}

			if (searchObj != null && searchObj.containsKey("dataTypes")) {
				parameters.put("dataTypes", searchObj.get("dataTypes").toString());
			} else {
				parameters.put("dataTypes", "0");
			}
			this.executeNamedQuery("businessDomainDAO.deleteBusinessDomainByIdS", parameters);
			// "success" is set only after the query ran; on failure res stays null.
			res = "success";
		} catch (Exception e) {
			e.printStackTrace();
		}
		return res;
	}

	/**
	 * 根据id删除信息或目录
	 */
	@Transactional(rollbackFor = Exception.class)
	public String deleteBusinessDomainById(Map<String, Object> searchObj) {

		String res = null;
		try {

			Map<String, Object> parameters = new HashMap<String, Object>();
			// The id parameter takes the whole businessDomainIds value, the same key
			// deleteBusinessDomainByIds reads. Here the fallback is a list with the String "0",
			// while the by-ids fallback uses Long 0.
			if (searchObj != null && searchObj.containsKey("businessDomainIds")) {
				parameters.put("id", searchObj.get("businessDomainIds"));
			} else {
				List<String> tempList = new ArrayList<String>();
				tempList.add("0");
				parameters.put("id", tempList);
			}
			this.executeNamedQuery("businessDomainDAO.deleteBusinessDomainById", parameters);
			res = "success";
		} catch (Exception e) {
			e.printStackTrace();
		}
		return res;
	}

	/**
	 * 根据信息目录版本删除目录
	 */
	public String deleteBusinessDomainByVersion(String version) {

		Map<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("version", version);
		// There is no transaction annotation and no catch, so failures propagate, and "success" is
		// returned whenever the query completes.
		this.executeNamedQuery("businessDomainDAO.deleteBusinessDomainByVersion", parameters);
		return "success";
	}
	
	/**
	 * 逻辑删除信息目录，将enabled项置为false
	 */
	public void deleteBusinessDomainLogical(String... ids) {

		// There is no bulk update: each id costs one load and one update, and an empty ids array
		// does nothing.
		for (String id : ids) {
			BusinessDomain c = this.get(id);
			c.setEnabled(false);
			this.update(c);
		}
	}

	/**
	 * 获取BusinessDomain列表
	 */
	@SuppressWarnings("unchecked")
	public List<BusinessDomain> getBusinessDomainList(Map<String, Object> searchObj) throws FrameworkException {

		// Each filter gets a value and an on-flag, 0 when searchObj has the key and 1 when a
		// placeholder is bound. For example, {pid:"p9"} binds pid="p9" and onpid=0, together with
		// project="0" and onProject=1.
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
		// onVersion and onMaxVersion are always opposite. With a version given, onVersion=0 and
		// onMaxVersion=1; without one, onVersion=1 and onMaxVersion=0.
		if (searchObj != null && searchObj.containsKey("version")) {
			parameters.put("version", searchObj.get("version").toString());
			parameters.put("onVersion", 0);
			parameters.put("onMaxVersion", 1);
		} else {
			parameters.put("version", "0");
			parameters.put("onVersion", 1);
			parameters.put("onMaxVersion", 0);
		}
		if (searchObj != null && searchObj.containsKey("versions")) {
			parameters.put("versions", searchObj.get("versions"));
			parameters.put("onVersions", 0);
		} else {
			parameters.put("versions", Arrays.asList("1"));
			parameters.put("onVersions", 1);
		}

		if (searchObj != null && searchObj.containsKey("usage")) {
			// valueOf throws IllegalArgumentException for a string that names no UsageEnum
			// constant. Without usage, null is bound with onusage=1.
			parameters.put("usage", UsageEnum.valueOf( searchObj.get("usage").toString()) );
			parameters.put("onusage", 0);
		} else {
			parameters.put("usage", null );
			parameters.put("onusage", 1);
		}

		return (List<BusinessDomain>) this.findByNamedQuery("businessDomainDAO.getBusinessDomainList", parameters);
	}
	
	/**
	 * 根据关键字模糊查询业务信息列表(不分页)
	 * 返回结果:业务信息List
	 */
	@Override
	public List<BusinessDomain> getListByParams4HQL(Map<String, Object> parameters) {
		// Builds HQL text instead of using a named query; only enabled rows are returned, always
		// sorted by layerOrder.
		String queryString = "from BusinessDomain where enabled = 1";
		Map<String, Object> sqlParams = new HashMap<String, Object>();
		if (parameters != null) {
			if (StringUtils.isNotBlank(ObjectUtils.toString(parameters.get("keyword")))) {
				// The keyword is bound as a parameter and wrapped in % on both sides through the
				// database-specific concat.
				queryString += " and name like " + SQLUtils.getConcatFunction(FrameworkConstants.DEFAULT_DB_TYPE, "%", ":keyword", "%");
				sqlParams.put("keyword", ObjectUtils.toString(parameters.get("keyword")));
			}
			if (StringUtils.isNotBlank(ObjectUtils.toString(parameters.get("catalogLayer")))) {
				queryString += " and layerOrder like " + SQLUtils.getConcatFunction(FrameworkConstants.DEFAULT_DB_TYPE, "(:layerOrder", "'%')");
				// Only the exact string "false" for isSelf excludes the row whose layerOrder
				// equals catalogLayer; a missing key or any other value keeps it.
				if (parameters.containsKey("isSelf") && ObjectUtils.toString(parameters.get("isSelf")).equals(Boolean.FALSE.toString())) {
					queryString += " and layerOrder != :layerOrder";
				}
				// A single binding serves both places where :layerOrder may appear in the query.
				sqlParams.put("layerOrder", ObjectUtils.toString(parameters.get("catalogLayer")));
			}
		}
		queryString += " order by layerOrder";
		return this.getSQLSupportDAO().findListByQueryString(queryString, sqlParams);
	}
}
