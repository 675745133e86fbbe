/*
 * Runs view-driven reads and writes over JDBC: each call looks up a named view (Vdm) through the
 * engine factory, maps its properties onto physical tables (Pdm), builds SQL text and runs it with
 * named parameters. Reads go through getSqlAndParameters, which adds the caller's condition,
 * ordering and either LIMIT or rownum paging, then rename column labels back to view aliases and
 * recurse into child views. Save, update and delete first clear the static result cache for the
 * view, group rows whose generated SQL text is identical into one batch, cascade to child views
 * through associate expression nodes, and copy affected rows into cdc_ history tables via
 * cdcOperatet. The static mdaCache and dsMap are shared by every instance. A constructor must set
 * dataSourceSet before any paged or counted query, because the paging dialect is chosen from its
 * driver name.
 */
package mda.dao.impl;

import bitronix.tm.resource.jdbc.PoolingDataSource;

import com.alibaba.druid.pool.DruidDataSource;

import design.ConstantsIdse;
import design.metadata.domain.DataSourceSet;
import design.util.MdaEngineUtils;

import framework.basic.service.ILoggerService;
import framework.common.dao.IBaseDAO;
import framework.common.dao.PaginationObject;
import framework.common.dao.PaginationParam;
import framework.common.helpers.JsonHelper;
import framework.common.tools.ext.BeanUtils;
import framework.common.tools.ext.DateUtils;
import framework.common.tools.ext.ListUtils;
import framework.web.InitExtServlet;
import framework.web.ui.UIComponents;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

import javax.sql.DataSource;

import mda.dao.IMDABaseDAO;
import mda.excute.ExcuteEngine;
import mda.metadata.EngineFactory;
import mda.metadata.MdaException;
import mda.metadata.entites.ExpressionNode;
import mda.metadata.entites.Metadata;
import mda.metadata.entites.MetadataProperty;
import mda.metadata.entites.Pdm;
import mda.metadata.entites.PdmProperty;
import mda.metadata.entites.Vdm;
import mda.metadata.entites.VdmProperty;
import mda.metadata.enums.DataEncryptionFunction;
import mda.metadata.enums.DataEncryptionLevel;
import mda.metadata.enums.DataType;
import mda.metadata.enums.GenerationPolicy;
import mda.sqlUtils.ConditionUtils;
import mda.sqlUtils.ExpressionNodeUtils;
import mda.sqlUtils.VdmMetadata2SQL;
import mda.sqlUtils.VdmMetadataUtils;
import mda.util.MapUtils;

import net.sf.jsqlparser.JSQLParserException;
import net.sf.jsqlparser.parser.CCJSqlParserUtil;
import net.sf.jsqlparser.statement.Statement;
import net.sf.jsqlparser.statement.select.Select;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.stereotype.Service;

@Service
public class MDABaseDAO<T, ID> implements IMDABaseDAO<T, ID> {
	Logger log = Logger.getLogger(MDABaseDAO.class);
	/**
	 * Operation suffixes: cdcOperatet writes vdmName plus one of these into MDA_OPERATETYPE, and
	 * compares against CDC_INSERT to choose between copying the insert parameters and re-reading
	 * rows from the table.
	 */
	public static String CDC_INSERT = "CDC_INSERT";
	public static String CDC_UPDATE = "CDC_UPDATE";

	public static String CDC_DELETE = "CDC_DELETE";

	/**
	 * Static and mutable: while true, cdcOperatet writes a cdc_<table> history row for every write
	 * on every view, whatever the master metadata's own CDC flag says.
	 */
	public static Boolean isCdc = true;

	/**
	 * Built by the DataSource constructors; the no-argument constructor leaves both templates
	 * null, and every query and batch in this class goes through namedParameterJdbcTemplate.
	 */
	public JdbcTemplate jdbcTemplate;

	public NamedParameterJdbcTemplate namedParameterJdbcTemplate;
	@Autowired(required = false)
	@Qualifier("excuteEngine")
	private ExcuteEngine excuteEngine;

	/**
	 * Optional injection, but every read and write dereferences it to resolve views, physical
	 * tables and expression nodes, so it must be injected or set through setEngineFactory before
	 * use.
	 */
	@Autowired(required = false)
	@Qualifier("mdaEngineFactory")
	private EngineFactory engineFactory;

	public DataSource dataSource;
	/**
	 * Read by getSqlAndParameters to pick the paging dialect from the driver name; it stays null
	 * when the first constructor gets a pool type it does not recognise.
	 */
	public DataSourceSet dataSourceSet;
	/** 数据源Map */
	public static final Map<String, DataSource> dsMap = new HashMap<String, DataSource>();

	/**
	 * Leaves dataSource, dataSourceSet and both templates null; they must be filled before any
	 * query runs.
	 */
	public MDABaseDAO() {

	}

	/**
	 * Static switch read by printlnSql4Query; when true every query's SQL and parameter values are
	 * printed.
	 */
	public static Boolean isDebug = false;

	/**
	 * Wraps the given pool in both templates and, for Tomcat JDBC, Druid or Bitronix pools, copies
	 * user, password, driver and URL into a new DataSourceSet of type "2"; any other DataSource
	 * kind leaves dataSourceSet null.
	 */
	public MDABaseDAO(DataSource dataSource) throws SQLException {

		this.dataSource = dataSource;

		this.namedParameterJdbcTemplate = new NamedParameterJdbcTemplate(
				dataSource);
		this.jdbcTemplate = new JdbcTemplate(dataSource);
		if (dataSource instanceof org.apache.tomcat.jdbc.pool.DataSource) {
			org.apache.tomcat.jdbc.pool.DataSource ds = (org.apache.tomcat.jdbc.pool.DataSource) dataSource;
			dataSourceSet = new DataSourceSet();
			dataSourceSet.setType("2");
			dataSourceSet.setUserName(ds.getUsername());
			dataSourceSet.setPassword(ds.getPassword());

			dataSourceSet.setDriveName(ds.getDriverClassName());

			dataSourceSet.setDbLink(ds.getUrl());
		} else if (dataSource instanceof DruidDataSource) {
			DruidDataSource ds = (DruidDataSource) dataSource;
			dataSourceSet = new DataSourceSet();
			dataSourceSet.setType("2");
			dataSourceSet.setUserName(ds.getUsername());
			dataSourceSet.setPassword(ds.getPassword());

			dataSourceSet.setDriveName(ds.getDriverClassName());

			dataSourceSet.setDbLink(ds.getUrl());
		} else if (dataSource instanceof PoolingDataSource) {
			PoolingDataSource ds = (PoolingDataSource) dataSource;
			dataSourceSet = new DataSourceSet();
			dataSourceSet.setType("2");
			// Bitronix keeps connection settings in its driver properties under the keys "user",
			// "password" and "URL", and its class name is recorded as the driver name.
			dataSourceSet.setUserName(ds.getDriverProperties().getProperty(
					"user"));
			dataSourceSet.setPassword(ds.getDriverProperties().getProperty(
					"password"));

			dataSourceSet.setDriveName(ds.getClassName());
			dataSourceSet.setDbLink(ds.getDriverProperties().getProperty("URL"));
		}
	}

	/**
	 * For type "2" it reuses the Druid pool cached in dsMap for the same URL, user and password,
	 * or creates one and caches it. For other types it only looks up dsMap when unstructuredType
	 * is "2", which yields null unless a pool was cached earlier under that key.
	 */
	@Deprecated
	public MDABaseDAO(DataSourceSet dataSourceSet) {

		if (dataSourceSet.getType().equals("2")) {

			if (dsMap.get(dataSourceSet.getConnectUrl()
					+ dataSourceSet.getUserName() + dataSourceSet.getPassword()) == null) {
				dataSource = new DruidDataSource();
				DruidDataSource ds = (DruidDataSource) dataSource;
				this.dataSourceSet = dataSourceSet;

				ds.setUsername(dataSourceSet.getUserName());
				ds.setPassword(dataSourceSet.getPassword());

				ds.setDriverClassName(dataSourceSet.getDriveName());

				ds.setUrl(dataSourceSet.getConnectUrl());
				// New pools open 50 connections at start and allow up to 300 active.
				ds.setMaxActive(300);
				ds.setInitialSize(50);
				this.dataSourceSet = dataSourceSet;

				// Example key: connectUrl "jdbc:x", user "u", password "p" give "jdbc:xup"; the
				// same three values later hit the same pool.
				dsMap.put(dataSourceSet.getConnectUrl()
						+ dataSourceSet.getUserName()
						+ dataSourceSet.getPassword(), dataSource);
			} else {
				this.dataSourceSet = dataSourceSet;
				dataSource = dsMap.get(dataSourceSet.getConnectUrl()
						+ dataSourceSet.getUserName()
						+ dataSourceSet.getPassword());
			}

		} else {

			if (dataSourceSet.getUnstructuredType().equals("2")) {

				this.dataSourceSet = dataSourceSet;
				dataSource = dsMap.get(dataSourceSet.getConnectUrl()
						+ dataSourceSet.getUserName()
						+ dataSourceSet.getPassword());

			}
		}
		this.namedParameterJdbcTemplate = new NamedParameterJdbcTemplate(
				dataSource);
		this.jdbcTemplate = new JdbcTemplate(dataSource);
	}

	/**
	 * Passes -1 for page number and size, which in getSqlAndParameters matches none of the paging
	 * branches, so all rows come back.
	 */
	@Override
	public List findList(Class entityClass, String vdmName, String condition,
			Map<String, Object> parameters) throws MdaException {
		return findList(entityClass, vdmName, condition, parameters, 3, -1, -1);
	}

	@Override
	public List findList(Class entityClass, String vdmName, String condition,
			Map<String, Object> parameters, int pageNum, int pageSize)
			throws MdaException {
		return findList(entityClass, vdmName, condition, parameters, 3, pageNum,
				pageSize);
	}

	/**
	 * Fetches maps through findMapList, then turns each map into entityClass by writing it to JSON
	 * and reading it back, so map keys must match the bean's JSON property names. A null or empty
	 * result gives a new empty list.
	 */
	private List findList(Class entityClass, String vdmName, String condition,
			Map<String, Object> parameters, int deep, int pageNum, int pageSize)
			throws MdaException {
		List<Object> l = new ArrayList<Object>();
		List<Map<String, Object>> m = findMapList(vdmName, condition,
				parameters, pageSize, pageNum);
		if (m == null || m.size() <= 0) {
			return l;
		}
		for (Map<String, Object> map : m) {
			l.add(JsonHelper.jsonToObject(JsonHelper.objectToJson(map),
					entityClass));
		}
		return l;
	}

