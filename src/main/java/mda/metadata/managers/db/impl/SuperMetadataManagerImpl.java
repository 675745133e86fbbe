/*
 * Loads, saves and removes metadata entities together with their property rows, scoped to the
 * engine's current project and this manager's version. Most reads go through
 * getMetadataListByCondition. It runs one map-based SQL query for the entity rows and a second for
 * their properties, turns the rows into beans and links each property to its owner. The other
 * finders run JPA queries through the EntityManager or the SQL support DAO. Writes go through the
 * map DAO, entity row first and then property rows, using table layouts (Pdm) rebuilt from the
 * metamodel service on each call. The property class is read by reflection in the constructor, and
 * the property queries and writes depend on it.
 */
package mda.metadata.managers.db.impl;

import design.ConstantsIdse;
import design.category.domain.Catalog;
import design.metamodel.dao.impl.MetamodelDAO;
import design.metamodel.domain.Metamodel;
import design.metamodel.service.IMetamodelService;
import design.util.MdaEngineUtils;

import framework.common.tools.ext.ListUtils;

import java.lang.annotation.Annotation;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.persistence.Query;
import javax.persistence.Table;

import mda.common.tools.UuidUtil;
import mda.metadata.Engine;
import mda.metadata.MdaDaoException;
import mda.metadata.entites.BaseMetadata;
import mda.metadata.entites.Pdm;
import mda.metadata.entites.SuperMetadata;
import mda.metadata.entites.SuperMetadataProperty;
import mda.metadata.enums.EncodingType;
import mda.metadata.helpers.Handler;
import mda.metadata.helpers.RebuildHelper;
import mda.metadata.managers.SuperMetadataManager;
import mda.util.MapUtils;

import org.apache.commons.lang.StringUtils;

public class SuperMetadataManagerImpl<T extends SuperMetadata<? extends PROP>,PROP extends SuperMetadataProperty<? extends T>> extends BaseMetadataManagerImpl<T> implements SuperMetadataManager<T, PROP> {
	private Class<T> clazz;
	/**
	 * Property class; set only by initPropClass and used for the property table name, the property
	 * layout, bean conversion and findPropertyById.
	 */
	private Class<PROP> classProp;
	
	/**
	 * The property class is resolved last, once the base class holds the version and engine.
	 */
	public SuperMetadataManagerImpl(String version, Engine engine,Class<T> clazz) {
		super(version,engine,clazz);
		this.clazz = clazz;
		initPropClass();
	}
	
	@SuppressWarnings("unchecked")
	public void initPropClass(){
		// Reads the type arguments written where the runtime class declares its direct superclass.
		// A subclass declared as extending this class with concrete arguments yields its property
		// class as the second argument.
		Type t = this.getClass().getGenericSuperclass(); 
		if (t instanceof ParameterizedType) {     
			Type[] args = ((ParameterizedType) t).getActualTypeArguments();
			// If the second argument is not a concrete Class, such as a type variable, classProp
			// stays null.
			if(args[1] instanceof Class){
				this.classProp = (Class<PROP>)args[1];
			} 
		} 
	}
	
	
	@SuppressWarnings("unchecked")
	@Override
	public List<T> findAllExternals() {
		Query query = getEngine().getEntityManager()
				.createNamedQuery("SuperMetadata.findAllExternals");
		query.setParameter("isExternal", true);
		query.setParameter("projectId", getEngine().getProjectId());
		query.setParameter("version", getVersion());
		return query.getResultList();
	}

	@SuppressWarnings("unchecked")
	@Override
	public List<T> findAllInternals() {
		Query query = getEngine().getEntityManager()
				.createNamedQuery("Metadata.findAllInternals");
		query.setParameter("isExternal", false);
		query.setParameter("projectId", getEngine().getProjectId());
		query.setParameter("version", getVersion());
		return query.getResultList();
	}

	@SuppressWarnings("unchecked")
	@Override
	public List<T> findByEnNames(String... names) {
		String condition  = " where t.enDisplayName in (:names)";
		Map<String, Object> params = new HashMap<String, Object>();
		// With a single name, equality is used and its one element is bound as the parameter value.
		if (names.length ==1){
			condition  = " where t.enDisplayName = :names";
			params.put("names", names[0]);
		} else {
			params.put("names",Arrays.asList(names));
		}
		// Rows with enabled false, such as those removed through removeLogical, are left out.
		condition += " and t.enabled = '1'";
		return getMetadataListByCondition(condition, params ," order by t.code");
	}

