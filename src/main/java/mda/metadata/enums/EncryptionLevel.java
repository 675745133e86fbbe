package mda.metadata.enums;

/**
 * Sensitivity levels, declared from least to most secret.
 */
public enum EncryptionLevel {
	/**
	 * 公开.
	 */
	PUBLIC,
	/**
	 * 半公开.
	 */
	SEMI_PUBLIC,
	/**
	 * 内部.
	 */
	INTERNAL,
	/**
	 * 秘密.
	 */
	SECRET,
	/**
	 * 机密.
	 */
	VERY_SECRET,
	/**
	 * 绝密.
	 */
	TOP_SECRET
}
