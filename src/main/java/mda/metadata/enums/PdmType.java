package mda.metadata.enums;

/**
 * The pdm type.
 */
public enum PdmType {

	/**
	 * 表.
	 */
	TABLE,

	/**
	 * 视图.
	 */
	VIEW
}
