package mda.metadata.enums;

/**
 * Publication status of an entity.
 */
public enum VdmStatus {
	/**
	 * 草稿.
	 */
	DRAFT,
	/**
	 * 发布.
	 */
	PUBLISHED
}
