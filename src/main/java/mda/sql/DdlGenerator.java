/*
 * Base for database-specific SQL generators. getInstance returns a lazily created, shared Oracle
 * or MySQL subclass instance. The concrete methods build CREATE TABLE, comment, primary-key and
 * unique-key statements from a Pdm's properties by calling the abstract per-dialect fragment
 * builders. They also build an Oracle-syntax change-capture trigger. getDdlSQL returns its
 * statements in a fixed order: table, then comments, then primary keys, then unique keys.
 */
package mda.sql;

import design.metadata.domain.DataSourceSet;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import mda.metadata.entites.Pdm;
import mda.metadata.entites.PdmProperty;
import mda.metadata.enums.DbType;

import org.apache.commons.lang.StringUtils;
import org.springframework.util.CollectionUtils;

public abstract class DdlGenerator {

	/**
	 * Each instance is created on first request and then shared by every caller of getInstance.
	 */
	private static DdlGenerator oracleDdlGenerator;
	private static DdlGenerator mysqlDdlGenerator;
	/**
	 * Protected, so outside the package only subclasses can construct instances; other callers go
	 * through getInstance.
	 */
	protected DdlGenerator() {}

	/**
	 * A null or ORACLE type gives the Oracle generator and MYSQL gives the MySQL one; any other
	 * DbType value falls back to Oracle.
	 */
	public static DdlGenerator getInstance(DbType dbType) {
		if (dbType == null || dbType.equals(DbType.ORACLE)) {
			return getOracleInstance();
		}
		if (dbType.equals(DbType.MYSQL)) {
			return getMysqlInstance();
		}
		return getOracleInstance();
	}

	private static DdlGenerator getOracleInstance() {
		if (DdlGenerator.oracleDdlGenerator == null) {
			DdlGenerator.oracleDdlGenerator = new OracleDdlGenerator();
		}
		return DdlGenerator.oracleDdlGenerator;
	}

	private static DdlGenerator getMysqlInstance() {
		if (DdlGenerator.mysqlDdlGenerator == null) {
			DdlGenerator.mysqlDdlGenerator = new MysqlDdlGenerator();
		}
		return DdlGenerator.mysqlDdlGenerator;
	}

	public  abstract String reflectDbTableAndView(List<String> tableName,
			String owner, String constructCode, String type);
	public  abstract String reflectFields(List<String> tableName, String owner);
	public  abstract String reflectDbPkConstraint(List<String> tableName, String owner);
	public  abstract String reflectDbUkConstraint(List<String> tableName, String owner);
	public  abstract String reflectDbFkConstraint(String owner);

	/**
	 * For Oracle, or when the type is null, the owner is the user name in upper case (user "scott"
	 * gives "SCOTT"); for any other type it is the database name.
	 */
	public String getDefaultOwner(DataSourceSet dataSource) {
		return (dataSource.getDbType() == null || dataSource.getDbType().equals(DbType.ORACLE)) ?
				dataSource.getUserName().toUpperCase() : dataSource.getDbName();
	}

	/**
	 * Column fragments are joined as "A,\nB,", and substring drops the last comma, giving "create
	 * table T (\nA,\nB\n);\n". With no properties the column list comes out empty.
	 */
	public List<String> getDdlSQL(Pdm pdmMetadata, boolean isComment) {//创建DDL
		List<String> sqlList = new ArrayList<String>(); //单条sql集合
		String sql = "";
		for (PdmProperty pdmPropertyMetadata : pdmMetadata.getProperties()) {
			if (!sql.equals("")) {
				sql += "\n";
			}
			sql += generateField4CreateTable(pdmPropertyMetadata);//产生符合创建数据库格式的字段
			sql += ",";
		}
		sql = "create table " + pdmMetadata.getTableName() + " (\n"
			+ StringUtils.substring(sql, 0, sql.length() - 1) + "\n);\n";
		sqlList.add(sql);//table add
		// Comments are added after the table statement and before the constraints, because
		// getDdlSQL returns its list in that order.
		generateCommentDdl(pdmMetadata,isComment,sqlList);//Comment添加入sqlList中
		generatePrimarykeyDdl(pdmMetadata, sqlList);
		generateUniqueDdl(pdmMetadata, sqlList);
		return sqlList;
	}

