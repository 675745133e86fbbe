package mda.metadata.enums;

/**
 * 
 * @Description: 数据类型.
 */
public enum DataType {
	
	/**
	 * 字符串.
	 */
	STRING("VARCHAR2"),
	/**
	 * 整型.
	 */
	INTEGER("NUMBER"),
	/**
	 * 浮点型.
	 */
	FLOAT("NUMBER"),
	/**
	 * 双精度型.
	 */
	DOUBLE("NUMBER"),
	/**
	 * 日期型.
	 */
	DATE("DATE"),
	/**
	 * 字符型.
	 */
	CHAR("CHAR"),
	/**
	 * 二进制大型对象.
	 */
	BLOB("BLOB"),
	/**
	 * 字符大型对象.
	 */
	CLOB("CLOB"),
	/**
	 * 短整型.
	 */
	SHORT("NUMBER"),
	/**
	 * 长整型.
	 */
	LONG("NUMBER"),
	/**
	 * 布尔型.
	 */
	BOOLEAN("CHAR"),
	/**
	 * 列表类型.
	 */
	LIST("VARCHAR2"),
	/**
	 * 对象类型.
	 */
	OBJECT("VARCHAR2"),
	/**
	 * 字节型.
	 */
	BYTE("BLOB");
	
	/**
	 * Several types share one SQL type, so the mapping from SQL type back is not one-to-one.
	 */
	private String sqlType;
	
	DataType(String sqlType) {
		this.sqlType = sqlType;
	}
	
	public String getSqlType() {
		return sqlType;
	}
	
	/**
	 * 按SQL类型取数据类型，未匹配时返回STRING.
	 * @param value SQL类型
	 * @return 数据类型
	 */
	public static DataType setDataTypeBySqlType(String value) {
		// Returns the first constant in declaration order, so "NUMBER" always yields INTEGER,
		// never FLOAT, DOUBLE, SHORT or LONG.
		for (DataType d : DataType.values()) {
			if (d.getSqlType().equals(value)) {
				return d;
			}
		}
		// Unknown SQL types and null fall back to STRING.
		return DataType.STRING;
	}
	
	public static DataType setDataTypeByIndex(int index) {
		DataType[] dts = DataType.values();
		// Only the upper bound is checked: a negative index throws ArrayIndexOutOfBoundsException.
		if (dts.length > index) {
			return dts[index];
		}
		return null;
	}
}
