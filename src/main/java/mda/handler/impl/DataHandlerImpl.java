/*
 * Reads and writes business data described by model metadata. Map-based CRUD resolves the current
 * project's engine, looks up the physical model for a metadata id, and hands the work to that
 * engine's map DAO. Data-view queries start from a running view's stored select SQL, then append a
 * condition, an order-by list and rownum paging, in that order, before the execute engine runs
 * them with named parameters. Record locks are kept through a lock DAO, and several catalog
 * queries list views, subjects, tables and columns tied to audit rows with status 2 and type 7.
 */
package mda.handler.impl;

import design.util.MdaEngineUtils;

import framework.common.dao.IBaseDAO;
import framework.common.tools.query.builder.operation.Operation;

import java.sql.Date;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import mda.exception.DaoNotSupportExcetion;
import mda.excute.ExcuteEngine;
import mda.handler.DataHandler;
import mda.handler.DataRoleVo;
import mda.handler.TimeStampManager;
import mda.lock.dao.IDataLockDAO;
import mda.metadata.Engine;
import mda.metadata.EngineFactory;
import mda.metadata.MdaDaoException;
import mda.metadata.entites.DataLock;
import mda.metadata.entites.ExpressionNode;
import mda.metadata.entites.Metadata;
import mda.metadata.entites.MetadataProRelate;
import mda.metadata.entites.Pdm;
import mda.metadata.entites.PdmProperty;
import mda.metadata.entites.PdmPropertyAlias;
import mda.metadata.entites.Vdm;
import mda.metadata.enums.DataEncryptionFunction;
import mda.metadata.enums.DataEncryptionLevel;
import mda.metadata.enums.VdmType;
import mda.sqlUtils.ExpressionNodeUtils;
import mda.sqlUtils.Metadata2SQL;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;

/**
 * Spring service whose collaborators are optional autowired beans, so any of them can stay null
 * unless the matching setter supplies it; each engine is fetched from the factory on every call
 * rather than cached.
 */
@Service
public class DataHandlerImpl implements DataHandler{
	Logger log = Logger.getLogger(DataHandlerImpl.class);
	
	/**
	 * Runs every native SQL string built in this class, binding the named parameters from the
	 * supplied map.
	 */
	@Autowired(required=false)
	@Qualifier("excuteEngine")
	private ExcuteEngine excuteEngine;
	
	/**
	 * Supplies the last update time a subscriber has seen for a view, which bounds the
	 * change-capture query.
	 */
	@Autowired(required=false)
	@Qualifier("timeStampManagerImpl")
	private TimeStampManager timeStampManager;
	
	/**
	 * Source of engines, either the default one or one chosen by the current personal project id.
	 */
	@Autowired(required=false)
	@Qualifier("mdaEngineFactory")
	private EngineFactory engineFactory;
	
	/**
	 * Persists and looks up record lock rows for lock, unLock and queryLock.
	 */
	@Autowired(required=false)
	@Qualifier("dataLockDAO")
	private IDataLockDAO dataLockDAO;
	
	public void setDataLockDAO(IDataLockDAO dataLockDAO){
		this.dataLockDAO = dataLockDAO;
	}

	private String dataSourceName = "DEFAULT";
	
	@Override
	public void setDataSourceName(String dataSourceName) {
		this.dataSourceName = dataSourceName;
	}
	

	/**
	 * The metadata id is wrapped in a new Metadata only to find its physical model in the current
	 * personal project's engine; the condition and parameters pass through unchanged to that
	 * engine's map DAO.
	 */
	@Override
	public List<Map<String, Object>> getMapListBySql(String metadataId,
			String condition, Map<String, Object> parameters) {
		Engine engine = engineFactory.getEngine(MdaEngineUtils.getPersonalProjectId());
		Pdm pdm = engine.getPdmManager().findByMetadata(new Metadata(metadataId));
		return engine.getSqlSupport4MapDAO().getMapListBySql(pdm, condition, parameters);
	}
	
	/**
	 * Same lookup as getMapListBySql; the DAO takes the map first and the model second, and
	 * whatever it returns is passed back.
	 */
	@Override
	public Map<String, Object> saveByMap(Map<String, Object> saveObj, String metadataId) {
		Engine engine = engineFactory.getEngine(MdaEngineUtils.getPersonalProjectId());
		Pdm pdm = engine.getPdmManager().findByMetadata(new Metadata(metadataId));
		return engine.getSqlSupport4MapDAO().saveByMap(saveObj, pdm);
	}
	
	@Override
	public Map<String, Object> saveOrUpdateByMap(Map<String, Object> obj, String metadataId) throws MdaDaoException {
		return null;
	}
	
	/**
	 * Resolves the physical model for the metadata id in the personal project's engine and lets
	 * the map DAO build and run the update.
	 */
	@Override
	public Map<String, Object> updateByMap(Map<String, Object> obj, String metadataId) throws MdaDaoException {
		Engine engine = engineFactory.getEngine(MdaEngineUtils.getPersonalProjectId());
		Pdm pdm = engine.getPdmManager().findByMetadata(new Metadata(metadataId));
		return engine.getSqlSupport4MapDAO().updateByMap(obj, pdm);
	}

