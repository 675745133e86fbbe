package mda.sqlUtils;

public class OracleSQLUtils {

	/**
	 * Turns a date string such as 2020-01-31, 2020-01-31 12:30 or 2020-01-31 12:30:59 (quoted or
	 * not) into an Oracle to_date(...) expression with the matching format.
	 */
	public static String formatStringToOracleDate(String value) {
		String date = value.trim();
		if (date.length() > 1 && date.startsWith("'") && date.endsWith("'")) {
			date = date.substring(1, date.length() - 1);
		}
		String format = "yyyy-mm-dd";
		// The colon count picks the format: 12:30 has one (hh24:mi), 12:30:59 has two
		// (hh24:mi:ss).
		int colons = date.length() - date.replace(":", "").length();
		if (colons == 1) {
			format = "yyyy-mm-dd hh24:mi";
		} else if (colons > 1) {
			format = "yyyy-mm-dd hh24:mi:ss";
		}
		// Inner quotes are doubled.
		return "to_date('" + date.replace("'", "''") + "','" + format + "')";
	}
}
