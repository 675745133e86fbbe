/*
 * Converts between database-style and Java-style names. dbWordToJavaWord lower-cases, capitalizes
 * after each underscore and drops a prefix of one or two characters before the first underscore:
 * "T_USER_NAME" gives "userName", and "ORDER_ID" gives "orderId".
 */
package mda.metadata.utils;

public class StringConvertUtils {

	/**
	 * 数据库单词，转换为JAVA单词
	 * 
	 * @param name
	 * @return
	 */
	public static String dbWordToJavaWord(String name) {
		StringBuffer rs = new StringBuffer();

		boolean isUpperNextChar = false;

		int startCharCount = 0;
		boolean isStart = true;

		for (char c : name.toCharArray()) {
			if (c == '_') {
				isStart = false;
				if (startCharCount > 2) {
					isUpperNextChar = true;
				} else {
					rs = new StringBuffer();
				}
				startCharCount = 99;
			} else {
				if (isUpperNextChar) {
					isUpperNextChar = false;
					rs.append(Character.toUpperCase(c));
				} else {
					rs.append(Character.toLowerCase(c));
				}

				if (isStart) {
					startCharCount = startCharCount + 1;
				}
			}
		}

		return rs.toString();
	}

	/**
	 * Adds an underscore before an upper-case letter only after a lower-case one: "userName" gives
	 * "user_name", and "URL" gives "url".
	 */
	public static String javaWordToDbWord(String name) {
		StringBuffer rs = new StringBuffer();

		int lowCharCount = 0;
		for (char c : name.toCharArray()) {
			if (Character.isUpperCase(c)) {
				if (lowCharCount > 0) {
					rs.append("_");
					rs.append(Character.toLowerCase(c));
					lowCharCount = 0;
				} else {
					rs.append(Character.toLowerCase(c));
				}
			} else {
				rs.append(c);
				lowCharCount = lowCharCount + 1;
			}
		}

		return rs.toString();
	}
}