	/**
	 * Resolves the physical model as the other map methods do and delegates deletion; nothing is
	 * returned.
	 */
	@Override
	public void deleteByMap(Map<String, Object> obj, String metadataId) throws MdaDaoException {
		Engine engine = engineFactory.getEngine(MdaEngineUtils.getPersonalProjectId());
		Pdm pdm = engine.getPdmManager().findByMetadata(new Metadata(metadataId));
		engine.getSqlSupport4MapDAO().deleteByMap(obj, pdm);
	}
	
	/**
	 * Returns an empty list when the subscriber has no recorded update time or no running view has
	 * the given name; a view of any type other than FROM_CONSUMING_MODEL raises
	 * DaoNotSupportExcetion.
	 */
	@Override
	public List<Map<String,Object>> getCDCMapListByDataView(String System,String vdmName) throws DaoNotSupportExcetion {
		Date latestUpdateTime = timeStampManager.getSubscribeLatestUpdateTime(System, vdmName);
		if(latestUpdateTime == null)
			return Collections.emptyList();
		Vdm vdmMetadata = engineFactory.getEngine()
				.getVdmManager().findByName4Runing(vdmName);
		if(vdmMetadata == null)
			return Collections.emptyList();
		if(!vdmMetadata.getType().equals(VdmType.FROM_CONSUMING_MODEL))
			throw new DaoNotSupportExcetion("topway11001", "增量只支持交换模型生成的DataView");	
		String sql = vdmMetadata.getModifedCdcSelectSql();
		if(sql == null || sql.equals("")){
			
		}
		
		// The subscriber's last update time is bound as the named parameter operateTime of the
		// view's change-capture select SQL.
		Map<String,Object> parameters = new HashMap<String,Object>();
		parameters.put("operateTime", latestUpdateTime);
		
		return excuteEngine.getListByNaviteSQL(sql, parameters);
	}


	/**
	 * Delegates by view name, so the role object contributes only its view name here.
	 */
	public List<Map<String, Object>> getMapListByDataViewByOperation(
			DataRoleVo vo, Operation node, Map<String, Object> parameters,
			int pageSize, int pageNum, IBaseDAO.Order... orders) {
		return getMapListByDataViewByOperation(vo.getVdmName(), node, parameters, pageSize, pageNum, orders);
	}

	/**
	 * Builds the statement in a fixed order: condition, then order by, then paging, so the rownum
	 * limits count rows after filtering and sorting.
	 */
	public List<Map<String, Object>> getMapListByDataViewByOperation(
			Vdm vdmMetadata, Operation node,
			Map<String, Object> parameters, int pageSize, int pageNum,
			IBaseDAO.Order... orders) {
		if(vdmMetadata == null)
			return Collections.emptyList();
		String sql = vdmMetadata.getModifiedSelectSql();
		if(sql == null || sql.equals("")){
		}
		
		// The operation is interpreted with a null argument into condition text; it is joined with
		// " where " only when the SQL holds no lowercase "where" anywhere, else with " and ", so a
		// "where" inside a subquery also leads to " and ".
		if(node != null){
			String condition  = node.interpret(null);
			if(sql.indexOf("where")==-1){
				sql = sql + " where " + condition;
			}else
				sql = sql + " and " + condition;
		}
		
		// Each order becomes "property asc|desc," and the last comma is cut, so orders (name, asc)
		// and (age, desc) give " order by name asc,age desc".
		if(orders != null && orders.length>0){
			String orderStr = " order by ";
			
			for(int i = 0;i<orders.length;i++){
				orderStr += orders[i].getProperty() + " " + (orders[i].isDesc() ? "desc" : "asc") + ",";
			}
			
			sql = sql + orderStr.substring(0, orderStr.length()-1);
		}
		
		// A negative page size or page number turns paging off; otherwise the whole statement is
		// wrapped in Oracle rownum subqueries.
		if(pageSize>=0 && pageNum >=0){
			// A map is created when none was given so the paging bounds have somewhere to go; a
			// caller's own map gets pageEndSize and possibly pageStartSize added to it.
			if(parameters == null)										
				parameters = new HashMap<String, Object>();
			
			// Page 0 needs one bound only: with pageSize 10, pageEndSize is 11 and rownum<11 keeps
			// the first 10 rows.
			if(pageNum == 0){
				sql = "select row_.* from (" + sql + ") row_ where rownum<:pageEndSize";
				parameters.put("pageEndSize", pageSize + 1);
			}else{
				// For a later page the inner query numbers rows below pageEndSize and the outer
				// query drops those up to pageStartSize; pageNum 2 with pageSize 10 gives bounds
				// 20 and 31, so rows 21 to 30 come back.
				sql = "select * from (select row_.*, rownum rownum_ from (" + sql + ") row_ where rownum<:pageEndSize)" +
						" where rownum_ > :pageStartSize";
				parameters.put("pageStartSize", pageNum * pageSize);
				parameters.put("pageEndSize", (pageNum + 1) * pageSize + 1);
			}
						
		}
		
		// Only when no parameters are bound, which means paging was off, is the view's stored
		// filter text removed from the SQL; the forms followed by " and" and " or" are removed
		// first so the joining word goes with the filter.
		if(parameters==null || parameters.size()==0){
			String condition  = new ExpressionNodeUtils().expressionNode2Condition(vdmMetadata,vdmMetadata.getFilter());
			if(StringUtils.isNotEmpty(condition)){
				sql = sql.replace(condition + " and", "");
				sql = sql.replace(condition + " or", "");
				sql = sql.replace(condition, "");
			}
		}
			
		return excuteEngine.getListByNaviteSQL(sql, parameters);
	}

