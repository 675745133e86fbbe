/*
 * Gives a metadata-driven data layer: row-map CRUD against a metadata's physical model, view
 * queries and delta writes, record locks kept as rows in a lock table, and read-only catalogue
 * lookups over the metadata tables. Each row-map write runs the same steps: get an engine, evict
 * the cached Pdm, reload it through findByMetadataByCache, then hand the row to the engine's map
 * DAO. View and condition queries build a fresh MDABaseDAO over dataSource4MDA through
 * getMDABaseDAO. The Pdm cache and its CacheManager are static, so every instance of this class
 * shares them.
 */
package mda.handler.impl;

import design.util.MdaEngineUtils;

import framework.common.dao.IBaseDAO;
import framework.common.dao.extend.ISQLSupportDAO;
import framework.common.tools.ext.ListUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;
import javax.sql.DataSource;

import mda.dao.impl.MDABaseDAO;
import mda.exception.DaoNotSupportExcetion;
import mda.excute.ExcuteEngine;
import mda.handler.DataHandler;
import mda.handler.DataRoleVo;
import mda.handler.TimeStampManager;
import mda.lock.dao.IDataLockDAO;
import mda.metadata.Engine;
import mda.metadata.EngineFactory;
import mda.metadata.MdaDaoException;
import mda.metadata.MdaException;
import mda.metadata.entites.DataLock;
import mda.metadata.entites.ExpressionNode;
import mda.metadata.entites.Metadata;
import mda.metadata.entites.MetadataProRelate;
import mda.metadata.entites.Pdm;
import mda.metadata.entites.Vdm;
import mda.sqlUtils.ExpressionNodeUtils;

import net.sf.ehcache.Cache;
import net.sf.ehcache.CacheManager;
import net.sf.ehcache.Element;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;

@Service
public class DataHandlerImpl4Adapter implements DataHandler {
	Logger log = Logger.getLogger(DataHandlerImpl4Adapter.class);

	@Autowired(required = false)
	@Qualifier("excuteEngine")
	private ExcuteEngine excuteEngine;

	@Autowired(required = false)
	@Qualifier("timeStampManagerImpl")
	private TimeStampManager timeStampManager;

	@Autowired(required = false)
	@Qualifier("mdaEngineFactory")
	private EngineFactory engineFactory;// mda引擎工厂类

	@Autowired(required = false)
	@Qualifier("dataLockDAO")
	private IDataLockDAO dataLockDAO;// 解锁锁表

	@Autowired(required = false)
	@Qualifier("dataSource4MDA")
	private DataSource dataSource4MDA;

	@Resource
	private ISQLSupportDAO sQLSupportDAO;

	public void setDataLockDAO(IDataLockDAO<DataLock, ?> dataLockDAO) {
		this.dataLockDAO = dataLockDAO;
	}

	private String dataSourceName = "DEFAULT";

	@Override
	public void setDataSourceName(String dataSourceName) {
		this.dataSourceName = dataSourceName;
	}

	public static Map<String, DataSource> dataSourceMap = new HashMap<String, DataSource>();

	/**
	 * Does nothing until findByMetadataByCache has obtained the manager and created the cache, so
	 * an eviction before the first lookup is a no-op.
	 */
	private void removeCache(Metadata metadata) {
		if (manager!=null&&manager.cacheExists("pdmMap4Metadata")) {
			Cache cache = manager.getCache("pdmMap4Metadata");
			cache.remove(metadata.getId());
		}
	}

	/**
	 * Static and lazily set by findByMetadataByCache, so removeCache sees the same manager across
	 * all instances.
	 */
	public static CacheManager manager=null;

