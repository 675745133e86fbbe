/*
 * Compares two sets of table definitions read through PdmManager and turns the result into DDL and
 * data-copy statements. diff matches tables by table name and sorts them into added, deleted and
 * paired source/dist modified lists, then diffProperty matches the paired tables' properties by
 * versionless id. converToSql and converToSqlHandler read that PdmDiff to emit create, drop and
 * alter statements. SqlsForDataMigration uses getSrcTableColumn and getDistTableColumn to build
 * insert-select statements between two schemas. The later methods need a PdmDiff that already
 * carries its PdmPropertyDiff, which diff sets before returning.
 */
package mda.metadata.utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import mda.metadata.entites.Pdm;
import mda.metadata.entites.PdmDiff;
import mda.metadata.entites.PdmProperty;
import mda.metadata.entites.PdmPropertyDiff;
import mda.metadata.helpers.RebuildHelper;
import mda.metadata.managers.PdmManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Deprecated
public class PdmDiffUtils {

    private static final Logger LOGGER = LoggerFactory.getLogger(PdmDiffUtils.class);

    /**
     * Loads every table from both managers and matches them by table name. A source table with no
     * dist table of that name is deleted, and a dist table left unmatched is added. Every name
     * found on both sides becomes a modified pair whether or not anything in it changed, and the
     * property comparison decides what actually differs. The source and dist modified lists are
     * appended in the same step, so position j in each holds the same table name.
     */
    public static PdmDiff diff(PdmManager srcPdmMgr, PdmManager distPdmMgr) {

        Map<String, Pdm> tableNameToSourcePdmMapping = convertListToMap(srcPdmMgr.findAll());
        Map<String, Pdm> tableNameToDistPdmMapping = convertListToMap(distPdmMgr.findAll());

        if (LOGGER.isInfoEnabled()) {
            LOGGER.info("diff source pdm size = {}", tableNameToSourcePdmMapping.size());
            LOGGER.info("diff dist pdm size = {}", tableNameToDistPdmMapping.size());
        }

        PdmDiff pdmDiff = new PdmDiff();

        // The loop runs over a copy of the values because it removes entries from the map they
        // came from.
        List<Pdm> oldPdmList = new ArrayList<Pdm>(tableNameToSourcePdmMapping.values());

        for (int i = 0; i < oldPdmList.size(); i++) {
            Pdm oldPdm = oldPdmList.get(i);
            Pdm newPdm = tableNameToDistPdmMapping.get(oldPdm.getTableName());
            if (newPdm == null) {
                pdmDiff.addDeletedPdm(oldPdm);
                // 从旧表中移除
                tableNameToSourcePdmMapping.remove(oldPdm.getTableName());
            } else {
                pdmDiff.addSourceModifiedPdm(oldPdm);
                pdmDiff.addDistModifiedPdm(newPdm);
                // 从新旧表中移除
                tableNameToSourcePdmMapping.remove(oldPdm.getTableName());
                tableNameToDistPdmMapping.remove(newPdm.getTableName());
            }
        }

        if (tableNameToDistPdmMapping.values() != null) {
            // Each dist table still in the map had no source table of the same name, so it counts
            // as added.
            pdmDiff.addAddedPdm(tableNameToDistPdmMapping.values());
        }

        if (LOGGER.isInfoEnabled()) {
            LOGGER.info("diff pdm result : added size = {}", pdmDiff.getAllAddedPdm().size());
            LOGGER.info("diff pdm result : modified size = {}", pdmDiff.getAllDistModifiedPdm().size());
            LOGGER.info("diff pdm result : deleted size = {}", pdmDiff.getAllDeletedPdm().size());
        }

        // 2. 刷差属性
        PdmPropertyDiff ppd = diffProperty(pdmDiff.getAllSourceModifiedPdm(), pdmDiff.getAllDistModifiedPdm());
        // Only the modified pairs are compared property by property; added and deleted tables
        // carry their properties whole.
        pdmDiff.setPdmPropertyDiff(ppd);

        return pdmDiff;

    }