	/**
	 * Looks the view up by name among running views, logging and returning an empty list when none
	 * is found, then follows the same condition, order and paging steps as the Vdm overload.
	 */
	public List<Map<String, Object>> getMapListByDataViewByOperation(
			String vdmName, Operation node, Map<String, Object> parameters,
			int pageSize, int pageNum, IBaseDAO.Order... orders) {
		Vdm vdmMetadata = engineFactory.getEngine().getVdmManager().findByName4Runing(vdmName);
		if(vdmMetadata == null){
			log.info("DataHandlerImpl:Not Found vdmName:" + vdmName);
			return Collections.emptyList();
		}
		String sql = vdmMetadata.getModifiedSelectSql();
		if(sql == null || sql.equals("")){
		}
		
		if(node != null){
			String condition  = node.interpret(null);
			if(sql.indexOf("where")==-1){
				sql = sql + " where " + condition;
			}else
				sql = sql + " and " + condition;
		}
		
		if(orders != null && orders.length>0){
			String orderStr = " order by ";
			
			for(int i = 0;i<orders.length;i++){
				orderStr += orders[i].getProperty() + " " + (orders[i].isDesc() ? "desc" : "asc") + ",";
			}
			
			sql = sql + orderStr.substring(0, orderStr.length()-1);
		}
		
		if(pageSize>=0 && pageNum >=0){
			if(parameters == null)										
				parameters = new HashMap<String, Object>();
			
			if(pageNum == 0){
				sql = "select row_.* from (" + sql + ") row_ where rownum<:pageEndSize";
				parameters.put("pageEndSize", pageSize + 1);
			}else{
				sql = "select * from (select row_.*, rownum rownum_ from (" + sql + ") row_ where rownum<:pageEndSize)" +
						" where rownum_ > :pageStartSize";
				parameters.put("pageStartSize", pageNum * pageSize);
				parameters.put("pageEndSize", (pageNum + 1) * pageSize + 1);
			}
						
		}
		
		// Unlike the Vdm overload, the stored filter is removed here when parameters is null or
		// not empty; since paging always adds bounds to the map, every paged call removes it.
		if(parameters==null || parameters.size()>0){
			String condition  = new ExpressionNodeUtils().expressionNode2Condition(vdmMetadata,vdmMetadata.getFilter());
			if(StringUtils.isNotEmpty(condition)){
				sql = sql.replace(condition + " and", "");
				sql = sql.replace(condition + " or", "");
				sql = sql.replace(condition, "");
			}
		}		
		return excuteEngine.getListByNaviteSQL(sql, parameters);
	}
	


	/**
	 * Same pipeline as the overloads above, except the condition comes from turning the expression
	 * node list into SQL against the view; a null list adds no condition.
	 */
	@Override
	public List<Map<String, Object>> getMapListByDataView(String vdmName,
			List<ExpressionNode> node, Map<String, Object> parameters,
			int pageSize, int pageNum, IBaseDAO.Order... orders) {
		Vdm vdmMetadata = engineFactory.getEngine().getVdmManager().findByName4Runing(vdmName);
		if(vdmMetadata == null){
			log.info("DataHandlerImpl:Not Found vdmName:" + vdmName);
			return Collections.emptyList();
		}
		String sql = vdmMetadata.getModifiedSelectSql();
		if(sql == null || sql.equals("")){
		}
		
		if(node != null){
			String condition  = new ExpressionNodeUtils().expressionNode2Condition(vdmMetadata, node);
			if(sql.indexOf("where")==-1){
				sql = sql + " where " + condition;
			}else
				sql = sql + " and " + condition;
		}
		
		if(orders != null && orders.length>0){
			String orderStr = " order by ";
			
			for(int i = 0;i<orders.length;i++){
				orderStr += orders[i].getProperty() + " " + (orders[i].isDesc() ? "desc" : "asc") + ",";
			}
			
			sql = sql + orderStr.substring(0, orderStr.length()-1);
		}
		
		if(pageSize>=0 && pageNum >=0){
			if(parameters == null)										
				parameters = new HashMap<String, Object>();
			
			if(pageNum == 0){
				sql = "select row_.* from (" + sql + ") row_ where rownum<:pageEndSize";
				parameters.put("pageEndSize", pageSize + 1);
			}else{
				sql = "select * from (select row_.*, rownum rownum_ from (" + sql + ") row_ where rownum<:pageEndSize)" +
						" where rownum_ > :pageStartSize";
				parameters.put("pageStartSize", pageNum * pageSize);
				parameters.put("pageEndSize", (pageNum + 1) * pageSize + 1);
			}
						
		}
		
		// As in the Vdm overload, the stored filter text is removed only when no parameters are
		// bound, which cannot happen once paging has run.
		if(parameters==null || parameters.size()==0){
			String condition  = new ExpressionNodeUtils().expressionNode2Condition(vdmMetadata,vdmMetadata.getFilter());
			if(StringUtils.isNotEmpty(condition)){
				sql = sql.replace(condition + " and", "");
				sql = sql.replace(condition + " or", "");
				sql = sql.replace(condition, "");
			}
		}
			
		return excuteEngine.getListByNaviteSQL(sql, parameters);
	}

