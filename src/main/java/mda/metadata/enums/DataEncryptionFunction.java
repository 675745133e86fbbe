/*
 * One encryption function constant that carries a fixed text value, returned by getText.
 */
package mda.metadata.enums;

public enum DataEncryptionFunction {

	F_DES("f_estringspacef_dstring");

	private String text;

	DataEncryptionFunction(String value) {
		text = value;
	}

	public String getText() {
		return text;
	}
}
