/*
 * Converts physical-model table and column names into class-style and field-style identifiers, and
 * builds and splits "name:version" keys for Vdm objects. The two formatters are independent of
 * each other and of the key methods. getVdmKeywork joins a Vdm's name and version with a colon,
 * and the two getters split such a key at its first colon. Neither formatter changes its argument.
 */
package design.metadata;

import mda.metadata.entites.Vdm;

import org.apache.commons.lang.StringUtils;

public class VdmUtils {
    /**
     * Null or empty input gives "". Names containing "_" are camel-cased segment by segment. Names
     * without "_" follow a rule chosen by length: longer than 2, exactly 1, or exactly 2.
     */
    public static String formatPdmTableName(String tableName) {
        String str = "";
        if (!StringUtils.isEmpty(tableName)) {
            String[] tableNames = tableName.split("_");
            // Each trimmed, non-empty segment gets its first letter upper-cased and keeps the rest
            // as written, so "sys_user" becomes "SysUser". Empty segments from doubled underscores
            // are skipped.
            if ((tableNames.length > 0) && (tableName.contains("_"))) {
                for (int i = 0; i < tableNames.length; i++) {
                    String table = StringUtils.trimToEmpty(tableNames[i]);
                    if (StringUtils.isNotEmpty(table)) {
                        if (table.length() >= 2) {
                            str = new StringBuilder(String.valueOf(str)).append(new StringBuilder(String.valueOf(table.charAt(0))).toString().toUpperCase()).append(table.substring(1))
                                    .toString();
                        } else if (table.length() == 1) {
                            str = new StringBuilder(String.valueOf(str)).append(new StringBuilder(String.valueOf(table.charAt(0))).toString().toUpperCase()).toString();
                        }
                    }
                }
            } else if (tableName.length() > 2) {
                // A name whose first three characters are upper case is treated as all caps and
                // becomes "USER" to "User". Mixed-case names such as "SysUser" are returned
                // unchanged.
                if ((Character.isUpperCase(tableName.charAt(0))) && (Character.isUpperCase(tableName.charAt(1))) && (Character.isUpperCase(tableName.charAt(2)))) {
                    str = new StringBuilder(String.valueOf(new StringBuilder(String.valueOf(tableName.charAt(0))).toString().toUpperCase())).append(tableName.substring(1).toLowerCase()).toString();
                } else {
                    str = tableName;
                }
            } else if (tableName.length() == 1) {
                str = tableName.toLowerCase();
            } else {
                str = new StringBuilder(String.valueOf(new StringBuilder(String.valueOf(tableName.charAt(0))).toString().toUpperCase())).append(tableName.substring(1)).toString();
            }
        }

        return str;
    }

    /**
     * Unlike the table formatter, null comes back as null and "" as "", because the parameter
     * itself is reassigned and returned.
     */
    public static String formatPdmFieldName(String fieldName) {
        if (!StringUtils.isEmpty(fieldName)) {
            String[] fieldNames = fieldName.split("_");
            // The first segment is only lower-cased, not trimmed. Later segments are trimmed,
            // upper-cased at the first letter and lower-cased after it, so "USER_NAME" becomes
            // "userName".
            if ((fieldNames.length > 0) && (fieldName.contains("_"))) {
                for (int i = 0; i < fieldNames.length; i++) {
                    if (i > 0) {
                        String field = StringUtils.trimToEmpty(fieldNames[i]);
                        if (StringUtils.isNotEmpty(field)) {
                            if (field.length() >= 2) {
                                fieldName = new StringBuilder(String.valueOf(fieldName))
                                        .append(new StringBuilder(String.valueOf(field.charAt(0))).toString().toUpperCase())
                                        .append(field.substring(1).toLowerCase()).toString();
                            } else if (field.length() == 1) {
                                fieldName = new StringBuilder(String.valueOf(fieldName)).append(new StringBuilder(String.valueOf(field.charAt(0))).toString().toUpperCase()).toString();
                            }
                        }

                    } else {
                        fieldName = fieldNames[i].toLowerCase();
                    }

                }

            } else if (fieldName.length() > 3) {
                // Without "_", names of four or more characters that start with three capitals are
                // fully lower-cased ("CODE" to "code"). Otherwise only the first three characters
                // are lower-cased: "UserName" becomes "use" + "rName", giving "userName".
                if ((Character.isUpperCase(fieldName.charAt(0))) && (Character.isUpperCase(fieldName.charAt(1))) && (Character.isUpperCase(fieldName.charAt(2)))) {
                    fieldName = fieldName.toLowerCase();
                } else {
                    String fristString = fieldName.substring(0, 3);
                    String lastString = fieldName.substring(3);
                    fieldName = new StringBuilder(String.valueOf(fristString.toLowerCase())).append(lastString).toString();
                }

            }
            else
            {
                fieldName = fieldName.toLowerCase();
            }
        }

        return fieldName;
    }

    public static String getVdmKeywork(Vdm vdm) {
        return new StringBuilder(String.valueOf(vdm.getName())).append(":").append(vdm.getVersion()).toString();
    }

    public static String getVdmNameByKeywork(String keywork) {
        // The test is > 0 rather than >= 0, so a key starting with ":" is returned whole as the
        // name.
        if (keywork.indexOf(":") > 0) {
            return keywork.substring(0, keywork.indexOf(":"));
        }
        return keywork;
    }

    public static String getVdmVersionByKeywork(String keywork) {
        if (keywork.indexOf(":") > 0) {
            return keywork.substring(keywork.indexOf(":") + 1);
        }
        // With no colon after the first character, the version falls back to "00001". For example,
        // "orders" gives name "orders" and version "00001".
        return "00001";
    }
}