	/**
	 * Delegates with the role object's view name and data list.
	 */
	@Override
	public List<Map<String, Object>> updateDataView(DataRoleVo vo) {
		return updateDataView(vo.getVdmName(),vo.getDataList());
	}

	/**
	 * Sorts each delta row by its "delta" key into insert, update or delete work per table alias,
	 * collecting a data statement and a change-capture statement with their parameter arrays in
	 * paired maps keyed by table alias; the delta list itself is what gets returned.
	 */
	@Override
	public List<Map<String, Object>> updateDataView(String vdmName,
			List<Map<String, Object>> delta) {
		
		engineFactory.getEngine().getVdmManager()
				.findByName4Runing(vdmName);
		
		Map<String,List<Map<String,Object>>> vdmPropertyList = null;//这里没有赋值  返回所有的VDM属性列表 Key是TableAlais  
		//判断是否有需要更新的属性
		if(vdmPropertyList.size() == 0){
			//没有可更新的属性
			System.out.println("DataHandlerImpl:No Updatable Properties");
			return delta;
		}		
		
		// Twelve maps, four per operation: the data SQL, the change-capture SQL, and a
		// parameter-array list for each; each SQL text is built once per table alias and reused
		// for later rows.
		Map<String,String> sqlInsertMap = new HashMap<String, String>();
		Map<String,String> cdcSqlInsertMap = new HashMap<String, String>();
		Map<String, List<Object[]>> parameterInsertMap = new HashMap<String, List<Object[]>>();
		Map<String, List<Object[]>> cdsParameterInsertMap = new HashMap<String, List<Object[]>>();
		Map<String,String> sqlUpdateMap = new HashMap<String, String>();
		Map<String,String> cdcSqlUpdateMap = new HashMap<String, String>();
		Map<String, List<Object[]>> parameterUpdateMap = new HashMap<String, List<Object[]>>();
		Map<String, List<Object[]>> cdsParameterUpdateMap = new HashMap<String, List<Object[]>>();
		Map<String,String> sqlDeleteMap = new HashMap<String, String>();
		Map<String,String> cdcSqlDeleteMap = new HashMap<String, String>();
		Map<String, List<Object[]>> parameterDeleteMap = new HashMap<String, List<Object[]>>();
		Map<String, List<Object[]>> cdsParameterDeleteMap = new HashMap<String, List<Object[]>>();
		
		//解释SQL		
		for (Map<String, Object> row : delta) {
			// A missing or empty "delta" value counts as an insert; any value other than insert,
			// update or delete is passed over.
			String deltaType = "insert";
			if(row.get("delta") == null || StringUtils.isEmpty(row.get("delta").toString()))
				deltaType = "insert";
			else
				deltaType = (String)row.get("delta");
			
			if(deltaType.equals("insert")){
				Iterator<String> i= vdmPropertyList.keySet().iterator();
				while(i.hasNext()){
					
					String tableAlais = i.next();
					List<Map<String, Object>> list = vdmPropertyList.get(tableAlais);
					String sql = "";
					String values = "";
					Vector<Object> paramerter = new Vector<Object>();
					Map<String,Object> pk = new HashMap<String, Object>();
					for (Map<String, Object> updateRow : list) {
						PdmProperty pdmP =(PdmProperty)updateRow.get("pdmProperty");
						// The property flagged as primary key is kept for building the
						// change-capture row; if several are flagged, the last one in the list
						// wins.
						if((Boolean) updateRow.get("primaryKey"))
							pk = updateRow;
						// Column and placeholder text is built only while no insert is cached for
						// this alias, but a value is collected from every row, so each later row
						// adds only a parameter array.
						if(!sqlInsertMap.containsKey(tableAlais)){
							if(sql.equals(""))
								sql += "insert into " + updateRow.get("tableName") + " (";						
							sql += updateRow.get("fieldName") + ",";
							if(pdmP.getDataEncryptionLevel() != null
									&& pdmP.getDataEncryptionLevel().equals(DataEncryptionLevel.ENCRYPT)){
								// An encrypted column's placeholder is wrapped in a function call
								// whose name is the part of the F_DES text before the first
								// "space".
								values += DataEncryptionFunction.F_DES.getText().split("space")[0] + "(?),";
							}else
								values += "?,";							
						}
						// Values are read from the row by each property's field alias in
						// property-list order, which keeps them lined up with the placeholders.
						paramerter.add((row.get(updateRow.get("fieldAlias"))));
					}	
					
					if(!sqlInsertMap.containsKey(tableAlais)){
						// Trailing commas are cut from both lists, so fields A and B of table T
						// give "insert into T (A,B) values (?,?)".
						sql = sql.substring(0,sql.length()-1) + ") values (" ;
						sql += values.substring(0,values.length()-1) + ")";
						sqlInsertMap.put(tableAlais, sql);
					}					
					
					if(!parameterInsertMap.containsKey(tableAlais)){
						List<Object[]> parameterList = new ArrayList<Object[]>();		
						parameterList.add(paramerter.toArray());
						parameterInsertMap.put(tableAlais, parameterList);
					}else{
						List<Object[]> parameterList = parameterInsertMap.get(tableAlais);	
						parameterList.add(paramerter.toArray());
					}
					
					// The new row's key value is read using the primary key property's field alias
					// and becomes the single parameter of its change-capture row.
					Object id = (Object)row.get((String)pk.get("fieldAlias"));
					Object[] cdcParameter = {id};
					if(!cdcSqlInsertMap.containsKey(tableAlais)){
						// The change-capture row takes its id from the alias's sequence via
						// nextVal, the key value as the only bound parameter, sysdate as time, 'I'
						// as operation type and 0 as flag.
						String cdcSql = "insert into " + pk.get("cdcTableName") + " (cdcId,"
								+ pk.get("fieldName") + "," + "operateTime,operateType,flag"
								+ ") values (" 
								+ pk.get("cdcSeqName") + ".nextVal,?,sysdate,'I',0"
								+ ")";
						cdcSqlInsertMap.put(tableAlais,cdcSql);
					}
					
					if(!cdsParameterInsertMap.containsKey(tableAlais)){
						List<Object[]> parameterList = new ArrayList<Object[]>();		
						parameterList.add(cdcParameter);
						cdsParameterInsertMap.put(tableAlais, parameterList);
					}else{
						List<Object[]> parameterList = cdsParameterInsertMap.get(tableAlais);	
						parameterList.add(cdcParameter);
					}
				}				
			}else{
				if(deltaType.equals("update")){
					Iterator<String> i= vdmPropertyList.keySet().iterator();
					while(i.hasNext()){
						
						String tableAlais = i.next();
						List<Map<String, Object>> list = vdmPropertyList.get(tableAlais);
						String sql = "";
						Vector<Object> paramerter = new Vector<Object>();
						Map<String,Object> pk = new HashMap<String, Object>();
						for (Map<String, Object> updateRow : list) {
							PdmProperty pdmP =(PdmProperty)updateRow.get("pdmProperty");
							if((Boolean) updateRow.get("primaryKey"))
								pk = updateRow;
							// The set clause is built once per alias; an encrypted column is
							// assigned through the same function wrapper used for inserts.
							if(!sqlUpdateMap.containsKey(tableAlais)){
								if(sql.equals(""))
									sql += "update " + updateRow.get("tableName") + " set ";
								if(pdmP.getDataEncryptionLevel() != null 
										&& pdmP.getDataEncryptionLevel().equals(DataEncryptionLevel.ENCRYPT)){
									sql += updateRow.get("fieldName") + "= "+ DataEncryptionFunction.F_DES.getText().split("space")[0] + "(?),";
								}else
									sql += updateRow.get("fieldName") + "= ? ,";								
							}
							paramerter.add((row.get(updateRow.get("fieldAlias"))));
						}
						
						// The key value is read through the primary key property's field alias and
						// serves both the where clause and the change-capture row.
						Object id = (Object)row.get((String)pk.get("fieldAlias"));
						
						if(!sqlUpdateMap.containsKey(tableAlais)){
							// Cutting the last character removes the trailing comma, so columns A
							// and B keyed by ID give "update T set A= ? ,B= ?  where ID= ?".
							sql = sql.substring(0,sql.length()-1) + " where " ;
							sql += pk.get("fieldName") + "= ?";
							paramerter.add(id);
							sqlUpdateMap.put(tableAlais, sql);
						}					
						
						if(!parameterUpdateMap.containsKey(tableAlais)){
							List<Object[]> parameterList = new ArrayList<Object[]>();		
							parameterList.add(paramerter.toArray());
							parameterUpdateMap.put(tableAlais, parameterList);
						}else{
							List<Object[]> parameterList = parameterUpdateMap.get(tableAlais);	
							parameterList.add(paramerter.toArray());
						}
						
						
						Object[] cdcParameter = {id};
						if(!cdcSqlUpdateMap.containsKey(tableAlais)){
							// Same change-capture insert as for inserts, with operation type 'U'.
							String cdcSql = "insert into " + pk.get("cdcTableName") + " (cdcId,"
									+ pk.get("fieldName") + "," + "operateTime,operateType,flag"
									+ ") values (" 
									+ pk.get("cdcSeqName") + ".nextVal,?,sysdate,'U',0"
									+ ")";
							cdcSqlUpdateMap.put(tableAlais,cdcSql);
						}	
						
						if(!cdsParameterUpdateMap.containsKey(tableAlais)){
							List<Object[]> parameterList = new ArrayList<Object[]>();		
							parameterList.add(cdcParameter);
							cdsParameterUpdateMap.put(tableAlais, parameterList);
						}else{
							List<Object[]> parameterList = cdsParameterUpdateMap.get(tableAlais);	
							parameterList.add(cdcParameter);
						}
					}
				}else{
					// Deletes use only the first primary-key property of each alias and stop
					// scanning at it.
					if(deltaType.equals("delete")){
						Iterator<String> i= vdmPropertyList.keySet().iterator();
						while(i.hasNext()){
							
							String tableAlais = i.next();
							List<Map<String, Object>> list = vdmPropertyList.get(tableAlais);
							String sql = "";
							String cdcSql = "";
							for (Map<String, Object> updateRow : list) {
								if((Boolean) updateRow.get("primaryKey"))
								{
									// The delete statement and its 'D' change-capture insert each
									// take the key value as their one parameter.
									sql += "delete from " + updateRow.get("tableName") + " where "+updateRow.get("fieldName") +"= ?";
									sqlDeleteMap.put(tableAlais,sql);
									
									cdcSql = "insert into " + updateRow.get("cdcTableName") + " (cdcId,"
											+ updateRow.get("fieldName") + "," + "operateTime,operateType,flag"
											+ ") values (" 
											+ updateRow.get("cdcSeqName") + ".nextVal,?,sysdate,'D',0"
											+ ")";
									
									cdcSqlDeleteMap.put(tableAlais,cdcSql);
									Object[] Parameter = {row.get((String)updateRow.get("fieldAlias"))};
									// A new one-element list is put for the alias on each delete
									// row, and the same list object is shared by the delete and
									// change-capture parameter maps.
									List<Object[]> parameterList = new ArrayList<Object[]>();		
									parameterList.add(Parameter);
									parameterDeleteMap.put(tableAlais,parameterList);
									cdsParameterDeleteMap.put(tableAlais, parameterList);
									break;
								}	
							}
						}
					}
				}			
			}
		}
		
		// The input delta list is returned as it was received.
		return delta;
	}

