/*
 * Queries, pages, rebuilds and removes VDM entities, and every JPQL query is limited to the
 * engine's current project and this manager's version. The list methods build JPQL text step by
 * step and bind named parameters. The paged variant passes the text and a parameter map to the
 * inherited SQL support DAO. A rebuild takes two calls: the before-event copies the properties and
 * the filter expression tree onto the new VDM, and the after-event saves that filter. VdmProperty
 * rows get their own project and package values in onBeforeSave, and the bulk deletes match on
 * those values.
 */
package mda.metadata.managers.db.impl;

import framework.common.dao.IBaseDAO;
import framework.common.dao.PaginationObject;
import framework.common.dao.PaginationParam;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.persistence.Query;

import mda.metadata.Engine;
import mda.metadata.entites.BaseMetadata;
import mda.metadata.entites.ExpressionNode;
import mda.metadata.entites.Metadata;
import mda.metadata.entites.Pdm;
import mda.metadata.entites.Vdm;
import mda.metadata.entites.VdmProperty;
import mda.metadata.enums.VdmType;
import mda.metadata.helpers.Handler;
import mda.metadata.helpers.RebuildHelper;
import mda.metadata.managers.ExpressionManager;
import mda.metadata.managers.VdmManager;

import org.apache.commons.lang.StringUtils;

public class VdmManagerImpl extends BaseMetadataManagerImpl<Vdm> implements VdmManager {

	public VdmManagerImpl(String version, Engine engine) {
		super(version, engine,Vdm.class);
	}

	public List<Vdm> findByMetadata(Metadata metadata) {
		// Only the argument's id is read. It is matched against the master metadata id, within
		// this version and the engine's project.
		Query query = getEngine().getEntityManager().createQuery("from Vdm t where t.masterMetadata.id = :metadataId AND t.version = :version AND t.projectId = :projectId");
		query.setParameter("metadataId", metadata.getId());
		query.setParameter("projectId", getEngine().getProjectId());
		query.setParameter("version", this.getVersion());
		List<Vdm> models = query.getResultList();
		return models;
	}

	public List<Vdm> findByType(String type) {
		Query query = getEngine().getEntityManager().createQuery("from Vdm t where t.type = :type AND t.version = :version AND t.projectId = :projectId");
		// Enum.valueOf needs the exact constant name. An unknown string throws
		// IllegalArgumentException and null throws NullPointerException, both before any query
		// runs.
		query.setParameter("type", VdmType.valueOf(type));
		query.setParameter("projectId", getEngine().getProjectId());
		query.setParameter("version", this.getVersion());
		List<Vdm> models = query.getResultList();
		return models;
	}
	
	public void handleLoadEvent(String category) {
	}

	@Override
	public List<Vdm> findByPackageNameAndVdmTypes(String packageName, List<VdmType> vdmTypes) {
		String sql = "select t FROM Vdm t";
		// A non-blank package name joins the catalogs and filters on their layerOrder. Otherwise
		// the always-true 1=1 keeps a WHERE in place, so every clause appended next can start with
		// and.
		if(StringUtils.isNotBlank(packageName)){
			sql +=" join t.catalogs c WHERE " + "c.layerOrder = :packageName";
		}else{
			sql +=" WHERE 1=1";
		}
		sql += " and t.type in (:types) AND t.version = :version AND t.projectId = :projectId order by t.name";
		Query query = getEngine().getEntityManager().createQuery(sql);
		query.setParameter("projectId", getEngine().getProjectId());
		query.setParameter("version", this.getVersion());
		if(StringUtils.isNotBlank(packageName)){
			query.setParameter("packageName", packageName);
		}
		query.setParameter("types", vdmTypes);
		List<Vdm> models = query.getResultList();
		return models;
	}

