/*
 * Turns a Pdm table model (table name, display name, and properties with field name, data type,
 * size, precision and flags) into SQL text in Oracle dialect (VARCHAR2, sysdate, sys_guid): select
 * and insert prefixes, add-column statements, and full DDL lists. getDdlSQL is the core; it emits
 * statements in a fixed order and reads the public static switches near the end of the class to
 * decide which optional parts to include. getTypeSql builds each column's type clause for
 * getDdlSQL and getAlertSQL. getDdlSQL4Cdc reuses getDdlSQL with iscdc forced on and keeps only
 * the change-capture objects. Nothing is executed here; callers receive strings.
 */
package mda.sqlUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import mda.metadata.entites.Pdm;
import mda.metadata.entites.PdmProperty;
import mda.metadata.enums.DataType;

import org.apache.commons.lang.StringUtils;
import org.springframework.util.CollectionUtils;

public class PdmMetadata2SQL {

    /**
     * 获取pdm获取select语句
     */
    public static String getSelectSQL(Pdm pdmMetadata) {
        String sql = "";
        for (PdmProperty pdmPropertyMetadata : pdmMetadata.getProperties()) {
            sql += ",t." + pdmPropertyMetadata.getFieldName().toUpperCase();
        }
        // Each field name is uppercased and prefixed with alias t, and substring(1) drops the
        // leading comma, so fields id and name on USERS give "select t.ID,t.NAME from USERS t ".
        // At least one property is required: with none, substring(1, 0) throws
        // StringIndexOutOfBoundsException.
        sql = "select " + sql.substring(1, sql.length()) + " from " + pdmMetadata.getTableName() + " t ";
        return sql;
    }

    /**
     * 获取insert 语句
     */

    public static String getInsertSQL(Pdm pdmMetadata) {
        String sql = "";
        for (PdmProperty pdmPropertyMetadata : pdmMetadata.getProperties()) {
            sql += "," + pdmPropertyMetadata.getFieldName();
        }
        // Field names are kept as given, unlike the uppercased select list, and the text stops
        // after "values " so the caller appends the value list; the same one-property requirement
        // applies.
        sql = "insert into  " + pdmMetadata.getTableName() + " (" + sql.substring(1, sql.length()) + ") values ";
        return sql;
    }


    /**
     * Holds the class lock while iscdc is swapped, and getDdlSQL, also static synchronized,
     * re-enters that lock, so no other getDdlSQL call sees the forced value; the old value is put
     * back before returning.
     */
    public static synchronized List<String> getDdlSQL4Cdc(Pdm pdmMetadata) {
        boolean oldIscdc = iscdc;
        iscdc=true;
        List<String> sqlList = getDdlSQL(pdmMetadata);
        if (sqlList != null && sqlList.size() > 0) {
            for (int i = 0; i < sqlList.size(); i++) {
                if (StringUtils.isNotBlank(sqlList.get(i))) {
                    // Keeps only statements containing "table CDC_<table>" (the CDC create and its
                    // primary-key alter), the CDC sequence, or a trigger; blank entries are never
                    // removed. With isTrigger at its default false, three statements remain.
                    if (sqlList.get(i).indexOf("table CDC_" + pdmMetadata.getTableName()) == -1
                            && sqlList.get(i).indexOf("create sequence seq_CDC_") == -1
                            && sqlList.get(i).indexOf("CREATE OR REPLACE TRIGGER") == -1) {
                        sqlList.remove(i);
                        // Steps back after a removal so the element shifted into index i is still
                        // checked.
                        i--;
                    }
                }
            }
        }
        iscdc=oldIscdc;
        return sqlList;

    }