	/**
	 * Returns the entry only when the list holds exactly one primary-key alias; an empty list or
	 * several entries give null.
	 */
	public PdmPropertyAlias getUniquePK(String vdmName) {
		List<PdmPropertyAlias> list = new ArrayList<PdmPropertyAlias>();//这里没有赋值 查询VDM的唯一主键属性
		engineFactory.getEngine().getVdmManager()
				.findByName4Runing(vdmName);
		if(list.size()==1)			
			return list.get(0);
		else
			return null;
	}
	
	@Override
	public ExcuteEngine getExcuteEngine() {
		return excuteEngine;
	}

	/**
	 * Replaces the autowired engine that runs every native query in this class.
	 */
	@Override
	public void setExcuteEngine(ExcuteEngine excuteEngine) {
		this.excuteEngine = excuteEngine;
	}


	public TimeStampManager getTimeStampManager() {
		return timeStampManager;
	}

	public void setTimeStampManager(TimeStampManager timeStampManager) {
		this.timeStampManager = timeStampManager;
	}

	@Override
	public EngineFactory getEngineFactory() {
		return engineFactory;
	}

	@Override
	public void setEngineFactory(EngineFactory engineFactory) {
		this.engineFactory = engineFactory;
	}
	
	/**
	 * The lock record carries table name, record id, holder and the current time, with its id
	 * cleared before saving; success is judged only by the DAO returning a non-null object.
	 */
	@Override
	public boolean lock(String tableName, String recordId, String recorder){
		DataLock dataLock = new DataLock();
		dataLock.setTableName(tableName);
		dataLock.setRecordId(recordId);
		dataLock.setRecorder(recorder);
		dataLock.setRecordDate(new java.util.Date());
		dataLock.setId(null);
		Object object = dataLockDAO.save(dataLock);
		if(object != null)
			return true;
		return false;
	}
	
