package mda.metadata.enums;

/**
 * 
 * @Description: 映射策略（继承和关联）.
 */
public enum MappingType {

	/**
	 * 单表数据继承（整体继承的一种）.
	 */
	SINGLE_TABLE,
	
	/**
	 * 连接表继承.
	 */
	JOINED_TABLE,
	
	/**
	 * 混合继承（整体继承的一种）.
	 */
	TABLE_PER_CONCRETE_CLASS,
	
	/**
	 * 一对一关联.
	 */
	ONE_TO_ONE_MERGE,
	
	/**
	 * 一对一垂直分区关联.
	 */
	ONE_TO_ONE_SEPERATE,
	
	/**
	 * 一对多关联.
	 */
	ONE_TO_MANY,
	
	/**
	 * 多对一关联.
	 */
	MANY_TO_ONE,
	
	/**
	 * 多对多关联.
	 */
	MANY_TO_MANY,
	
	/**
	 * 垂直分区.
	 */
	SPLIT,
	
	/**
	 * 垂直合并.
	 */
	MERGE
}