	/**
	 * Builds every comment statement into one newline-separated string, then splits it back into
	 * list entries, so a fragment holding its own newline becomes several entries. The table
	 * comment needs a non-empty Pdm name, and a column comment needs a non-empty property name.
	 */
	private void generateCommentDdl(Pdm pdmMetadata,boolean isComment,List<String> sqlList){
		String commentSql = "";
        if(StringUtils.isNotEmpty(pdmMetadata.getName())){
        	commentSql += modifyTableComment(pdmMetadata.getTableName(), pdmMetadata.getName()) + "\n";
        }
        for (PdmProperty pdmPropertyMetadata : pdmMetadata.getProperties()) {
        	if(StringUtils.isNotEmpty(pdmPropertyMetadata.getName())){
        		commentSql += modifyFieldComment(pdmMetadata.getTableName(), pdmPropertyMetadata)+"\n";
        	}
        }
        // The comment text is built even when isComment is false, but it is added only when true;
        // split drops the trailing empty string left by the final "\n".
        if(isComment && StringUtils.isNotEmpty(commentSql))
        	sqlList.addAll(Arrays.asList(commentSql.split("\n")));
	}

	/**
	 * 生成操作触发器
	 * @param pdmMetadata
	 * @return
	 */
	@SuppressWarnings("nls")
	public StringBuffer generateTriggerDdl(Pdm pdmMetadata) {
		// Each list starts with ",\n " so that it follows the fixed mda_ columns directly; fields
		// ID and NAME give ",\n ID,\n NAME" and ",\n :New.ID,\n :New.NAME".
		String cdctableField = "";
		String cdctableValueField = "";
		String cdctableValueField4Delete = "";
		for (PdmProperty pdmPropertyMetadata : pdmMetadata.getProperties()) {
			cdctableField += ",\n " + pdmPropertyMetadata.getFieldName();
			cdctableValueField += ",\n :New." + pdmPropertyMetadata.getFieldName();
			cdctableValueField4Delete += ",\n :Old." + pdmPropertyMetadata.getFieldName();
		}
		StringBuffer sqlBuffer = new StringBuffer();
		// The trigger writes each changed row into CDC_<table>, recording :New values for inserts
		// and updates and :Old values for deletes. Upper-casing turns ":New" into ":NEW", which
		// Oracle PL/SQL accepts because it ignores case. Because of WHEN OTHERS THEN NULL, an
		// error in the capture insert does not stop the triggering statement.
		sqlBuffer.append(" CREATE OR REPLACE TRIGGER " + pdmMetadata.getTableName() + "_cdc_trigger \n"
				         +" BEFORE INSERT OR UPDATE OR DELETE                  \n"
				         +" ON " + pdmMetadata.getTableName() + "                  \n"
				         +" FOR EACH ROW                                       \n"
				         +" declare \n"+" cdcId varchar2(100);\n"
				         +" BEGIN                                              \n"
				         +" select lower(sys_guid()) into cdcId from dual;\n"
				         +"     IF INSERTING THEN                              \n"
				         +" insert into CDC_"+pdmMetadata.getTableName()
				         +" \n"+" (mda_cdcid,mda_describe,mda_operatetype,mda_operatetime,mda_flag\n"
				         +cdctableField.toUpperCase()+") \n"
				         +" values (cdcid ,'新增','insert',sysdate,''"+cdctableValueField.toUpperCase()+"); \n"
				         +"     ELSIF UPDATING then                            \n"
				         +" insert into CDC_"+pdmMetadata.getTableName()+" \n"
				         +" (mda_cdcid,mda_describe,mda_operatetype,mda_operatetime,mda_flag\n"
				         +cdctableField.toUpperCase()+") \n"
				         +" values (cdcid ,'更新','update',sysdate,''"+cdctableValueField.toUpperCase()+"); \n"
				         +"     ELSIF DELETING then                            \n"
				         +" insert into CDC_"+pdmMetadata.getTableName()+" \n"
				         +" (mda_cdcid,mda_describe,mda_operatetype,mda_operatetime,mda_flag\n"
				         +cdctableField.toUpperCase()+") \n"
				         +" values (cdcid ,'删除','delete',sysdate,''"+cdctableValueField4Delete.toUpperCase()+"); \n"
				         +"     ELSE                                           \n"
				         +"         NULL;                                      \n"
				         +"     END IF;                                        \n"
				         +"     EXCEPTION                                      \n"
				         +"       WHEN OTHERS THEN                             \n"
				         +"         NULL;                                      \n"
				         +" END;                                               \n");
		return sqlBuffer;
	}

