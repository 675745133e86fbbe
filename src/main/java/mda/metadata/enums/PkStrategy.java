package mda.metadata.enums;

/**
 * Pk strategy .
 * 
 * @Description: 主键策略.
 */
public enum PkStrategy {

	/**
	 * 无策略.
	 */
	NONE,
	
	/**
	 * 序列.
	 */
	SEQ,
	
	/**
	 * 通用唯一识别码（Universally unique identifier, UUID）.
	 */
	UUID,
	
	/**
	 * 自动增长（native,identity）.
	 */
	IDENTITY

}
