/*
 * Adds an icon, stored in column ICON, to the base component fields, inherited by concrete button
 * entities as a mapped superclass.
 */
package mda.designer.domain.base;

import javax.persistence.Column;
import javax.persistence.MappedSuperclass;

import mda.designer.domain.BaseComponent;

/**
 * 按钮的属性
 */
@MappedSuperclass
public abstract class AbstractDButton extends BaseComponent {

	private static final long serialVersionUID = 1L;

	/**
	 * 图标
	 */
	@Column(name = "ICON")
	private String icon;

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}
}
