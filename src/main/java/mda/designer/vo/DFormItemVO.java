/*
 * Adds form-field settings to BaseComponentVO: type, required, code value, default value and
 * options value, all held as plain strings with no parsing or checks, plus its own attId. equals
 * requires another DFormItemVO with the same non-null id, and hashing is inherited from the base
 * by id.
 */
package mda.designer.vo;

import java.io.Serializable;

/**
 * 表单组件项
 * 
 */

public class DFormItemVO extends BaseComponentVO implements Serializable {
	private static final long serialVersionUID = 1L;

	public static final String[] convertVOMapping4List = {};

	public static final String[] convertVOMapping4Edit = {};

	public static final String[] convertVO4UpdateNoCopy = {};

	public static final String[] convertPOMapping1 = {};

	public static final String[] convertVO4Search = {};

	public static final String[] convertVO4SearchNotCopy = {};

	// 类型
	private String type;

	// 是否必填
	private String required;

	// 码表值
	private String codeValue;

	// 默认值
	private String value;

	// 下拉框选项
	private String optionsValue;

	/**
	 * Shadows the base attId, and both accessors below are overridden to use this field.
	 */
	private String attId;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getRequired() {
		return required;
	}

	public void setRequired(String required) {
		this.required = required;
	}

	public String getCodeValue() {
		return codeValue;
	}

	public void setCodeValue(String codeValue) {
		this.codeValue = codeValue;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getOptionsValue() {
		return optionsValue;
	}

	public void setOptionsValue(String optionsValue) {
		this.optionsValue = optionsValue;
	}

	@Override
	public String getAttId() {
		return attId;
	}

	@Override
	public void setAttId(String attId) {
		this.attId = attId;
	}

	@Override
	public boolean equals(Object obj) {
		boolean isEquals = false;

		// Only DFormItemVO instances pass, and for them the ids decide: ids f1 and f1 give true,
		// while f1 and f2 give false.
		if (obj instanceof DFormItemVO) {
			// equals if identifications are equal
			DFormItemVO target = (DFormItemVO) obj;
			// Returns false when the argument has a null id.
			if (target.getId() != null && target.getId().equals(this.getId())) {
				isEquals = true;
			}
		}
		return isEquals;
	}

}