	/**
	 * Unpaged history read with the default cdc_ table names.
	 */
	public List<Map<String, Object>> findHistoryMapList(String vdmName,
			String condition, Map<String, Object> parameters)
			throws MdaException {
		return findHistoryMapList(vdmName, condition, parameters, -1, -1);
	}
	
	
	/**
	 * Works like findMapList, but builds SQL with the three CDC columns in front and renames every
	 * master table to its history table before querying; no cache is read or written. When cdcName
	 * starts with "cdc_" plus a table name, that exact name is used, which is how recursive calls
	 * for children select "cdc_" + table + cdcIndex.
	 */
	public List<Map<String, Object>> findHistoryMapList(String cdcIndex, String cdcName,String vdmName,
			String condition, Map<String, Object> parameters,int pageSize,
			int pageNum, IBaseDAO.Order... orders) throws MdaException {
		Vdm vdmMetadata = null;
		Date nowDate = new Date();
		try {

			// ConditionUtils.getConditon splits the caller's condition: element 0 is applied to
			// this view and element 1 is passed to each child view; any failure while splitting
			// becomes an MdaException.
			List<String> conditionList = new ArrayList<>();
			try {
				if (StringUtils.isNotBlank(condition) && !condition.equals("null")) {
					conditionList = ConditionUtils.getConditon(condition);
					condition = conditionList.get(0);
				}
			} catch (Exception e) {
				throw new MdaException("framework-000", "条件报错");
			}
			if (parameters == null) {
				parameters = new HashMap<String, Object>();
			}
			vdmMetadata = engineFactory
					.getEngine(MdaEngineUtils.getPersonalProjectId())
					.getVdmManager().findByName4Runing(vdmName);
			if (vdmMetadata == null) {
				throw new MdaException("framework-000", "找不到" + vdmName
						+ "数据视图");
			}

			// Lower-cased names of all physical tables behind the master metadata; each one is
			// renamed in the parsed query below.
			List<String> tableName = new ArrayList<String>();
			List<Pdm> pdmls2 = engineFactory
					.getEngine(MdaEngineUtils.getPersonalProjectId())
					.getPdmManager()
					.findListByMetadata(vdmMetadata.getMasterMetadata());
			if (pdmls2 != null && pdmls2.size() > 0) {
				for (int i = 0; i < pdmls2.size(); i++) {
					tableName.add(pdmls2.get(i).getTableName().toLowerCase());
				}
			}
			String mainKey = getPkVdmPropertyAlias(vdmMetadata);
			Map<String, String> keyMap = new HashMap<String, String>();

			// The returned map has a single entry, SQL text to parameters, and the parameters
			// object is the one passed in, now also holding any paging keys.
			Map<String, Map<String, Object>> map = getSqlAndParameters(false,
					true, vdmMetadata, mainKey, keyMap, condition, parameters,
					pageSize, pageNum, orders);
			if (null != map) {
				Iterator iter = map.keySet().iterator();
				if (iter.hasNext()) {
					String sql = (String) iter.next();

					// Point the query at the CDC history tables
					for (String stringT : tableName) {
						Statement statement = null;
						String[] sqlstr = null;

						try {
							// Only the text before the first " where " is parsed and renamed; the
							// rest is re-attached unchanged after the rename.
							if (sql.indexOf(" where ") != -1) {
								sqlstr = sql.split(" where ");
								statement = CCJSqlParserUtil
										.parse(sqlstr[0]);
							} else {
								statement = CCJSqlParserUtil.parse(sql);
							}

						} catch (JSQLParserException e) {
							e.printStackTrace();
							throw new MdaException(e);
						}
						// A statement that is not a SELECT fails this cast, and the outer catch
						// logs it and wraps it in MdaException.
						Select selectStatement = (Select) statement;
						if (selectStatement == null) {
							System.out.println(sql);
						}

						TablesNamesFinder tablesNamesFinder = new TablesNamesFinder();

						// Example: table "order_item" with cdcName "cdc_order_item2" uses
						// "cdc_order_item2"; with a blank cdcName it uses "cdc_order_item".
						if (StringUtils.isNotBlank(cdcName)
								&& cdcName.toLowerCase()
										.indexOf("cdc_" + stringT.toLowerCase()) == 0) {
							selectStatement = tablesNamesFinder
									.replaceTableNmae(selectStatement, stringT,
											cdcName);

						} else {
							selectStatement = tablesNamesFinder
									.replaceTableNmae(selectStatement, stringT,
											"cdc_" + stringT);

						}

						if (sqlstr != null && sqlstr.length > 1) {
							sql = selectStatement.toString() + " where "
									+ sqlstr[1];
						} else {
							sql = selectStatement.toString();

						}
					}
					printlnSql4Query(sql, parameters);
					if (vdmMetadata.getChildrens() == null
							|| vdmMetadata.getChildrens().size() == 0) {

						// Columns are renamed with the CDC flag set, so each result row keeps
						// MDA_CDCID, MDA_OPERATETYPE and MDA_OPERATETIME next to the view aliases.
						List<Map<String, Object>> result = namedParameterJdbcTemplate
								.queryForList(sql, parameters);
						List<Map<String, Object>> result2 = new ArrayList<>();
						result2 = convertVdmProertyAlias(true,result, result2, vdmMetadata);
						return result2;
					} else {
						List<Map<String, Object>> result = namedParameterJdbcTemplate
								.queryForList(sql, parameters);

						List<Map<String, Object>> result2 = new ArrayList<>();
						result2 = convertVdmProertyAlias(true,result, result2, vdmMetadata);

						if (result2 != null) {
							for (Map<String, Object> rmap : result2) {
								if (vdmMetadata.getChildrens() != null) {
									for (Vdm children : vdmMetadata
											.getChildrens()) {
										 // Each parent column is exposed to the child query as
										 // <view name with '-' turned to '_'> + "de" + <alias>;
										 // for view "sale-order" and alias "id" the key is
										 // "sale_orderdeid".
										 Map<String, Object> p = new HashMap<String, Object>();
										for (String key : rmap.keySet()) {
											p.put(vdmMetadata.getName()
													.replaceAll("-", "_")
													+ "de" + key, rmap.get(key));
										}

										// pdm ends as the last table of the child's first source,
										// and its name picks the child's history table.
										Pdm pdm = null;
										List<Pdm> pdml = engineFactory
												.getEngine(
														MdaEngineUtils
																.getPersonalProjectId())
												.getPdmManager()
												.findListByMetadata(
														children.getSources()
																.get(0));
										if (pdml != null && pdml.size() > 0) {
											for (int i = 0; i < pdml.size(); i++) {

												pdm = pdml.get(i);
											}
										}
										String mecondition="";

										if(ListUtils.isNotEmpty(conditionList)){
											mecondition=conditionList.get(1);
										}
										// The child rows are stored in the parent row under the
										// child view's name, and the child call receives this
										// history table's name so its own lookup uses it.
										rmap.put(
												children.getName(),
												findHistoryMapList(
														cdcIndex, "cdc_"+
														pdm.getTableName()+
														cdcIndex,
														children.getName(),
														mecondition,
														p, -1, -1));
									}
								}
							}
							return result2;
						} else {
							return result2;
						}

					}
				}
			}
			// Reached only when no SQL came back from getSqlAndParameters; every returning path
			// above skips this success log.
			createSuccessLogger(vdmMetadata, "findHistoryMapList", "find",
					nowDate, dataSource);
			return new ArrayList<Map<String, Object>>();
		} catch (Exception e) {
			e.printStackTrace();
			createErrorLogger(vdmMetadata, "findHistoryMapList", "find", e,
					nowDate, dataSource);
			throw new MdaException(e);
		}

	}

	/**
	 * Empty cdcIndex and cdcName make every table map to "cdc_" + its own name.
	 */
	public List<Map<String, Object>> findHistoryMapList(String vdmName,
			String condition, Map<String, Object> parameters, int pageSize,
			int pageNum, IBaseDAO.Order... orders) throws MdaException {
		return findHistoryMapList("", "",vdmName, condition, parameters, pageSize, pageNum,
				orders);
	}

	/**
	 * A bare null for the varargs parameter arrives as a null orders array, which
	 * getSqlAndParameters treats as no ordering.
	 */
	public List<Map<String, Object>> findHistoryMapList(String vdmName,
			String condition, Map<String, Object> parameters, int pageSize,
			int pageNum) throws MdaException {
		return findHistoryMapList(vdmName, condition, parameters, pageSize,
				pageNum, null);
	}

	@Override
	public List<Map<String, Object>> findMapList(String vdmName,
			String condition, Map<String, Object> parameters)
			throws MdaException {
		return findMapList(vdmName, condition, parameters, -1, -1);
	}

	/**
	 * Turns each key into an equality on a named parameter of the same name, joined with and; keys
	 * {name, age} give "name=:name and age=:age" in the map's iteration order. An empty map gives
	 * an empty condition, so no filter is applied.
	 */
	@Override
	public List<Map<String, Object>> findMapList(String vdmName,
			Map<String, Object> conditionMap) throws MdaException {
		String condition = "";
		Iterator<String> itr = conditionMap.keySet().iterator();
		Map<String, Object> parameters = new HashMap<String, Object>();

		while (itr.hasNext()) {
			String key = itr.next();
			if (StringUtils.isEmpty(condition)) {
				condition = key + "=:" + key;
			} else {
				condition = condition + " and " + key + "=:" + key;
			}
			parameters.put(key, conditionMap.get(key));
		}
		return findMapList(vdmName, condition, parameters);
	}

	/**
	 * Static result cache shared by all instances; each key is a Vector whose positions are fixed
	 * by putMdaCache (see the comment in getMdaCache), and each value is the row list returned for
	 * it.
	 */
	private static Map<Vector, List<Map<String, Object>>> mdaCache = new ConcurrentHashMap();
	/**
	 * Per instance and false by default: putMdaCache stores nothing and getMdaCache never returns
	 * a hit until it is set.
	 */
	public Boolean hasCache = false;


	/**
	 * Scans every key linearly and compares it position by position with the request, stopping at
	 * the first mismatch. A miss, an error or caching being off all return an empty list, so
	 * callers cannot tell a cached empty result from a miss and query again.
	 */
	public List<Map<String, Object>> getMdaCache(String vdmName,
			String condition, Map<String, Object> parameters, int pageSize,
			int pageNum, IBaseDAO.Order... orders) throws MdaException {
		try {

			// Cache keys hold: vdmName, condition, parameters, pageSize, pageNum, orders, time
			for (Vector list : mdaCache.keySet()) {
				Boolean isCache = true;
				int i = 0;
				for (Object ma : list) {
					if (i == 0) {
						if (!ma.equals(vdmName)) {
							isCache = false;
						}

					}
					if (i == 1) {
						if (!ma.equals(condition)) {
							isCache = false;
						}

					}
					if (i == 2) {
						if (!MapUtils.compareMap((Map) ma, parameters)) {
							isCache = false;
						}

					}
					if (i == 3) {
						if (!ma.equals(pageSize)) {
							isCache = false;
						}

					}
					if (i == 4) {
						if (!ma.equals(pageNum)) {
							isCache = false;
						}

					}
					if (i == 5) {
						// Order arrays match only when both are null, or when they have the same
						// length and the same property and direction at each index.
						IBaseDAO.Order[] sOrder = (IBaseDAO.Order[]) ma;
						if (sOrder == null && orders != null) {
							isCache = false;
						}
						if (sOrder != null && orders == null) {
							isCache = false;
						}

						if (sOrder != null && orders != null
								&& sOrder.length != orders.length) {
							isCache = false;
						}

						if (sOrder != null && sOrder.length > 0) {
							for (int j = 0; j < sOrder.length; j++) {
								if (!sOrder[j].getProperty()
										.equals(orders[j].getProperty())) {
									isCache = false;
								} else if (sOrder[j].isDesc() != orders[j]
										.isDesc()) {
									isCache = false;
								}
							}

						}
					}
					if (i == 6) {
						Date cacheDate = (Date) ma;
						// Entries older than 6000 ms count as expired; stored at t and read at
						// t+6001 ms, the key is emptied and re-put with an empty list, so it can
						// never match again.
						if (new Date().getTime() - cacheDate.getTime() > 6000) {
							mdaCache.remove(list);
							list.clear();
							mdaCache.put(list, new ArrayList());
							isCache = false;
							i = 0;
						}

					}
					if (!isCache) {
						break;
					}
					i++;
				}
				// All compared positions matched and nothing expired; the stored list object
				// itself is returned, not a copy.
				if (isCache && hasCache) {
					return mdaCache.get(list);
				}
			}
			return new ArrayList<>();
		} catch (Exception e) {
			return new ArrayList<>();
		}

	}

	/**
	 * Called at the start of every save, update and delete on the view, so a cached read cannot
	 * return rows from before the write. Only keys whose first element equals the view name are
	 * emptied; child views are cleared by their own recursive write calls.
	 */
	public void clearAllMdaCacheByVdmName(String vdmName) throws MdaException {

		for (Vector list : mdaCache.keySet()) {
			if (list == null) {
				continue;
			}
			int i = 0;
			for (Object ma : list) {
				if (i == 0 && ma.equals(vdmName)) {

					mdaCache.remove(list);
					list.clear();
					mdaCache.put(list, new ArrayList());
					break;
				}
				if (i == 0 && ma == null) {

					mdaCache.remove(list);
					list.clear();
					mdaCache.put(list, new ArrayList());
					break;
				}
				if (i != 0 && ma == null) {

					break;
				}

				i++;
			}
		}

	}

	/**
	 * Stores the caller's parameters map by reference as part of the key, together with a
	 * timestamp that getMdaCache uses for the 6000 ms expiry.
	 */
	public void putMdaCache(String vdmName, String condition,
			Map<String, Object> parameters, int pageSize, int pageNum,
			List<Map<String, Object>> reList, IBaseDAO.Order... orders)
			throws MdaException {
		if (!hasCache) {
			return;
		}
		Vector list = new Vector();
		list.add(vdmName);
		list.add(condition);
		list.add(parameters);
		list.add(pageSize);
		list.add(pageNum);
		list.add(orders);
		list.add(new Date());
		mdaCache.put(list, reList);

	}

	/**
	 * Default read: child views are loaded recursively.
	 */
	@Override
	public List<Map<String, Object>> findMapList(String vdmName,
			String condition, Map<String, Object> parameters, int pageSize,
			int pageNum, IBaseDAO.Order... orders) throws MdaException {

		return findMapList(vdmName, condition, parameters, pageSize, pageNum,
				true, orders);

	}

	/**
	 * Checks the cache, splits the condition, resolves the view, builds the SQL and runs it,
	 * renames columns to view aliases and, when isCascade is true, fills each row with its child
	 * rows. The list is then cached and returned.
	 */
	@Override
	public List<Map<String, Object>> findMapList(String vdmName,
			String condition, Map<String, Object> parameters, int pageSize,
			int pageNum, Boolean isCascade, IBaseDAO.Order... orders)
			throws MdaException {
		Date nowDate = new Date();

		Vdm vdmMetadata = null;

		try {

			// Only a non-empty cached list ends the call here.
			List<Map<String, Object>> ul = getMdaCache(vdmName, condition,
					parameters, pageSize, pageNum, orders);
			if (ul.size() > 0) {
				return ul;
			}
			List<String> conditionList = new ArrayList<>();
			try {
				if (StringUtils.isNotBlank(condition) && !condition.equals("null")) {
					conditionList = ConditionUtils.getConditon(condition);
					condition = conditionList.get(0);
				}
			} catch (Exception e) {
				throw new MdaException("framework-000", "条件报错");
			}
			
			if (parameters == null) {
				parameters = new HashMap<String, Object>();
			}
			// findByName4Runing resolves the view inside the personal project returned by
			// MdaEngineUtils; an unknown name is reported as an MdaException.
			vdmMetadata = engineFactory
					.getEngine(MdaEngineUtils.getPersonalProjectId())
					.getVdmManager().findByName4Runing(vdmName);
			if (vdmMetadata == null) {
				throw new MdaException("framework-000", "找不到" + vdmName
						+ "数据视图");
			}
			String mainKey = getPkVdmPropertyAlias(vdmMetadata);
			Map<String, String> keyMap = new HashMap<String, String>();

			Map<String, Map<String, Object>> map = getSqlAndParameters(false,
					false, vdmMetadata, mainKey, keyMap, condition, parameters,
					pageSize, pageNum, orders);
			if (null != map) {
				Iterator iter = map.keySet().iterator();
				if (iter.hasNext()) {
					String sql = (String) iter.next();
					printlnSql4Query(sql, parameters);
					if (vdmMetadata.getChildrens() == null
							|| vdmMetadata.getChildrens().size() == 0) {
						List<Map<String, Object>> result = namedParameterJdbcTemplate
								.queryForList(sql, parameters);

						List<Map<String, Object>> result2 = new ArrayList<>();
						result2 = convertVdmProertyAlias(false,result, result2, vdmMetadata);
						
						putMdaCache(vdmName, condition, parameters, pageSize,
								pageNum, result2, orders);
						return result2;
					} else {
						List<Map<String, Object>> result = namedParameterJdbcTemplate
								.queryForList(sql, parameters);

						List<Map<String, Object>> result2 = new ArrayList<>();
						result2 = convertVdmProertyAlias(false,result, result2, vdmMetadata);
						
						// Every nested call below uses the five-argument overload, which cascades
						// again, so the whole child tree under each row is loaded one query per
						// parent row and child view.
						if (isCascade && result2 != null) {

							for (Map<String, Object> rmap : result2) {
								if (vdmMetadata.getChildrens() != null) {
									for (Vdm children : vdmMetadata
											.getChildrens()) {
										Map<String, Object> p = new HashMap<String, Object>();
										for (String key : rmap.keySet()) {
											p.put(vdmMetadata.getName()
													.replaceAll("-", "_")
													+ "de" + key, rmap.get(key));
										}

										// Element 1 of the split condition applies to every child
										// view of every row.
										String mecondition="";

										if(ListUtils.isNotEmpty(conditionList)){
											mecondition=conditionList.get(1);
										}
										rmap.put(children.getName(),
												findMapList(children.getName(),
												mecondition, p, -1, -1));
									}
								}
							}
						}
						putMdaCache(vdmName, condition, parameters, pageSize,
								pageNum, result2, orders);
						return result2;

					}
				}
			}
			createSuccessLogger(vdmMetadata, "findMapList", "find", nowDate,
					dataSource);
			return new ArrayList<Map<String, Object>>();
		} catch (Exception e) {
			e.printStackTrace();
			createErrorLogger(vdmMetadata, "findMapList", "find", e, nowDate,
					dataSource);
			throw new MdaException(e);
		}

	}
	
	
	/**
	 * Builds a map from each upper-cased alias to the alias, then builds every output row by
	 * reading the source row with the upper-cased key. Example: alias "userName" reads "USERNAME"
	 * and writes "userName". Output rows hold exactly the aliases, plus the three CDC columns when
	 * isCdc, with null for missing columns; other columns are dropped.
	 */
	public List<Map<String, Object>> convertVdmProertyAlias(Boolean isCdc,List<Map<String, Object>> source,List<Map<String, Object>> target,Vdm vdmMetadata){
		if(source == null || source.size()<=0){
			return target;
		}
		// Maps upper-cased column labels back to the view property aliases
		Map<String,String>aliasMap=new HashMap<String,String>();
		if(isCdc){
			aliasMap.put("MDA_CDCID","MDA_CDCID");
			aliasMap.put("MDA_OPERATETYPE","MDA_OPERATETYPE");
			aliasMap.put("MDA_OPERATETIME","MDA_OPERATETIME");
		}
		if(vdmMetadata.getProperties()!=null&&vdmMetadata.getProperties().size()>0){
			for(int j = 0;j<vdmMetadata.getProperties().size();j++){
				aliasMap.put(vdmMetadata.getProperties().get(j).getAlias().toUpperCase(),vdmMetadata.getProperties().get(j).getAlias());
			}
		}
		
		for(int i = 0;i<source.size();i++){
			Map<String, Object>aliasRow = new HashMap<String,Object>();
			for(String key:aliasMap.keySet()){
				aliasRow.put(aliasMap.get(key), source.get(i).get(key));
			}
			target.add(aliasRow);
		}
		
		return target;
	}