	/**
	 * Runs the lock DAO's named query with table name, record id and holder, and reports true when
	 * at least one row was affected.
	 */
	@Override
	public boolean unLock(String tableName,String recordId, String recorder){
		Map<String,Object> params = new HashMap<String,Object>();
		params.put("tableName", tableName);
		params.put("recordId", recordId);
		params.put("recorder", recorder);
		int executeNum = dataLockDAO.executeNamedQuery(params);
		if(executeNum>0)
			return true;
		return false;
	}
	
	/**
	 * The holder is not part of the lookup, so a lock held by anyone on that table and record
	 * reports true.
	 */
	@Override
	public boolean queryLock(String tableName, String recordId){
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("tableName", tableName);
		params.put("recordId", recordId); 
		Object object = dataLockDAO.findByNamedQuery(params);
		if(object != null)
			return true;
		return false;
	}

	@Override
	public List<Map<String, Object>> getDataByCondition(String tableName,
			Map<String, Object> parameter) {
		System.out.println(tableName+"===============================================getDataByCondition");
		// The table name is looked up as a running view name; no such view gives an empty list.
		Vdm vdmMetadata = engineFactory.getEngine()
				.getVdmManager().findByName4Runing(tableName);
		if(vdmMetadata == null){
			log.info("DataHandlerImpl:Not Found vdmName:" + tableName);
			return Collections.emptyList();
		}
		String sql = "";
		
		return excuteEngine.getListByNaviteSQL(sql, parameter);
	}