    /**
     * 把PdmDiff转换成 针对Oracle数据库的Sql语句
     * 
     * @param pdmDiff
     * @return
     */
    public static List<String> converToSql(PdmDiff pdmDiff) {

        // Statements come out in a fixed order: every create table, then every drop table, then
        // the alter statements for modified tables. The alter step runs once for the whole diff
        // and only when both modified lists are non-empty.
        List<String> sqlList = new ArrayList<String>();

        List<Pdm> addPdms = pdmDiff.getAllAddedPdm();
        List<Pdm> delPdms = pdmDiff.getAllDeletedPdm();
        List<Pdm> distModifiedPdms = pdmDiff.getAllDistModifiedPdm();
        List<Pdm> sourceModifiedPdms = pdmDiff.getAllSourceModifiedPdm();
        // 添加表
        if (addPdms != null && addPdms.size() > 0) {
            for (Pdm pdm : addPdms) {
                sqlList.addAll(converToSqlHandler(pdm, "add", null));
            }
        }
        // 删除表
        if (delPdms != null && delPdms.size() > 0) {
            for (Pdm pdm : delPdms) {
                sqlList.addAll(converToSqlHandler(pdm, "del", null));
            }
        }
        // 修改表
        if (sourceModifiedPdms != null && sourceModifiedPdms.size() > 0 && distModifiedPdms != null
                && distModifiedPdms.size() > 0) {
            sqlList.addAll(converToSqlHandler(null, "modified", pdmDiff));
        }

        return sqlList;
    }