    /**
     * 添加字段sql
     */
    public static List<String> getAlertSQL(Pdm pdmMetadata, List<String> existColumns) {
        // existColumns is searched with case-sensitive contains, so a column listed in another
        // case is added again. Each missing property yields two statements, the add and its
        // comment, with no trailing semicolon and no not null clause.
        List<String> sqlList = new ArrayList<String>();
        for (PdmProperty pdmPropertyMetadata : pdmMetadata.getProperties()) {
            if (!existColumns.contains(pdmPropertyMetadata.getFieldName())) {
                String alertSql = "alter table " + pdmMetadata.getTableName() + " add " + pdmPropertyMetadata.getFieldName() + " ";
                alertSql += getTypeSql(pdmPropertyMetadata.getPropertyDataType(), pdmPropertyMetadata.getSize(), pdmPropertyMetadata.getPrecision());
                sqlList.add(alertSql);

                // Single quotes in the display name are doubled to keep the literal closed, e.g.
                // a'b becomes 'a''b'.
                String commentSql = "comment on column " + pdmMetadata.getTableName() + "." + pdmPropertyMetadata.getFieldName() + " is '" + StringUtils.replace(pdmPropertyMetadata.getName(), "'", "''") + "'";
                sqlList.add(commentSql);
            }

        }
        return sqlList;
    }


