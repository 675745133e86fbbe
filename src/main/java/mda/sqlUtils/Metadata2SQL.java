/*
 * Builds a select of every property of a metadata entity from its table, using display names. For
 * entity T with properties a and b it yields "select T_0.a,T_0.b from T T_0". With no properties
 * it returns an empty string.
 */
package mda.sqlUtils;

import java.util.List;

import mda.metadata.entites.Metadata;
import mda.metadata.entites.MetadataProperty;

import org.apache.commons.lang.StringUtils;

/**
 * 元数据模型成sql工具类
 *
 */
public class Metadata2SQL {


    public static String getSelectSQL(Metadata metadata) {
        String selectSQL = "";

        String selectProperties = "";
        String tableAlias = metadata.getEnDisplayName() + "_0";
        List<MetadataProperty> properties = metadata.getProperties();
        for (MetadataProperty property : properties) {
            selectProperties += "," + tableAlias + "." + property.getEnDisplayName();
        }
        if (StringUtils.isNotEmpty(selectProperties)) {
            // substring(1) drops the leading comma added before the first column.
            selectSQL += "select " + selectProperties.substring(1, selectProperties.length()) + " from ";
            selectSQL += metadata.getEnDisplayName() + " " + tableAlias;
        }

        return selectSQL;
    }
}
