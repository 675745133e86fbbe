package mda.metadata.enums;

/**
 * 
 * @Description: 元数据类型枚举.
 */
public enum MetadataType {
	
	/**
	 * 自定义元数据
	 */
	CUSTOM,
	
	/**
	 * 从解析数据库或文件获取.
	 */
	FROM_ANALYZE
}