    /**
     * 获取pdm数据建表语句
     */
    public static synchronized List<String> getDdlSQL(Pdm pdmMetadata) {


        // Statements come in a fixed order: drop, create, primary key, unique keys, comments, then
        // CDC table, its key, sequence and trigger, so each later statement follows the table it
        // refers to.
        List<String> sqlList = new ArrayList<String>();
        String sql = "";

        sql = "drop table " + pdmMetadata.getTableName() + ";\n";
        sqlList.add(sql);
        sql = "";
        String commentSql = "";
        if (StringUtils.isNotEmpty(pdmMetadata.getName())) {
            commentSql += "comment on table " + pdmMetadata.getTableName() + "  is '" + StringUtils.replace(pdmMetadata.getName(), "'", "''") + "';\n";
        }


        for (PdmProperty pdmPropertyMetadata : pdmMetadata.getProperties()) {

            // Column lines are joined by newlines and each ends with a comma; the last comma is
            // cut when the create statement is assembled.
            if (!sql.equals("")) {
                sql += "\n";
            }
            sql += pdmPropertyMetadata.getFieldName() + " ";

            sql += getTypeSql(pdmPropertyMetadata.getPropertyDataType(), pdmPropertyMetadata.getSize(),
                    pdmPropertyMetadata.getPrecision());

            if (pdmPropertyMetadata.getIsNotNull()) {
                sql += " not null";
            }
            sql += ",";
            if (StringUtils.isNotEmpty(pdmPropertyMetadata.getName())) {
                commentSql += "comment on column " + pdmMetadata.getTableName() + "." + pdmPropertyMetadata.getFieldName() + " is '" + StringUtils.replace(pdmPropertyMetadata.getName(), "'", "''") + "';\n";
            }

        }
        // StringUtils.substring with end length-1 drops the trailing comma; on an empty column
        // string it returns an empty string instead of throwing.
        sql = "create table " + pdmMetadata.getTableName() + " (\n" + StringUtils.substring(sql, 0, sql.length() - 1) + "\n);\n";
        sqlList.add(sql);
        if (isPrimaryKey) {
            if (!CollectionUtils.isEmpty(pdmMetadata.getPrimaryProperties())) {
                // The constraint is named pk_<table> and lists the primary properties in their
                // order, e.g. id and code on T give primary key(id,code).
                sql = "alter table  " + pdmMetadata.getTableName() + " add constraint pk_" + pdmMetadata.getTableName() + " primary key(";
                String fields = "";
                for (PdmProperty pdmPropertyMetadata : pdmMetadata.getPrimaryProperties()) {
                    fields += "," + pdmPropertyMetadata.getFieldName();
                }
                sql += fields.substring(1, fields.length()) + ");\n";
                sqlList.add(sql);
            }
        }
        String tableField = "";
        //CDC表拼接字段
        String cdctableField = "";
        //向CDC表插入的值
        String cdctableValueField = "";
        String cdctableValueField4Delete = "";
        sql = "";
        // i counts every property while isUniqueKey is on, not only unique ones, so a unique third
        // property gets constraint uk_T3.
        int i = 1;
        for (PdmProperty pdmPropertyMetadata : pdmMetadata.getProperties()) {
            // tableField, the copied columns of the CDC table, is built only inside this branch,
            // so with isUniqueKey false the CDC table gets just the five mda_ columns.
            if (isUniqueKey) {
                if (pdmPropertyMetadata.getIsUnique() && (!pdmPropertyMetadata.getIsPrimaryKey())) {
                    sql = "alter table " + pdmMetadata.getTableName() + " add constraint uk_" + pdmMetadata.getTableName() + i + " unique (" + pdmPropertyMetadata.getFieldName() + ");\n";
                    sqlList.add(sql);
                }
                // Date columns use their data type string as is; other types go through getTypeSql
                // for size and precision.
                if (pdmPropertyMetadata.getPropertyDataType().equalsIgnoreCase("Date")) {
                    tableField += ",\n " + pdmPropertyMetadata.getFieldName() + " " + pdmPropertyMetadata.getPropertyDataType();
                } else {
                    tableField += ",\n " + pdmPropertyMetadata.getFieldName() + " " + getTypeSql(pdmPropertyMetadata.getPropertyDataType(), pdmPropertyMetadata.getSize(), pdmPropertyMetadata.getPrecision());
                }
                i++;
            }
            // Each piece starts with a comma so it follows mda_flag directly in the trigger's
            // column and value lists; deletes read :Old because a deleted row has no new values.
            cdctableField += ",\n " + pdmPropertyMetadata.getFieldName() + "";
            cdctableValueField += ",\n :New." + pdmPropertyMetadata.getFieldName() + "";
            cdctableValueField4Delete += ",\n :Old." + pdmPropertyMetadata.getFieldName() + "";
        }
        if (isComment&& StringUtils.isNotEmpty(commentSql)) {
            // commentSql holds one statement per line, so splitting on newline makes each comment
            // its own list entry, semicolon included.
            sqlList.addAll(Arrays.asList(commentSql.split("\n")));
        }

        //是否需要CDC表创建语句
        if (iscdc) {
            // Five bookkeeping columns come first, then uppercased copies of the base columns with
            // their types.
            sql = "create table CDC_" + pdmMetadata.getTableName() + " (\n"
                    + "  mda_CDCID       VARCHAR2(100) ,\n"
                    + "  mda_DESCRIBE          VARCHAR2(4000),\n"
                    + "  mda_OPERATETYPE VARCHAR2(100),\n"
                    + "  mda_OPERATETIME DATE,\n"
                    + "  mda_FLAG        VARCHAR2(20)" + tableField.toUpperCase() + "\n);\n";
            sqlList.add(sql);

            sql = "alter table CDC_" + pdmMetadata.getTableName() + " add constraint pk_CDC_" + pdmMetadata.getTableName() + " primary key(mda_CDCID);\n";
            sqlList.add(sql);

            sql = "create sequence seq_CDC_" + pdmMetadata.getTableName() + " minvalue 1  maxvalue 999999999999  start with 1  increment by 1  cache 20;\n";
            sqlList.add(sql);

            //是否需要CDC触发器
            if (isTrigger) {
                // The row-level trigger writes one CDC row per change, with a lower-case sys_guid
                // as id, sysdate as time and a describe/type pair for each operation; the WHEN
                // OTHERS handler swallows any error so the statement on the base table still
                // proceeds.
                String cdcTrigger = " CREATE OR REPLACE TRIGGER " + pdmMetadata.getTableName() + "_cdc_trigger \n"
                        + " BEFORE INSERT OR UPDATE OR DELETE                  \n"
                        + " ON " + pdmMetadata.getTableName() + "                  \n"
                        + " FOR EACH ROW                                       \n"
                        + " declare \n"
                        + " cdcId varchar2(100);\n"
                        + " BEGIN                                              \n"
                        + " select lower(sys_guid()) into cdcId from dual;\n"
                        + "     IF INSERTING THEN                              \n"
                        + " insert into CDC_" + pdmMetadata.getTableName() + " \n"
                        + " (mda_cdcid,mda_describe,mda_operatetype,mda_operatetime,mda_flag\n"
                        + cdctableField.toUpperCase() + ") \n"
                        + " values (cdcid ,'新增','insert',sysdate,''"
                        + cdctableValueField.toUpperCase() + "); \n"
                        + "     ELSIF UPDATING then                            \n"
                        + " insert into CDC_" + pdmMetadata.getTableName() + " \n"
                        + " (mda_cdcid,mda_describe,mda_operatetype,mda_operatetime,mda_flag\n"
                        + cdctableField.toUpperCase() + ") \n"
                        + " values (cdcid ,'更新','update',sysdate,''"
                        + cdctableValueField.toUpperCase() + "); \n"
                        + "     ELSIF DELETING then                            \n"
                        + " insert into CDC_" + pdmMetadata.getTableName() + " \n"
                        + " (mda_cdcid,mda_describe,mda_operatetype,mda_operatetime,mda_flag\n"
                        + cdctableField.toUpperCase() + ") \n"
                        + " values (cdcid ,'删除','delete',sysdate,''"
                        + cdctableValueField4Delete.toUpperCase() + "); \n"
                        + "     ELSE                                           \n"
                        + "         NULL;                                      \n"
                        + "     END IF;                                        \n"
                        + "     EXCEPTION                                      \n"
                        + "       WHEN OTHERS THEN                             \n"
                        + "         NULL;                                      \n"
                        + " END;                                               \n";
                sqlList.add(cdcTrigger);
            }
        }
        return sqlList;
    }