    /**
     * Builds the statements for one operator. "add" and "del" read pdm. "modified" ignores pdm and
     * needs a pdmDiff whose property diff is set. Any other operator returns an empty list.
     */
    public static List<String> converToSqlHandler(Pdm pdm, String operator, PdmDiff pdmDiff) {
        List<String> sqlStringList = new ArrayList<String>();
        String columns = "";
        String type = "";
        if ("add".equals(operator)) {
            for (int i = 0; i < pdm.getProperties().size(); i++) {
                // Every column gets a size in parentheses, e.g. VARCHAR2 with size 20 becomes "name
                // VARCHAR2(20)".
                type = pdm.getProperties().get(i).getPropertyDataType();
                if (i == 0) {
                    // Example: properties id NUMBER size 10 and name VARCHAR2 size 20 give "create
                    // table T (id NUMBER(10),name VARCHAR2(20))".
                    columns = pdm.getProperties().get(i).getFieldName() + " " + type + "("
                            + pdm.getProperties().get(i).getSize() + ")";

                } else {
                    columns += pdm.getProperties().get(i).getFieldName() + " " + type + "("
                            + pdm.getProperties().get(i).getSize() + ")";
                }
                // Columns are separated by a comma with no space, and none follows the last.
                if (i < pdm.getProperties().size() - 1) {
                    columns += ",";
                }
            }
            sqlStringList.add("create table " + pdm.getTableName() + " (" + columns + ")");
            return sqlStringList;
        } else if ("del".equals(operator)) {
            // "del" emits only "drop table T" and then reaches the final return.
            sqlStringList.add("drop table " + pdm.getTableName());

        } else if ("modified".equals(operator)) {
            List<Pdm> distModifiedPdms = pdmDiff.getAllDistModifiedPdm();
            List<Pdm> sourceModifiedPdms = pdmDiff.getAllSourceModifiedPdm();
            PdmPropertyDiff pdmPropertyDiff = pdmDiff.getPdmPropertyDiff();
            // The j-th source and dist modified tables are treated as the same table, because diff
            // appends them in pairs. Each side's properties are looked up by that side's own table
            // id.
            for (int j = 0; j < distModifiedPdms.size(); j++) {
                List<PdmProperty> oldModifieds = pdmPropertyDiff.getModifiedSourcePropertiesByPdmId(sourceModifiedPdms
                        .get(j).getId());
                List<PdmProperty> newModifieds = pdmPropertyDiff.getModifiedDistPropertiesByPdmId(distModifiedPdms
                        .get(j).getId());
                List<PdmProperty> addPdmProperties = pdmPropertyDiff.getAddedPropertiesByPdmId(distModifiedPdms.get(j)
                        .getId());
                List<PdmProperty> dropPdmProperties = pdmPropertyDiff
                        .getDeletedPropertiesByPdmId(sourceModifiedPdms.get(j).getId());
                // Each property group gives at most one alter statement per table, in the order
                // add, drop, modify. columns is restarted at a group's first element, so each
                // statement lists only its own group.
                if (addPdmProperties != null) {
                    for (int k = 0; k < addPdmProperties.size(); k++) {
                        if (k == 0) {
                            columns = addPdmProperties.get(k).getFieldName() + " ";
                        } else {
                            columns += addPdmProperties.get(k).getFieldName() + " ";
                        }
                        // An added property with no data type is written as its name alone. With a
                        // type it becomes, for example, "note VARCHAR2(100)".
                        if (addPdmProperties.get(k).getPropertyDataType() != null) {
                            type = addPdmProperties.get(k).getPropertyDataType();
                            columns += type + "(" + addPdmProperties.get(k).getSize() + ")";
                        }
                        if (k < addPdmProperties.size() - 1) {
                            columns += ", ";
                        }
                    }
                    sqlStringList.add("alter table " + distModifiedPdms.get(j).getTableName() + " add  (" + columns
                            + ")");
                }
                if (dropPdmProperties != null) {
                    for (int k = 0; k < dropPdmProperties.size(); k++) {
                        if (k == 0) {
                            columns = dropPdmProperties.get(k).getFieldName() + " ";
                        } else {
                            columns += dropPdmProperties.get(k).getFieldName() + " ";
                        }
                        if (k < dropPdmProperties.size() - 1) {
                            columns += ", ";
                        }
                    }
                    // Dropped columns list only field names. For example, a and b give "alter
                    // table T drop  (a , b )".
                    sqlStringList.add("alter table " + distModifiedPdms.get(j).getTableName() + " drop  (" + columns
                            + ")");
                }

                // Modified properties are paired by index with the source list, and each column is
                // named by its source field name.
                if (newModifieds != null) {
                    for (int i = 0; i < newModifieds.size(); i++) {
                        if (i == 0) {
                            columns = oldModifieds.get(i).getFieldName() + " ";
                        } else {
                            columns += oldModifieds.get(i).getFieldName() + " ";
                        }// 字段类型修改
                        if (newModifieds.get(i).getPropertyDataType() != null) {
                            type = newModifieds.get(i).getPropertyDataType();
                            // A type change uses the new size when it is given and the old size
                            // otherwise. For example, old VARCHAR2(20) changed to NUMBER with a
                            // null size gives "f NUMBER(20)".
                            if (newModifieds.get(i).getSize() != null) {
                                columns += type + "(" + newModifieds.get(i).getSize() + ")";
                            } else if (newModifieds.get(i).getSize() == null) {
                                columns += type + "(" + oldModifieds.get(i).getSize() + ")";
                            }
                        }// 字段长度修改
                        // When only the size changes, the old data type is written with the new
                        // size.
                        if (newModifieds.get(i).getSize() != null && newModifieds.get(i).getPropertyDataType() == null) {
                            // For example, old VARCHAR2(20) with new size 50 and no new type gives
                            // "f VARCHAR2(50)". When both the new type and the new size are null,
                            // only the name is written.
                            columns += (oldModifieds.get(i).getPropertyDataType()) + "(" + newModifieds.get(i).getSize() + ")";

                        }
                        if (i < newModifieds.size() - 1) {
                            columns += ", ";
                        }
                    }
                    sqlStringList.add("alter table " + distModifiedPdms.get(j).getTableName() + " modify  ("
                            + columns + ")");
                }
            }
            return sqlStringList;

        }

        return sqlStringList;
    }

