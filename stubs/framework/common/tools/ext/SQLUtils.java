// Replaces a missing in-house framework class: dialect-specific SQL fragments.
package framework.common.tools.ext;

public class SQLUtils {

	/**
	 * Concatenates SQL expressions in the dialect dbType: MYSQL gives CONCAT(a,b,c), any other a||b||c.
	 * A bare % part is quoted as '%'. For MYSQL, a "(" opening the first part and a ")" closing the last part
	 * are kept around the CONCAT call.
	 */
	public static String getConcatFunction(String dbType, String... parts) {
		String[] p = new String[parts.length];
		for (int i = 0; i < parts.length; i++) {
			p[i] = "%".equals(parts[i]) ? "'%'" : parts[i];
		}
		if (!"MYSQL".equalsIgnoreCase(dbType)) {
			return StringUtils.join(p, "||");
		}
		int last = p.length - 1;
		String open = "", close = "";
		if (p.length > 0 && p[0].startsWith("(") && p[last].endsWith(")")) {
			open = "(";
			close = ")";
			p[0] = p[0].substring(1);
			p[last] = p[last].substring(0, p[last].length() - 1);
		}
		return open + "CONCAT(" + StringUtils.join(p, ",") + ")" + close;
	}
}
