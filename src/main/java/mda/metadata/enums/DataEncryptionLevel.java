/*
 * Marks whether data is held unencrypted or encrypted; two states only.
 */
package mda.metadata.enums;

public enum DataEncryptionLevel {
	/**
	 * 未加密
	 */
	UN_ENCRYPT,

	/**
	 * 已加密
	 */
	ENCRYPT
}
