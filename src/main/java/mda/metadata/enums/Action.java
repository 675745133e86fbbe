package mda.metadata.enums;

/**
 * @Description: 操作(重组dbmds和保存videms)
 */
public enum Action {
	/**
	 * 重新组织 dbmds.
	 */
	REBUILD,
	/**
	 * 保存 videms.
	 */
	SAVE
}
