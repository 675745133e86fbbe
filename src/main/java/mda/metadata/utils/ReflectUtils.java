/*
 * Reads table and view structures from a live database and turns them into model objects:
 * reflectMetadata builds Metadata with MetadataProperty columns from DdlGenerator SQL, and
 * reflectPdm builds Pdm with PdmProperty columns from Oracle data dictionary queries. Both take a
 * pooled Druid data source from the shared dsMap, or create and cache one. Each then runs one
 * table query, two queries per table for columns and PK/UK constraints, and a final foreign key
 * query. The two JSON methods serialize only the model list from the returned map.
 */
package mda.metadata.utils;

import com.alibaba.druid.pool.DruidDataSource;

import design.metadata.domain.DataSourceSet;

import framework.common.helpers.JsonHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import mda.common.tools.StringUtil;
import mda.common.tools.UuidUtil;
import mda.metadata.entites.Metadata;
import mda.metadata.entites.MetadataProperty;
import mda.metadata.entites.Pdm;
import mda.metadata.entites.PdmProperty;
import mda.metadata.enums.DataType;
import mda.sql.DdlGenerator;

import org.apache.commons.lang.StringUtils;
import org.springframework.jdbc.core.JdbcTemplate;

public class ReflectUtils {

	/**
	 * 反序列化， 从数据库表结构导出元数据JSON
	 * 
	 * @param dataSourceSet
	 *            数据源设置
	 * @param packageId
	 *            ID
	 * @param owner
	 *            表所有者
	 * @param projectId
	 *            所在工程ID
	 * @return
	 */
	public static String reflectMetadata4Json(DataSourceSet dataSourceSet, String packageId, String owner,
			String projectId) {
		// Goes through the four-argument overload, which passes a null table list; only the
		// metadatas entry becomes JSON, so mapPk, mapUk and relations are dropped.
		@SuppressWarnings("rawtypes")
		Map map = reflectMetadata(dataSourceSet, packageId, owner, projectId);
		if (map != null && map.size() > 0) {
			@SuppressWarnings("unchecked")
			List<Metadata> metadatas = (List<Metadata>) map.get("metadatas");
			String json = JsonHelper.objectToJson(metadatas);
			return json;
		}
		return "";
	}

	/**
	 * 反序列化， 从数据库表结构导出物理数据模型layout JSON
	 * 
	 * @param dataSourceSet
	 *            数据源设置
	 * @param packageId
	 *            产品ID
	 * @param owner
	 *            表所有者
	 * @param projectId
	 *            所在工程ID
	 * @return
	 */
	public static String reflectPdm4Json(DataSourceSet dataSourceSet, String packageId, String owner,
			String projectId) {
		// Passes a null table list, so reflectPdm adds no TABLE_NAME filter and reads every table
		// and view of the owner; only the pdms entry is serialized.
		@SuppressWarnings("rawtypes")
		Map map = reflectPdm(dataSourceSet, null, packageId, owner, projectId);
		if (map != null && map.size() > 0) {
			@SuppressWarnings("unchecked")
			List<Pdm> pdms = (List<Pdm>) map.get("pdms");
			String json = JsonHelper.objectToJson(pdms);
			return json;
		}
		return "";
	}

	public static Map<String, Object> reflectMetadata(DataSourceSet dataSourceSet, String packageId, String owner,
			String projectId) {
		return reflectMetadata(dataSourceSet, null, packageId, owner, projectId);
	}