	@Override
	public List<Map<String, Object>> findMapList(String vdmName,
			String condition, Map<String, Object> parameters, int pageSize,
			int pageNum) throws MdaException {
		return findMapList(vdmName, condition, parameters, pageSize, pageNum,
				null);
	}

	/**
	 * Produces one SQL text for the view plus the parameters to bind. It starts from the generated
	 * or stored select, then applies the view filter or the caller's shawhere condition,
	 * translates view-qualified names, and adds ordering, the optional CDC columns and count or
	 * paging wrapping.
	 */
	private Map<String, Map<String, Object>> getSqlAndParameters(
			Boolean isCount, Boolean isSqlCdc, Vdm vdmMetadata, String mainKey,
			Map<String, String> keyMap, String condition,
			Map<String, Object> parameters, int pageSize, int pageNum,
			IBaseDAO.Order... orders) throws MdaException {

		// Maps each metadata property id to its physical column across every source of the view;
		// relaceCondition needs it to translate view aliases.
		Map<String, PdmProperty> pdmPropertyMap = new HashMap<String, PdmProperty>();
		for (Metadata metadata : vdmMetadata.getSources()) {
			List<Pdm> pdml = engineFactory
					.getEngine(MdaEngineUtils.getPersonalProjectId())
					.getPdmManager().findListByMetadata(metadata);
			if (pdml != null && pdml.size() > 0) {
				for (int i = 0; i < pdml.size(); i++) {
					List<PdmProperty> list = pdml.get(i).getProperties();
					for (PdmProperty pdmProperty : list) {
						pdmPropertyMap.put(pdmProperty.getMetadataProperty()
								.getId(), pdmProperty);
					}
				}
			}

		}

		// Points every parameter name at ":" + name so getValue and setValue address the
		// parameters map: data {"created": ":created"} makes getValue("created") read
		// parameters["created"].
		Map<String, Object> data = new HashMap<>();
		if (parameters != null && parameters.size() > 0) {
			for (String key : parameters.keySet()) {
				data.put(key, ":" + key);
			}
		}
		
		// For DATE view properties, a String bound under the alias is replaced by
		// DateUtils.parseDate's result, so date columns bind as dates; only parameters named
		// exactly like the alias are converted.
		for (VdmProperty myvdmp : vdmMetadata.getProperties()) {
			if(myvdmp.getSource().getDataType().equals(DataType.DATE)){
				Object s = getValue(myvdmp.getAlias(), data, parameters);
				if (s != null&&s instanceof String) {
					
					setValue(myvdmp.getAlias(), data, parameters, DateUtils.parseDate((String)s));
					
				}
			}
		}
		// A stored modified select, when present, replaces the generated one, but the generated
		// text is still built and translated.
		String sql = vdmMetadata.getModifiedSelectSql();
		String tempsql = VdmMetadata2SQL.getSelectSQL(vdmMetadata,
				pdmPropertyMap, keyMap);
		if (condition == null) {
			condition = "";
		}
		// A condition containing the marker "shawhere" skips the view's own filter and has the
		// marker turned into a plain where; without the marker the filter is appended to the
		// generated select.
		if (condition.indexOf("shawhere")==-1
				&& vdmMetadata.getFilter() != null
				&& vdmMetadata.getFilter().size() > 0) {
			String conditionFiletr = new ExpressionNodeUtils()
					.expressionNode2Condition(vdmMetadata,
							vdmMetadata.getFilter());
			tempsql += " where " + conditionFiletr;
		} else {
			condition = condition.replaceAll("shawhere", "where");
		}
		
		// Translates " <view>.<alias>" references into table-alias column references in both the
		// select and the caller's condition.
		tempsql = relaceCondition(vdmMetadata,tempsql, pdmPropertyMap);
		condition = relaceCondition(vdmMetadata,condition, pdmPropertyMap);
		
		if (sql == null || sql.equals("")) {
			sql = tempsql;
		}

		// 使过滤条件生效
		if (StringUtils.isNotBlank(condition)) {
			sql = sql.trim();
			// A condition without "where " is given one. If the SQL ends with " where", the
			// condition's leading where is cut off instead so the two are not doubled.
			if (condition.indexOf("where ")==-1) {
				condition = " where " + condition;
			} else if(sql.indexOf(" where")==sql.length()-6){
				condition=condition.trim().substring(condition.trim().indexOf("where ")+"where ".length(),condition.trim().length());				
			}
			// 视图的过滤条件已带where时，查询条件以and接在其后
			if (sql.indexOf(" where ") != -1) {
				// Example: SQL "select ... from t x where a=1" and condition "b=:b" become " where
				// b=:b", then " and b=:b", then "select ... where a=1  and b=:b".
				condition = condition.replaceFirst("where ", "and ");
			}
			sql = sql + " " + condition;
		}

		// 排序
		if (orders != null && orders.length > 0) {
			String orderStr = " order by ";
			for (int i = 0; i < orders.length; i++) {
				orderStr = orderStr + orders[i].getProperty() + " "
						+ (orders[i].isDesc() ? "desc" : "asc") + ",";
			}
			sql = sql + orderStr.substring(0, orderStr.length() - 1);
			sql = relaceCondition(vdmMetadata,sql, pdmPropertyMap);

		}
		if (parameters == null) {
			parameters = new HashMap<String, Object>();
		}
		// Inserts the three CDC columns right after the first "select", before any count or paging
		// wrapper adds an outer select: "select a.x from h" becomes "select MDA_CDCID,
		// MDA_OPERATETYPE, MDA_OPERATETIME,  a.x from h".
		if(isSqlCdc){
			sql="select MDA_CDCID, MDA_OPERATETYPE, MDA_OPERATETIME, "+sql.substring(sql.indexOf("select")+"select".length(),sql.length());
		}
		// The dialect is chosen by whether the driver class name contains "mysql", ignoring case;
		// dataSourceSet must not be null here.
		if(StringUtils.isNotBlank(dataSourceSet.getDriveName())&&dataSourceSet.getDriveName().toLowerCase().indexOf("mysql")!=-1){
			// A count wraps the whole query and exposes the total as countN. With LIMIT, page 2 of
			// size 10 binds pageStartSize 20 and pageEndSize 10. A negative page number adds no
			// limit, and any page number of 0 or more needs a positive page size.
			if(isCount){
				sql = "select count(*) as countN from (" + sql+ ") row_ ";
			}else if(pageNum ==0){
				sql = sql + " limit 0, :pageEndSize" ;
				parameters.put("pageEndSize", pageSize );
			}else if(pageNum >=0){
				sql = sql + " limit :pageStartSize, :pageEndSize" ;
				parameters.put("pageStartSize", pageNum * pageSize);
				parameters.put("pageEndSize", pageSize);
			}
		}else{
			// 数据分页
			if (isCount) {
				sql = "select count(*) as countN from (" + sql+ ") row_ ";
			} else if (pageNum == 0) {
				sql = "select row_.* from (" + sql
						+ ") row_ where rownum<:pageEndSize";
				parameters.put("pageEndSize", pageSize + 1);
			} else if (pageNum >= 0) {
				sql = "select * from (select row_.*, rownum rownum_ from ("
						+ sql + ") row_ where rownum<:pageEndSize"
						+ ") where rownum_ > :pageStartSize";
				parameters.put("pageStartSize", pageNum * pageSize);
				parameters.put("pageEndSize", (pageNum + 1) * pageSize + 1);
			}
		}

		// Always exactly one entry, so callers take the first key as the SQL and its value as the
		// bound parameters.
		Map<String, Map<String, Object>> sqlAndParameters = new HashMap<String, Map<String, Object>>();
		sqlAndParameters.put(sql, parameters);

		return sqlAndParameters;
	}

	/**
	 * Reverses encodeToString4Special one token after another, in the order listed: encoding
	 * "a.b=1" gives "aesbqbesbz1" and decoding restores "a.b=1". Any input that already contained
	 * one of these tokens is also turned into its character.
	 */
	public static String decodeToString4Special(String nonce) {
		String value = nonce;
		if (value == null) {
			return null;
		}
		value = value.replaceAll("esba", "<");
		value = value.replaceAll("esbb", ">");
		value = value.replaceAll("esbc", "\"");
		value = value.replaceAll("esbd", "'");
		value = value.replaceAll("esbe", "%");
		value = value.replaceAll("esbf", ";");
		value = value.replaceAll("esbg", "(");
		value = value.replaceAll("esbh", ")");
		value = value.replaceAll("esbi", "&");
		value = value.replaceAll("esbj", "+");
		value = value.replaceAll("esbk", "{");
		value = value.replaceAll("esbl", "}");
		value = value.replaceAll("esbm", "[");
		value = value.replaceAll("esbn", "]");
		value = value.replaceAll("esbo", ":");
		value = value.replaceAll("esbp", ",");
		value = value.replaceAll("esbq", ".");
		value = value.replaceAll("esbz", "=");

		return value;
	}

	/**
	 * Replaces each listed punctuation character with a fixed letter token and copies all other
	 * characters. relaceCondition uses it so its replaceAll patterns contain no '.', '(' or '='
	 * that a regex would treat specially.
	 */
	public static String encodeToString4Special(String nonce) {
		String value = nonce;
		if (value == null) {
			return null;
		}

		StringBuffer result = new StringBuffer(value.length());
		for (int i = 0; i < value.length(); i++) {
			switch (value.charAt(i)) {
			case '<':
				result.append("esba");
				break;
			case '>':
				result.append("esbb");
				break;
			case '\"':
				result.append("esbc");
				break;
			case '\'':
				result.append("esbd");
				break;
			case '%':
				result.append("esbe");
				break;
			case ';':
				result.append("esbf");
				break;
			case '(':
				result.append("esbg");
				break;
			case ')':
				result.append("esbh");
				break;
			case '&':
				result.append("esbi");
				break;
			case '+':
				result.append("esbj");
				break;
			case '{':
				result.append("esbk");
				break;
			case '}':
				result.append("esbl");
				break;
			case '[':
				result.append("esbm");
				break;
			case ']':
				result.append("esbn");
				break;
			case ':':
				result.append("esbo");
				break;
			case ',':
				result.append("esbp");
				break;
			case '.':
				result.append("esbq");
				break;

			case '=':
				result.append("esbz");
				break;

			default:
				result.append(value.charAt(i));
			}
		}
		return String.valueOf(result);
	}

