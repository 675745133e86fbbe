package mda.metadata.enums;

/**
 * Supported database vendors.
 */
public enum DbType {
	/**
	 * 甲骨文.
	 */
	ORACLE,

	/**
	 * 迈思克尔.
	 */
	MYSQL
}