	@SuppressWarnings("rawtypes")
	public static Map<String, Object> reflectMetadata(DataSourceSet dataSourceSet,
			List<String> tableNames, String packageId, 
			String owner, String projectId) {
		// The pool key is the plain concatenation of URL, user name and password, so calls with
		// the same three values reuse one DruidDataSource.
		DruidDataSource ds = (DruidDataSource) dsMap.get(dataSourceSet.getConnectUrl() + dataSourceSet.getUserName()
				+ dataSourceSet.getPassword());
		if (ds == null) {
			ds = new DruidDataSource();
			ds.setUsername(dataSourceSet.getUserName());
			ds.setPassword(dataSourceSet.getPassword());
			ds.setDriverClassName(dataSourceSet.getDriveName());
			ds.setUrl(dataSourceSet.getConnectUrl());

			// Pool limits: at most 20 active connections, 5 at start and 10 idle kept, with up to
			// 10 s of waiting for a connection; connections held past 60 s are reclaimed, idle
			// ones past 30 s are evicted by a 30 s check, and no validation runs.
			ds.setMaxActive(20);
			ds.setInitialSize(5);
			ds.setMaxWait(10000);
			ds.setRemoveAbandonedTimeout(60);
			ds.setMinEvictableIdleTimeMillis(30 * 1000);
			ds.setMinIdle(10);
			ds.setTimeBetweenEvictionRunsMillis(30 * 1000);
			ds.setTestWhileIdle(false);
			ds.setTestOnBorrow(false);
			ds.setTestOnReturn(false);

			ds.setLogAbandoned(false);
			ds.setRemoveAbandoned(true);
			ds.setDefaultAutoCommit(true);
			dsMap.put(dataSourceSet.getConnectUrl() + dataSourceSet.getUserName() + dataSourceSet.getPassword(), ds);
		}
		JdbcTemplate jt = new JdbcTemplate();
		jt.setDataSource(ds);

		Map<String, Object> mapPk = new HashMap<String, Object>();
		Map<String, Object> mapUk = new HashMap<String, Object>();

		// The generator for the configured database type writes every SQL statement below and maps
		// column types back through inverseTransformType.
		DdlGenerator ddlGenerator = DdlGenerator.getInstance(dataSourceSet.getDbType());

		// An empty owner is replaced before any SQL is built, because owner goes into the table,
		// column, constraint and foreign key queries.
		if (StringUtils.isEmpty(owner)) {
			owner = ddlGenerator.getDefaultOwner(dataSourceSet);
		}

		// Rows are read by the keys TABLENAME and COMMENTS, so the generated SQL must use those
		// aliases.
		String sql = ddlGenerator.reflectDbTableAndView(tableNames, owner, "", "");

		List<Map<String, Object>> list = jt.queryForList(sql);
		Metadata md = null;
		List<Metadata> mds = new ArrayList<Metadata>();
		int i = 0;
		for (Map<String, Object> map : list) {
			md = new Metadata();
			md.setProjectId(projectId);
			md.setId(UuidUtil.getUuid());
			md.setName(StringUtil.trimToEmpty(map.get("TABLENAME")));
			md.setPackageName(packageId);
			md.setDescription((String) null);
			// "DO000".substring(2, 5) is "000", so 9 + "000" is "9000"; adding i + 1 gives 9001
			// for the first table, and substring(1, 4) keeps "001". Codes run DO001, DO002 and so
			// on, and the 1000th table reaches 10000, which gives DO000.
			String mataCode = new StringBuilder("DO")
					.append(String.valueOf(Integer.valueOf(9 + ("DO000".substring(2, 5))).intValue() + i + 1)
					.substring(1, 4)).toString();
			i++;

			md.setCode(mataCode);
			// The raw table name is saved in enDisplayName before name is replaced by the comment,
			// because the column and constraint queries and the constraint keys use it.
			md.setEnDisplayName(md.getName());
			md.setName(StringUtil.trimToEmpty(map.get("COMMENTS")).equals("") ? md.getName()
					: StringUtil.replaceSpecialChar(StringUtil.trimToEmpty(map.get("COMMENTS"))));
			md.setDescription(StringUtil.trimToEmpty(map.get("COMMENTS")).equals("") ? md.getName()
					: StringUtil.replaceSpecialChar(StringUtil.trimToEmpty(map.get("COMMENTS"))));
			md.setIsMasterData(false);
			// The table is added before its columns are filled; the list holds this same object,
			// so properties added below appear in the result.
			mds.add(md);

			md.setProperties(new ArrayList<MetadataProperty>());

			sql = ddlGenerator.reflectFields(Arrays.asList(md.getEnDisplayName()), owner);

			List<Map<String, Object>> listp = jt.queryForList(sql);

			// The PK and UK queries are joined by union, so both must return the same columns;
			// rows are read by TABLE_NAME, COLUMN_NAME, CONSTRAINT_TYPE and CONSTRAINT_NAME.
			sql = ddlGenerator.reflectDbPkConstraint(Arrays.asList(md.getEnDisplayName()), owner) + " union "
					+ ddlGenerator.reflectDbUkConstraint(Arrays.asList(md.getEnDisplayName()), owner);

			List<Map<String, Object>> conList = jt.queryForList(sql);
			// Groups constraint rows under "TABLE@@COLUMN", e.g. "ORDERS@@ID", so a column in
			// several constraints gets one row per constraint.
			Map<String, List<Map<String, Object>>> conMap = new HashMap<String, List<Map<String, Object>>>();
			for (Map<String, Object> constraint : conList) {
				String key = constraint.get("TABLE_NAME") + "@@" + constraint.get("COLUMN_NAME");
				if (conMap.containsKey(key)) {
					conMap.get(key).add(constraint);
				} else {
					List<Map<String, Object>> tmpList = new ArrayList<Map<String, Object>>();
					tmpList.add(constraint);
					conMap.put(key, tmpList);
				}
			}

			MetadataProperty mp = null;
			int j = 0;
			for (Map<String, Object> mapp : listp) {
				// Only the first column row is checked: if its NULLABLE is not Y or N, the
				// generated SQL is treated as malformed and the whole call fails.
				if (j == 0 && !checkSqlPropertyMap(mapp)) {
					throw new RuntimeException("查询sql格式错误");
				}

				mp = new MetadataProperty();
				mp.setProjectId(projectId);
				mp.setId(UuidUtil.getUuid());
				mp.setName(mapp.get("COLUMN_NAME").toString());
				mp.setPackageName(null);
				mp.setDescription(StringUtil.trimToEmpty(mapp.get("COMMENTS")).equals("") ? mp.getName()
						: StringUtil.replaceSpecialChar(StringUtil.trimToEmpty(mapp.get("COMMENTS"))));

				String propertyCode = String.valueOf(Integer.valueOf("9001").intValue() + j).substring(1, 4);

				j++;

				// The raw column name stays in enDisplayName for the constraint lookup; name
				// becomes the description, which already falls back to the column name.
				mp.setEnDisplayName(mp.getName());
				mp.setName(StringUtils.isEmpty(mp.getDescription()) ? mp.getName() : mp.getDescription());
				mp.setDataType(
						DataType.setDataTypeBySqlType(ddlGenerator.inverseTransformType(StringUtil.trimToEmpty(mapp.get("DATA_TYPE")))));
				if (mp.getDataType() == null) {
					System.out.println();
				}

				// With DATA_LENGTH blank and DATA_PRECISION set, precision 10 and scale 2 give
				// length 10 and precision 2. Otherwise length is DATA_LENGTH, or 10 when blank,
				// and precision is 0.
				if (StringUtils.isBlank(StringUtil.trimToEmpty(mapp.get("DATA_LENGTH")))
						&& StringUtils.isNotBlank(StringUtil.trimToEmpty(mapp.get("DATA_PRECISION")))) {
					mp.setLength(StringUtil.trimToEmpty(mapp.get("DATA_PRECISION")).equals("") ? 0
							: Integer.parseInt(mapp.get("DATA_PRECISION").toString()));
					mp.setPrecision(StringUtil.trimToEmpty(mapp.get("DATA_SCALE")).equals("") ? 0
							: Integer.parseInt(mapp.get("DATA_SCALE").toString()));
				} else {
					if (StringUtils.isBlank(StringUtil.trimToEmpty(mapp.get("DATA_LENGTH")))) {
						mp.setLength(10);
					} else {
						mp.setLength(Integer.valueOf(StringUtil.trimToEmpty(mapp.get("DATA_LENGTH"))));
					}

					mp.setPrecision(0);
				}

				// The fix-ups compare the generator's normalized type name. NUMBER with precision
				// 0 becomes LONG, and any other NUMBER, including the float case, becomes DOUBLE.
				// CHAR or VARCHAR2 of length 1 becomes BOOLEAN.
				String dataT = ddlGenerator.inverseTransformType(StringUtil.trimToEmpty(mapp.get("DATA_TYPE")));
				// 修正数值型数据：有精度而小数位数为NULL的（MySQL的double、float）是浮点数，不按小数位数0读
				if (dataT.equals("NUMBER") && mp.getPrecision().equals(0)
						&& !(mapp.get("DATA_SCALE") == null && mapp.get("DATA_PRECISION") != null)) {
					mp.setDataType(DataType.LONG);
				} else if (dataT.equals("NUMBER")) {
					mp.setDataType(DataType.DOUBLE);
				}

				// 修正Boolean数据类型
				else if ((dataT.equals("CHAR") || dataT.equals("VARCHAR2")) && mp.getLength().equals(1)) {
					mp.setDataType(DataType.BOOLEAN);
				}

				// Uses the same key format as the grouping, so table and column names must match
				// the case that the constraint query returns.
				List<Map<String, Object>> conColumnList = (List<Map<String, Object>>) conMap
						.get(md.getEnDisplayName() + "@@" + mp.getEnDisplayName());
				if (conColumnList != null && conColumnList.size() > 0) {
					for (Map<String, Object> mapCon : conColumnList) {
						// A column in both a primary and a unique constraint gets both flags.
						// mapPk and mapUk store, under "TABLE@@COLUMN", the CONSTRAINT_NAME of the
						// first row in that column's list.
						if ("P".equals(mapCon.get("CONSTRAINT_TYPE"))) {
							mp.setIsPrimaryKey(true);
							mapPk.put(md.getEnDisplayName() + "@@" + mp.getEnDisplayName(),
									conColumnList.get(0).get("CONSTRAINT_NAME").toString());
						}
						if ("U".equals(mapCon.get("CONSTRAINT_TYPE"))) {
							mp.setIsUnique(true);
							mapUk.put(md.getEnDisplayName() + "@@" + mp.getEnDisplayName(),
									conColumnList.get(0).get("CONSTRAINT_NAME").toString());
						}
					}
				} else {
					mp.setIsPrimaryKey(false);
					mp.setIsUnique(false);
				}
				// Only an exact Y means nullable; N, blank or a missing value all give not null.
				mp.setIsNotNull(StringUtil.trimToEmpty(mapp.get("NULLABLE")).equals("Y") ? false : true);

				// A null DATA_DEFAULT becomes an empty string.
				mp.setDefaultValue(mapp.get("DATA_DEFAULT") == null ? "" : mapp.get("DATA_DEFAULT").toString());
				mp.setEncoding("");

				md.getProperties().add(mp);
				// The fields map and its properties list are created on first use; each column's
				// own fields map is then appended in column order.
				if (md.getFields() == null) {
					md.setFields(new HashMap<String, Object>());
				}
				if (md.getFields().get("properties") == null) {
					md.getFields().put("properties", new ArrayList<Object>());
				}
				((List) md.getFields().get("properties")).add(mp.getFields());
			}
		}
		// Result keys: metadatas, read by reflectMetadata4Json; mapPk and mapUk, from
		// "TABLE@@COLUMN" to constraint name; and relations, with the raw foreign key rows.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("metadatas", mds);
		map.put("mapPk", mapPk);
		map.put("mapUk", mapUk);
		map.put("relations", jt.queryForList(ddlGenerator.reflectDbFkConstraint(owner)));
		return map;
	}

