/*
 * Zero-pads a numeric string to five digits, so "42" gives "00042"; text that does not parse as an
 * int is logged and returns null.
 */
package mda.metadata.utils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VersionUtils {

	private static final Logger LOGGER = LoggerFactory
			.getLogger(VersionUtils.class);

	/**
	 * 格式化序列号为5位的字符串
	 * 
	 * @param version
	 * @return
	 */
	public static String format(String version) {
		try {
			Integer ver = new Integer(version);
			return String.format("%05d", ver);
		} catch (NumberFormatException e) {
			LOGGER.error(e.getMessage(), e);
			return null;
		}
	}
}
