// Replaces a missing in-house framework class: commons-lang3 DateUtils plus parsing of the project's date formats.
package framework.common.tools.ext;

import java.text.ParseException;
import java.util.Date;

import org.apache.commons.lang3.StringUtils;

public class DateUtils extends org.apache.commons.lang3.time.DateUtils {

	private static final String[] PATTERNS = { "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd" };

	/** Parses "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm" or "yyyy-MM-dd"; null for a blank string. */
	public static Date parseDate(String str) {
		if (StringUtils.isBlank(str)) {
			return null;
		}
		try {
			return parseDateStrictly(str.trim(), PATTERNS);
		} catch (ParseException e) {
			throw new IllegalArgumentException("Unparseable date: " + str, e);
		}
	}
}