	@Override
	public PaginationObject<Vdm> findPaginObjByPackageNameAndVdmTypes(String packageName, List<VdmType> types,
			PaginationParam paginationParam,String searchText) {
		String sql = "select t FROM Vdm t";
		if(StringUtils.isNotBlank(packageName)){
			sql +=" join t.catalogs c WHERE " + "c.layerOrder = :packageName";
		}else{
			sql +=" WHERE 1=1";
		}
		// The search text matches as a substring of either name or displayName, because it is
		// wrapped in % on both sides when bound.
		if(StringUtils.isNotBlank(searchText)){
			sql += " and (t.name like :searchText or t.displayName like :searchText)";
		}
		sql += " and t.type in (:types) AND t.version = :version AND t.projectId = :projectId";

		// Caller sort keys are remapped and then checked before they are spliced into the text. A
		// key of name sorts by displayName, enName sorts by name, and any other key must be a
		// dotted identifier or IllegalArgumentException is thrown. For example, name ascending
		// plus enName descending gives order by t.displayName,t.name desc. The Order objects
		// inside paginationParam are changed in place.
		if (paginationParam.getOrders() == null|| paginationParam.getOrders().length == 0) {
			sql +=" order by t.name";
		}else{
			sql +=" order by ";
			String orderSql = "";
			for (IBaseDAO.Order o : paginationParam.getOrders()) {
				if(!orderSql.equals("")){orderSql +=",";}
				if(o.getProperty().equals("name")){
					o.setProperty("displayName");
				}
				if(o.getProperty().equals("enName")){
					o.setProperty("name");
				}
				if(!o.getProperty().matches("[A-Za-z_][A-Za-z0-9_]*(\\.[A-Za-z_][A-Za-z0-9_]*)*")){
					throw new IllegalArgumentException("Invalid sort property: " + o.getProperty());
				}
				orderSql += "t."+o.getProperty()+(o.isDesc()?" desc":"");
			}
			sql +=orderSql;
		}
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("projectId", getEngine().getProjectId());
		map.put("version", this.getVersion());
		if(StringUtils.isNotBlank(packageName)){
			map.put("packageName", packageName);
		}
		if(StringUtils.isNotBlank(searchText)){
			map.put("searchText", "%"+searchText+"%");
		}
		map.put("types", types);
		return this.getSQLSupportDAO().findPaginationObjectByQueryString(sql, map, paginationParam);
	}

	@Override
	public void handleBeforeRebuildEvent(String category, BaseMetadata oldBM, BaseMetadata newBM, Boolean isProcessReference) {
		// Class.toString yields class followed by the fully qualified name. Only a category equal
		// to that text, ignoring case, is handled.
		if (category.equalsIgnoreCase(this.getClass().toString())) {
			Vdm vdm = (Vdm) oldBM;
			Vdm newVdm = (Vdm) newBM;
			// The old properties are copied into a separate list. The handler then points each
			// copy at the new VDM and appends it to the new VDM's own list.
			List<VdmProperty> newProperties = new ArrayList<VdmProperty>(vdm.getProperties());
			//拷贝属性
			RebuildHelper.copyProperties(newVdm, newProperties, IGNORE_PROPERTY_FIELD_NAMES,
					new Handler<Vdm, VdmProperty>() {
						@Override
						public void process(Vdm parent, VdmProperty child) {
							child.setOwner(parent);
							parent.getProperties().add(child);
						}
					});
			List<Pdm> pdms = new ArrayList<Pdm>();
			//处理引用的地方
			for (int i = 0; i < pdms.size(); i++) {
				Pdm pdm = pdms.get(i);
				pdm.getVdms().add(newVdm);
			}
			
			ExpressionManager em = getEngine().getExpressionManager(getVersion());
			// Expression nodes stored under the old VDM's id are cloned using the last five
			// characters of the new id and the full new id. The new filter is set only if at least
			// one node was copied.
			List<ExpressionNode> expressionNodeList = em.getExpressionNodeListByLdm(vdm.getId(), null);
			if(expressionNodeList != null && expressionNodeList.size() > 0) {
				//生成过滤条件的表达式
				List<ExpressionNode> newFilter = new ArrayList<ExpressionNode>();
				//拷贝过滤条件的表达式树
				RebuildHelper.copyExpressionNode(expressionNodeList, newFilter, 
						newVdm.getId().substring(newVdm.getId().length()-5, newVdm.getId().length()), newVdm.getId());
				if(newFilter.size() > 0) {
					newVdm.setFilter(newFilter);
				}
			}
		}
	}

