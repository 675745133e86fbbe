package mda.metadata.enums;

/**
 * Vdm type.
 * 
 * @Description: 实体类型枚举.
 */
public enum VdmType {

	/**
	 * 原子实体.<br>
	 * 包括：自产生原子实体对象，转化原子实体对象，知识原子实体对象，感知原子实体对象.
	 */
	ATOM,

	/**
	 * 组合主实体.
	 */
	GROUP,

	/**
	 * 组合子实体.
	 */
	GROUPCHILD,

	/**
	 * 物理模型（从pdm导入）.
	 */
	@Deprecated
	FROM_PDM,

	/**
	 * 抽象存储模型（从存储模型导入）.
	 */
	@Deprecated
	FROM_STORING_MODEL,

	/**
	 * 抽象消費模型（从消費模型导入）.
	 */
	@Deprecated
	FROM_CONSUMING_MODEL,

	/**
	 * 抽象交换模型（从交换模型导入）.
	 */
	@Deprecated
	FROM_EXCHANGING_MODEL,

	/**
	 * 从分析数据库导入.
	 */
	@Deprecated
	FROM_ANALYZING_MODEL,

	/**
	 * 自定义.
	 */
	@Deprecated
	CUSTOM

}
