/*
 * Adds a multiselect flag, stored in column MULTISELECT, to the base component fields; as a mapped
 * superclass it has no table of its own.
 */
package mda.designer.domain.base;

import javax.persistence.Column;
import javax.persistence.MappedSuperclass;

import mda.designer.domain.BaseComponent;

/**
 * 表格组件的属性
 */
@MappedSuperclass
public abstract class AbstractDDataGrid extends BaseComponent {

	private static final long serialVersionUID = 1L;

	/**
	 * 支持多选
	 */
	@Column(name = "MULTISELECT")
	private Boolean multiselect;

	public Boolean getMultiselect() {
		return multiselect;
	}

	public void setMultiselect(Boolean multiselect) {
		this.multiselect = multiselect;
	}
}
