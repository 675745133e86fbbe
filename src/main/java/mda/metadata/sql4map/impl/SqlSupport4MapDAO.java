/*
 * Reads and writes rows of the table that a Pdm describes, as maps keyed by the Pdm's field names.
 * A read puts the select text from PdmMetadata2SQL in front of the caller's clause, runs it
 * through the injected ISQLSupportDAO, and re-keys each row. Insert and update build text with one
 * named parameter per field and record each value with its data type as an MdaField. They then
 * execute through a Hibernate session from the EntityManager, so setEntityManager must have run
 * first. Delete binds raw values through ISQLSupportDAO, and getInsertSql4ObjParam writes values
 * into the text as literals.
 */
package mda.metadata.sql4map.impl;

import flex.messaging.util.UUIDUtils;

import framework.common.dao.extend.ISQLSupportDAO;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import mda.metadata.MdaDaoException;
import mda.metadata.entites.Pdm;
import mda.metadata.entites.PdmProperty;
import mda.metadata.enums.DataEncryptionFunction;
import mda.metadata.enums.DataEncryptionLevel;
import mda.metadata.enums.DataType;
import mda.metadata.sql4map.ISqlSupport4MapDAO;
import mda.sqlUtils.PdmMetadata2SQL;

import org.apache.commons.lang.ObjectUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.apache.log4j.Logger;
import org.hibernate.Query;
import org.hibernate.SQLQuery;
import org.hibernate.Session;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class SqlSupport4MapDAO implements ISqlSupport4MapDAO {
	@Resource
	private ISQLSupportDAO sQLSupportDAO;
	private EntityManager entityManager;
	Logger log = Logger.getLogger(SqlSupport4MapDAO.class);

	@Override
	public List<Map<String, Object>> getMapListBySql(Pdm pdm, String queryString, Map<String, Object> queryParams) {
		String selectSql =  new StringBuilder()
				.append(PdmMetadata2SQL.getSelectSQL(pdm)).append(" ").append(queryString)
				.toString();
		List<Map<String, Object>> mapList = sQLSupportDAO.findMapListByNativeSQL(selectSql, queryParams);
		mapList = toRightMaps(mapList, pdm);
		return mapList;
	}

	

	@Override
	public Map<String, Object> saveByMap(Map<String, Object> saveObj, Pdm pdm) {
		Map<String,MdaField> parameter =new HashMap<>();
		String sql = getInsertSqlAndParam(saveObj, pdm,parameter);
		this.executeNativeSQL(sql,parameter);
		return saveObj;
	}

	@Override
	public Map<String, Object> updateByMap(Map<String, Object> obj, Pdm pdm) throws MdaDaoException {
		Map<String,MdaField> parameter =new HashMap<>();
		String sql = getUpdateSqlAndParam(obj, pdm,parameter);
		this.executeNativeSQL(sql,parameter);
		return obj;
	}
	/**
	 * Writes one backticked column and one :fieldName placeholder for every Pdm property, even if
	 * the map lacks that key, so an absent field is bound as null. Properties id and name on table
	 * t give insert into t (`id`,`name`) values (:id,:name). The last line strips the trailing
	 * commas, which needs at least one property: with none, substring throws
	 * StringIndexOutOfBoundsException.
	 */
	public String getInsertSqlAndParam(Map<String, Object> saveObj,Pdm pdm, Map<String,MdaField> parameter){
		String sql = "";
		String values = "";
		for(PdmProperty pp : pdm.getProperties()){
			if(sql.equals("")){
				sql = new StringBuilder().append(sql).append("insert into ").append(pdm.getTableName()).append(" (").toString();
			}
			sql = new StringBuilder().append(sql).append("`").append(pp.getFieldName()).append("`,").toString();
			// An encrypted column wraps its placeholder in a call named by the part of the F_DES
			// text before its first space marker. This lets the database apply that function to
			// the bound value.
			if(pp.getDataEncryptionLevel()!=null && pp.getDataEncryptionLevel().equals(DataEncryptionLevel.ENCRYPT)){
				values += 
						new StringBuilder().append(DataEncryptionFunction.F_DES.getText().split("space")[0]).append("(:")
						.append(pp.getFieldName()).append("),")
						.toString();
			}else{
				values += 
						new StringBuilder().append(":")
						.append(pp.getFieldName()).append(",")
						.toString();
			}
				
			//如果主键为空，则为主键生成UUID
			if(pp.getIsPrimaryKey()){
				// A null or blank primary key is replaced in the caller's own map with a new UUID
				// before binding, so the map returned by saveByMap carries the key.
				if(StringUtils.isBlank(ObjectUtils.toString(saveObj.get(pp.getFieldName())))){
					saveObj.put(pp.getFieldName(), UUIDUtils.createUUID());
				}
			}
			//参数列表，主要就是避免SQL的注入攻击
			parameter.put(pp.getFieldName(),
					new MdaField(pp.getFieldName(), saveObj.get(pp.getFieldName()), pp.getMetadataProperty().getDataType()));
		}
		sql = new StringBuilder().append(sql.substring(0, sql.length()-1)).append(") values (").append(values.substring(0, values.length()-1)).append(")").toString();
		return sql;
	}
	@Override
	public String getInsertSql4ObjParam(Map<String, Object> saveObj, Pdm pdm, Object[] parameter){
		String sql = "";
		String values = "";
		int i = 0;
		for(PdmProperty pp : pdm.getProperties()){
			if(sql.equals("")){
				sql = new StringBuilder().append(sql).append("insert into `").append(pdm.getTableName()).append("` (").toString();
			}
			//如果主键为空，则为主键生成UUID
			if(pp.getIsPrimaryKey()){
				if(StringUtils.isBlank(ObjectUtils.toString(saveObj.get(pp.getFieldName())))){
					saveObj.put(pp.getFieldName(), UUIDUtils.createUUID());
				}
			}
			sql = new StringBuilder().append(sql).append("`").append(pp.getFieldName()).append("`,").toString();
			if(pp.getDataEncryptionLevel()!=null && pp.getDataEncryptionLevel().equals(DataEncryptionLevel.ENCRYPT)){
				values += 
						new StringBuilder().append(DataEncryptionFunction.F_DES.getText().split("space")[0]).append("(:")
						.append(pp.getFieldName()).append("),")
						.toString();
			}else{
				
				
				if(saveObj.get(pp.getFieldName())==null){
					values += "null,";
				}else{
					
					if(pp.getDataType()==DataType.INTEGER
							 || pp.getDataType()==DataType.FLOAT
							 || pp.getDataType()==DataType.DOUBLE
							 || pp.getDataType()==DataType.SHORT
							 || pp.getDataType()==DataType.LONG
							){
						values += new StringBuilder()
								.append(toSqlLiteral(saveObj.get(pp.getFieldName()), true))
								.append(",")
								.toString();
					}else if(pp.getDataType().equals(DataType.DATE)){
						Object dateValue = saveObj.get(pp.getFieldName());
						// Only Date objects are reformatted; a date given as a string is quoted as
						// it stands.
						if(dateValue instanceof Date){
							dateValue = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format((Date)dateValue);
						}
						values += new StringBuilder()
								.append(toSqlLiteral(dateValue, false))
								.append(",")
								.toString();
					}else{
						values += new StringBuilder()
								.append(toSqlLiteral(saveObj.get(pp.getFieldName()), false))
								.append(",")
								.toString();
					}
				}
			}
				
			i++;
		}
		sql = new StringBuilder().append(sql.substring(0, sql.length()-1)).append(") values (").append(values.substring(0, values.length()-1)).append(")").toString();
		return sql;
	
	}
	/**
	 * The value must be non-null, and callers test for null first. Numeric callers get the text
	 * unchanged when NumberUtils.isNumber accepts it. Anything else is quoted with backslashes and
	 * single quotes doubled, so a\b'c becomes 'a\\b''c'.
	 */
	private static String toSqlLiteral(Object value, boolean numeric) {
		String text = value.toString();
		if (numeric && NumberUtils.isNumber(text)) {
			return text;
		}
		return new StringBuilder().append("'")
				.append(text.replace("\\", "\\\\").replace("'", "''"))
				.append("'").toString();
	}
	/**
	 * Only non-key fields present in the map are set, each as `field`=:field. The primary key goes
	 * into the where clause, is bound through the same map, and must be present or MdaDaoException
	 * is thrown. For obj {id, name} this gives update t set `name`=:name where id=:id.
	 */
	public String getUpdateSqlAndParam(Map<String, Object> obj, Pdm pdm, Map<String,MdaField> parameter) throws MdaDaoException{
		String sql = "";
		String condition = "";
		for(PdmProperty pp : pdm.getProperties()){
			if(sql.equals("")){
				sql = new StringBuilder().append(sql).append("update ").append(pdm.getTableName()).append(" set ").toString();
			}
			if(obj.containsKey(pp.getFieldName()) || pp.getIsPrimaryKey()){
				if(pp.getIsPrimaryKey()){
					if(obj.containsKey(pp.getFieldName())){
						condition = new StringBuilder().append(" where ").append(pp.getFieldName()).append("=:").append(pp.getFieldName()).toString();
					}else{
						throw new MdaDaoException("cannot get the primaryKey field value");
					}
					
				}else{
					sql = new StringBuilder().append(sql).append("`").append(pp.getFieldName()).append("`=").toString();
					if(pp.getDataEncryptionLevel()!=null && pp.getDataEncryptionLevel().equals(DataEncryptionLevel.ENCRYPT)){
						sql += 
								new StringBuilder().append(DataEncryptionFunction.F_DES.getText().split("space")[0]).append("(:")
								.append(pp.getFieldName()).append("),")
								.toString();
					}else{
						sql += 
								new StringBuilder().append(":")
								.append(pp.getFieldName()).append(",")
								.toString();
					}
				}
				
				parameter.put(pp.getFieldName(),
						new MdaField(pp.getFieldName(), obj.get(pp.getFieldName()), pp.getMetadataProperty().getDataType()));
			}
		}
		sql = new StringBuilder().append(sql.substring(0, sql.length()-1)).append(condition).toString();
		return sql;
	}
	@Override
	public void deleteByMap(Map<String, Object> obj, Pdm pdm) throws MdaDaoException{
		// Uses a plain Object parameter map and ISQLSupportDAO, so values skip the per-type
		// conversion in createNativeSQL.
		Map<String,Object> parameter =new HashMap<>();
		String sql = getDeleteSqlAndParam(obj, pdm,parameter);
		sQLSupportDAO.executeNativeSQL(sql,parameter);
	}
	/**
	 * Builds delete from the table with the primary key condition and stores the key's raw value
	 * in parameter. A key missing from the map throws MdaDaoException.
	 */
	public String getDeleteSqlAndParam(Map<String, Object> obj, Pdm pdm, Map<String,Object> parameter) throws MdaDaoException{
		String sql = "";
		String condition = "";
		for(PdmProperty pp : pdm.getProperties()){
			if(sql.equals("")){
				sql = new StringBuilder().append(sql).append("delete from ").append(pdm.getTableName()).append(" ").toString();
			}
			if(pp.getIsPrimaryKey()){
				if(obj.containsKey(pp.getFieldName())){
					condition = new StringBuilder().append(" where ").append(pp.getFieldName()).append("=:").append(pp.getFieldName()).toString();
					parameter.put(pp.getFieldName(), obj.get(pp.getFieldName()));
				}else{
					throw new MdaDaoException("cannot get the primaryKey field value");
				}
			}
		}
		sql = new StringBuilder().append(sql).append(condition).toString();
		return sql;
	}
	
	/**
	 * Each Pdm field is read from the row under its upper-cased name and stored under its declared
	 * spelling, so userName is read from USERNAME. Columns outside the Pdm are dropped, and fields
	 * missing from the row become null.
	 */
	private List<Map<String, Object>> toRightMaps(List<Map<String, Object>> maps, Pdm pdm){
		List<Map<String, Object>> targets = new ArrayList<Map<String,Object>>();
		Map<String, Object> target = null;
		for(Map<String, Object> map: maps){
			target = new HashMap<String, Object>();
			for(PdmProperty pp : pdm.getProperties()){
				target.put(pp.getFieldName(), map.get(pp.getFieldName().toUpperCase()));
			}
			
			targets.add(target);
		}
		return targets;
	}
	
	
	/**
	 * Runs in a transaction that rolls back on any exception. A null or empty map becomes an empty
	 * one so createNativeSQL can iterate it. Returns the update count.
	 */
	@Transactional(rollbackFor=Exception.class)
	public int executeNativeSQL(String sql, Map<String,MdaField> parameters) {
		if(parameters != null && parameters.size() > 0) {
			return this.createNativeSQL(sql, parameters).executeUpdate();
		} else {
			return this.createNativeSQL(sql, new HashMap<String,MdaField>()).executeUpdate();
		}
	}
	/**
	 * Takes the Hibernate Session behind the EntityManager, opening a new one from its factory if
	 * that session is closed, and binds each MdaField by its data type.
	 */
	private Query createNativeSQL(String queryString, Map<String, MdaField> parameters) {
		Session session = (Session)this.getEntityManager().getDelegate();
    	if(!session.isOpen()){
			session = session.getSessionFactory().openSession();
		}
		SQLQuery query = session.createSQLQuery(queryString);
		for (String param : parameters.keySet()) {
				DataType dataType = parameters.get(param).getDataType();
				// The value is cast to java.util.Date, so any other type raises
				// ClassCastException.
				if(dataType.equals(DataType.DATE)){
					query.setTimestamp(param, (Date)parameters.get(param).getValue());
				}else if(dataType.equals(DataType.INTEGER)
						||dataType.equals(DataType.SHORT)
						||dataType.equals(DataType.LONG)
				){
					// A value that prints as empty binds a null BigInteger. Otherwise the text is
					// parsed as a double and truncated, so 12.7 binds 12.
					if(StringUtils.isEmpty(ObjectUtils.toString(parameters.get(param).getValue()))){
						query.setBigInteger(param, null);
					}else{
						query.setLong(param, 
								NumberUtils.createDouble(ObjectUtils.toString(parameters.get(param).getValue(),null)).longValue()
								);
					}
				}else if(dataType.equals(DataType.FLOAT)
						||dataType.equals(DataType.DOUBLE)
				){
					// Float and double types bind null the same way, and otherwise bind the parsed
					// double.
					if(StringUtils.isEmpty(ObjectUtils.toString(parameters.get(param).getValue()))){
						query.setBigDecimal(param,null);
					}else{
						query.setDouble(param,NumberUtils.createDouble(ObjectUtils.toString(parameters.get(param).getValue(),null)));
					}
				}else{
					query.setParameter(param, parameters.get(param).getValue());
				}
		}
		return query;
	}
	
	private EntityManager getEntityManager() {
		return entityManager;
	}

	@PersistenceContext(unitName = "default")
	public void setEntityManager(EntityManager entityManager) {
		this.entityManager = entityManager;
	}
}
