package mda.metadata.sql4map.impl;

import mda.metadata.enums.DataType;

/**
 * A parameter of a native SQL statement: its value and the data type it is bound with.
 */
public class MdaField {

	private final String fieldName;
	private final Object value;
	private final DataType dataType;

	/**
	 * All fields are final. The data type given here decides how the value is bound, whatever its
	 * Java class.
	 */
	public MdaField(String fieldName, Object value, DataType dataType) {
		this.fieldName = fieldName;
		this.value = value;
		this.dataType = dataType;
	}

	public String getFieldName() {
		return fieldName;
	}

	public Object getValue() {
		return value;
	}

	public DataType getDataType() {
		return dataType;
	}
}
