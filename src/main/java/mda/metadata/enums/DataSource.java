package mda.metadata.enums;

/**
 * 数据源枚举
 */
public enum DataSource {

	/**
	 * 自产生数据.
	 */
	SELF_CREATING,
	
	/**
	 * 内部引用数据.
	 */
	INTERNAL_REFERENCE,
	
	/**
	 * 外部交换数据.
	 */
	EXTERNAL_EXCHANGE
	
}