	@Override
	public List<Map<String, Object>> getDataByConditionMetadata(String tableName,
			Map<String, Object> parameter) {
		System.out.println(tableName+"===============================================getDataByCondition");
		// Takes the first metadata whose English name matches the table name.
		Metadata metadata = (Metadata) engineFactory.getEngine()
				.getMetadataManager().findByEnNames(tableName).get(0);
		if(metadata == null){
			log.info("DataHandlerImpl:Not Found vdmName:" + tableName);
			return Collections.emptyList();
		}
		String sql = "";
		// Each parameter key becomes a condition on the alias tableName_0 bound by the same name,
		// so table T with key code adds "T_0.code = :code"; the first condition is joined with "
		// where ", later ones with " and ".
		String tableAlias = tableName + "_0";
		if(sql == null || sql.equals("")){
			sql = Metadata2SQL.getSelectSQL(metadata);
		}
		
		if(parameter != null && parameter.size() >0){
			for(String key : parameter.keySet()){
				String condition = tableAlias + "." + key + " = " + ":" + key;
				
				if(sql.indexOf("where")==-1)
					sql = sql + " where " + condition;
				else
					sql = sql + " and " + condition;
			}
		}
		
		return excuteEngine.getListByNaviteSQL(sql, parameter);
	}

	@Override
	public List<Map<String, Object>> seachDataByCondition(String tableName,
			Map<String, Object> parameter) {
		System.out.println(tableName+"================================seachDataByCondition");
		// Looks the table name up as a running view and returns an empty list when none is found.
		Vdm vdmMetadata = engineFactory.getEngine()
				.getVdmManager().findByName4Runing(tableName);
		if(vdmMetadata == null){
			log.info("DataHandlerImpl:Not Found vdmName:" + tableName);
			return Collections.emptyList();
		}
		
		String sql = null;
		
		return excuteEngine.getListByNaviteSQL(sql, parameter);
	}

	@Override
	public List<Map<String, Object>> seachDataByInclude(String tableName,
			List<ExpressionNode> nodeList) {
		System.out.println("++___+_+_+_+_+_"+tableName+"---------------seachDataByInclude");
		Map<String, Object> parameter = new HashMap<String, Object>();
		// Returns an empty list when no running view has this name.
		Vdm vdmMetadata = engineFactory.getEngine()
				.getVdmManager().findByName4Runing(tableName);
		if(vdmMetadata == null){
			log.info("DataHandlerImpl:Not Found vdmName:" + tableName);
			return Collections.emptyList();
		}
		
		String sql = null;
		
		return excuteEngine.getListByNaviteSQL(sql, parameter);
	}
	
	@Override
	public List<Map<String, Object>> seachDataFromMetadata(String tableName,
			List<ExpressionNode> nodeList) {
		System.out.println("++___+_+_+_+_+_"+tableName+"---------------seachDataByInclude");
		Map<String, Object> parameter = new HashMap<String, Object>();
		// Takes the first metadata with the given English name and builds its select SQL through
		// Metadata2SQL.
		Metadata metadata = (Metadata) engineFactory.getEngine()
				.getMetadataManager().findByEnNames(tableName).get(0);
		if(metadata == null){
			log.info("DataHandlerImpl:Not Found vdmName:" + tableName);
			return Collections.emptyList();
		}
		
		String sql = null;
		// The alias here comes from the metadata's English display name plus "_0", not from the
		// table name argument as in getDataByConditionMetadata.
		String tableAlias = metadata.getEnDisplayName() + "_0";
		if(sql == null || sql.equals("")){
			sql = Metadata2SQL.getSelectSQL(metadata);
		}
		
		// Each node becomes one condition: "like" wraps the value in percent signs, so abc is
		// bound as %abc%, "in" puts the named parameter in parentheses, and any other operator is
		// written as equality whatever it says.
		for(int i = 0; i < nodeList.size(); i ++){
			ExpressionNode node = nodeList.get(i);
			String type = node.getOperator();
			String condition = "";
			String value = node.getValue();
			if("like".equalsIgnoreCase(type)){  
				condition = tableAlias + "." + node.getName() + " "+ node.getOperator() +" :"
						+ node.getName() + " ";
				value = "%"+value+"%";
			} else if("in".equalsIgnoreCase(type)){
				condition = tableAlias + "." + node.getName() + " "+ node.getOperator() +" (:"
						+ node.getName() + ") ";
			} else {
				condition = tableAlias + "." + node.getName()  + " = "+ ":"
						+ node.getName() + " ";
			}
			
			if(sql.indexOf("where")==-1)
				sql = sql + " where " + condition;
			else
				sql = sql + " and " + condition;

			// Parameters are keyed by node name, so two nodes on the same name share one binding
			// and the later value replaces the earlier one.
			parameter.put(node.getName(), value);
		}
		
		return excuteEngine.getListByNaviteSQL(sql, parameter);
	}

