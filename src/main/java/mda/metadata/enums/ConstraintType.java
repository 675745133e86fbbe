/*
 * Names the two kinds of key constraint: primary key and foreign key.
 */
package mda.metadata.enums;

public enum ConstraintType {

	/**
	 * 主键
	 */
	PRIMARY,
	
	/**
	 * 外建
	 */
	FOREIGN
}
