/*
 * Reads Metamodel rows by named queries or by HQL built from optional filters, and turns a row
 * list into a Pdm table description with one column per row. createDatabaseTable chains these
 * steps. It loads rows under two catalogLayer prefixes and builds a Pdm from each set. It then
 * gets DDL for each Pdm from PdmMetadata2SQL and runs every statement through executeDDL. The
 * order of the query results sets the column order, and it also decides which column is NOT NULL.
 */
package design.metamodel.dao.impl;

import design.metamodel.dao.IMetamodelDAO;
import design.metamodel.domain.Metamodel;

import framework.common.dao.IBaseDAO;
import framework.common.dao.PaginationObject;
import framework.common.dao.PaginationParam;
import framework.common.dao.impl.AbstractBaseDAO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import mda.metadata.entites.MetadataProperty;
import mda.metadata.entites.Pdm;
import mda.metadata.entites.PdmProperty;
import mda.metadata.enums.DataType;
import mda.sqlUtils.PdmMetadata2SQL;

import org.apache.commons.lang.ObjectUtils;
import org.apache.commons.lang.StringUtils;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Repository
public class MetamodelDAO extends
		AbstractBaseDAO<Metamodel, String> implements IMetamodelDAO {

	@PersistenceContext(unitName = "default")
	public void setEntityManager(EntityManager entityManager) {
		super.setEntityManager(entityManager);
	}



	public List<Metamodel> getMetamodelList(Map<String, Object> params) {
		Map<String, Object> parameters = new HashMap<String, Object>();
		List<Metamodel> list = findByNamedQuery("metamodelDao.getMetamodelList",parameters);
		return list;
	}

	public List<Metamodel> getMetamodelListByName(String name) {
		Map<String, Object> parameters = new HashMap<String, Object>();
		// The key "name" must match the parameter name used inside the named query.
		parameters.put("name", name);
		List<Metamodel> list = findByNamedQuery("metamodelDao.getMetamodelListByName",parameters);
		return list;
	}
	public List<Metamodel> getMetamodelListByConditions(Map<String, Object> params) {
		List<Metamodel> list = findByNamedQuery("metamodelDao.getMetamodelListByConditions",params);
		return list;
	}

	
	/**
	 * The filter is a prefix match, so any catalogLayer beginning with 1001 is selected. Rows come
	 * back ordered by catalogLayer, then orderNo, and that order becomes the column order.
	 */
	public Pdm getEntityPdm() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("catalogLayer", "1001");
		List<Metamodel> list = getListByParams4HQL(map);
		return createPdmByMetamodel(list, "DM_METADATA_TMP", "元数据");
	}

	/**
	 * This prefix does not overlap the entity one, because 10020 does not begin with 1001.
	 */
	public Pdm getPropertyPdm() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("catalogLayer", "10020");
		List<Metamodel> list = getListByParams4HQL(map);
		return createPdmByMetamodel(list, "DM_METADATA_PRO_TMP", "元数据属性表");
	}

	@Transactional
	public void createDatabaseTable() {
        Pdm entityPdm = getEntityPdm();
        Pdm propertyPdm = getPropertyPdm();
        
        // The flag is static, so this setting stays in force for any later caller of
        // PdmMetadata2SQL.
        PdmMetadata2SQL.iscdc = false;
        List<String> sqls = PdmMetadata2SQL.getDdlSQL(entityPdm);
        // getDdlSQL puts the drop first, so i==0 marks it; only that statement may fail quietly, and
        // any later failure is rethrown.
        int i=0;
        // a failing "drop table" (table not yet present) is ignored
        for(String sql : sqls){
        	try {
        		executeDDL(sql);
			} catch (RuntimeException e) {
				if(i!=0){
					throw e;
				}
			}
        	i++;
        }
        
        // Same steps for the second table; i is reset so its own drop is again the only statement
        // allowed to fail. Its columns are quoted, as the map SQL quotes them: precision is a reserved word.
        for (PdmProperty pp : propertyPdm.getProperties()) {
        	// Changes the field names inside this Pdm only. The entity table's DDL has already
        	// been generated unquoted.
        	pp.setFieldName("`" + pp.getFieldName() + "`");
        }
        sqls = PdmMetadata2SQL.getDdlSQL(propertyPdm);
        i=0;
        for(String sql : sqls){
        	try {
        		executeDDL(sql);
			} catch (RuntimeException e) {
				if(i!=0){
					throw e;
				}
			}
        	i++;
        }
	}

	/**
	 * Turns CR and LF into spaces, splits on semicolons and runs each non-blank piece as native
	 * SQL, printing it first. For example, "drop table T;\ncreate table T(x);" runs as "drop table
	 * T", then " create table T(x)". An exception in one piece skips the pieces after it in the
	 * same string.
	 */
	public void executeDDL(String ddl) {
		String sql=ddl;
            sql = sql.replaceAll("\r", " ");
            sql = sql.replaceAll("\n", " ");
            String[] sqls = sql.split(";");
            for (String s : sqls) {
                if (StringUtils.isNotBlank(s)) {
                    System.out.println(s);
                    this.getSQLSupportDAO().executeNativeSQL(s, null);
                }
            }
        }
        

	/**
	 * Uses "id" as the primary key column name.
	 */
	public static Pdm createPdmByMetamodel(List<Metamodel> list, String tableName, String tableDesc) {
		return createPdmByMetamodel(list,tableName,tableDesc,"id");
	}
	
	/**
	 * Each row becomes one column, named after the row name and labelled with cnName. A row needs
	 * a non-null datatype and name, or the calls on them throw. The key match uses equals, so it
	 * is case-sensitive. An empty list gives a Pdm with no columns.
	 */
	public static Pdm createPdmByMetamodel(List<Metamodel> list, String tableName, String tableDesc, String primaryKeyName) {
		Pdm pdm = new Pdm();
		pdm.setTableName(tableName);
		pdm.setName(tableDesc);
		List<PdmProperty> pplist = new ArrayList<PdmProperty>();
		pdm.setProperties(pplist);
		int i=0;
		for(Metamodel m : list){
			PdmProperty pp = new PdmProperty();
			MetadataProperty mp = new MetadataProperty();
			mp.setDataType(m.getDatatype());
			pp.setMetadataProperty(mp);
			pp.setPropertyDataType(m.getDatatype().getSqlType());
			pp.setFieldName(m.getName());
			pp.setName(m.getCnName());
			if(pp.getFieldName().equals(primaryKeyName)){
				pp.setIsPrimaryKey(true);
			}
			// A null or zero minLength falls back to 200 for STRING and 38 for other types;
			// otherwise minLength is the size. A STRING row with no minLength gets 200, and any
			// row with minLength 50 gets 50.
			if(m.getMinLength()==null || m.getMinLength().longValue()==0L){
				if(pp.getMetadataProperty().getDataType().equals(DataType.STRING)){
					pp.setSize(200);
				}else{
					pp.setSize(38);
				}
			}else{
				pp.setSize(m.getMinLength().intValue());
			}

			pp.setPrecision(m.getPresicion()!=null?(m.getPresicion().intValue()):null);
			// Only the first row's column is NOT NULL, whether or not it is the primary key.
			if(i==0){
				pp.setIsNotNull(true);
			}else{
				pp.setIsNotNull(false);
			}
			pplist.add(pp);
			i++;
		}
		return pdm;
	}
	
	
	/**
	 * Uses the paginated query with page size -1 and no orders given, so sorting is by orderNo
	 * alone.
	 */
	public List<Metamodel> getMetamodelListByParams4HQL(Map<String, Object> parameters) {
		PaginationParam paginParam = new PaginationParam();
		paginParam.setPageSize(-1);
		PaginationObject<Metamodel> obj = this.getMetamodelPaginationObjectByParams4HQL(parameters, paginParam);
		return obj.getResultList();
	}
	
	public PaginationObject<Metamodel> getMetamodelPaginationObjectByParams4HQL(
			Map<String, Object> parameters,
			PaginationParam paginParam) {
		// "1=1" lets each filter be added as " and ..." without checking whether it comes first.
		String  queryString = "from Metamodel where 1=1";
		Map<String, Object> queryParams = new HashMap<String,Object>();
		
		// A missing or blank value skips its filter, because ObjectUtils.toString gives "" for
		// null. keyword matches anywhere in name, catalogLayer matches as a prefix, and isDisplay
		// is bound as the original object.
		if(parameters != null){
			if(StringUtils.isNotBlank( ObjectUtils.toString(parameters.get("isDisplay")) ) ){
				queryString += " and isDisplay = :isDisplay";
				queryParams.put("isDisplay", parameters.get("isDisplay"));
			}
			if(StringUtils.isNotBlank( ObjectUtils.toString(parameters.get("keyword")) ) ){
				queryString += " and name like :keyword";
				queryParams.put("keyword", "%"+ ObjectUtils.toString(parameters.get("keyword")) +"%");
			}
			if(StringUtils.isNotBlank( ObjectUtils.toString(parameters.get("catalogLayer")) ) ){
				queryString += " and catalogLayer like :catalogLayer";
				queryParams.put("catalogLayer", ObjectUtils.toString(parameters.get("catalogLayer")) +"%");
			}
		}
		// Orders come from the caller and cannot be bound as parameters, so only properties that
		// pass isPropertyPath enter the text. Each entry ends with a comma, and the orderNo added
		// at the end closes it. Orders [name desc] give "order by name desc , orderNo".
		queryString += " order by ";
		if(paginParam.getOrders()!=null && paginParam.getOrders().length > 0){
			for(IBaseDAO.Order order : paginParam.getOrders()){
				if(!isPropertyPath(order.getProperty())){
					continue;
				}
				if(order.getProperty().equals("remark")){
					queryString += order.getProperty() + (order.isDesc() ? " desc " : " asc ")+",";
				}else{
					queryString += order.getProperty() + (order.isDesc() ? " desc " : " asc ")+",";
				 
				}
			}
		}
		queryString += " orderNo";
		
		
		return this.getSQLSupportDAO().findPaginationObjectByQueryString(queryString, queryParams, paginParam);
	}
	
	/**
	 * Splits with limit -1 so that empty parts are kept and rejected. Each part must start with a
	 * Java identifier start and contain only non-ignorable identifier characters. "a.b" passes,
	 * while "a..b", "name desc" and "" fail.
	 */
	private static boolean isPropertyPath(String property) {
		if (StringUtils.isEmpty(property)) {
			return false;
		}
		for (String part : property.split("\\.", -1)) {
			if (part.length() == 0 || !Character.isJavaIdentifierStart(part.charAt(0))) {
				return false;
			}
			for (int k = 0; k < part.length(); k++) {
				char c = part.charAt(k);
				if (!Character.isJavaIdentifierPart(c) || Character.isIdentifierIgnorable(c)) {
					return false;
				}
			}
		}
		return true;
	}
	
	/**
	 * Applies the same filters as the paginated query, without paging. The fixed order by
	 * catalogLayer, then orderNo, gives createPdmByMetamodel its column order.
	 */
	public List<Metamodel> getListByParams4HQL(Map<String, Object> parameters) {
		String  queryString = "from Metamodel where 1=1";
		Map<String, Object> queryParams = new HashMap<String,Object>();
		
		if(parameters != null){
			if(StringUtils.isNotBlank( ObjectUtils.toString(parameters.get("isDisplay")) ) ){
				queryString += " and isDisplay = :isDisplay";
				queryParams.put("isDisplay", parameters.get("isDisplay"));
			}
			if(StringUtils.isNotBlank( ObjectUtils.toString(parameters.get("keyword")) ) ){
				queryString += " and name like :keyword";
				queryParams.put("keyword", "%"+ ObjectUtils.toString(parameters.get("keyword")) +"%");
			}
			if(StringUtils.isNotBlank( ObjectUtils.toString(parameters.get("catalogLayer")) ) ){
				queryString += " and catalogLayer like :catalogLayer";
				queryParams.put("catalogLayer", ObjectUtils.toString(parameters.get("catalogLayer")) +"%");
			}
		}
		queryString += " order by catalogLayer";
		queryString += ",orderNo";
		return this.getSQLSupportDAO().findListByQueryString(queryString, queryParams);
	}
}