	/**
	 * 检查字段查询结果的NULLABLE是否为Y或N
	 * 
	 * @param mapProperty
	 * @return
	 */
	private static boolean checkSqlPropertyMap(Map<String, Object> mapProperty) {
		// Returns true only when NULLABLE, after StringUtil.trimToEmpty, equals Y or N exactly;
		// lowercase, blank or missing values give false.
		if (StringUtil.trimToEmpty(mapProperty.get("NULLABLE")).equals("Y")
				|| StringUtil.trimToEmpty(mapProperty.get("NULLABLE")).equals("N")) {
			// 合法
		} else {
			return false;
		}
		return true;
	}

	/**
	 * Pool cache shared by both reflect methods, keyed by URL + user name + password; nothing in
	 * this class removes or closes an entry.
	 */
	public static final Map<String, DataSource> dsMap = new HashMap<String, DataSource>();

	/**
	 * 导出物理数据库模型
	 * 
	 * @param dataSourceSet
	 *            数据源设置
	 * @param tableNames
	 *            待导出的表名称
	 * @param packageId
	 *            元数据包ID
	 * @param owner
	 *            表所有者
	 * @param projectId
	 *            所在工程ID
	 * @return
	 */
	public static Map<String, Object> reflectPdm(DataSourceSet dataSourceSet, 
			List<String> tableNames, String packageId, String owner, 
			String projectId) {
		// Uses the same lookup, pool settings and key as reflectMetadata, so either method can
		// reuse a pool the other created.
		DruidDataSource ds = (DruidDataSource) dsMap.get(dataSourceSet.getConnectUrl() + dataSourceSet.getUserName()
				+ dataSourceSet.getPassword());
		if (ds == null) {
			ds = new DruidDataSource();
			ds.setUsername(dataSourceSet.getUserName());
			ds.setPassword(dataSourceSet.getPassword());
			ds.setDriverClassName(dataSourceSet.getDriveName());
			ds.setUrl(dataSourceSet.getConnectUrl());

			ds.setMaxActive(20);
			ds.setInitialSize(5);
			ds.setMaxWait(10000);
			ds.setRemoveAbandonedTimeout(60);
			ds.setMinEvictableIdleTimeMillis(30 * 1000);
			ds.setMinIdle(10);
			ds.setTimeBetweenEvictionRunsMillis(30 * 1000);
			ds.setTestWhileIdle(false);
			ds.setTestOnBorrow(false);
			ds.setTestOnReturn(false);

			ds.setLogAbandoned(false);
			ds.setRemoveAbandoned(true);
			ds.setDefaultAutoCommit(true);
			dsMap.put(dataSourceSet.getConnectUrl() + dataSourceSet.getUserName() + dataSourceSet.getPassword(), ds);
		}

		JdbcTemplate jt = new JdbcTemplate();
		jt.setDataSource(ds);

		Map<String, Object> mapPk = new HashMap<String, Object>();
		Map<String, Object> mapUk = new HashMap<String, Object>();

		// Unlike reflectMetadata, an empty owner falls back to the connection user name, not a
		// generator default.
		if (StringUtils.isEmpty(owner)) {
			owner = dataSourceSet.getUserName();
		}

		// 转义单引号，避免拼接进SQL时被注入
		owner = owner.toUpperCase().replace("'", "''");

		// Queries the Oracle data dictionary directly; all_tab_comments supplies COMMENTS for
		// tables here and for views below.
		String sql = ("select t.table_name as tableName, c.comments as comments from all_tables t, all_tab_comments "
				+ "c  where t.TABLE_NAME = c.table_name and t.owner = '").concat(owner)
						.concat("' and c.owner = '" + owner + "'");
		String sqlView = ("select t.view_name as tableName, c.comments as comments from all_views t, all_tab_comments "
				+ "c  where t.view_name = c.table_name and t.owner = '").concat(owner)
						.concat("' and c.owner = '" + owner + "'");

		// Each name is quoted with inner quotes doubled, joined by commas, stripped of the leading
		// comma and upper-cased: ["emp", "dept"] gives 'EMP','DEPT' for both filters.
		if (tableNames != null && tableNames.size() > 0) {
			StringBuffer names = new StringBuffer();
			for (String name : tableNames) {
				names.append(",").append("'").append(String.valueOf(name).replace("'", "''")).append("'");
			}
			sql = sql + (" and t.TABLE_NAME in (").concat(names.substring(1).toUpperCase()).concat(")");
			sqlView = sqlView + (" and t.VIEW_NAME in (").concat(names.substring(1).toUpperCase()).concat(")");
		}
		sql = sql + " union " + sqlView;
		sql = sql + " order by tableName";

		List<Map<String, Object>> list = jt.queryForList(sql);
		Pdm md = null;
		List<Pdm> mds = new ArrayList<Pdm>();
		int i = 0;
		for (Map<String, Object> map : list) {
			md = new Pdm();
			md.setProjectId(projectId);
			md.setId(UuidUtil.getUuid());
			md.setName(StringUtil.trimToEmpty(map.get("TABLENAME")));
			md.setPackageName(packageId);
			md.setDescription((String) null);

			// tableName keeps the raw name before name becomes the comment; the per-table queries
			// and constraint keys use it.
			md.setTableName(md.getName());
			md.setName(StringUtil.trimToEmpty(map.get("COMMENTS")).equals("") ? md.getName()
					: StringUtil.replaceSpecialChar(StringUtil.trimToEmpty(map.get("COMMENTS"))));
			md.setDescription(StringUtil.trimToEmpty(map.get("COMMENTS")).equals("") ? md.getName()
					: StringUtil.replaceSpecialChar(StringUtil.trimToEmpty(map.get("COMMENTS"))));

			mds.add(md);

			md.setProperties(new ArrayList<PdmProperty>());
			sql = new StringBuilder(
					"select c.TABLE_NAME as TABLENAME, c.COLUMN_NAME, c.DATA_TYPE, to_char(c.DATA_LENGTH) as DATA_LENGTH, to_char(c.DATA_PRECISION)"
							+ " as DATA_PRECISION, to_char(c.DATA_SCALE) as DATA_SCALE, c.NULLABLE, cc.comments, c.data_default  FROM "
							+ "all_TAB_COLS c, all_col_comments cc where " + "c.owner = '").append(owner)
									.append("' and cc.owner = '").append(owner)
									.append("' and cc.TABLE_NAME=c.TABLE_NAME and cc.COLUMN_NAME=c.COLUMN_NAME ")
									.append(" and c.TABLE_NAME = '").append(md.getTableName()).append("'").toString();
			List<Map<String, Object>> listp = jt.queryForList(sql);

			sql = new StringBuilder(
					"select a.constraint_name, a.constraint_type,a.TABLE_NAME, b.COLUMN_NAME "
							+ "  from all_constraints a, all_cons_columns b  WHERE a.owner = '")
									.append(owner).append("' and b.owner = '").append(owner)
									.append("' and a.constraint_type in ('P', 'U') and b.table_name = '")
									.append(md.getTableName()).append("'")
									.append("   and a.constraint_name = b.constraint_name and a.status = 'ENABLED'")
									.toString();

			List<Map<String, Object>> conList = jt.queryForList(sql);
			Map<String, List<Map<String, Object>>> conMap = new HashMap<String, List<Map<String, Object>>>();
			for (Map<String, Object> constraint : conList) {
				String key = constraint.get("TABLE_NAME") + "@@" + constraint.get("COLUMN_NAME");
				if (conMap.containsKey(key)) {
					conMap.get(key).add(constraint);
				} else {
					List<Map<String, Object>> tmpList = new ArrayList<Map<String, Object>>();
					tmpList.add(constraint);
					conMap.put(key, tmpList);
				}
			}

			PdmProperty mp = null;
			int j = 0;
			List<PdmProperty> pdmPropertyList = new ArrayList<PdmProperty>();
			for (Map<String, Object> mapp : listp) {

				mp = new PdmProperty();
				mp.setProjectId(projectId);
				mp.setId(UuidUtil.getUuid());
				mp.setName(mapp.get("COLUMN_NAME").toString());
				mp.setPackageName(null);
				mp.setDescription(StringUtil.trimToEmpty(mapp.get("COMMENTS")).equals("") ? mp.getName()
						: StringUtil.replaceSpecialChar(StringUtil.trimToEmpty(mapp.get("COMMENTS"))));

				String propertyCode = String.valueOf(Integer.valueOf("9001").intValue() + j).substring(1, 4);

				j++;

				mp.setFieldName(mp.getName());
				mp.setName(StringUtils.isEmpty(mp.getDescription()) ? mp.getName() : mp.getDescription());

				// Unlike reflectMetadata, the raw DATA_TYPE is mapped without an inverse
				// transform, and the raw text is kept in propertyDataType.
				mp.setDataType(DataType.setDataTypeBySqlType(StringUtil.trimToEmpty(mapp.get("DATA_TYPE"))));
				mp.setPropertyDataType(StringUtil.trimToEmpty(mapp.get("DATA_TYPE")));
				if (mp.getDataType() == null) {
					System.out.println();
				}

				// Types that share LONG's SQL type take size from DATA_PRECISION and precision
				// from DATA_SCALE, each 0 when blank. Every other column needs a numeric
				// DATA_LENGTH and gets precision 0.
				if (mp.getDataType().getSqlType().equals(DataType.LONG.getSqlType())) {
					mp.setSize(StringUtil.trimToEmpty(mapp.get("DATA_PRECISION")).equals("") ? 0
							: Integer.parseInt(mapp.get("DATA_PRECISION").toString()));
					mp.setPrecision(StringUtil.trimToEmpty(mapp.get("DATA_SCALE")).equals("") ? 0
							: Integer.parseInt(mapp.get("DATA_SCALE").toString()));
				} else {
					mp.setSize(Integer.valueOf(StringUtil.trimToEmpty(mapp.get("DATA_LENGTH"))));
					mp.setPrecision(0);
				}

				// NUMBER becomes LONG when the precision set above is 0 and DOUBLE otherwise; CHAR
				// or VARCHAR2 of size 1 becomes BOOLEAN.
				String dataT = StringUtil.trimToEmpty(mapp.get("DATA_TYPE"));
				// 修正数值型数据
				if (dataT.equals("NUMBER") && mp.getPrecision().equals(0)) {
					mp.setDataType(DataType.LONG);
				} else if (dataT.equals("NUMBER") && !mp.getPrecision().equals(0)) {
					mp.setDataType(DataType.DOUBLE);
				}
				// 修正Boolean数据类型
				else if ((dataT.equals("CHAR") || dataT.equals("VARCHAR2")) && mp.getSize().equals(1)) {
					mp.setDataType(DataType.BOOLEAN);
				}

				// Matches the "TABLE@@COLUMN" keys, using the same flag, mapPk/mapUk, nullability
				// and default rules as reflectMetadata.
				List<Map<String, Object>> conColumnList = (List<Map<String, Object>>) conMap
						.get(md.getTableName() + "@@" + mp.getFieldName());
				if (conColumnList != null && conColumnList.size() > 0) {
					for (Map<String, Object> mapCon : conColumnList) {
						if ("P".equals(mapCon.get("CONSTRAINT_TYPE"))) {
							mp.setIsPrimaryKey(true);
							mapPk.put(md.getTableName() + "@@" + mp.getFieldName(),
									conColumnList.get(0).get("CONSTRAINT_NAME").toString());
						}
						if ("U".equals(mapCon.get("CONSTRAINT_TYPE"))) {
							mp.setIsUnique(true);
							mapUk.put(md.getTableName() + "@@" + mp.getFieldName(),
									conColumnList.get(0).get("CONSTRAINT_NAME").toString());
						}
					}
				} else {
					mp.setIsPrimaryKey(false);
					mp.setIsUnique(false);
				}
				mp.setIsNotNull(StringUtil.trimToEmpty(mapp.get("NULLABLE")).equals("Y") ? false : true);

				mp.setDefaultValue(mapp.get("DATA_DEFAULT") == null ? "" : mapp.get("DATA_DEFAULT").toString());

				pdmPropertyList.add(mp);

			}
			// Replaces the empty list set earlier; the Pdm already sits in the result list, so its
			// columns appear there.
			md.setProperties(pdmPropertyList);
		}
		// Pairs each constraint column with its referenced column through r_constraint_name.
		// b.position = c.position matches multi-column keys column by column. The query is not
		// narrowed by tableNames.
		sql = new StringBuilder(
				"select a.constraint_name,b.table_name,b.column_name,c.table_name as r_table_name,c.column_name as "
						+ "r_column_name," + " a.constraint_type as constraint_type "
						+ " from all_constraints a, all_cons_columns b, all_cons_columns c " + "WHERE a.owner = '")
								.append(owner).append("' and b.owner = '").append(owner)
								.append("' and c.owner = '").append(owner).append("'")
								.append(" and a.constraint_type in ('P', 'R')")
								.append(" and a.constraint_name=b.constraint_name")
								.append(" and a.r_constraint_name=c.constraint_name")
								.append(" and b.position = c.position").toString();

		List<Map<String, Object>> rlist = jt.queryForList(sql);

		Map<String, Object> map = new HashMap<String, Object>();
		map.put("pdms", mds);
		map.put("mapPk", mapPk);
		map.put("mapUk", mapUk);
		map.put("relations", rlist);
		return map;
	}
}
