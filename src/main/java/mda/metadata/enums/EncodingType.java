package mda.metadata.enums;

/**
 * How an attribute's values are encoded.
 */
public enum EncodingType {
	
	/**
	 * 无
	 */
	NONE,
	
	/**
	 * 范畴
	 */
	CATEGORY,
	
	/**
	 * 规则
	 */
	RULE
}
