/*
 * Shared persisted properties of toolbar components, copied into each subclass table through
 * @MappedSuperclass; its only own property is the spare text column PROP1.
 */
package mda.designer.domain.base;

import javax.persistence.Column;
import javax.persistence.MappedSuperclass;

import mda.designer.domain.BaseComponent;

/**
 * 工具条的属性
 */
@MappedSuperclass
public abstract class AbstractDToolbar extends BaseComponent {

	private static final long serialVersionUID = 1L;

	/**
	 * 预留属性1
	 */
	@Column(name = "PROP1")
	private String prop1;

	public String getProp1() {
		return prop1;
	}

	public void setProp1(String prop1) {
		this.prop1 = prop1;
	}
}