	/**
	 * Returns the Pdm for a metadata id through the shared ehcache region, creating and filling
	 * the region on first use.
	 */
	private Pdm findByMetadataByCache(Metadata metadata, Engine engine) {
		if(manager==null){
			manager = CacheManager.getInstance();	
		}
		// On the first call the region is created and preloaded with every Pdm, keyed by its
		// metadata id, and the requested entry is then read from that preload.
		if (!manager.cacheExists("pdmMap4Metadata")) {
				// Eternal，是否cache的对象永恒，如果是为true则timeOut将不起作用，超过最大值时，value被写入磁盘，key在内存中
				Cache cache = new Cache("pdmMap4Metadata", 300000, true, true, -694967296L,
						-694967296L);
				manager.addCache(cache);
			List<Pdm> pdml =engine.getPdmManager().findAll();
			if(pdml!=null&&pdml.size()>0){
				for (int i= 0;i<pdml.size();i++) {
					Element element = new Element(pdml.get(i).getMetadata().getId(), pdml.get(i));
					cache.put(element);
				}
			}
			return (Pdm) cache.get(metadata.getId()).getValue();
		} else {
			// Once the region exists, a miss loads only this one Pdm and caches it, so later calls
			// for the same id skip the engine.
			Element element = manager.getCache("pdmMap4Metadata").get(
					metadata.getId());
			if (element != null) {
				return (Pdm) element.getValue();
			} else {
				Pdm pdm = engine.getPdmManager().findByMetadata(metadata);
				element = new Element(metadata.getId(), pdm);
				manager.getCache("pdmMap4Metadata").put(element);
				return (Pdm) element.getValue();
			}
		}
	}

	/**
	 * Builds a new DAO on each call. The isDebug assignment is static, so it switches debug on for
	 * every MDABaseDAO.
	 */
	private MDABaseDAO getMDABaseDAO() throws SQLException {
		MDABaseDAO mbd = new MDABaseDAO(this.dataSource4MDA);
		MDABaseDAO.isDebug = true;
		mbd.setEngineFactory(this.engineFactory);
		mbd.setExcuteEngine(this.excuteEngine);
		return mbd;
	}

	@Override
	public List<Map<String, Object>> getMapListBySql(String metadataId,
			String condition, Map<String, Object> parameters) {
		// The engine is chosen by the current personal project id, and the Pdm is served from the
		// shared cache.
		Engine engine = engineFactory.getEngine(MdaEngineUtils
				.getPersonalProjectId());
		return engine.getSqlSupport4MapDAO().getMapListBySql(
				this.findByMetadataByCache(new Metadata(metadataId), engine),
				condition, parameters);
	}

	@Override
	public Map<String, Object> saveByMap(Map<String, Object> saveObj,
			String metadataId) {
		Engine engine = engineFactory.getEngine(MdaEngineUtils
				.getPersonalProjectId());
		// The entry is evicted before the lookup so the write uses a freshly loaded Pdm, not a
		// cached one.
		this.removeCache(new Metadata(metadataId));
		Pdm pdm = this.findByMetadataByCache(new Metadata(metadataId), engine);
		return engine.getSqlSupport4MapDAO().saveByMap(saveObj, pdm);
	}

	@Override
	public Map<String, Object> updateByMap(Map<String, Object> obj,
			String metadataId) throws MdaDaoException {
		Engine engine = engineFactory.getEngine(MdaEngineUtils
				.getPersonalProjectId());
		this.removeCache(new Metadata(metadataId));
		Pdm pdm = this.findByMetadataByCache(new Metadata(metadataId), engine);
		return engine.getSqlSupport4MapDAO().updateByMap(obj, pdm);
	}
	
	@Override
	public Map<String, Object> saveOrUpdateByMap(Map<String, Object> obj,
			String metadataId)throws MdaDaoException {
		Engine engine = engineFactory.getEngine(MdaEngineUtils
				.getPersonalProjectId());
		this.removeCache(new Metadata(metadataId));
		Pdm pdm = this.findByMetadataByCache(new Metadata(metadataId), engine);
		// quotes in the key are doubled so it stays a single SQL literal
		String key = pdm.getPrimaryProperties().get(0).getFieldName();
		String sql = "select count(t."+key+") from " + pdm.getTableName()+" t where t."+key+" = '"+String.valueOf(obj.get(key)).replace("'", "''")+"'";
		int count = sQLSupportDAO.findRowCountByNativeSQL(sql, null);
		// A count of zero means no row has this key yet, so the row is inserted; any other count
		// updates it.
		if (count==0) {
			return engine.getSqlSupport4MapDAO().saveByMap(obj, pdm);
		}else{
			return engine.getSqlSupport4MapDAO().updateByMap(obj, pdm);
		}
	}