	@Override
	public List<Map<String, Object>> getHistVersionData(String tableName) {
		Map<String, Object> map = new HashMap<String, Object>();
		// The table name is concatenated straight into the statement and every row is returned,
		// with an empty parameter map.
		String sql = "select * from " + tableName;
		return excuteEngine.getListByNaviteSQL(sql, map);
	}

	public List<Map<String, Object>> getTableNameByPackageName(
			String businessName, int type) {
		// Type 1 finds views through the domain with the given name and the subjects under it; any
		// other type matches the subject name directly. Both keep only the newest audit id among
		// audits with status 2 and type 7.
		if(type==1){
			Map<String,Object> parameters = new HashMap<String,Object>();
			parameters.put("name", businessName);
			String sql = "select g.f_name as name ,g.f_displayname as displayName from DM_VDM g" +
					" where g.f_packagename in (select f.id from DM_META_SUBJECT f" +
					" where f.domainid in" +
					" (select y.mainid from DM_DATAMODELING_DOMAIN y where y.auditid in (select max(t.id) from DM_VER_AUDIT t where t.status = 2 and t.type = 7) and y.name = :name)" +
					" )";
			return excuteEngine.getListByNaviteSQL(sql, parameters);
			
		}
		Map<String,Object> parameters = new HashMap<String,Object>();
		parameters.put("name", businessName);
		String sql = "select y.F_NAME as name , y.f_DisplayName as displayName from DM_VDM y " +
				"where y.f_packagename in (select x.id from DM_META_SUBJECT x " +
				"where x.auditid in (select max(t.id) from DM_VER_AUDIT t where t.status=2 and t.type=7 ) and x.name =:name)";
		List<Map<String, Object>> list = excuteEngine.getListByNaviteSQL(sql, parameters);
		return list;
	
		
	}

	@Override
	public List<Map<String, Object>> getBusinessByNewVersion() {
		// Lists each domain name once, via group by, over every audit with status 2 and type 7
		// rather than only the newest.
		String sql = "select t.name from DM_DATAMODELING_DOMAIN t where t.auditid in (select x.id from DM_VER_AUDIT x where x.status = 2 and x.type = 7) group by t.name";
		return excuteEngine.getListByNaviteSQL(sql, new HashMap<String, Object>());
	}

	@Override
	public List<Map<String, Object>> getMetaSubjectByBusinessName(
			String businessName) {
		Map<String,Object> parameters = new HashMap<String,Object>();
		parameters.put("name", businessName);	
		// Picks the subjects of the highest main id among domains with the given name that belong
		// to an audit with status 2 and type 7.
		String sql = "select t.id,t.name,t.englishName as englishName from DM_MEta_Subject t where t.domainid in (select max(x.mainid) from DM_DATAMODELING_DOMAIN x  where x.name = :name and x.auditid in (select f.id from DM_VER_AUDIT f where f.status = 2 and f.type = 7))";	
		return excuteEngine.getListByNaviteSQL(sql, parameters);
	}

	@Override
	public List<Map<String, Object>> getTableNameByMetaSubjectId(
			String metaSubjectId) {
		Map<String,Object> parameters = new HashMap<String,Object>();
		parameters.put("packagename", metaSubjectId);
		// Walks from views in the given package through their physical models, logical models and
		// logical-model metadata to return metadata id, name and display name.
		String sql = "select z.f_id as id, z.f_name as name, z.f_displayName as displayName from DM_METADATA z"+
				" where z.f_id in"+
				" (select f.F_MEtadata_id from dm_LDM_METADATA f"+
				" where f.f_ldm_id in"+
				"(select q.f_ldm from DM_LDM_PDM_ASSOCIATION q"+
				" where q.f_pdm in"+
				" (select x.f_pdm_id from DM_PDM_VDM x where x.f_vdm_id in " +
				"(select t.f_id from DM_VDM t where t.f_packagename = :packagename))))"
				;
		return excuteEngine.getListByNaviteSQL(sql, parameters);
	}

	@Override
	public List<Map<String, Object>> getColumnsByMetadataId(String metadataId) {
		Map<String,Object> parameters = new HashMap<String,Object>();
		parameters.put("metadataId", metadataId);
		// Returns id, name, display name and English display name of the columns owned by the
		// given metadata id.
		String sql = "select t.f_id as id ," +
				" t.f_name as name ," +
				" t.f_displayname as displayName ," +
				" t.f_endisplayname as enDisplayName" +
				" from DM_METADATA_PRO t" +
				" where t.f_owner = :metadataId";
		return excuteEngine.getListByNaviteSQL(sql, parameters);
	}

	@Override
	public List<MetadataProRelate> getMetadataProRelateByTableName(
			String parentTableName) {
		// Uses the first metadata whose English name matches, then asks the relate manager for
		// relations of that metadata's id.
		Metadata metadata = (Metadata) engineFactory.getEngine()
				.getMetadataManager().findByEnNames(parentTableName).get(0);
		return engineFactory.getEngine().getMetadataProRelateManager().findMetadataProRelateByMetadata(metadata.getId());
	}
	
}