    //后台配置，主键越关联是否需要创建
    public static boolean iscdc = true;
    /**
     * Public static switches shared by every caller and read by getDdlSQL on each call: iscdc adds
     * the CDC table, key and sequence, isTrigger the trigger (only under iscdc), isComment the
     * comment statements.
     */
    public static boolean isPrimaryKey = true;
    public static boolean isUniqueKey = true;
    public static boolean isTrigger = false;
    public static boolean isComment = false;



    public static String getTypeSql(String sqlType, Integer size, Integer precision){
            // sqlType must be non-null because equals is called on it. Date, byte and clob types
            // get the bare name; other non-double types get name(size), where a null size prints
            // as (null) since StringBuffer appends null as text.
            StringBuffer sql = new StringBuffer();
        //时间，blob，clob等字段
            if (sqlType.equals(DataType.DATE.getSqlType()) || sqlType.equals(DataType.BYTE.getSqlType())
                    || sqlType.equals(DataType.CLOB.getSqlType())) {
                sql.append(sqlType);
            } else if (sqlType.equals(DataType.DOUBLE.getSqlType())) {
                //oracle和kingbase中double的最大精度为38，数据库表创建看精度范围进行控制
                int tmpSize = (size==null ? 38 : size);
                // A null size defaults to 38 and a null precision to 0, so a double with neither
                // becomes TYPE(38).
                int tmpPrecision = (precision == null ? 0 : precision);
                //表示存在精度超过38的类型
                if((tmpSize+tmpPrecision)>38){
                    //都超过38时改成28,10
                    if((tmpSize)>38&&(tmpPrecision)>38){
                        tmpSize = 28;
                        tmpPrecision = 10;
                    }else if(tmpSize>38){
                        tmpSize = 38 - tmpPrecision;
                    }else if(tmpPrecision>38){
                        tmpPrecision = 38 - tmpSize;
                    }
                    sql.append(sqlType).append("(").append(tmpSize).append(","+tmpPrecision).append(")");
                }else{
                    // Within 38 the precision is written only when non-null and non-zero: size 10
                    // with precision 2 gives (10,2), with precision 0 gives (10).
                    sql.append(sqlType).append("(").append(tmpSize).append((!(precision==null||precision==0) ? ","+precision : "")).append(")");
                }
            }else {
                sql.append(sqlType).append("(").append(size).append(")");
            }
            return sql.toString();
    }


}
