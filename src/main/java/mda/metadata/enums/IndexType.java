package mda.metadata.enums;

/**
 * Index type.
 * 
 * @Description: 索引类型.
 */
public enum IndexType {
	/**
	 * 标准.
	 */
	NORMAL,

	/**
	 * 唯一性.
	 */
	UNIQUE,

	/**
	 * 位图索引.
	 */
	BITMAP
}
