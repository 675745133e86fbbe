/*
 * Builds a SELECT statement for a virtual data model. Each non-transient property becomes a column
 * qualified by a table alias, and encrypted properties are wrapped in a function call. The FROM
 * list comes from VdmMetadataUtils.getTableInfoByVdmMetadata, which derives the aliases by the
 * same rule. Renamed columns are also recorded in the caller's keyMap.
 */
package mda.sqlUtils;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import mda.metadata.entites.PdmProperty;
import mda.metadata.entites.Vdm;
import mda.metadata.entites.VdmProperty;
import mda.metadata.enums.DataEncryptionFunction;
import mda.metadata.enums.DataEncryptionLevel;

import org.apache.commons.lang.StringUtils;

public class VdmMetadata2SQL {

	public static String getSelectSQL(Vdm vdmMetadata, Map<String, PdmProperty> pdmPropertyMap,
			Map<String, String> keyMap) {
		String selectSQL = "";

		String selectProperties = "";
		List<VdmProperty> properties = vdmMetadata.getProperties();

		for (VdmProperty property : properties) {
			if ((property == null) || (!property.getIsTransient())) {
				PdmProperty pdmProperty = pdmPropertyMap.get(property.getSource().getId());
				// The alias is the lowercased table name plus "4", or plus "914" when the
				// property's metadata owner is the view's master. For example, ORDERS becomes
				// "orders4" or "orders914". This must match the rule in VdmMetadataUtils so that
				// columns resolve against the FROM list.
				String tableNameA = pdmProperty.getOwner().getTableName().toLowerCase() + "4";
				if (pdmProperty.getMetadataProperty().getOwner().getId()
						.equals(vdmMetadata.getMasterMetadata().getId())) {
					tableNameA = pdmProperty.getOwner().getTableName().toLowerCase() + "91" + "4";
				}

				if ((property.getDataEncryptionLevel() != null) && (property.getDataEncryptionLevel()
						.equals(DataEncryptionLevel.ENCRYPT))) {
					// The function name is the second piece of F_DES's text split on "space",
					// applied as fn(alias.field).
					selectProperties = selectProperties + ","
							+ DataEncryptionFunction.F_DES.getText().split("space")[1] + "(" + tableNameA + "."
							+ pdmProperty.getFieldName() + ")";
				} else {
					selectProperties = selectProperties + "," + tableNameA + "." + pdmProperty.getFieldName();
				}

				// The name comparison is case-sensitive. A differing alias adds "as alias" and
				// stores the lowercased alias mapped to the table alias in the caller's keyMap.
				if (!pdmProperty.getFieldName().equals(property.getAlias())) {
					keyMap.put(property.getAlias().toLowerCase(), tableNameA);
					selectProperties = selectProperties + " as " + property.getAlias();
				}
			}
		}
		if (StringUtils.isNotEmpty(selectProperties)) {
			// substring(1) strips the leading comma. If no column was emitted, the result is an
			// empty string.
			selectSQL = selectSQL + "select " + selectProperties.substring(1, selectProperties.length()) + " from ";

			String tables = "";
			Map<String, Map<String, Object>> tableList = VdmMetadataUtils.getTableInfoByVdmMetadata(vdmMetadata,
					pdmPropertyMap);
			Iterator<Map<String, Object>> i = tableList.values().iterator();
			while (i.hasNext()) {
				Map<String, Object> tableSchema = i.next();
				tables = tables + "," + tableSchema.get("tableName");
				// Aliases built there always carry a suffix, so each entry becomes "name alias",
				// e.g. "orders orders914". Table order follows HashMap iteration.
				if (!tableSchema.get("tableName").equals(tableSchema.get("tableAlias"))) {
					tables = tables + " " + tableSchema.get("tableAlias");
				}
			}
			selectSQL = selectSQL + tables.substring(1, tables.length());
		}
		return selectSQL;
	}
}
