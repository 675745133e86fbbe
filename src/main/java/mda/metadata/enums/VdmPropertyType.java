package mda.metadata.enums;

/**
 * 实体属性类型.
 */
public enum VdmPropertyType {
	
	/**
	 * 传统属性.
	 */
	NORMAL,
	
	/**
	 * BASIC属性.
	 */
	BASIC
}