    /**
     * 刷差Property
     * 
     * @param oldPdms
     * @param newPdms
     * @return
     */
    private static PdmPropertyDiff diffProperty(Collection<Pdm> oldPdms, Collection<Pdm> newPdms) {

        // Compares the properties of all modified tables at once. Both sides are flattened into
        // maps keyed by versionless property id, so a property is matched with the one of the same
        // id even if it sits in a different table. An unmatched source property is deleted, and a
        // matched one that differs becomes a modified pair.
        PdmPropertyDiff ppd = new PdmPropertyDiff();

        // 转为MAP结构
        Map<String, PdmProperty> newPdmProperties = convertPropertyListToMap(newPdms);
        Map<String, PdmProperty> oldPdmProperties = convertPropertyListToMap(oldPdms);

        if (LOGGER.isInfoEnabled()) {
            LOGGER.info("diff source property size = {}", oldPdmProperties.size());
            LOGGER.info("diff dist property size = {}", newPdmProperties.size());
        }

        // The loop runs over a copy because entries are removed from oldPdmProperties inside it.
        List<PdmProperty> oldProperties = new ArrayList<PdmProperty>(oldPdmProperties.values());
        for (PdmProperty property : oldProperties) {
            // Properties are matched by id without its version suffix, across all tables at once.
            String key = RebuildHelper.removeVersion(property.getId());
            PdmProperty findProperty = newPdmProperties.get(key);
            if (findProperty == null) {
                ppd.addDeletedProperty(property);
                oldPdmProperties.remove(key);
            } else {
                if (RebuildHelper.removeVersion(findProperty.getId()).equals(key)) {
                    // A change in field name, size or data type makes the pair modified; size is
                    // compared by its int value, a size present on only one side counts as a
                    // change, and a null name on either side throws.
                    if (!findProperty.getFieldName().equals(property.getFieldName())
                            || (findProperty.getSize() == null ? property.getSize() != null
                                    : (property.getSize() == null
                                            || findProperty.getSize().intValue() != property.getSize().intValue()))
                            || (!findProperty.getPropertyDataType().equals(property.getPropertyDataType()))) {
                        ppd.addModifiedSourceProperty(property);
                        ppd.addModifiedDistProperty(findProperty);
                        oldPdmProperties.remove(key);
                        newPdmProperties.remove(key);
                    }
                }
                // 未变化的属性不算新增
                newPdmProperties.remove(key);
            }
        }

        if (newPdmProperties.values() != null) {
            // Every dist property still in the map had no source property with the same
            // versionless id, so all of them are added.
            ppd.addAddedProperty(newPdmProperties.values());
        }

        if (LOGGER.isInfoEnabled()) {
            LOGGER.info("diff property result : added size = {}", ppd.getAllAddedProperties().size());
            LOGGER.info("diff property result : modified size = {}", ppd.getAllModifiedDistProperties().size());
            LOGGER.info("diff property result : deleted size = {}", ppd.getAllDeletedProperties().size());
        }

        return ppd;

    }

    /**
     * 把List转换成Map 以便于key查找
     */
    private static Map<String, Pdm> convertListToMap(List<Pdm> pdms) {
        // Keys tables by name in a Hashtable. A later table with the same name replaces an earlier
        // one, and a null table name throws NullPointerException.
        List<Pdm> tempPdms = new ArrayList<Pdm>(pdms);
        Map<String, Pdm> tableNameToMapping = new Hashtable<String, Pdm>();

        for (int i = 0; i < tempPdms.size(); i++) {
            Pdm pdm = tempPdms.get(i);
            tableNameToMapping.put(pdm.getTableName(), pdm);
        }

        return tableNameToMapping;
    }

    /**
     * 把List转换成Map 以便于key查找
     */
    private static Map<String, PdmProperty> convertPropertyListToMap(Pdm pdm) {
        List<PdmProperty> tempProperties = new ArrayList<PdmProperty>(pdm.getProperties());
        Map<String, PdmProperty> tableNameToPropertiesMapping = new Hashtable<String, PdmProperty>();

        for (int i = 0; i < tempProperties.size(); i++) {
            PdmProperty property = tempProperties.get(i);
            // Keyed by property id without its version; a duplicate keeps the last property and a null id throws.
            tableNameToPropertiesMapping.put(RebuildHelper.removeVersion(property.getId()), property);
        }

        return tableNameToPropertiesMapping;
    }

