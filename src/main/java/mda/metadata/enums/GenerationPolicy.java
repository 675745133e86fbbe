package mda.metadata.enums;

/**
 * 生成策略枚举
 */
public enum GenerationPolicy {

	// 过时属性.
	@Deprecated
	SEQUENCE,
	
	// 过时属性.
	@Deprecated
	INCREASEMENT,
	
	/**
	 * 通用唯一识别码.
	 */
	UUID,
	
	/**
	 * 手动指定.
	 */
	MANUALLY
}