	/**
	 * True when every key of source is present in target with a non-null value of the same class
	 * that is equal; an empty source gives true, and a null source value throws
	 * NullPointerException.
	 */
	private Boolean checkMap(Map source, Map target) {
		for (Object o : source.keySet()) {
			if (!target.containsKey(o)) {
				return false;
			}
			if (target.get(o) == null) {
				return false;
			}
			if (!source.get(o).getClass().equals(target.get(o).getClass())) {
				return false;
			}
			if (!source.get(o).equals(target.get(o))) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Rewrites " <view>.<alias> " and " <view>.<alias>=" into the matching table alias and
	 * physical column. Example: view "sale", alias "amount", table alias "s1", column "AMT" turns
	 * " sale.amount = :a" into " s1.AMT = :a". References need a leading space, so one at the very
	 * start of the text is left as it is.
	 */
	public static String relaceCondition(Vdm vdmMetadata ,String condition,
			Map<String, PdmProperty> pdmPropertyMap) {
		if (org.apache.commons.lang3.StringUtils.isBlank(condition)) {
			return condition;
		}
		condition = encodeToString4Special(condition);
		
		Map<String, List<Map<String, Object>>> vdmPropertyList = VdmMetadataUtils
				.getUpdatablePropertyInfoByVdmMetadata(vdmMetadata,
						pdmPropertyMap);
		Iterator<String> i = vdmPropertyList.keySet().iterator();
		while (i.hasNext()) {
			String tableAlais = i.next();
			List<Map<String, Object>> list = vdmPropertyList.get(tableAlais);
			for (Map<String, Object> updateRow : list) {
				condition = condition.replaceAll(
						" "+vdmMetadata.getName() + "esbq"
								+ String.valueOf(updateRow.get("fieldAlias"))
								+ " ",
						" "+String.valueOf(updateRow.get("tableAlias")) + "esbq"
								+ String.valueOf(updateRow.get("fieldName"))
								+ " ");
				condition = condition.replaceAll(
						" "+vdmMetadata.getName() + "esbq"
								+ String.valueOf(updateRow.get("fieldAlias"))
								+ "esbz",
						" "+String.valueOf(updateRow.get("tableAlias")) + "esbq"
								+ String.valueOf(updateRow.get("fieldName"))
								+ "esbz");
			}
		}
		// 字段名都替换后，其余的视图名前缀再替换为表别名
		for (String tableAlais : vdmPropertyList.keySet()) {
			condition = condition.replaceAll(
					" "+vdmMetadata.getName() + "esbq",
					" "+tableAlais + "esbq");
		}
		condition = decodeToString4Special(condition);
		return condition;
	}

	@Override
	public int findRowCount(String vdmName, String condition,
			Map<String, Object> parameters) throws MdaException {
			// Splits the condition the same way as findMapList; only element 0 is counted, since
			// children are not counted.
			List<String> conditionList = new ArrayList<>();
			try {
				if (StringUtils.isNotBlank(condition) && !condition.equals("null")) {
					conditionList = ConditionUtils.getConditon(condition);
					condition = conditionList.get(0);
				}
			} catch (Exception e) {
				throw new MdaException("framework-000", "条件报错");
			}
		if (parameters == null) {
			parameters = new HashMap<String, Object>();
		}
		Vdm vdmMetadata = engineFactory
				.getEngine(MdaEngineUtils.getPersonalProjectId())
				.getVdmManager().findByName4Runing(vdmName);
		if (vdmMetadata == null) {
			throw new MdaException("framework-000", "找不到" + vdmName + "数据视图");
		}
		String mainKey = getPkVdmPropertyAlias(vdmMetadata);
		Map<String, String> keyMap = new HashMap<String, String>();

		// The count wrapper is applied and page -1 is passed, so no paging keys are added to the
		// parameters.
		Map<String, Map<String, Object>> map = getSqlAndParameters(true, false,
				vdmMetadata, mainKey, keyMap, condition, parameters, -1, -1,
				null);
		if (null != map) {
			Iterator iter = map.keySet().iterator();
			if (iter.hasNext()) {
				String sql = (String) iter.next();
				printlnSql4Query(sql, parameters);
				// Goes through String so whatever numeric type the driver returns for count(*)
				// parses as an int.
				return Integer.valueOf(String.valueOf(namedParameterJdbcTemplate
						.queryForList(sql, parameters).get(0).get("countN")));
			}
		}
		return 0;
	}

	@Override
	public PaginationObject findPaginationObject(Class entityClass,
			String vdmName, String condition, Map<String, Object> parameters,
			PaginationParam param) throws MdaException {
		return findPaginationObject(entityClass, vdmName, condition, 3,
				parameters, param);
	}

	@Override
	public PaginationObject findPaginationObject(Class entityClass,
			String vdmName, String condition, int deep,
			Map<String, Object> parameters, PaginationParam param)
			throws MdaException {
		// Two separate queries fill one page object: the paged entity list and the unpaged row
		// count for the same condition.
		PaginationObject paginationObject = (PaginationObject) UIComponents
				.transform(PaginationObject.class, param);
		paginationObject.setPageNum(param.getPageNum());
		paginationObject.setPageSize(param.getPageSize());
		paginationObject.setResultList(findList(entityClass, vdmName, condition,
				parameters, param.getPageNum().intValue(), param.getPageSize().intValue()));
		paginationObject.setRowCount(findRowCount(vdmName, condition, parameters));
		return paginationObject;
	}

	@Override
	public PaginationObject findPaginationObject4Map(String vdmName,
			String condition, Map<String, Object> parameters,
			PaginationParam param) throws MdaException {
		return findPaginationObject4Map(vdmName, condition, parameters, param,
				param.getOrders());
	}

	@Override
	public PaginationObject findPaginationObject4Map(String vdmName,
			String condition, Map<String, Object> parameters,
			PaginationParam param, IBaseDAO.Order... orders) throws MdaException {
		// Returns maps instead of entities and passes the caller's orders to the page query; the
		// count ignores orders.
		PaginationObject paginationObject = (PaginationObject) BeanUtils
				.transform(PaginationObject.class, param);
		paginationObject.setPageNum(param.getPageNum());
		paginationObject.setPageSize(param.getPageSize());
		paginationObject.setResultList(findMapList(vdmName, condition,
				parameters, param.getPageSize().intValue(), param.getPageNum().intValue(), orders));
		paginationObject.setRowCount(findRowCount(vdmName, condition, parameters));
		return paginationObject;
	}

	/**
	 * Queries with " where <view>.<pk> = :id" and returns the first row, children included, or
	 * null when nothing matches.
	 */
	@Override
	public Map<String, Object> get(String vdmName, Object id)
			throws MdaException {
		Vdm vdmMetadata = engineFactory
				.getEngine(MdaEngineUtils.getPersonalProjectId())
				.getVdmManager().findByName4Runing(vdmName);
		String pk = getPkVdmPropertyAlias(vdmMetadata);
		Map<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("id", id);
		List<Map<String, Object>> l = findMapList(vdmName, " where " + vdmName
				+ "." + pk + " = :id", parameters);
		if (l != null && l.size() > 0) {
			return l.get(0);
		}
		Map<String, Object> data = new HashMap<String, Object>();
		return null;
	}

	/**
	 * Picks the alias of the first view property whose source column belongs to the master
	 * metadata and is a primary key. It returns "" when the view has no properties or no such
	 * column, and a blank key switches off the key checks in checkPropertyIsPrimaryKey4Save.
	 */
	private String getPkVdmPropertyAlias(Vdm vdmMetadata) {
		String pk = "";

		if (vdmMetadata.getProperties() == null
				|| vdmMetadata.getProperties().size() <= 0) {
			return pk;
		}
		for (int i = 0; i < vdmMetadata.getProperties().size(); i++) {

			if (vdmMetadata.getMasterMetadata()
					.getId()
					.equals(vdmMetadata.getProperties().get(i).getSource()
							.getOwner().getId())) {
				if (vdmMetadata.getProperties().get(i).getSource()
						.getIsPrimaryKey()) {
					pk = vdmMetadata.getProperties().get(i).getAlias();
					break;
				}
			}
		}

		return pk;
	}

	/**
	 * Runs one get per id; ids that match nothing add null entries, and a null id array gives an
	 * empty list.
	 */
	@Override
	public List<Map<String, Object>> get(String vdmName, Object... ids)
			throws MdaException {
		List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
		if (ids != null) {

			for (Object serializable : ids) {
				l.add(get(vdmName, serializable));
			}
			return l;
		}
		return l;
	}

	@Override
	public List<Map<String, Object>> get(String vdmName, Collection<ID> ids)
			throws MdaException {
		List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
		if (ids != null) {
			for (Object serializable : ids) {
				l.add(get(vdmName, serializable));
			}
			return l;
		}
		return l;
	}

	/**
	 * Rejects a null or blank value for a not-null column. For a unique or key column it queries
	 * the view (shawhere skips the view filter) for rows holding the same value. On insert any
	 * match fails. On update and delete it fails when more than one row matches, or when one row
	 * matches whose key differs from rowKey: updating row 7 to "A" passes if row 7 holds "A" and
	 * fails if row 9 does. It returns null or throws.
	 */
	private MdaException checkPropertyIsNotNullAndIsUnique(
			VdmProperty vdmProperty, Object value, String op, Object rowKey)
			throws MdaException {
		MetadataProperty metadataProperty = vdmProperty.getSource();
		if (metadataProperty.getIsNotNull()
				&& (value == null || StringUtils
						.isBlank(String.valueOf(value)))) {
			throw new MdaException("framework-000", vdmProperty.getAlias()
					+ "不能为空！！！");
		}
		if ((metadataProperty.getIsUnique() != null
				&& metadataProperty.getIsUnique())
				|| (metadataProperty.getIsPrimaryKey() != null
				&& metadataProperty.getIsPrimaryKey()))
		{
			if ((value != null && StringUtils.isNotBlank(String.valueOf(value)))) {
				String pk = getPkVdmPropertyAlias(vdmProperty.getOwner());
				Map<String, Object> parameters = new HashMap<String, Object>();
				parameters.put("id", value);
				List<Map<String, Object>> l = findMapList(vdmProperty
						.getOwner().getName(), " shawhere "
						+ vdmProperty.getOwner().getName() + "."
						+ vdmProperty.getName() + " = :id", parameters);
				if (!op.equals("update")&&!op.equals("delete")) {
					if (l != null && l.size() > 0) {
						throw new MdaException("framework-000",
								vdmProperty.getAlias() + "必须唯一！！！");
					}
				} else {
					if(ListUtils.isNotEmpty(l)&&(l.size()>1||(rowKey!=null&&!String.valueOf(l.get(0).get(pk)).equals(String.valueOf(rowKey))))){
						throw new MdaException("framework-000",
								vdmProperty.getAlias() + "必须唯一！！！");
					}
				}

			}
		}
		return null;
	}

	/**
	 * With a key and no policy or MANUALLY, a blank value is an error. With another policy a blank
	 * value gets a random UUID string only under UUID and stays blank otherwise. Without a key the
	 * value is returned unchanged.
	 */
	private Object checkPropertyIsPrimaryKey4Save(Pdm pdm,
			Vdm vdmMetadata, String pk, Object value) throws MdaException {

		if (StringUtils.isNotBlank(pk)
				&& (pdm.getGenerationPolicy() == null || pdm
						.getGenerationPolicy().equals(
								GenerationPolicy.MANUALLY))) {
			if (value == null || StringUtils.isBlank(String.valueOf(value))) {
				throw new MdaException("framework-000", "主键不能为空");
			}

		} else if (StringUtils.isNotBlank(pk)
				&& pdm.getGenerationPolicy() != null) {
			if (value == null || StringUtils.isBlank(String.valueOf(value))) {
				if (pdm.getGenerationPolicy().equals(GenerationPolicy.UUID)) {
					return java.util.UUID.randomUUID().toString();
				}
			}

		}
		return value;
	}

	/**
	 * When data's entry is a String containing ':', every ':' is removed and the rest names the
	 * parameter to read; otherwise the data value itself is the value. data {name:":userName"}
	 * reads parameters "userName", and data {status:"1"} gives "1". A literal such as "12:30" is
	 * therefore read as a parameter name.
	 */
	public Object getValue(String key, Map<String, Object> data,
			Map<String, Object> parameters) throws MdaException {
		if (data.get(key) != null && data.get(key) instanceof String
				&& data.get(key).toString().indexOf(":") != -1) {
			return parameters.get(data.get(key).toString().replaceAll(":", ""));
		} else {
			return data.get(key);
		}
	}

	/**
	 * Writes through the same addressing as getValue and returns the value previously held there.
	 */
	public Object setValue(String key, Map<String, Object> data,
			Map<String, Object> parameters, Object value) throws MdaException {
		if (data.get(key) != null && data.get(key) instanceof String
				&& data.get(key).toString().indexOf(":") != -1) {
			return parameters.put(
					data.get(key).toString().replaceAll(":", ""), value);
		} else {
			return data.put(key, value);
		}
	}

	@Override
	public Map<String, Object>[] save(String vdmName,
			Map<String, Object> data, Map<String, Object> parameters)
			throws MdaException {
		return save(vdmName, data, new Map[] { parameters });
	}

	@Override
	public Map<String, Object>[] save(String vdmName,
			Map<String, Object> data, Map<String, Object>... parametersArray)
			throws MdaException {

		return save(vdmName, data, true, parametersArray);

	}

	@Override
	public Map<String, Object>[] save(String vdmName,
			Map<String, Object> data, Boolean isCascade,
			Map<String, Object>... parametersArray) throws MdaException {

		return save(vdmName, data, isCascade, true, parametersArray);

	}

	/**
	 * The column template comes from the first row's keys only, each pointing at its own
	 * parameter; keys that only later rows have are not inserted.
	 */
	@Override
	public Map<String, Object>[] save(String vdmName,
			List<Map<String, Object>> parametersList) throws MdaException {
		Map<String, Object> data = new HashMap<>();
		if (parametersList != null && parametersList.size() > 0) {
			Map<String, Object> map = parametersList.get(0);
			for (String key : map.keySet()) {
				data.put(key, ":" + key);
			}
		}
		return save(vdmName, data, parametersList);
	}

	@Override
	public Map<String, Object>[] save(String vdmName,
			Map<String, Object> data, List<Map<String, Object>> parametersList)
			throws MdaException {
		// Each row is copied into a new HashMap before saving, because save adds pkValue, literal
		// and CDC entries to the maps it receives; the copies are shallow.
		clearAllMdaCacheByVdmName(vdmName);
		if (parametersList != null) {
			String[] s = new String[12];
			Map[] map = new HashMap[parametersList.size()];
			if (parametersList != null && parametersList.size() > 0) {
				for (int i = 0; i < parametersList.size(); i++) {

					Map<String, Object> a = new HashMap<String, Object>();
					for (String key : parametersList.get(i).keySet()) {
						a.put(key, parametersList.get(i).get(key));
					}
					map[i] = a;
				}

			}

			return save(vdmName, data, map);
		}

		return new HashMap[0];

	}

	/**
	 * Inserts one row per parameter map into the master table. It resolves or generates each key,
	 * converts dates, optionally checks not-null and uniqueness, and builds an insert from the
	 * columns with a non-null data entry. Rows with identical SQL text form one batch. With
	 * children and cascading, child rows are saved before each parent row and linked values are
	 * copied back into it. Each insert is mirrored into the history table.
	 */
	@Override
	public Map<String, Object>[] save(String vdmName,
			Map<String, Object> data, Boolean isCascade, boolean isCheck,
			Map<String, Object>... parametersArray) throws MdaException {
		Date nowDate = new Date();

		clearAllMdaCacheByVdmName(vdmName);
		Vdm vdmMetadata = engineFactory
				.getEngine(MdaEngineUtils.getPersonalProjectId())
				.getVdmManager().findByName4Runing(vdmName);
		try {
			if (vdmMetadata == null) {
				throw new MdaException("framework-000", "找不到" + vdmName
						+ "数据视图");
			}
			if (!vdmMetadata.getIsStorable()) {
				throw new MdaException("framework-000", "不是存储视图！！！");
			}
			// pdm ends as the last physical table of the master metadata, and every row below
			// dereferences it.
			Pdm pdm = null;
			List<Pdm> pdml = engineFactory
					.getEngine(MdaEngineUtils.getPersonalProjectId())
					.getPdmManager()
					.findListByMetadata(vdmMetadata.getMasterMetadata());
			if (pdml != null && pdml.size() > 0) {
				for (int i = 0; i < pdml.size(); i++) {

					pdm = pdml.get(i);
				}
			}
			String pk = getPkVdmPropertyAlias(vdmMetadata);
			Object pkValue = "";
			Map<String, Map<String, Object>[]> sqlInsertMap = new HashMap<String, Map<String, Object>[]>();
			if (parametersArray != null && parametersArray.length > 0) {
				for (int parametersIndex = 0; parametersIndex < parametersArray.length; parametersIndex++) {
					Map<String, Object> parameters = parametersArray[parametersIndex];
					// data is shared by all rows and points the key at :pkValue after the first row: each row's own key comes first
					pkValue = parameters.containsKey(pk) ? parameters.get(pk) : getValue(pk, data, parameters);
					pkValue = checkPropertyIsPrimaryKey4Save(pdm,
							vdmMetadata, pk, pkValue);
					// Unless the policy is MANUALLY, the key is routed through ":pkValue". If data
					// pointed the key at a parameter, that parameter also gets the resolved value.
					// Example: data {id:":id"}, row {id:""}, policy UUID, generated G give id=G
					// and pkValue=G, and data's id becomes ":pkValue" for later rows.
					if ((pdm.getGenerationPolicy() == null || !pdm
							.getGenerationPolicy().equals(
									GenerationPolicy.MANUALLY))) {
						if (data.get(pk) != null && data.get(pk) instanceof String
								&& data.get(pk).toString().indexOf(":") != -1) {

							parameters
									.put(((String) data.get(pk)).replaceAll(
											":", ""), pkValue);

						}

						data.put(pk, ":pkValue");
						parameters.put("pkValue", pkValue);
					}
					Map<String, PdmProperty> pdmPropertyMap = new HashMap<String, PdmProperty>();
					List<PdmProperty> lists2 = pdm.getProperties();
					for (PdmProperty pdmProperty : lists2) {
						pdmPropertyMap.put(pdmProperty.getMetadataProperty()
								.getId(), pdmProperty);
					}
					for (VdmProperty myvdmp : vdmMetadata.getProperties()) {
						if(myvdmp.getSource().getDataType().equals(DataType.DATE)){
							Object s = getValue(myvdmp.getAlias(), data, parameters);
							if (s != null&&s instanceof String) {
								
								setValue(myvdmp.getAlias(), data, parameters, DateUtils.parseDate((String)s));
								
							}
						}
					}
					// The updatable properties grouped by table alias; each entry carries
					// fieldAlias, fieldName, tableName, tableAlias, vdmProperty and pdmProperty,
					// which the insert below reads.
					Map<String, List<Map<String, Object>>> vdmPropertyList = VdmMetadataUtils
							.getUpdatablePropertyInfoByVdmMetadata(vdmMetadata,
									pdmPropertyMap);
					Iterator<String> i = vdmPropertyList.keySet().iterator();
					while (true) {
						if (!i.hasNext())
							break;
						Map<String, Object> px = new HashMap<String, Object>();
						String tableAlais = i.next();
						List<Map<String, Object>> list = vdmPropertyList
								.get(tableAlais);
						String sql = "";
						String values = " values (";
						// Only table aliases containing "914" are written; the same suffix is the
						// alias cdcOperatet gives the table when it re-reads rows.
						if (tableAlais.indexOf("914") == -1) {
							continue;
						}
						if (list != null && list.size() > 0) {
							for (int j = 0; j < list.size(); j++) {
								Map<String, Object> updateRow = list.get(j);
								// A property becomes a column only when data has a non-null entry
								// for its alias, either a placeholder or a literal.
								if (data.get(updateRow.get("fieldAlias")) != null) {
									VdmProperty vdmp = (VdmProperty) updateRow.get("vdmProperty");
									if (isCheck) {
										checkPropertyIsNotNullAndIsUnique(vdmp,
												getValue(String.valueOf(updateRow
														.get("fieldAlias")), data,
														parameters), "insert", null);
									}

									PdmProperty pdmP = (PdmProperty) updateRow.get("pdmProperty");

									if (sql.equals("")) {
										sql += "insert into "
												+ (String) updateRow
														.get("tableName")
												+ " (";
									}
									String separator = ",";
									sql += ((String) updateRow.get("fieldName"))
											+ separator;
									// For encrypted columns the data value text, usually a
									// placeholder, is wrapped in the first part of F_DES's text
									// before "space", followed by parentheses.
									if (pdmP.getDataEncryptionLevel() != null
											&& pdmP.getDataEncryptionLevel()
													.equals(DataEncryptionLevel.ENCRYPT)) {
										// Encrypted columns are wrapped in the DES function call
										values += DataEncryptionFunction.F_DES
												.getText().split("space")[0]
												+ "("
												+ data.get(updateRow
														.get("fieldAlias")) + ")"
												+ separator;
									} else {

										// A literal (no ':') for a STRING, CHAR or CLOB column is
										// bound as mdaLiteral<j> instead of being put into the
										// text: data {status:"A"} at index 3 gives ":mdaLiteral3"
										// bound to "A". Other literals such as numbers are written
										// into the SQL as text.
										if (data.get(updateRow.get("fieldAlias"))
												.toString().indexOf(":") == -1
												&& (vdmp.getSource()
														.getDataType()
														.equals(DataType.STRING)
														|| vdmp.getSource()
																.getDataType()
																.equals(DataType.CHAR)
														|| vdmp.getSource()
																.getDataType()
																.equals(DataType.CLOB)
												)) {
											String literalName = "mdaLiteral" + j;
											px.put(literalName, String.valueOf(data.get(updateRow
													.get("fieldAlias"))));
											values += ":" + literalName + separator;
										} else {
											values += data.get(updateRow
													.get("fieldAlias"))
													+ separator;
										}
									}

									// A placeholder first gets the row's value read under the
									// field alias. The putAll below then overwrites it whenever
									// the row also has a parameter under the placeholder's own
									// name: data {name:":n"}, row {name:"x", n:"y"} binds n to
									// "y".
									if (data.get(updateRow.get("fieldAlias")) instanceof String
											&& data.get(
													updateRow.get("fieldAlias"))
													.toString().indexOf(":") != -1) {
										px.put(
												data.get(
														updateRow
																.get("fieldAlias"))
														.toString().replaceAll(
																":", ""),
												parameters.get(updateRow
														.get("fieldAlias")));
									}
									// Set again after putAll so the resolved or generated key wins
									// over whatever the row held under pk or pkValue.
									if (pkValue != null
											&& StringUtils.isNotBlank(pkValue
													.toString())
											&& !pkValue.toString()
													.equals("null")) {
										px.put("pkValue", pkValue);
									}
									px.putAll(parameters);
									if (pkValue != null
											&& StringUtils.isNotBlank(pkValue
													.toString())
											&& !pkValue.toString()
													.equals("null")) {
										px.put(pk, pkValue);
									}
								}
							}
						}
						// Cuts the trailing commas; a "914" table with no qualifying column leaves
						// no comma and substring(0, -1) throws.
						sql = sql.substring(0, sql.lastIndexOf(","));
						sql += ")";
						values = values.substring(0, values.lastIndexOf(","));
						values += ")";

						// Rows whose column sets produce the same SQL text share one batch: two
						// rows saved with the same template give one key with two parameter maps.
						if (sqlInsertMap.get(sql + values) == null) {
							Map[] pxarry = new HashMap[0];
							pxarry = (Map[]) ArrayUtils.add(pxarry, px);
							sqlInsertMap.put(sql + values, pxarry);
						} else {
							Map[] pxarry = sqlInsertMap.get(sql + values);
							pxarry = (Map[]) ArrayUtils.add(pxarry, px);
							sqlInsertMap.put(sql + values, pxarry);
						}
					}
				}
			}
			Map[] retMap = new HashMap[0];
			if (sqlInsertMap != null && sqlInsertMap.size() > 0) {
				for (String sql : sqlInsertMap.keySet()) {
					printlnSql(sql, sqlInsertMap);
					// Without child views each grouped statement runs as one batch, its parameter
					// maps are returned, and the history copy follows.
					if (vdmMetadata.getChildrens() == null
							|| vdmMetadata.getChildrens().size() == 0) {
						namedParameterJdbcTemplate.batchUpdate(sql,
								sqlInsertMap.get(sql));
						retMap = (Map[]) ArrayUtils.addAll(retMap,
								sqlInsertMap.get(sql));
						cdcOperatet(vdmName, vdmMetadata.getMasterMetadata(), sql, sqlInsertMap, CDC_INSERT, pdm);
					}else {
						// With children and cascading, each parent row is handled alone. data's
						// entry for a child names the parent parameter holding that child's row
						// list, with a leading ':' stripped.
						if (isCascade) {
							Map[] parentVdmPer = sqlInsertMap.get(sql);
							if (parentVdmPer != null) {
								for (Map<String, Object> map : parentVdmPer) {
									Map[] parentVdmPerCC = new HashMap[1];
									parentVdmPerCC[0] = map;

									Map[] childrenMap = null;

									for (Vdm children : vdmMetadata
											.getChildrens()) {
										Object childrenDataString = data.get(children
												.getName());

										Map<String, Object> childrenData = new HashMap<String, Object>();
										Object ob = childrenDataString;
										if (ob != null
												&& ob instanceof String
												&& ((String) ob).indexOf(":") == 0) {
											ob = ((String) ob).replaceFirst(
													":", "");
										}
										List<Map<String, Object>> childrenParametersArray = (List<Map<String, Object>>) map
												.get(ob);

										Map<String, Object> childrenParentMap = new HashMap<String, Object>();

										if (childrenParametersArray != null
												&& childrenParametersArray
														.size() > 0) {
											for (Map<String, Object> map2 : childrenParametersArray) {
												for (String map2Key : map2
														.keySet()) {
													childrenData.put(map2Key,
															":" + map2Key);
												}
												List<ExpressionNode> filter = engineFactory
														.getEngine(
																MdaEngineUtils
																		.getPersonalProjectId())
														.getExpressionManager(
																engineFactory
																		.getEngine(
																				MdaEngineUtils
																						.getPersonalProjectId())
																		.getVdmManager()
																		.getVersion())
														.getExpressionNodeList(
																children.getId());
												if (filter != null) {
													for (ExpressionNode expressionNode : filter) {
														// An associate node links a child property to a
														// parent field: the child column binds to ":" + node
														// value, that child row gets the parent's field
														// value under the node value, and qn records the
														// field by stripping the parent view name plus "de".
														// Example: parent "order", value "orderdeid",
														// property "orderId" give qn "id".
														if (expressionNode
																.getIsAssociate()) {
															childrenData
																	.put(expressionNode
																			.getProperty(),
																			":"
																					+ expressionNode
																							.getValue()
																							.replaceAll(
																									"-",
																									"_"));
															String qn = "";
															if (expressionNode
																	.getValue()
																	.indexOf(
																			"de") != -1) {
																qn = expressionNode
																		.getValue()
																		.replaceAll(
																				vdmName
																						+ "de",
																				"");
															}
															childrenParentMap
																	.put(qn,
																			expressionNode
																					.getProperty());
															map2.put(
																			expressionNode
																					.getValue()
																					.replaceAll(
																							"-",
																							"_"),
																			map.get(qn));
														}
													}
												}
											}
											// Saving through the list overload copies the child
											// maps, clears the child's cache and cascades again;
											// the parameter maps it returns include the linked
											// values.
											childrenMap = save(
													children.getName(),
													childrenData,
													childrenParametersArray);
											if (childrenMap != null
													&& childrenMap.length > 0) {
												// The first saved child's values under
												// <parent>de<field> are copied back into the parent
												// row, and a copied key also replaces pkValue, so
												// the parent insert that follows uses them.
												for (String key : childrenParentMap
														.keySet()) {
													parentVdmPerCC[0].put(
															key,
															childrenMap[0]
																	.get(vdmName
																			.replaceAll(
																					"-",
																					"_")
																			+ "de"
																			+ key));
													if (key.equals(pk)) {
														parentVdmPerCC[0]
																.put("pkValue",
																		childrenMap[0]
																				.get(vdmName
																						.replaceAll(
																								"-",
																								"_")
																						+ "de"
																						+ key));
													}
												}
											}
										}
									}
									// Each parent row is inserted as a one-row batch after its
									// children, and only that row is mirrored into history.
									namedParameterJdbcTemplate.batchUpdate(sql,
											parentVdmPerCC);
									retMap = (Map[]) ArrayUtils.addAll(retMap,
											parentVdmPerCC);
									cdcOperatet(vdmName, vdmMetadata.getMasterMetadata(), sql, Collections.singletonMap(sql, (Map<String, Object>[]) parentVdmPerCC), CDC_INSERT, pdm);
								}
							}
						} else {
							// With cascading switched off, child lists in the rows are ignored and
							// the grouped statement runs as one batch.
							namedParameterJdbcTemplate.batchUpdate(sql,
									sqlInsertMap.get(sql));
							retMap = (Map[]) ArrayUtils.addAll(retMap,
									sqlInsertMap.get(sql));
							cdcOperatet(vdmName, vdmMetadata.getMasterMetadata(), sql, sqlInsertMap, CDC_INSERT, pdm);
						}
					}
					
				}
			}
			createSuccessLogger(vdmMetadata, "save", "save", nowDate,
					dataSource);
			return retMap;
		} catch (Exception e) {
			e.printStackTrace();
			createErrorLogger(vdmMetadata, "save", "save", e, nowDate,
					dataSource);
			throw new MdaException(e);
		}
	}

	/**
	 * Puts the value "0" under ConstantsIdse.FIELD_DELETE_FLAG in each caller row, mutating it,
	 * and runs a normal update, so nothing is physically removed.
	 */
	@Override
	public Map<String, Object>[] deleteLogical(String vdmName,
			List<Map<String, Object>> parametersList) throws MdaException {
		for (Map<String, Object> data : parametersList) {
			data.put(ConstantsIdse.FIELD_DELETE_FLAG, "0");
		}
		return update(vdmName, parametersList);
	}

	@Override
	public String delete(String vdmName, Map<String, Object> data,
			Map<String, Object> parameters) throws MdaException {
		List<Map<String, Object>> parametersList = new ArrayList<Map<String, Object>>();
		parametersList.add(parameters);

		return delete(vdmName, data, "", parametersList);
	}

	@Override
	public String delete(String vdmName, Map<String, Object> data,
			Map<String, Object>... parametersArray) throws MdaException {

		return delete(vdmName, data, "", Arrays.asList(parametersArray));
	}

	/**
	 * The equality template comes from the first row's keys, so every key of that row becomes a
	 * term in the where clause: row {id:5, name:"x"} gives data {id:":id", name:":name"}.
	 */
	@Override
	public String delete(String vdmName, List<Map<String, Object>> parametersList)
			throws MdaException {
		Map<String, Object> data = new HashMap<>();
		if (parametersList != null && parametersList.size() > 0) {
			Map<String, Object> map = parametersList.get(0);
			for (String key : map.keySet()) {
				data.put(key, ":" + key);
			}
		}

		return delete(vdmName, data, parametersList);
	}

	@Override
	public String delete(String vdmName, Map<String, Object> data,
			List<Map<String, Object>> parametersList) throws MdaException {

		return delete(vdmName, data, "", parametersList);
	}

	@Override
	public String delete(String vdmName, Map<String, Object> data,
			String condition, List<Map<String, Object>> parametersList)
			throws MdaException {
		return delete(vdmName, data, condition, parametersList, true);
	}

	/**
	 * Finds the rows to delete through the view, deletes each one by primary key from the master
	 * table, copies them to history beforehand and, when cascading, deletes dependent child rows.
	 * Key constraint errors are printed and skipped instead of thrown.
	 */
	@Override
	public String delete(String vdmName, Map<String, Object> data,
			String condition, List<Map<String, Object>> parametersList, Boolean isCascade)
			throws MdaException {
		Date nowDate = new Date();

		clearAllMdaCacheByVdmName(vdmName);
		Vdm vdmMetadata = engineFactory
				.getEngine(MdaEngineUtils.getPersonalProjectId())
				.getVdmManager().findByName4Runing(vdmName);
		try {
			if (vdmMetadata == null) {
				throw new MdaException("framework-000", "找不到" + vdmName
						+ "数据视图");
			}
			if (!vdmMetadata.getIsStorable()) {
				throw new MdaException("framework-000", "不是存储视图！！！");
			}
			Pdm pdm = null;
			List<Pdm> pdml = engineFactory
					.getEngine(MdaEngineUtils.getPersonalProjectId())
					.getPdmManager()
					.findListByMetadata(vdmMetadata.getMasterMetadata());
			if (pdml != null && pdml.size() > 0) {
				for (int i = 0; i < pdml.size(); i++) {

					pdm = pdml.get(i);
				}
			}
			String pk = getPkVdmPropertyAlias(vdmMetadata);
			Object pkValue = null;
			// A pkValue entry in data is renamed to the key alias so the key lookup below finds
			// it.
			if (data.keySet().contains("pkValue")) {
				data.put(pk, data.get("pkValue"));
				data.remove("pkValue");
			}
			List<Map<String, Object>> deleteResult = new ArrayList<>();

			Map<String, Map<String, Object>[]> sqlInsertMap = new HashMap<String, Map<String, Object>[]>();
			String firstCondition = condition;
			if (parametersList != null && parametersList.size() > 0) {
				for (int parametersIndex = 0; parametersIndex < parametersList
						.size(); parametersIndex++) {
					Map<String, Object> parameters = parametersList
							.get(parametersIndex);
					Map<String, Object> px = new HashMap<String, Object>();
					int i = 0;
					// Builds the where clause from data: view "sale", data {id:":id"} and a blank
					// condition give " where  sale.id = :id ". A given condition gets " and "
					// appended before the terms, and data values go into the text as written.
					if (StringUtils.isBlank(condition) && data.size() > 0) {
						condition = " where ";
					} else if (StringUtils.isNotBlank(condition) && data.size() > 0) {
						condition = "" + condition + " and ";
					}

					for (String dataKey : data.keySet()) {

						String connector = " and ";
						if (i == data.keySet().size() - 1) {
							connector = " ";
						}
						condition = condition + " " + vdmName + "." + dataKey
								+ " = " + data.get(dataKey) + connector;
						i++;
					}
					// Look up the rows to delete, by primary key when one is given
					List<Map<String, Object>> rel = null;
					// When data names the key, only " <view>.<pk> = <value>" is used and the built
					// condition is ignored; without a shawhere marker that lookup also applies the
					// view's own filter.
					if (data.keySet().contains(pk)) {
						rel = findMapList(vdmName, " " + vdmName + "." + pk
								+ " = " + data.get(pk), parameters);
					} else {
						rel = findMapList(vdmName, condition, parameters);
					}
					deleteResult.addAll(rel);
					condition = firstCondition;// 使后续循环还原
					// The key alias is written as the column name, so it must equal the physical
					// column. Every matched row adds one map with its pkValue, so three matched
					// rows give one statement with three maps.
					String sql = "delete from " + pdm.getTableName()
							+ " where " + pk + "=:pkValue";
					if (sqlInsertMap.get(sql) == null) {
						Map[] pxarry = new HashMap[0];
						sqlInsertMap.put(sql, pxarry);
					}

					Map[] pxarry = sqlInsertMap.get(sql);
					if (rel != null && rel.size() > 0) {
						for (int j = 0; j < rel.size(); j++) {
							pkValue = rel.get(j).get(pk);
							if (pkValue == null
									|| StringUtils.isBlank(String
											.valueOf(pkValue))) {
								throw new MdaException("framework-000", "主键不能为空");
							}
							Map<String, Object> rowPx = new HashMap<String, Object>(px);
							rowPx.put("pkValue", pkValue);
							pxarry = (Map[]) ArrayUtils.add(pxarry, rowPx);
							sqlInsertMap.put(sql, pxarry);
						}
					}
				}
			}
			// History rows are copied before the delete runs, while the rows can still be re-read.
			if (sqlInsertMap != null && sqlInsertMap.size() > 0) {
				if (vdmMetadata.getChildrens() == null) {
					for (String sql : sqlInsertMap.keySet()) {
						printlnSql(sql, sqlInsertMap);
						cdcOperatet(vdmName, vdmMetadata.getMasterMetadata(), sql, sqlInsertMap, CDC_DELETE, pdm);
						try {
							namedParameterJdbcTemplate.batchUpdate(sql,
									sqlInsertMap.get(sql));
						} catch (Exception e) {

							// Integrity constraint violations are only reported
							if (e.getMessage()
									.indexOf("违反完整约束条件") != -1
									|| e.getMessage().indexOf(
											"ORA-02292:") != -1) {
								e.printStackTrace();
							} else {
								throw new MdaException(e);
							}

						}
					}
				} else {
					for (String sql : sqlInsertMap.keySet()) {
						printlnSql(sql, sqlInsertMap);
						cdcOperatet(vdmName, vdmMetadata.getMasterMetadata(), sql, sqlInsertMap, CDC_DELETE, pdm);
						try {
							namedParameterJdbcTemplate.batchUpdate(sql,
									sqlInsertMap.get(sql));
						} catch (Exception e) {
							if (e.getMessage()
									.indexOf("违反完整约束条件") != -1
									|| e.getMessage().indexOf(
											"ORA-02292:") != -1) {
								e.printStackTrace();
							} else {
								throw new MdaException(e);
							}
						}
					}
					// Children are deleted after the parent, using the rows read before the
					// parent's delete.
					if (isCascade) {
						deleteCascade(vdmMetadata, deleteResult);
					}
				}

			}
			createSuccessLogger(vdmMetadata, "delete", "delete", nowDate,
					dataSource);
			return "success";
		} catch (Exception e) {
			e.printStackTrace();
			createErrorLogger(vdmMetadata, "delete", "delete", e, nowDate,
					dataSource);
			throw new MdaException(e);
		}
	}

	/**
	 * For each child view, builds the child's condition from its expression nodes and passes each
	 * deleted parent row's linked fields as <parent>de<field> parameters. The child delete runs
	 * with shawhere so that condition replaces the child view's filter, and it cascades further
	 * down.
	 */
	private void deleteCascade(Vdm vdmMetadata,
			List<Map<String, Object>> deleteResult) throws MdaException {
		for (Vdm vdmChildren : vdmMetadata.getChildrens()) {
			List<ExpressionNode> filter = engineFactory
					.getEngine(MdaEngineUtils.getPersonalProjectId())
					.getExpressionManager(
							engineFactory
									.getEngine(MdaEngineUtils
											.getPersonalProjectId())
									.getVdmManager().getVersion())
					.getExpressionNodeList(vdmChildren.getId());
			String deleteChildrenCondition = new ExpressionNodeUtils()
					.expressionNode2Condition(vdmChildren, filter);

			List<Map<String, Object>> deleteChildrenDataList = new ArrayList<Map<String, Object>>();

			Map<String, Object> childrenParentMap = new HashMap<String, Object>();
			for (ExpressionNode expressionNode : filter) {
				if (expressionNode.getIsAssociate()) {
					String qn = "";
					if (expressionNode.getValue().indexOf("de") != -1) {
						qn = expressionNode.getValue().replaceAll(
								vdmMetadata.getName() + "de", "");
					}
					childrenParentMap.put(qn, expressionNode.getProperty());
				}
			}
			if (ListUtils.isNotEmpty(deleteResult)) {
				for (Map<String, Object> deletemap : deleteResult) {
					Map<String, Object> deleteChildrenData = new HashMap<String, Object>();
					for (String key : deletemap.keySet()) {
						Object value = deletemap.get(key);
						if (childrenParentMap.containsKey(key)) {
							deleteChildrenData.put(
									vdmMetadata.getName().replaceAll("-", "_")
											+ "de" + key, deletemap.get(key));
						}
					}
					deleteChildrenDataList.add(deleteChildrenData);
				}
			}
			delete(vdmChildren.getName(), new HashMap<>(),
					" shawhere " + deleteChildrenCondition, deleteChildrenDataList);
		}
	}

	@Override
	public Map<String, Object>[] update(String vdmName,
			Map<String, Object> data, Map<String, Object> parameters)
			throws MdaException {
		return update(vdmName, data, new Map[] { parameters });
	}

	@Override
	public Map<String, Object>[] update(String vdmName,
			Map<String, Object> data, Map<String, Object>... parametersArray)
			throws MdaException {
		// Wrapped in a resizable ArrayList because the cascading update removes new rows from the
		// list, which the fixed-size list from Arrays.asList would reject.
		return update(vdmName, data, "", new ArrayList<Map<String, Object>>(Arrays.asList(parametersArray)));
	}

	/**
	 * Unlike save and delete, the template here is the union of the keys of all rows, each
	 * pointing at its own parameter.
	 */
	@Override
	public Map<String, Object>[] update(String vdmName,
			List<Map<String, Object>> parametersList) throws MdaException {
		Map<String, Object> data = new HashMap<>();

		if (parametersList != null && parametersList.size() > 0
				&& parametersList != null && parametersList.size() > 0) {
			for (int i = 0; i < parametersList.size(); i++) {
				Map<String, Object> map = parametersList.get(i);
				for (String key : map.keySet()) {
					data.put(key, ":" + key);
				}
			}
		}
		return update(vdmName, data, parametersList);
	}

	@Override
	public Map<String, Object>[] update(String vdmName,
			Map<String, Object> data, List<Map<String, Object>> parametersList)
			throws MdaException {
		return update(vdmName, data, "", parametersList);
	}

	/**
	 * Appends "<alias>.<column>=<value>," for each property with a non-null data entry, except the
	 * column matching pkName ignoring case. Each column is checked as an update against the row's
	 * own key, read from pkValue or the key alias. Literal strings are bound as mdaLiteral<j> into
	 * the caller's parameters map. With no column added the final trim throws, and the result has
	 * no where clause.
	 */
	private String makeUpdateSql(String sql, String values,
			List<Map<String, Object>> list, Map<String, Object> data,
			final Map<String, Object> parameters, String pkName)
			throws MdaException {
		if (list != null && list.size() > 0) {
			for (int j = 0; j < list.size(); j++) {
				Map<String, Object> updateRow = list.get(j);
				if (data.get(updateRow.get("fieldAlias")) != null
						&& (!StringUtils.isNotBlank(pkName) || !updateRow
								.get("fieldName").toString().toLowerCase()
								.equals(pkName.toLowerCase()))) {
					final VdmProperty vdmp = (VdmProperty) updateRow.get("vdmProperty");
					checkPropertyIsNotNullAndIsUnique(
							vdmp,
							getValue(
									String.valueOf(updateRow.get("fieldAlias")),
									data, parameters), "update", getValue(data.containsKey("pkValue") ? "pkValue"
									: getPkVdmPropertyAlias(vdmp.getOwner()), data, parameters));
					final PdmProperty pdmP = (PdmProperty) updateRow.get("pdmProperty");
					if (sql.equals("")) {
						sql += "update " + (String) updateRow.get("tableName")
								+ " " + updateRow.get("tableAlias");
					}
					String separator = ",";

					if (pdmP.getDataEncryptionLevel() != null
							&& pdmP.getDataEncryptionLevel().equals(
									DataEncryptionLevel.ENCRYPT)) {
						// Encrypted columns are wrapped in the DES function call
						values += updateRow.get("tableAlias")
								+ "."
								+ updateRow.get("fieldName")
								+ "="
								+ DataEncryptionFunction.F_DES.getText()
										.split("space")[0] + "("
								+ data.get(updateRow.get("fieldAlias")) + ")"
								+ separator;
					} else {

						if (data.get(updateRow.get("fieldAlias")).toString()
								.indexOf(":") == -1
								&& (vdmp.getSource().getDataType()
										.equals(DataType.STRING)
										|| vdmp.getSource().getDataType()
												.equals(DataType.CHAR)
										|| vdmp.getSource().getDataType()
												.equals(DataType.CLOB)
								)) {
							String literalName = "mdaLiteral" + j;
							parameters.put(literalName, String.valueOf(data
									.get(updateRow.get("fieldAlias"))));
							values += updateRow.get("tableAlias") + "."
									+ updateRow.get("fieldName") + "=" + ":"
									+ literalName + separator;
						} else {
							values += updateRow.get("tableAlias") + "."
									+ updateRow.get("fieldName") + "="
									+ data.get(updateRow.get("fieldAlias"))
									+ separator;
						}
					}
				}
			}
		}
		values = values.substring(0, values.lastIndexOf(","));
		sql += values;

		return sql;
	}

	@Override
	public Map<String, Object>[] update(String vdmName,
			Map<String, Object> data, String condition4Real,
			List<Map<String, Object>> parametersList) throws MdaException {
		return update(vdmName, data, condition4Real, parametersList, true);
	}

	/**
	 * Updates each row of the master table by key, copying the prior state into history. When the
	 * view has a parent and cascading is on, it first deletes sibling rows left out of the list
	 * and inserts rows without a key. It then updates child views with the child rows given for
	 * each matched parent row. Rows from that internal save are returned after the updated ones.
	 */
	@Override
	public Map<String, Object>[] update(String vdmName,
			Map<String, Object> data, String condition4Real,
			List<Map<String, Object>> parametersList, Boolean isCascade) throws MdaException {
		Date nowDate = new Date();

		clearAllMdaCacheByVdmName(vdmName);
		Vdm vdmMetadata = engineFactory
				.getEngine(MdaEngineUtils.getPersonalProjectId())
				.getVdmManager().findByName4Runing(vdmName);
		try {
			if (vdmMetadata == null) {
				throw new MdaException("framework-000", "找不到" + vdmName
						+ "数据视图");
			}
			if (!vdmMetadata.getIsStorable()) {

				throw new MdaException("framework-000", "不是存储视图！！！");
			}
			Pdm pdm = null;
			List<Pdm> pdml = engineFactory
					.getEngine(MdaEngineUtils.getPersonalProjectId())
					.getPdmManager()
					.findListByMetadata(vdmMetadata.getMasterMetadata());
			List<Map<String, Object>> updateResult = new ArrayList<>();
			if (pdml != null && pdml.size() > 0) {
				for (int i = 0; i < pdml.size(); i++) {

					pdm = pdml.get(i);
				}
			}
			String pkname = getPkVdmPropertyAlias(vdmMetadata);
			Map[] saveMap = new HashMap[0];
			if (isCascade) {
				List<ExpressionNode> bfilter = engineFactory
						.getEngine(MdaEngineUtils.getPersonalProjectId())
						.getExpressionManager(
								engineFactory
										.getEngine(
												MdaEngineUtils
														.getPersonalProjectId())
										.getVdmManager().getVersion())
						.getExpressionNodeList(vdmMetadata.getId());
				String deleteChildrenCondition = new ExpressionNodeUtils()
						.expressionNode2Condition(vdmMetadata, bfilter);
	
				List<Map<Object, String>> deleteChildrenDataList = new ArrayList<Map<Object, String>>();
				String deleteChildrenConditionW = " ";
	
				// Associate nodes of this view's own filter, which link it to its parent: each
				// entry maps the linked field (node value without this view's name plus "de", '-'
				// turned to '_') to the child property holding it.
				Map<String, Object> childrenParentMap = new HashMap<String, Object>();
				for (ExpressionNode expressionNode : bfilter) {
					if (expressionNode.getIsAssociate()) {
						String qn = "";
						if (expressionNode.getValue().indexOf("de") != -1) {
							qn = expressionNode.getValue().replaceAll(
									vdmMetadata.getName() + "de", "");
						}
						childrenParentMap.put(qn.replaceAll("-", "_"),
								expressionNode.getProperty());
					}
				}
	
				// Runs only for a view that has a parent, as when updated from a parent's cascade.
				// Row keys are grouped by their linked parent value so each parent's missing
				// children can be deleted.
				if (vdmMetadata.getParent() != null) {
	
					// Child rows no longer present in the parameters are deleted
					Map<Object, List> pkListByKey = new HashMap<>();
					if (ListUtils.isNotEmpty(parametersList)) {
						for (Map<String, Object> deletemap : parametersList) {
							Map<Object, String> deleteChildrenData = new HashMap<Object, String>();
							for (String key : deletemap.keySet()) {
								Object value = deletemap.get(key);
								if (childrenParentMap.containsKey(key)) {
									deleteChildrenData.put(
											deletemap.get(key),
											key);
									if (pkListByKey.get(deletemap.get(key)) == null) {
										List pkList = new ArrayList<>();
										pkList.add(deletemap.get(pkname));
										pkListByKey.put(deletemap.get(key),
												pkList);
									} else {
										List pkList = pkListByKey.get(deletemap
												.get(key));
										pkList.add(deletemap.get(pkname));
										pkListByKey.put(deletemap.get(key),
												pkList);
									}
								}
							}
							deleteChildrenDataList.add(deleteChildrenData);
						}
					}
					for (Object k : pkListByKey.keySet()) {
						Map<String, Object> dm = new HashMap<>();
						if (deleteChildrenDataList != null
								&& deleteChildrenDataList.size() > 0) {
							for (int i = 0; i < deleteChildrenDataList.size(); i++) {
								dm.put(String.valueOf(deleteChildrenDataList
										.get(i).get(k)), k);
							}
						}
						// Example: child "line", key "id", rows with parent P and ids 1 and 2 give
						// " shawhere  line.id != :id0 and line.id != :id1 and " + filter. This
						// deletes P's other lines; rows without a key are left out of the
						// exclusion.
						deleteChildrenConditionW = " ";
						List<String> keyValues = pkListByKey.get(k);
						if (keyValues != null && keyValues.size() > 0) {
							for (int i = 0; i < keyValues.size(); i++) {
								if (keyValues.get(i) != null) {
									dm.put(pkname + i, keyValues.get(i));
									deleteChildrenConditionW += vdmMetadata
											.getName() + "." + pkname + " != "
											+ ":" + pkname + i + " and ";
								}
							}
						}
						List<Map<String, Object>> lk = new ArrayList<>();
						lk.add(dm);
						delete(vdmName,
								new HashMap<>(),
								" shawhere " + deleteChildrenConditionW
										+ deleteChildrenCondition, lk,true);
					}
	
					// Rows without a primary key value are saved as new rows
					Map<String, Object> isCascadeSaveData = new HashMap<>();
					isCascadeSaveData.putAll(data);
					Boolean isCascadeSave = false;
					Map[] isCascadeSaveMap = new HashMap[0];
					if (parametersList != null && parametersList.size() > 0&&isCascade) {
						for (int i = 0; i < parametersList.size(); i++) {
							// The key is read from the row under the parameter name data's key
							// entry points to, with ':' removed. If data has no key entry, that
							// name is the text "null", so every row counts as new.
							if (parametersList
									.get(i)
									.get(String.valueOf(data.get(pkname))
											.replaceAll(":", "")) == null
									|| StringUtils
											.isBlank(String.valueOf(parametersList
													.get(i)
													.get(String
															.valueOf(
																	data.get(pkname))
															.replaceAll(":", "")))))
							{
								isCascadeSave = true;
								// Each linked field is copied into the row under the child
								// property, and the template points that property at its own
								// parameter before the row is moved to the save list.
								for (String key : childrenParentMap.keySet()) {
									isCascadeSaveData.put(
											(String) childrenParentMap.get(key),
											":"
													+ (String) childrenParentMap
															.get(key));
									parametersList
											.get(i)
											.put((String) childrenParentMap
													.get(key),
													parametersList.get(i).get(
															key));
								}
	
								Map saveMapsha = new HashMap<>();
								saveMapsha.putAll(parametersList.get(i));
								isCascadeSaveMap = (Map[]) ArrayUtils.add(
										isCascadeSaveMap, saveMapsha);
								// Removing the row and stepping the index back keeps the next row
								// from being skipped.
								parametersList.remove(i);
								i--;
							}
						}
	
						if (isCascadeSave) {
	
							saveMap = (Map[]) ArrayUtils.addAll(saveMap,
									save(vdmName, isCascadeSaveData, isCascade,
											isCascadeSaveMap));
						}
					}
	
				}
			}
			Map<String, Map<String, Object>[]> sqlInsertMap = new HashMap<String, Map<String, Object>[]>();
			if (parametersList != null && parametersList.size() > 0) {
				for (int parametersIndex = 0; parametersIndex < parametersList
						.size(); parametersIndex++) {
					Map<String, Object> parameters = parametersList
							.get(parametersIndex);
					Map<String, PdmProperty> pdmPropertyMap = new HashMap<String, PdmProperty>();
					List<PdmProperty> lists2 = pdm.getProperties();
					for (PdmProperty pdmProperty : lists2) {
						pdmPropertyMap.put(pdmProperty.getMetadataProperty()
								.getId(), pdmProperty);
					}
					for (VdmProperty myvdmp : vdmMetadata.getProperties()) {
						if(myvdmp.getSource().getDataType().equals(DataType.DATE)){
							Object s = getValue(myvdmp.getAlias(), data, parameters);
							if (s != null&&s instanceof String) {
								
								setValue(myvdmp.getAlias(), data, parameters, DateUtils.parseDate((String)s));
								
							}
						}
					}
					String tmpcondition = "";
	
					// The key condition comes from data's pkValue entry first, otherwise from its
					// key entry, and the value text is put into the SQL as written.
					if (data.containsKey("pkValue")) {
	
						if (StringUtils.isBlank(condition4Real)) {
							condition4Real = " where " + vdmMetadata.getName()
									+ "." + pkname + " = "
									+ data.get("pkValue");
						} else {
							condition4Real = condition4Real + " and "
									+ vdmMetadata.getName() + "." + pkname
									+ " = " + data.get("pkValue");
						}
					} else if (data.containsKey(pkname)) {
						if (StringUtils.isBlank(condition4Real)) {
							condition4Real = " where " + vdmMetadata.getName()
									+ "." + pkname + " = "
									+ data.get(pkname);
						} else {
							condition4Real = condition4Real + " and "
									+ vdmMetadata.getName() + "." + pkname
									+ " = " + data.get(pkname);
						}
					}
	
					tmpcondition = relaceCondition(vdmMetadata,condition4Real, pdmPropertyMap);
	
					// When the view has children and the row holds its key parameter, the matching
					// rows are read before the update so the cascade below can pair child rows
					// with them.
					if (ListUtils.isNotEmpty(new ArrayList<>(vdmMetadata
							.getChildrens()))
							&& parameters.containsKey(String.valueOf(data
									.get(pkname)).replaceAll(":", ""))) {
						List<Map<String, Object>> matchedRows = findMapList(
								vdmName, tmpcondition, parameters);
						updateResult.addAll(matchedRows);
					}
	
					Map<String, List<Map<String, Object>>> vdmPropertyList = VdmMetadataUtils
							.getUpdatablePropertyInfoByVdmMetadata(vdmMetadata,
									pdmPropertyMap);
					Iterator<String> i = vdmPropertyList.keySet().iterator();
					while (true) {
						if (!i.hasNext())
							break;
						Map<String, Object> px = new HashMap<String, Object>();// 要变化的能更新的属性
						String tableAlais = i.next();
						List<Map<String, Object>> list = vdmPropertyList
								.get(tableAlais);
						String sql = "";
						String values = " set ";
						if (tableAlais.indexOf("914") == -1) {
							continue;
						}
						// makeUpdateSql adds mdaLiteral entries to this row's map, and px copies
						// the map after that, so the literals are bound.
						sql = makeUpdateSql(sql, values, list, data, parameters,
								pkname.toLowerCase());
						px.putAll(parameters);
						// The key includes the row's condition, so only rows with the same SET
						// columns and the same condition text share a batch.
						if (sqlInsertMap.get(sql + tmpcondition) == null) {
							Map[] pxarry = new HashMap[0];
							pxarry = (Map[]) ArrayUtils.add(pxarry, px);
							sqlInsertMap.put(sql + tmpcondition, pxarry);
						} else {
							Map[] pxarry = sqlInsertMap.get(sql + tmpcondition);
							pxarry = (Map[]) ArrayUtils.add(pxarry, px);
							sqlInsertMap.put(sql + tmpcondition, pxarry);
						}
					}
				}
			}
	
			Map[] retMap = new HashMap[0];
			if (sqlInsertMap != null && sqlInsertMap.size() > 0) {
				if (ListUtils.isEmpty(new ArrayList<>(vdmMetadata.getChildrens()))) {
					for (String sql : sqlInsertMap.keySet()) {
						printlnSql(sql, sqlInsertMap);
						// History is copied before the update runs, so the history table receives
						// each row as it was before the change.
						cdcOperatet(vdmName, vdmMetadata.getMasterMetadata(), sql, sqlInsertMap, CDC_UPDATE, pdm);
						retMap = (Map[]) ArrayUtils.addAll(retMap,
								sqlInsertMap.get(sql));
						try {
							namedParameterJdbcTemplate.batchUpdate(sql,
									sqlInsertMap.get(sql));
						} catch (Exception e) {
							e.printStackTrace();
							throw new MdaException(e);
						}
	
					}
				} else {
					for (String sql : sqlInsertMap.keySet()) {
						printlnSql(sql, sqlInsertMap);
						cdcOperatet(vdmName, vdmMetadata.getMasterMetadata(), sql, sqlInsertMap, CDC_UPDATE, pdm);
						retMap = (Map[]) ArrayUtils.addAll(retMap,
								sqlInsertMap.get(sql));
						namedParameterJdbcTemplate.batchUpdate(sql,
								sqlInsertMap.get(sql));
					}
					// Each child view's rows are taken from every parameter row whose key equals a
					// matched row and which holds data's entry for that child. They receive the
					// parent's non-list values as <parent>de<field>, and are updated with the
					// child's filter as the condition, which cascades again.
					if (isCascade) {
						for (Vdm vdmChildren : vdmMetadata.getChildrens()) {
							List<ExpressionNode> filter = engineFactory.getEngine(
									MdaEngineUtils.getPersonalProjectId())
									.getExpressionManager(
											engineFactory
													.getEngine(
															MdaEngineUtils.getPersonalProjectId())
													.getVdmManager().getVersion())
									.getExpressionNodeList(vdmChildren.getId());
							String updateChildrenCondition = new ExpressionNodeUtils()
									.expressionNode2Condition(vdmChildren, filter);
							Map<String, Object> updateChildrenData = new HashMap<>();
							if (ListUtils.isNotEmpty(updateResult)) {
								for (Map<String, Object> result : updateResult) {
									List<Map<String, Object>> childrenParametersList = new ArrayList<Map<String, Object>>();
									if (parametersList != null) {
										for (Map<String, Object> parameters : parametersList) {
											Object ob = data.get(vdmChildren
													.getName());
											if (ob != null
													&& ob instanceof String
													&& ((String) ob)
															.indexOf(":") == 0) {
												ob = ((String) ob)
														.replaceFirst(":", "");
											}
											if (parameters.containsKey(ob)
													&& parameters.get(pkname)
															.equals(result
																	.get(pkname))) {
	
												List<Map<String, Object>> tempChildrenParametersList = (List<Map<String, Object>>) parameters
														.get(vdmChildren.getName());
												Map<String, Object> childrenParameters = null;
												if (ListUtils
														.isNotEmpty(tempChildrenParametersList)) {
													childrenParameters = tempChildrenParametersList
															.get(0);
												}
												if (childrenParameters != null) {
													for (String key : childrenParameters
															.keySet()) {
														updateChildrenData.put(
																key, ":" + key);
													}
												}
												if (result != null
														&& ListUtils
																.isNotEmpty(tempChildrenParametersList)) {
													for (Map<String, Object> map : tempChildrenParametersList) {
														for (String key : result
																.keySet()) {
															if (!(result.get(key) instanceof List)) {
																map.put(vdmMetadata
																				.getName()
																				.replaceAll(
																						"-",
																						"_")
																				+ "de"
																				+ key,
																		result.get(key));
															}
														}
													}
												}
												childrenParametersList
														.addAll(tempChildrenParametersList);
											}
										}
									}
									if (childrenParametersList != null
											&& childrenParametersList.size() > 0) {
										update(vdmChildren.getName(),
												updateChildrenData,
												" where "
														+ updateChildrenCondition,
												childrenParametersList);
									}
								}
							}
						}
					}
				}
			}
			// Rows inserted during the cascade pre-step follow the updated rows in the returned
			// array.
			retMap = (Map[]) ArrayUtils.addAll(retMap, saveMap);
			createSuccessLogger(vdmMetadata, "update", "update", nowDate,
					dataSource);
			return retMap;
		} catch (Exception e) {
			e.printStackTrace();
			createErrorLogger(vdmMetadata, "update", "update", e, nowDate,
					dataSource);
			throw new MdaException(e);
		}

	}
	
	// Copies the affected rows into the matching cdc_ history table
	private void cdcOperatet(String vdmName, Metadata metadata ,String sql,Map<String, Map<String, Object>[]> sqlInsertMap,String cdcOperatetype,Pdm pdm){
		if(isCdc||metadata.getIsCdc()){
			if(!cdcOperatetype.equals(MDABaseDAO.CDC_INSERT)){
				String insetCdcSql = " insert into cdc_"+pdm.getTableName() + "(MDA_CDCID,MDA_OPERATETYPE,MDA_OPERATETIME, ";
				String insetCdcValue = " values(:MDA_CDCID,:MDA_OPERATETYPE,:MDA_OPERATETIME, ";
				Map[] cp = sqlInsertMap.get(sql);
				for(Map<String, Object> map : cp){
					String cdcsql = "";
					if(sql.indexOf(" where ")!=-1){
						cdcsql = sql.substring(sql.indexOf(" where "),sql.length());						
					}
					// The where part was written against the table alias, so the re-read gives the
					// table its own name plus the same "914" suffix as its alias.
					cdcsql = "select * from "+pdm.getTableName()+" " +pdm.getTableName()+"91"+"4" +cdcsql;
					List<Map<String, Object>> cdcl = namedParameterJdbcTemplate.queryForList(cdcsql, map);
					if(cdcl!=null&&cdcl.size()>0){
						Map<String, Object> mo = cdcl.get(0);
						int columnIndex = 0;
						// Column names and placeholders follow the first re-read row's key order,
						// and the last column closes both lists with ")".
						for(String mokey :mo.keySet()){
							String cdcrx = ",";
							if(columnIndex==mo.keySet().size()-1){
								cdcrx = ")";
							}
							columnIndex++;
							insetCdcSql += mokey + cdcrx ;
							insetCdcValue += ":"+mokey + cdcrx ;
						}	
						Map[] rows = new HashMap[0];
						rows = cdcl.toArray(rows);
						if(rows!=null){
							for (Map<String, Object> row : rows) {
								row.put("MDA_CDCID", UUID.randomUUID().toString());
								row.put("MDA_OPERATETYPE", vdmName + cdcOperatetype);
								row.put("MDA_OPERATETIME", new Date());
							}
						}					
						namedParameterJdbcTemplate.batchUpdate(insetCdcSql + insetCdcValue, rows);
						// Reset for the next parameter map, whose re-read may return rows of a
						// different shape.
						insetCdcSql = " insert into cdc_"+pdm.getTableName() + "(MDA_CDCID,MDA_OPERATETYPE,MDA_OPERATETIME, ";
						insetCdcValue = " values(:MDA_CDCID,:MDA_OPERATETYPE,:MDA_OPERATETIME, ";
					}
				}
				return;
			}
			String insetCdcSql = " insert into cdc_"+pdm.getTableName() + "(MDA_CDCID,MDA_OPERATETYPE,MDA_OPERATETIME, ";
			String insetCdcValue = " values(:MDA_CDCID,:MDA_OPERATETYPE,:MDA_OPERATETIME, ";
			// Example: "insert into orders (a,b) values (:a,:b)" becomes " insert into
			// cdc_orders(MDA_CDCID,MDA_OPERATETYPE,MDA_OPERATETIME, a,b)
			// values(:MDA_CDCID,:MDA_OPERATETYPE,:MDA_OPERATETIME, :a,:b)". Only the length of the
			// prefix is used, so the table name's case does not matter.
			insetCdcSql += sql.substring(("insert into " + pdm.getTableName().toLowerCase() + " (").length(), sql.length());
			insetCdcSql = insetCdcSql.substring(0,insetCdcSql.indexOf("values (")) + insetCdcValue + insetCdcSql.substring(insetCdcSql.indexOf("values (")+"values (".length(),insetCdcSql.length());
			
			Map[] cp = sqlInsertMap.get(sql);
			// The stamps are written into the same maps the insert batch used, so the maps
			// returned by save carry them too.
			for(Map<String, Object> map : cp){
				map.put("MDA_CDCID", UUID.randomUUID().toString());
				map.put("MDA_OPERATETYPE", vdmName + cdcOperatetype);
				map.put("MDA_OPERATETIME", new Date());
			}
			namedParameterJdbcTemplate.batchUpdate(insetCdcSql, cp);
		}
	}

	/**
	 * Static and false by default: both loggers return without doing anything until it is set.
	 */
	public static Boolean isLog=false;
	/**
	 * Schedules a task 10 ms later on a new daemon Timer. The task builds a log record with the
	 * elapsed milliseconds, which for Tomcat JDBC or Druid pools also carries the user, URL and
	 * view, and saves it through the loggerService bean; errors while scheduling are only printed.
	 */
	private static void createSuccessLogger(final Vdm vdm,
			final String operatorMethod, final String operatorType,
			final Date beginDate, final DataSource dataSource) {

		try {
			if(isLog){
				Timer timer = new Timer("Logger Schedule Timer", true);
				timer.schedule(new TimerTask() {
					@Override
					public void run() {
						framework.basic.domain.Logger logger = new framework.basic.domain.Logger();
						if (dataSource instanceof org.apache.tomcat.jdbc.pool.DataSource) {
							org.apache.tomcat.jdbc.pool.DataSource ds3 = (org.apache.tomcat.jdbc.pool.DataSource) dataSource;

							if (vdm != null) {
								logger.setOperatorName(ds3.getUsername());
								logger.setOperatorMethod(operatorMethod);
								logger.setVdmName(vdm.getName());
								logger.setVdmId(vdm.getId());
							}
							logger.setDataSourceUrl(ds3.getUrl());
						} else if (dataSource instanceof DruidDataSource) {
							DruidDataSource ds3 = (DruidDataSource) dataSource;

							if (vdm != null) {
								logger.setOperatorName(ds3.getUsername());
								logger.setOperatorMethod(operatorMethod);
								logger.setVdmName(vdm.getName());
								logger.setVdmId(vdm.getId());
							}
							logger.setDataSourceUrl(ds3.getUrl());
						}
						logger.setContent("调用成功!");
						logger.setOperatorType(operatorType);
						logger.setOperatorResult("true");
						logger.setOperatorTime(beginDate);
						Date nowDate1 = new Date();
						logger.setFinishTime(String.valueOf(nowDate1.getTime()
								- beginDate.getTime()));
						logger.setLogType("2");
			
						ILoggerService loggerService = (ILoggerService) InitExtServlet
								.getBean("loggerService");
						loggerService.saveLogger(logger);

					}
				}, 10);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Same scheduling as the success logger, but records the exception message and the result
	 * "false"; the message is set whether or not reading the pool settings failed.
	 */
	private static void createErrorLogger(final Vdm vdm,
			final String operatorMethod, final String operatorType,
			final Exception ex, final Date beginDate,
			final DataSource dataSource) {
		try {
			if(isLog){
				Timer timer = new Timer("Logger Schedule Timer", true);
				timer.schedule(new TimerTask() {
					@Override
					public void run() {
						framework.basic.domain.Logger logger = new framework.basic.domain.Logger();
			
						try {
							if (dataSource instanceof org.apache.tomcat.jdbc.pool.DataSource) {
								org.apache.tomcat.jdbc.pool.DataSource ds2 = (org.apache.tomcat.jdbc.pool.DataSource) dataSource;
								if (vdm != null) {
									logger.setOperatorName(ds2.getUsername());
									logger.setOperatorMethod(operatorMethod);
									logger.setVdmName(vdm.getName());
									logger.setVdmId(vdm.getId());
								}

								logger.setDataSourceUrl(ds2.getUrl());
							} else if (dataSource instanceof DruidDataSource) {
								DruidDataSource ds2 = (DruidDataSource) dataSource;
								if (vdm != null) {
									logger.setOperatorName(ds2.getUsername());
									logger.setOperatorMethod(operatorMethod);
									logger.setVdmName(vdm.getName());
									logger.setVdmId(vdm.getId());
								}

								logger.setDataSourceUrl(ds2.getUrl());
							}
						} catch (Exception e) {
							logger.setContent(ex.getMessage());
						}
						logger.setContent(ex.getMessage());
						logger.setOperatorResult("false");
						logger.setOperatorTime(beginDate);
						logger.setOperatorType(operatorType);
						Date nowDate1 = new Date();
						logger.setFinishTime(String.valueOf(nowDate1.getTime()
								- beginDate.getTime()));
						logger.setLogType("2");
			
						ILoggerService loggerService = (ILoggerService) InitExtServlet
								.getBean("loggerService");
						loggerService.saveLogger(logger);

					}

				}, 10);
			}
			
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Does nothing unless isDebug is set; then the SQL goes to the log and each parameter value is
	 * printed to standard output.
	 */
	public void printlnSql4Query(String sql, Map<String, Object> parameters) {
		if (isDebug) {
			log.info(sql + "---");
			for (String key : parameters.keySet()) {
				System.out.println(parameters.get(key));

			}

		}

	}
	/**
	 * Has an empty body, so every call made before a batch runs does nothing.
	 */
	public void printlnSql(String sql,Map<String, Map<String, Object>[]>sqlInsertMap) {

	}

	public ExcuteEngine getExcuteEngine() {
		return excuteEngine;
	}

	public void setExcuteEngine(ExcuteEngine excuteEngine) {
		this.excuteEngine = excuteEngine;
	}

	public EngineFactory getEngineFactory() {
		return engineFactory;
	}

	public void setEngineFactory(EngineFactory engineFactory) {
		this.engineFactory = engineFactory;
	}

	public Boolean getHasCache() {
		return hasCache;
	}

	/**
	 * Switches result caching on or off for this instance only, while the cache it reads and fills
	 * is static and shared.
	 */
	public void setHasCache(Boolean hasCache) {
		this.hasCache = hasCache;
	}
}