	@Override
	public void handleAfterRebuildEvent(String category, BaseMetadata baseMetadata) {
		// Has no category check. It saves the filter attached in the before-rebuild step, and a
		// null or empty filter saves nothing.
		Vdm vdm = (Vdm)baseMetadata;
		if(vdm.getFilter() != null && vdm.getFilter().size() > 0) {
			ExpressionManager em = getEngine().getExpressionManager(getVersion());
			em.save(vdm.getFilter());
		}
	}
	
	//缓存vdm结构和内容
  	public static Map<String,Vdm> vdmAllMap = new HashMap<String,Vdm>();
  	
  	/**
  	 * When the static vdmAllMap holds entries, only that map is searched, and a name not found
  	 * there returns null without a database lookup. When the map is empty, the inherited lookup is
  	 * used instead. Either way the filter is reloaded on each call, and for a cached VDM this
  	 * overwrites the filter on the shared instance.
  	 */
  	@Override
	public Vdm findByName4Runing(String name) {
		Vdm vdm = null;
		if(vdmAllMap!=null && vdmAllMap.size()>0){
			for(String id : vdmAllMap.keySet()){
				if(vdmAllMap.get(id).getName().equals(name)){
					vdm =  vdmAllMap.get(id);
					ExpressionManager em = getEngine().getExpressionManager(getVersion());
					vdm.setFilter(em.getExpressionNodeList(vdm.getId()));
					return vdm;
				}
			}
		}else{
			vdm = super.findByName4Runing(name);
			if (vdm == null) {
				return null;
			} else {
				ExpressionManager em = getEngine().getExpressionManager(getVersion());
				vdm.setFilter(em.getExpressionNodeList(vdm.getId()));
				return vdm;
			}
		}
		return vdm;
	}
  	
	
	public Vdm save(Vdm model) {
		return super.save(model);
	}
	
	public List<Vdm> save(List<Vdm> models) {
		return super.save(models);
	}
	
	/**
	 * Fills each property's blank project id from the engine and its blank package name from the
	 * owning VDM. Values already set are kept. The package-based bulk delete below relies on these
	 * values.
	 */
	@Override
	public void onBeforeSave(Vdm entity) {
		
		
		for (VdmProperty lp : entity.getProperties()) {
			if (StringUtils.isBlank(lp.getProjectId())) {
				lp.setProjectId(getEngine().getProjectId());
			}
			if (StringUtils.isBlank(lp.getPackageName())) {
				lp.setPackageName(entity.getPackageName());
			}
		}
	}
	
	public void removeByPackageName(String packageName) {
		super.removeByPackageName(packageName);
		// After the inherited removal, a bulk JPQL delete removes the VdmProperty rows with the
		// same package, version and project.
		Query query = getEngine().getEntityManager().createQuery("Delete VdmProperty t WHERE t.packageName = :packageName AND t.version = :version AND t.projectId = :projectId");	
		query.setParameter("packageName", packageName);
		query.setParameter("projectId", getEngine().getProjectId());
		query.setParameter("version", getVersion());
		query.executeUpdate();
	}
	
	public void removeAll() {
		super.removeAll();
		Query query = getEngine().getEntityManager().createQuery("Delete VdmProperty t WHERE t.version = :version AND t.projectId = :projectId");
		query.setParameter("projectId", getEngine().getProjectId());
		query.setParameter("version", getVersion());
		query.executeUpdate();
	}
}