	@Override
	public T findById(String id) {
		String condition  = " where t.id = :id";
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("id",id);
		// The first row in code order is returned.
		return getMetadataByCondition(condition, params, " order by t.code");
	}
	@Override
	public List<T> findByIds(String... id) {
		String condition  = " where t.id in (:id)";
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("id",Arrays.asList(id));
		return getMetadataListByCondition(condition, params, " order by t.code");
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public List<T> findByPackageId(String... packageId) {
		// This text is appended after the entity table alias t, so it may begin with joins.
		// getMetadataListByCondition reuses it in the property subquery, where the version and
		// projectId bound here apply too.
		String condition  = " left join dm_catalog_business cb on t.id = cb.business_id left join dm_catalog c on cb.catalog_id = c.id "
				+ " where t.enabled = 1 and c.id in (:packageId)" + " AND t.version = :version AND t.projectId = :projectId";
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("packageId", Arrays.asList(packageId));
		params.put("projectId", getEngine().getProjectId());
		params.put("version", getVersion());
		return getMetadataListByCondition(condition, params, " order by t.code");
	}

	@Override
	public List<T> findByPackageName(String packageName) {
		return findByPackageName(packageName, null);
	}

	@Override
	public List<T> findByPackageName(String packageName,String searchText) {
		// Starts as a blank so the join or the where clause can be appended directly.
		String condition  = " ";
		Map<String, Object> params = new HashMap<String, Object>();
		if(StringUtils.isNotEmpty(packageName)){
			condition += "left join dm_catalog_business cb on t.id = cb.business_id "
						+ "left join dm_catalog c on cb.catalog_id = c.id where c.layerOrder = :packageName ";
			params.put("packageName", packageName);
		} else {
			// The "1=1" gives the following "and" clauses a where to attach to when no package is
			// given.
			condition += " where 1=1 ";
		}
		condition += " and t.enabled = 1" + " AND t.version = :version AND t.projectId = :projectId";
		if(StringUtils.isNotBlank(searchText)){
			condition += " and (t.endisplayname like :searchText or t.name like :searchText)";
			// Contains match on either column; for example, "ord" is bound as "%ord%".
			params.put("searchText", "%" + searchText + "%");
		}
		params.put("projectId", getEngine().getProjectId());
		params.put("version", getVersion());
		return getMetadataListByCondition(condition, params, " order by t.code");
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public List<T> findByLikePackageNames(String... packageName) {
		// Matches the entity's own package name column against the whole list; the catalog join is
		// not filtered here.
		String sql = " t.packagename in (:packageNames)";
		String condition  = " left join dm_catalog_business cb on t.id = cb.business_id left join dm_catalog c on cb.catalog_id = c.id "
				+ "where t.enabled = 1 and "+sql+" AND t.version = :version AND t.projectId = :projectId";
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("packageNames", Arrays.asList(packageName));
		params.put("projectId", getEngine().getProjectId());
		params.put("version", getVersion());
		return getMetadataListByCondition(condition, params, " order by t.code");
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public List<T> findByLikePackageNames(String usage, String... packageName) {
		String sql = " t.packagename in (:packageNames)";
		String condition  = " left join dm_catalog_business cb on t.id = cb.business_id left join dm_catalog c on cb.catalog_id = c.id "
				+ "where t.enabled = 1 and "+sql+" and c.usage = :usage AND t.version = :version AND t.projectId = :projectId";
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("packageNames", Arrays.asList(packageName));
		params.put("projectId", getEngine().getProjectId());
		params.put("version", getVersion());
		params.put("usage", usage);
		return getMetadataListByCondition(condition, params, " order by t.code");
	}

	@Override
	public List<T> findByLikePackageName(String packageName) {
		String condition = " left join dm_catalog_business cb on t.id = cb.business_id left join dm_catalog c on cb.catalog_id = c.id "
				+ "where t.enabled = 1 and c.layerOrder like :packageName" + " AND t.version = :version AND t.projectId = :projectId";
		Map<String, Object> params = new HashMap<String, Object>();
		// Prefix match on the catalog layer order; for example, "a.b" is bound as "a.b%".
		params.put("packageName", packageName + "%");
		params.put("projectId", getEngine().getProjectId());
		params.put("version", getVersion());
		return getMetadataListByCondition(condition, params, " order by t.code");
	}

	@Override
	public List<T> findByLikePackageName(String packageName, String usage) {
		String condition = " left join dm_catalog_business cb on t.id = cb.business_id left join dm_catalog c on cb.catalog_id = c.id "
				+ "where t.enabled = 1 and c.enabled = 1 and c.layerOrder like :packageName and c.usage = :usage" + " AND t.version = :version AND t.projectId = :projectId";
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("packageName", packageName + "%");
		params.put("projectId", getEngine().getProjectId());
		params.put("version", getVersion());
		params.put("usage", usage);
		return getMetadataListByCondition(condition, params, " order by t.code");
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public List<T> findByPackageNames(List<String> packageNames) {
		// JPQL over the entity class name, so properties come from the JPA mapping rather than
		// from the map-based property query.
		Query query = getEngine().getEntityManager().
			createQuery("select t FROM " + clazz.getSimpleName() + " t join t.catalogs c "
				+ "where t.enabled = 1 and c.layerOrder in :packageNames" + " AND t.version = :version AND t.projectId = :projectId");
		query.setParameter("packageNames", packageNames);
		query.setParameter("projectId", getEngine().getProjectId());
		query.setParameter("version", getVersion());
		return new ArrayList<T>(query.getResultList());
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public T save(final T model) {
		// A model that already has an id is sent to update, so save also works for edits.
		if (StringUtils.isNotBlank(model.getId())) {
			return update(model);
		}
		stamp(model);
		
		//使用map解析业务对象方式 需要加入PDM，PPDM
		Pdm mpdm = getEntityPdm();
		
		Pdm mppdm = getPropertyPdm();
		
		// New ids are a UUID with the version appended; with version "V2", every id ends in "V2".
		model.setId(UuidUtil.getUuid() + getVersion());
		// The entity row is written before its properties, which point to it through the owner
		// column.
		getEngine().getSqlSupport4MapDAO().saveByMap(model.getFields(), mpdm);
		for(SuperMetadataProperty prop : model.getProperties()){
			prop.setId(UuidUtil.getUuid() + getVersion());
			prop.setOwner(model);
			// The map write reads the owner from the field map, so the owner id is put there as
			// well as set on the bean.
			prop.getFields().put("owner", model.getId());
			getEngine().getSqlSupport4MapDAO().saveByMap(prop.getFields(), mppdm);
		}
		return model;
	}

	@SuppressWarnings("unchecked")
	@Override
	public T update(T model) {
		try{
			stamp(model);
			Pdm mpdm = getEntityPdm();
			
			Pdm mppdm = getPropertyPdm();
			
			getEngine().getSqlSupport4MapDAO().updateByMap(model.getFields(),mpdm);
			List<String> ids = new ArrayList<String>();
			for(SuperMetadataProperty prop : model.getProperties()){
				prop.setOwner(model);
				prop.getFields().put("owner", model.getId());
				// Properties with an id are updated in place; those without one get a new
				// versioned id and are inserted.
				if(StringUtils.isNotBlank(prop.getId())){
					getEngine().getSqlSupport4MapDAO().updateByMap(prop.getFields(), mppdm);
				}else{
					prop.setId(UuidUtil.getUuid() + getVersion());
					getEngine().getSqlSupport4MapDAO().saveByMap(prop.getFields(), mppdm);
				}
				ids.add(prop.getId());
			}
			// Stored property rows of this owner whose ids are not on the model are deleted. When
			// the model has no properties, this delete is skipped and its stored rows stay.
			if(ids.size() > 0){
				
				Query query = getEngine().getEntityManager().createNativeQuery("delete from "+getTableName(classProp)+" where owner = :owner and id not in (:ids)");
				query.setParameter("ids", ids).setParameter("owner", model.getId()).executeUpdate();
			}
		}catch (Exception e) {throw new RuntimeException(e);}
		return model;
	}

	/**
	 * The map writes go around the Hibernate interceptor that stamps the JPA saves, so the project and version are
	 * filled in here, as the base save does for the other models.
	 */
	private void stamp(T model) {
		if (StringUtils.isBlank(model.getVersion())) {
			model.setVersion(getVersion());
		}
		if (StringUtils.isBlank(model.getProjectId())) {
			model.setProjectId(getEngine().getProjectId());
		}
		onBeforeSave(model);
	}

	@Override
	public T remove(T model) {
		try{
			Pdm mppdm = getPropertyPdm();
			// Property rows are deleted before the entity row, so no property is left pointing at
			// a deleted owner. A DAO failure is passed on to the caller.
			for(SuperMetadataProperty prop : model.getProperties()){
				prop.setOwner(model);
				prop.getFields().put("owner", model.getId());
				// Models loaded by the EntityManager carry empty field maps; the delete needs the key.
				prop.getFields().put("id", prop.getId());
				getEngine().getSqlSupport4MapDAO().deleteByMap(prop.getFields(), mppdm);
			}
			// The entity's key is copied into its field map for the same reason as the property
			// keys above.
			model.getFields().put("id", model.getId());
			getEngine().getSqlSupport4MapDAO().deleteByMap(model.getFields(), getEntityPdm());
		}catch (MdaDaoException e) {throw new RuntimeException(e);}
		return model;
	}
	
	@Override
	public T removeLogical(T model) {
		// Works on a freshly loaded copy, not the argument. The row stays in the table and only
		// its enabled flag is cleared, through the base class's update rather than the map-based
		// one here.
		T m = (T) super.get(model.getId());
		m.setEnabled(false);
		super.update(m);
		return m;
	}
	
	@Override
	public void handleLoadEvent(String category) {}
	
	@SuppressWarnings({"unchecked","rawtypes"})
	@Override
	public void handleBeforeRebuildEvent(String category, BaseMetadata oldBM, BaseMetadata newBM, Boolean isProcessReference) {
		// Acts only when the category equals the runtime class's toString form, compared without
		// regard to case.
		if (category.equalsIgnoreCase(this.getClass().toString())) {
			T metadata = (T) oldBM;
			T newMetadata = (T) newBM;
			// A copy of the old entity's list is passed, so adding to the new parent does not
			// change the list being iterated.
			List<SuperMetadataProperty> newProperties = new ArrayList<SuperMetadataProperty>(metadata.getProperties());
			RebuildHelper.copyProperties(newMetadata, newProperties, IGNORE_PROPERTY_FIELD_NAMES,new Handler<T, SuperMetadataProperty>() {
				@Override
				public void process(SuperMetadata parent, SuperMetadataProperty child) {
					child.setOwner(parent);
					// A foreign key names a property of the same version.
					if (StringUtils.isNotBlank(child.getForeignPropId())) {
						// The old version is stripped from the referenced id and the new parent's
						// version appended. With parent version "V2", the result is
						// removeVersion's output followed by "V2".
						child.setForeignPropId(RebuildHelper.removeVersion(child.getForeignPropId()) + parent.getVersion());
					}
					parent.getProperties().add((SuperMetadataProperty) child);
				}
			});
		}
	}

	@Override
	public void handleAfterRebuildEvent(String category, BaseMetadata baseMetadata) {}
	
	@SuppressWarnings({ "unchecked" })
	@Override
	public PROP findPropertyById(String id) {
		// JPQL over the property class name; the first match is returned.
		Query  query = getEngine().getEntityManager().createQuery("FROM " + classProp.getSimpleName()+" WHERE id = :id");
		query.setParameter("id", id);
		return (PROP) ListUtils.getFristObjectInList(query.getResultList());
	}

	@Override
	public void onBeforeSave(T entity) {
		// Blank projectId, version and packageName are filled in from the engine, this manager and the owning
		// entity. Values that are already set are left unchanged.
		for (SuperMetadataProperty lp : entity.getProperties()){
			if (StringUtils.isBlank(lp.getProjectId())) 
				lp.setProjectId(getEngine().getProjectId());
			if (StringUtils.isBlank(lp.getVersion()))
				lp.setVersion(getVersion());
			if (StringUtils.isBlank(lp.getPackageName()))
				lp.setPackageName(entity.getPackageName());
		}
	}
	
	public T getMetadataByCondition(String condition,Map<String, Object> parameters,String orders){
		// Returns the first bean of the list, in the order given by orders.
		return (T) ListUtils.getFristObjectInList(this.getMetadataListByCondition(condition, parameters, orders));
	}
	
	public List<T> getMetadataListByCondition(String condition,Map<String, Object> parameters,String orders){
		
		// Both layouts are rebuilt from the metamodel service on every call.
		Pdm mpdm = getEntityPdm();
		
		Pdm mppdm = getPropertyPdm();
		
		// The condition text follows the entity table alias t, so conditions must start with a
		// join or a where clause.
		List<Map<String, Object>> metadataMaps = getEngine().getSqlSupport4MapDAO().getMapListBySql(mpdm,condition +" "+orders,parameters);
		List<T> metadatas = new ArrayList<T>();
		Map<String,T> mapMetadataId2Metadata = new HashMap<String,T>();
		for(Map<String, Object> metadataMap : metadataMaps){
			// An empty "properties" list is put in each row map before bean conversion; property
			// rows are added to it further down.
			metadataMap.put("properties", new ArrayList<Map<String,Object>>());
			T metadata = (T) MapUtils.toBean(metadataMap,clazz);
			metadata.setFields(metadataMap);
			// A Catalog built from the package name is added to each bean, whatever catalog rows
			// it is joined to in the database.
			metadata.getCatalogs().add(new Catalog(metadata.getPackageName()));
			metadatas.add(metadata);
			
			// Indexes beans by id so property rows can find their owner.
			mapMetadataId2Metadata.put(metadata.getId(), metadata);
		}
		
		// Properties are selected by owner through a subquery over dm_metadata with the same
		// condition. The same parameter map is used, so every name bound for the first query is
		// also bound for this one.
		String propCondition = "where owner in (select t.id from dm_metadata t "+ condition+")"+" "+orders;
		List<Map<String, Object>> propMaps = getEngine().getSqlSupport4MapDAO().getMapListBySql(mppdm,propCondition,parameters);
		for(Map<String, Object> propMap : propMaps){
			SuperMetadata metadata = mapMetadataId2Metadata.get(propMap.get("owner"));
			
			// Property rows whose owner is not among the loaded entities are printed and skipped.
			if(metadata!=null) {
				List<Map<String,Object>> propMapList = (List<Map<String, Object>>) metadata.getFields().get("properties");
				propMapList.add(propMap);
				SuperMetadataProperty mp = (SuperMetadataProperty) MapUtils.toBean(propMap,classProp);
				mp.setOwner(metadata);
				mp.setFields(propMap);
				metadata.getProperties().add(mp);
			} else {
				System.out.println("=============================error==============="+propMap.get("enDisplayName")+"===="+"owner===="+propMap.get("name"));
			}
		}
		return metadatas;
	}
	
	private Pdm getEntityPdm(){
		// The metamodel service is fetched from the static application context on each call.
		IMetamodelService metamodelService = (IMetamodelService) ConstantsIdse.context.getBean("metamodelService");
		Map<String,Object> conditions = new HashMap<String,Object>();
		conditions.put("catalogLayer", Metamodel.getEntityLayer(MdaEngineUtils.getPersonalUsage()));
		List<Metamodel> list =metamodelService.getListByParams4HQL(conditions);
		// Builds the layout for the entity table from the entity-layer metamodels of the personal
		// usage, with "id" as the key column.
		return MetamodelDAO.createPdmByMetamodel(list, getTableName(clazz), "","id");
	}
	
	private Pdm getPropertyPdm(){
		IMetamodelService metamodelService = (IMetamodelService) ConstantsIdse.context.getBean("metamodelService");
		Map<String,Object> conditions1 = new HashMap<String,Object>();
		conditions1.put("catalogLayer", Metamodel.getPropertyLayer(MdaEngineUtils.getPersonalUsage()));
		List<Metamodel> ppList =metamodelService.getListByParams4HQL(conditions1);
		// Same as the entity layout, but for the property layer and the property class's table.
		return MetamodelDAO.createPdmByMetamodel(ppList, this.getTableName(classProp), "","id");
	}

	private String getTableName(Class cls){
		for(Annotation an :cls.getAnnotations()){
			if(an instanceof Table){
				return ((Table)an).name();
			}
		}
		return "";
	}

	/**
	 * 根据包名like查询所有需要定密的实体
	 */
	@Override
	public List<T> findNeedEncodingByLikePackageName(String packageName)
	{
		// Parameters go to the SQL support DAO instead of the EntityManager; the linked map keeps
		// them in insertion order.
		Map<String, Object> parameters = new LinkedHashMap<String, Object>();
		// Joining properties gives one row per property, and distinct folds these back to one row
		// per entity. An entity qualifies when at least one of its properties has an encoding type
		// other than NONE.
		String queryString = "select distinct t FROM " + this.clazz.getSimpleName() + " t "
				+ " left join t.properties p left join t.catalogs c where  c.layerOrder like :packageName AND t.version = :version AND t.projectId = :projectId "
				+ " and p.encodingType != :encodingType " + " order by t.packageName";
		parameters.put("packageName", packageName + "%");
		parameters.put("projectId", getEngine().getProjectId());
		parameters.put("version", getVersion());
		parameters.put("encodingType", EncodingType.NONE);

		List<T> list = getSQLSupportDAO().findListByQueryString(queryString, parameters);
		return list;
	}

	@Override
	public void removeByPackageName(String packageName) {
		// Entities are removed through the base class first; property rows are then removed by
		// their own package name, which onBeforeSave copies from the owning entity.
		super.removeByPackageName(packageName);
		// A JPQL bulk delete runs directly against the database, without loading entities or
		// applying cascades.
		Query query = getEngine().getEntityManager().createQuery(
				"Delete MetadataProperty t WHERE t.packageName = :packageName AND t.version = :version AND t.projectId = :projectId");
		query.setParameter("packageName", packageName);
		query.setParameter("projectId", getEngine().getProjectId());
		query.setParameter("version", getVersion());
		query.executeUpdate();
	}	
}
