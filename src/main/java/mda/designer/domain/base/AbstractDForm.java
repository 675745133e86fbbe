/*
 * Shared persisted properties of form components: a form width kept as text in WIDTH and a column
 * count in COLUMN_NUMBER. Each entity that extends this class gets both columns in its own table
 * through @MappedSuperclass.
 */
package mda.designer.domain.base;

import javax.persistence.Column;
import javax.persistence.MappedSuperclass;

import mda.designer.domain.BaseComponent;

/**
 * 表单组件的属性
 */
@MappedSuperclass
public abstract class AbstractDForm extends BaseComponent {

	private static final long serialVersionUID = 1L;

	/**
	 * 表单域宽度
	 */
	@Column(name = "WIDTH")
	private String width;

	/**
	 * 列数
	 */
	@Column(name = "COLUMN_NUMBER")
	private Integer columnNumber;

	public String getWidth() {
		return width;
	}

	public void setWidth(String width) {
		this.width = width;
	}

	public Integer getColumnNumber() {
		return columnNumber;
	}

	public void setColumnNumber(Integer columnNumber) {
		this.columnNumber = columnNumber;
	}
}
