/*
 * Adds per-column grid settings, namely hidden, width and sortable, to the base component fields;
 * as a mapped superclass it has no table of its own, and concrete entities map these columns.
 */
package mda.designer.domain.base;

import javax.persistence.Column;
import javax.persistence.MappedSuperclass;

import mda.designer.domain.BaseComponent;

/**
 * 表格组件项的属性
 */
@MappedSuperclass
public abstract class AbstractDDataGridItem extends BaseComponent {

	private static final long serialVersionUID = 1L;

	/**
	 * 隐藏列
	 */
	@Column(name = "HIDDEN_FIELD")
	private Boolean hiddenField;

	/**
	 * 列宽
	 */
	@Column(name = "WIDTH")
	private Integer width;

	/**
	 * 支持排序
	 */
	@Column(name = "SORTABLE")
	private Boolean sortable;

	public Boolean getHiddenField() {
		return hiddenField;
	}

	public void setHiddenField(Boolean hiddenField) {
		this.hiddenField = hiddenField;
	}

	/**
	 * An Integer wrapper, so an unset width stays null rather than 0.
	 */
	public Integer getWidth() {
		return width;
	}

	public void setWidth(Integer width) {
		this.width = width;
	}

	public Boolean getSortable() {
		return sortable;
	}

	public void setSortable(Boolean sortable) {
		this.sortable = sortable;
	}
}
