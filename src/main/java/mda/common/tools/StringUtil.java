package mda.common.tools;

import java.util.regex.Pattern;

/**
 * 字符串工具
 */
public class StringUtil {

	/** Control characters (line breaks, tabs...), quotes, back-quotes and backslashes. */
	private static final Pattern SPECIAL_CHARS = Pattern.compile("[\\p{Cntrl}'\"`\\\\]");

	/**
	 * Matches "12", "-3" and "0.25"; not "+3", ".5", "1." or "1e3".
	 */
	private static final Pattern NUMBER = Pattern.compile("-?\\d+(\\.\\d+)?");

	/** "" for null, otherwise the trimmed toString(). */
	public static String trimToEmpty(Object obj) {
		return obj == null ? "" : obj.toString().trim();
	}

	/** Removes the characters that break names and descriptions taken from database comments. */
	public static String replaceSpecialChar(String str) {
		// null stays null; tabs, line breaks and quotes are dropped, not replaced.
		return str == null ? null : SPECIAL_CHARS.matcher(str).replaceAll("");
	}

	/** Whether str is a plain decimal number (an optional minus, digits, an optional fraction). */
	public static boolean isNumeric(String str) {
		// Trims first, so " 42 " counts as numeric; null does not.
		return str != null && NUMBER.matcher(str.trim()).matches();
	}
}