    /**
     * 把List转换成Map 以便于key查找， pdms应传入唯一的Pdm
     * 
     * @param pdms
     * @return
     */
    private static Map<String, PdmProperty> convertPropertyListToMap(Collection<Pdm> pdms) {

        Map<String, PdmProperty> tableNameToPropertiesMapping = new Hashtable<String, PdmProperty>();

        for (Pdm pdm : pdms) {
            // putAll lets a property from a later table replace one with the same versionless id
            // from an earlier table.
            tableNameToPropertiesMapping.putAll(convertPropertyListToMap(pdm));
        }

        return tableNameToPropertiesMapping;
    }

    public static String getSrcTableColumn(Pdm pdm, PdmDiff pdmDiff) {

        // Builds the select column list for copying a modified source table. It first lists the
        // table's columns that are neither deleted nor modified, in table order, then appends the
        // modified source columns in the order the property diff returns them. Example: source
        // columns id, name and memo, with memo deleted and name modified, give "id,name".
        // getDistTableColumn builds the insert list the same way, so the modified columns sit at
        // the end of both lists.
        StringBuffer sqlBuffer = new StringBuffer();
        PdmPropertyDiff ppd = pdmDiff.getPdmPropertyDiff();
        List<PdmProperty> deletedPP = ppd.getDeletedPropertiesByPdmId(pdm.getId());
        List<PdmProperty> oldModifiedPP = ppd.getModifiedSourcePropertiesByPdmId(pdm.getId());
        boolean flag = false;
        for (int k = 0; k < pdm.getProperties().size(); k++) {
            boolean isDelPP = false;
            boolean isOldModifiedPP = false;
            if (deletedPP != null && deletedPP.size() > 0) {
                for (PdmProperty pp : deletedPP) {

                    // A column matches a deleted or modified property through PdmProperty.equals.
                    if (pdm.getProperties().get(k).equals(pp)) {
                        isDelPP = true;
                        break;
                    }
                }
            }

            if (oldModifiedPP != null && oldModifiedPP.size() > 0) {
                for (PdmProperty pp : oldModifiedPP) {
                    if (pdm.getProperties().get(k).equals(pp)) {
                        isOldModifiedPP = true;
                        break;
                    }
                }
            }

            if (!isDelPP && !isOldModifiedPP) {
                // The comma goes before every column but the first one written.
                if (flag) {
                    sqlBuffer.append(",");
                }
                flag = true;
                sqlBuffer.append(pdm.getProperties().get(k).getFieldName());
            }

        }

        if (oldModifiedPP != null && oldModifiedPP.size() > 0) {

            for (int l = 0; l < oldModifiedPP.size(); l++) {
                // A comma precedes each modified column except the first one when no unchanged
                // column was written. For example, no kept columns and two modified ones a and b
                // give "a,b".
                if ((l == 0 && flag) || l != 0) {
                    sqlBuffer.append(",");
                }
                sqlBuffer.append(oldModifiedPP.get(l).getFieldName());
            }
        }

        return sqlBuffer.toString();
    }

    public static String getDistTableColumn(Pdm pdm, PdmDiff pdmDiff) {

        // Mirrors getSrcTableColumn for the target table. It skips added and modified dist
        // columns, then appends the modified dist columns, so added columns get no value from the
        // insert. Example: dist columns id, name and extra, with extra added and name modified,
        // give "id,name".
        StringBuffer sqlBuffer = new StringBuffer();
        PdmPropertyDiff ppd = pdmDiff.getPdmPropertyDiff();
        List<PdmProperty> addedPP = ppd.getAddedPropertiesByPdmId(pdm.getId());
        List<PdmProperty> newModifiedPP = ppd.getModifiedDistPropertiesByPdmId(pdm.getId());
        boolean flag = false;
        for (int k = 0; k < pdm.getProperties().size(); k++) {
            boolean isAddPP = false;
            boolean isNewModifiedPP = false;
            if (addedPP != null && addedPP.size() > 0) {
                for (PdmProperty pp : addedPP) {

                    if (pdm.getProperties().get(k).equals(pp)) {
                        isAddPP = true;
                        break;
                    }
                }
            }

            if (newModifiedPP != null && newModifiedPP.size() > 0) {
                for (PdmProperty pp : newModifiedPP) {
                    if (pdm.getProperties().get(k).equals(pp)) {
                        isNewModifiedPP = true;
                        break;
                    }
                }
            }

            if (!isAddPP && !isNewModifiedPP) {
                // The comma goes before every column but the first one written.
                if (flag) {
                    sqlBuffer.append(",");
                }
                flag = true;
                sqlBuffer.append(pdm.getProperties().get(k).getFieldName());
            }

        }

        if (newModifiedPP != null && newModifiedPP.size() > 0) {

            for (int l = 0; l < newModifiedPP.size(); l++) {
                if ((l == 0 && flag) || l != 0) {
                    sqlBuffer.append(",");
                }
                sqlBuffer.append(newModifiedPP.get(l).getFieldName());
            }
        }

        return sqlBuffer.toString();
    }

