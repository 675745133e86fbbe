package mda.metadata.enums;

/**
 * The join type of link.
 * 
 * @Description: 关联类型.
 */
public enum JoinType {
	/**
	 * 内连接.
	 */
	INNER_JOIN,

	/**
	 * 左连接.
	 */
	LEFT_JOIN,

	/**
	 * 右连接.
	 */
	RIGHT_JOIN
}
