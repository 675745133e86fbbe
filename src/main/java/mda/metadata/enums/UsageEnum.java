package mda.metadata.enums;

/**
 * Usage category of data.
 */
public enum UsageEnum {
	
	/**
	 * 主数据.
	 */
	MASTER,
	
	/**
	 * 转化数据.
	 */
	TRANSFORM,
	
	/**
	 * 指标数据.
	 */
	INDICATOR,
	
	/**
	 * 感知数据.
	 */
	PERCEPTION,
	
	/**
	 * 知识数据.
	 */
	KNOWLEDGE
}
