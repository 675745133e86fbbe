package mda.metadata.enums;

/**
 * 
 * @Description: 交易属性类别.
 */
public enum DataCharacteristic {
	/**
	 * 过程.
	 */
	PROCESS,

	/**
	 * 结果.
	 */
	RESULT
}