    /**
     * 生成数据迁移Sql脚本
     */
    public static List<String> SqlsForDataMigration(PdmDiff pdmDiff, List<Pdm> srcPdmlist, String srcUser,
            String distUser) {
        // Builds one insert-select per source table that was not deleted, copying from srcUser's
        // table into distUser's table of the same name. Added tables get no statement because only
        // source tables are walked. A table whose name is in the source modified list gets
        // explicit column lists from getDistTableColumn and getSrcTableColumn; the others copy
        // with select *. Example: an unmodified T with users S and D gives "insert into D.T select
        // * from S.T;".
        List<String> returnSqlList = new ArrayList<String>();
        StringBuffer sqlBuffer = new StringBuffer();
        List<String> modifiedTableNames = new ArrayList<String>();
        Map<String, Pdm> srcmodifiedPdm = new HashMap<String, Pdm>();
        Map<String, Pdm> distmodifiedPdm = new HashMap<String, Pdm>();
        // 源修改表名称
        for (Pdm pdm : pdmDiff.getAllSourceModifiedPdm()) {
            modifiedTableNames.add(pdm.getTableName());
            srcmodifiedPdm.put(pdm.getTableName(), pdm);
        }
        // 目标修改表名称
        for (Pdm pdm : pdmDiff.getAllDistModifiedPdm()) {
            distmodifiedPdm.put(pdm.getTableName(), pdm);
        }

        // 源删除表
        for (Pdm pdm : pdmDiff.getAllDeletedPdm()) {
            // Deleted tables are removed from the caller's own list, matched by equals, so
            // srcPdmlist stays changed after the call.
            srcPdmlist.remove(pdm);
        }
        // 迁移无变动表及修改表
        for (int i = 0; i < srcPdmlist.size(); i++) {
            boolean flag = false;
            for (int j = 0; j < modifiedTableNames.size(); j++) {
                if (srcPdmlist.get(i).getTableName().equals(modifiedTableNames.get(j))) {
                    flag = true;
                    break;
                }
            }
            sqlBuffer.append("insert into ");
            sqlBuffer.append(distUser + ".");
            sqlBuffer.append(srcPdmlist.get(i).getTableName());
            if (flag) {
                sqlBuffer.append("(");
                // The dist and source Pdm of a modified table are both found by its table name.
                Pdm pdm = distmodifiedPdm.get(srcPdmlist.get(i).getTableName());
                sqlBuffer.append(getDistTableColumn(pdm, pdmDiff));
                sqlBuffer.append(")");
            }
            sqlBuffer.append(" select ");
            if (!flag) {
                sqlBuffer.append("*");
            } else {
                Pdm pdm = srcmodifiedPdm.get(srcPdmlist.get(i).getTableName());
                sqlBuffer.append(getSrcTableColumn(pdm, pdmDiff));
            }
            sqlBuffer.append(" from ");
            sqlBuffer.append(srcUser + ".");
            sqlBuffer.append(srcPdmlist.get(i).getTableName() + ";");
            returnSqlList.add(sqlBuffer.toString());
            // The buffer is shared across tables and is emptied after each statement is stored.
            sqlBuffer.delete(0, sqlBuffer.length());

        }

        return returnSqlList;
    }

}
