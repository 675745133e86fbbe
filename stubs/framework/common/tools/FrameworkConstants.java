// Replaces a missing in-house framework class: framework-wide constants read from framework.properties.
package framework.common.tools;

import org.apache.commons.lang.StringUtils;

import framework.common.tools.prop.PropertiesUtils;

public class FrameworkConstants {

	/** The database dialect in upper case (ORACLE, MYSQL...): setting db.type, ORACLE when it is not set. */
	public static String DEFAULT_DB_TYPE = StringUtils.defaultIfEmpty(
			StringUtils.trimToEmpty(PropertiesUtils.getDefaultPropertiesValue("db.type")), "ORACLE").toUpperCase();
}
