package mda.metadata.enums;

/**
 * The creation method of attribute.
 */
public enum CreationMethod {
	/**
	 * 直接方式
	 */
	DIRECT,

	/**
	 * 计算方式
	 */
	COMPUTED,

	/**
	 * 参考代码
	 */
	REFCODE,

	/**
	 * 参考数据
	 */
	REFDATA
}
