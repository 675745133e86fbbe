/*
 * Shared persisted properties of a form item component, copied into each subclass entity's table
 * through @MappedSuperclass: its type, a required flag, a code value, a default value and its
 * options, each stored as text in its own column.
 */
package mda.designer.domain.base;

import javax.persistence.Column;
import javax.persistence.MappedSuperclass;

import mda.designer.domain.BaseComponent;

/**
 * 表单组件项的属性
 */
@MappedSuperclass
public abstract class AbstractDFormItem extends BaseComponent {

	private static final long serialVersionUID = 1L;

	/**
	 * 类型
	 */
	@Column(name = "TYPE")
	private String type;

	/**
	 * 是否必填
	 */
	@Column(name = "REQUIRED")
	private String required;

	/**
	 * 码表值
	 */
	@Column(name = "CODE_VALUE")
	private String codeValue;

	/**
	 * 默认值
	 */
	@Column(name = "VALUE")
	private String value;

	/**
	 * 下拉框选项
	 */
	@Column(name = "OPTIONS_VALUE")
	private String optionsValue;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	/**
	 * The required flag is returned as the stored text and is never parsed to a boolean here, so
	 * callers compare the string themselves.
	 */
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
}
