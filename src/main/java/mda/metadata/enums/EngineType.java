package mda.metadata.enums;

/**
 * Where the engine stores its data.
 */
public enum EngineType {
	/**
	 * 数据库.
	 */
	DATABASE,
	/**
	 * 磁盘.
	 */
	DISK
}