	/**
	 *产生主键约束并添加入集合中
	 * @param pdmMetadata
	 * @param sqlList
	 */
	public void generatePrimarykeyDdl(Pdm pdmMetadata, List<String> sqlList) {
		// Each property returned by getPrimaryProperties is still checked with getIsPrimaryKey,
		// and each one that passes gets its own addPkConstraint statement.
		if(!(CollectionUtils.isEmpty(pdmMetadata.getPrimaryProperties()))){
			for (PdmProperty pdmPropertyMetadata : pdmMetadata.getPrimaryProperties()) {
				if(pdmPropertyMetadata.getIsPrimaryKey()){
					String sql = addPkConstraint(pdmMetadata.getTableName(), pdmPropertyMetadata) + "\n";
					sqlList.add(sql);
				}
			}
		}
	}

	private void generateUniqueDdl(Pdm pdmMetadata, List<String> sqlList){
		// The counter goes up only when a constraint is emitted, so unique non-key columns in the
		// second and fifth positions are numbered 1 and 2. Columns that are also primary keys are
		// skipped.
		int i = 1;
		for (PdmProperty pdmPropertyMetadata : pdmMetadata.getProperties()) {
			if(pdmPropertyMetadata.getIsUnique() && !pdmPropertyMetadata.getIsPrimaryKey()){
				String sql = addUkConstraint(pdmMetadata.getTableName(), pdmPropertyMetadata,i++) + "\n";
				sqlList.add(sql);
			}
		}
	}

	public abstract String getTypeSql(String type, Integer length,
			Integer precision);

	public abstract String transformType(String fieldType, Integer fieldLength);

	public abstract String inverseTransformType(String outTypeName);
	//根据PdmProperty获得添加字段sql
	public abstract StringBuffer generateField4CreateTable(PdmProperty pdmPropertyMetadata);
	/**************************************************************************************************************
	*以上部分为PDM操作以下部分为DDL操作
	**************************************************************************************************************/

	public abstract StringBuffer modifyTableComment(String tableName,
			String tableComment);
	public abstract StringBuffer modifyFieldComment(String tableName,PdmProperty field);

	public abstract StringBuffer addField(String tableName,PdmProperty pdmProperty, boolean flag);

	public abstract StringBuffer modifyField(String tableName,PdmProperty pdmProperty, boolean flag);

	public abstract StringBuffer dropField(String tableName,String fieldName);

	//根据PdmProperty获得添加主键约束sql
	public abstract StringBuffer addPkConstraint(String tableName, PdmProperty pdmProperty);

	public abstract StringBuffer addUkConstraint(String tableName, PdmProperty pdmProperty,int i);

	public abstract StringBuffer dropPkConstraint(String tableName, PdmProperty pdmProperty,String columnNames);

	public abstract StringBuffer dropUkConstraint(String tableName, PdmProperty pdmProperty,String columnNames);
}