	@Override
	public void deleteByMap(Map<String, Object> obj, String metadataId)
			throws MdaDaoException {
		Engine engine = engineFactory.getEngine(MdaEngineUtils
				.getPersonalProjectId());
		this.removeCache(new Metadata(metadataId));
		Pdm pdm = this.findByMetadataByCache(new Metadata(metadataId), engine);
		engine.getSqlSupport4MapDAO().deleteByMap(obj, pdm);
	}

	@Override
	public List<Map<String, Object>> getCDCMapListByDataView(String System,
			String vdmName) throws DaoNotSupportExcetion {
		// Returns a new empty list for every input.
		return new ArrayList<Map<String, Object>>();
	}

	@Override
	public List<Map<String, Object>> getMapListByDataView(String vdmName,
			List<ExpressionNode> node, Map<String, Object> parameters,
			int pageSize, int pageNum, IBaseDAO.Order... orders) {
		// 通过数据服务调用的VDM层实体类的name字段,通过该字段匹配出vdm层实体类的另外一个id
		Vdm vdmMetadata = engineFactory.getEngine().getVdmManager()
				.findByName4Runing(vdmName);
		if (vdmMetadata == null) {
			log.info("DataHandlerImpl:Not Found vdmName:" + vdmName);
			return Collections.emptyList();
		}
		String condition = "";
		// A null node list leaves the condition empty; otherwise the nodes are turned into a
		// condition against this view.
		if (node != null) {
			condition = new ExpressionNodeUtils().expressionNode2Condition(
					vdmMetadata, node);
		}
		try {
			MDABaseDAO m = getMDABaseDAO();
			return m.findMapList(vdmName, condition, parameters, pageSize,
					pageNum, orders);
		} catch (MdaException e) {
			e.printStackTrace();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return new ArrayList<Map<String, Object>>();
	}

	@Override
	public List<Map<String, Object>> updateDataView(DataRoleVo vo) {
		return this.updateDataView(vo.getVdmName(), vo.getDataList());
	}

	/**
	 * Splits the rows by their "delta" value and applies them as one batch each for insert, delete
	 * and update, in that order. It then rewrites the caller's list in place and returns it.
	 */
	@Override
	public List<Map<String, Object>> updateDataView(String vdmName,
			List<Map<String, Object>> delta) {
		Map<String, Object> insertData = new HashMap<String, Object>();
		@SuppressWarnings("rawtypes")
		Map[] insertParameters = new HashMap[]{};
		Map<String, Object> deleteData = new HashMap<String, Object>();
		@SuppressWarnings("rawtypes")
		Map[] deleteParameters = new HashMap[]{};
		Map<String, Object> updateData = new HashMap<String, Object>();
		@SuppressWarnings("rawtypes")
		Map[] updateParameters = new HashMap[]{};
		for (Map<String, Object> row : delta) {
			// A missing or empty "delta" counts as an insert. A value other than insert, delete or
			// update matches none of the branches, and the row is skipped.
			String deltaType = "insert";
			if (row.get("delta") != null
					&& StringUtils.isNotEmpty(row.get("delta").toString())) {
				deltaType = (String) row.get("delta");
			}
			if (deltaType.equals("insert")) {
				if (row != null && row.size() > 0) {
					for (String key : row.keySet()) {
						if (key.equals("delta")) {
							continue;
						}
						// The column map holds a ":key" placeholder for every column seen in any
						// row of this kind, so it is the union of their keys. Each row's own
						// values go into a separate parameter map, with "delta" left out.
						insertData.put(key, ":" + key);
					}
				}
				Map<String, Object> insertParameter = new HashMap<String, Object>();
				if (row != null && row.size() > 0) {
					for (String key : row.keySet()) {
						if (key.equals("delta")) {
							continue;
						}
						insertParameter.put(key, row.get(key));
					}
				}
				insertParameters = (Map[]) ArrayUtils.add(insertParameters,
						insertParameter);
			}
			if (deltaType.equals("delete")) {
				if (row != null && row.size() > 0) {
					for (String key : row.keySet()) {
						if (key.equals("delta")) {
							continue;
						}
						deleteData.put(key, ":" + key);
					}
				}
				Map<String, Object> deleteParameter = new HashMap<String, Object>();
				if (row != null && row.size() > 0) {
					for (String key : row.keySet()) {
						if (key.equals("delta")) {
							continue;
						}
						deleteParameter.put(key, row.get(key));
					}
				}
				deleteParameters = (Map[]) ArrayUtils.add(deleteParameters,
						deleteParameter);
			}
			if (deltaType.equals("update")) {
				if (row != null && row.size() > 0) {
					for (String key : row.keySet()) {
						if (key.equals("delta")) {
							continue;
						}
						updateData.put(key, ":" + key);
					}
				}
				Map<String, Object> updateParameter = new HashMap<String, Object>();
				if (row != null && row.size() > 0) {
					for (String key : row.keySet()) {
						if (key.equals("delta")) {
							continue;
						}
						updateParameter.put(key, row.get(key));
					}
				}
				updateParameters = (Map[]) ArrayUtils.add(updateParameters,
						updateParameter);
			}
		}
		Map[] in = null;
		try {
			// One DAO runs all three batches. Any failure is rethrown unchecked, and after that
			// the caller's list is left as it was.
			MDABaseDAO m = getMDABaseDAO();
			in = m.save(vdmName, insertData, insertParameters);
			m.delete(vdmName, deleteData, deleteParameters);
			m.update(vdmName, updateData, updateParameters);
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
		// Example: [{a:1}, {a:2, delta:update}] becomes [{a:2, delta:update}] here. The saved rows
		// are then appended to it.
		if (delta != null && delta.size() > 0) {
			for (int i = 0; i < delta.size(); i++) {
				Map<String, Object> row = delta.get(i);
				String deltaType = "insert";
				if (row.get("delta") != null
						&& StringUtils.isNotEmpty(row.get("delta").toString())) {
					deltaType = (String) row.get("delta");
				}
				if (deltaType.equals("insert")) {
					delta.remove(i);
					// Stepping i back after a removal keeps the next row, which has shifted into
					// slot i, from being skipped.
					i--;
				}
			}
		}
		if (in != null && in.length > 0) {
			for (int i = 0; i < in.length; i++) {
				// "pkValue" is removed from each saved row before the rows replace the insert rows
				// in the returned list.
				Map m = in[i];
				m.remove("pkValue");
			}
		}
		if (in != null) {
			delta.addAll(Arrays.<Map<String, Object>>asList(in));
		}
		return delta;
	}

	@Override
	public ExcuteEngine getExcuteEngine() {
		return excuteEngine;
	}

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
	 * 加锁，插入一条数据锁表
	 */
	@Override
	public boolean lock(String tableName, String recordId, String recorder) {
		// The id is left null so the lock DAO assigns it. Any non-null result from save counts as
		// a successful lock.
		DataLock dataLock = new DataLock();
		dataLock.setTableName(tableName);
		dataLock.setRecordId(recordId);
		dataLock.setRecorder(recorder);
		dataLock.setRecordDate(new Date());
		dataLock.setId(null);
		Object object = this.dataLockDAO.save(dataLock);
		if (object != null) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 解锁，删除对应数据的锁表
	 */
	@Override
	public boolean unLock(String tableName, String recordId, String recorder) {
		Map<String, Object> params = new HashMap();
		params.put("tableName", tableName);
		params.put("recordId", recordId);
		params.put("recorder", recorder);
		// Deletion is matched on table, record and recorder together, so only the holder's own
		// lock is released. The result is true when at least one row was removed.
		int executeNum = this.dataLockDAO.executeNamedQuery(params);
		if (executeNum > 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 查看锁表中是否有此条数据
	 */
	@Override
	public boolean queryLock(String tableName, String recordId) {
		Map<String, Object> params = new HashMap();
		params.put("tableName", tableName);
		params.put("recordId", recordId);
		// Matches on table and record alone, so a lock held by any recorder makes this true.
		Object object = this.dataLockDAO.findByNamedQuery(params);
		if (object != null) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public List<Map<String, Object>> getDataByCondition(String tableName,
			Map<String, Object> parameter) {
		// If building the DAO throws SQLException, the error is only printed and m stays null.
		MDABaseDAO m = null;
		try {
			m = this.getMDABaseDAO();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		try {
			int i = 0;
			String condition = "";
			// Example: {id:5, name:x} on table T gives " T.id = :id and T.name = :name", and the
			// same map supplies the bound values. A null or empty map gives an empty condition.
			if (parameter != null && parameter.size() > 0) {
				for (String key : parameter.keySet()) {
					if (i == 0) {
						condition = " " + tableName + "." + key + " = " + ":"
								+ key;
					} else {
						condition = condition + " and " + tableName + "." + key
								+ " = " + ":" + key;
					}
					i++;
				}
			}
			return m.findMapList(tableName, condition, parameter);
		} catch (MdaException e) {
			e.printStackTrace();
			return new ArrayList<Map<String, Object>>();
		}
	}

	@Override
	public List<Map<String, Object>> getDataByConditionMetadata(String vdmName,
			Map<String, Object> parameter) {
		return this.getDataByCondition(vdmName, parameter);
	}

	@Override
	public List<Map<String, Object>> seachDataByCondition(String tableName,
			Map<String, Object> parameter) {
		MDABaseDAO m = null;
		try {
			m = this.getMDABaseDAO();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		try {
			int i = 0;
			String condition = "";
			if (parameter != null && parameter.size() > 0) {
				for (String key : parameter.keySet()) {
					if (i == 0) {
						// Values are bound as given, so any wildcards in a "like" pattern must
						// already be in the parameter value.
						condition = " " + tableName + "." + key + " like " + ":"
								+ key;
					} else {
						condition = condition + " and " + tableName + "." + key
								+ " like " + ":" + key;
					}
					i++;
				}
			}
			return m.findMapList(tableName, condition, parameter);
		} catch (MdaException e) {
			e.printStackTrace();
			return new ArrayList<Map<String, Object>>();
		}
	}

	@Override
	public List<Map<String, Object>> seachDataByInclude(String tableName,
			List<ExpressionNode> nodeList) {
		// Despite its name, sql holds only a where clause, which is passed to findMapList as the
		// condition.
		String sql = "";
		Map<String, Object> parameter = new HashMap();
		for (int i = 0; i < nodeList.size(); i++) {
			ExpressionNode node = nodeList.get(i);
			String type = node.getOperator();
			String condition = "";
			String value = node.getValue();
			// A "like" value is wrapped as %value% to make it a substring match. An "in" node gets
			// its placeholder in parentheses, and every other operator falls back to "=".
			if ("like".equalsIgnoreCase(type)) {
				condition = tableName + "." + node.getName() + " "
						+ node.getOperator() + " :" + node.getName() + " ";
				value = "%" + value + "%";
			} else if ("in".equalsIgnoreCase(type)) {
				condition = tableName + "." + node.getName() + " "
						+ node.getOperator() + " (:" + node.getName() + ") ";
			} else {
				condition = tableName + "." + node.getName() + " = " + ":"
						+ node.getName() + " ";
			}
			// The first condition opens the clause with " where " and each later one is joined
			// with " and ".
			if (sql.indexOf("where") == -1) {
				sql = sql + " where " + condition;
			} else {
				sql = sql + " and " + condition;
			}
			// Parameters are keyed by node name, so two nodes on the same column share one binding
			// and the later value wins.
			parameter.put(node.getName(), value);
		}
		try {
			MDABaseDAO mbd = this.getMDABaseDAO();
			return mbd.findMapList(tableName, sql, parameter);
		} catch (MdaException e) {
			e.printStackTrace();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return new ArrayList<Map<String, Object>>();
	}

	@Override
	public List<Map<String, Object>> seachDataFromMetadata(String tableName,
			List<ExpressionNode> nodeList) {
		return this.seachDataByInclude(tableName, nodeList);
	}

	@Override
	public List<Map<String, Object>> getHistVersionData(String tableName) {
		Map<String, Object> map = new HashMap<String, Object>();
		// Runs with an empty parameter map and returns every row of the named table.
		String sql = "select * from " + tableName;
		return this.getExcuteEngine().getListByNaviteSQL(sql, map);
	}

	public List<Map<String, Object>> getTableNameByPackageName(
			String businessName, int type) {
		// Type 1 treats the name as a business domain, limited to domains at the newest audited
		// metadata version. Any other type treats it as a subject, limited to the newest audit id.
		if(type == 1){
			Map<String, Object> parameters = new HashMap<String, Object>();
			parameters.put("name", businessName);
			String sql = "select g.name as name ,g.displayname as displayName from DM_VDM g where g.packagename in (select f.id from DM_SUBJECT f where f.domainid in (select y.id from DM_BUSINESS_DOMAIN y where y.version in (select max(t.metadataVersion) from DM_VER_AUDIT t where t.status = 2 and t.type = 7) and y.name = :name) )";
			return this.getExcuteEngine().getListByNaviteSQL(sql, parameters);
		}else{
			Map<String, Object> parameters = new HashMap<String, Object>();
			parameters.put("name", businessName);
			String sql = "select y.NAME as name , y.DisplayName as displayName from DM_VDM y where y.packagename in (select x.id from DM_SUBJECT x where x.auditid in (select max(t.id) from DM_VER_AUDIT t where t.status=2 and t.type=7 ) and x.name =:name)";
			List<Map<String, Object>> list = this.getExcuteEngine().getListByNaviteSQL(sql, parameters);
			return list;
		}
	}

	@Override
	public List<Map<String, Object>> getBusinessByNewVersion() {
		// Lists distinct names of business domains whose version appears among the audit rows with
		// the fixed status and type.
		String sql = "select t.name from DM_BUSINESS_DOMAIN t where t.version in (select x.metadataVersion from DM_VER_AUDIT x where x.status = 2 and x.type = 7) group by t.name";
		return this.getExcuteEngine().getListByNaviteSQL(sql,
				new HashMap<String, Object>());
	}

	@Override
	public List<Map<String, Object>> getMetaSubjectByBusinessName(
			String businessName) {
		Map<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("name", businessName);
		// Takes the highest domain id with this name among the audited versions, then lists that
		// domain's subjects.
		String sql = "select t.id,t.name,t.englishName as englishName from DM_Subject t where t.domainid in (select max(x.id) from DM_BUSINESS_DOMAIN x  where x.name = :name and x.version in (select f.metadataVersion from DM_VER_AUDIT f where f.status = 2 and f.type = 7))";
		return this.getExcuteEngine().getListByNaviteSQL(sql, parameters);
	}

	@Override
	public List<Map<String, Object>> getTableNameByMetaSubjectId(
			String metaSubjectId) {
		Map<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("packagename", metaSubjectId);
		// Goes from subject id to its VDMs, then to their metadata, and returns each metadata's
		// name as its display name as well.
		String sql = "select z.id as id, z.name as name, z.name as displayName from DM_METADATA z where z.id in (select f.METADATA_ID from DM_METADATA_VDM f where f.VDM_ID in (select t.id from DM_VDM t where t.packagename = :packagename))";
		return this.getExcuteEngine().getListByNaviteSQL(sql, parameters);
	}

	@Override
	public List<Map<String, Object>> getColumnsByMetadataId(String metadataId) {
		Map<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("metadataId", metadataId);
		// Returns the properties owned by the metadata, with the name doubled as the display name.
		String sql = "select t.id as id ,t.name as name , t.name as displayName , t.endisplayname as enDisplayName from DM_METADATA_PRO t where t.owner = :metadataId";
		return this.getExcuteEngine().getListByNaviteSQL(sql, parameters);
	}

	@Override
	public List<MetadataProRelate> getMetadataProRelateByTableName(
			String parentTableName) {
		// Only the first metadata that matches the English name is used to look up the relations.
		Metadata metadata = (Metadata) ListUtils
				.getFristObjectInList(this.engineFactory.getEngine()
						.getMetadataManager().findByEnNames(parentTableName));
		return this.engineFactory.getEngine().getMetadataProRelateManager()
				.findMetadataProRelateByMetadata(metadata.getId());
	}

	public IDataLockDAO getDataLockDAO() {
		return dataLockDAO;
	}
	
	public String getDataSourceName() {
		return this.dataSourceName;
	}

}
