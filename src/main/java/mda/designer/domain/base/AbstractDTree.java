/*
 * Shared persisted property of tree components: a request address kept as text in column URL and
 * copied into each subclass table through @MappedSuperclass.
 */
package mda.designer.domain.base;

import javax.persistence.Column;
import javax.persistence.MappedSuperclass;

import mda.designer.domain.BaseComponent;

/**
 * 树形组件的属性
 */
@MappedSuperclass
public abstract class AbstractDTree extends BaseComponent {

	private static final long serialVersionUID = 1L;

	/**
	 * 请求地址
	 */
	@Column(name = "URL")
	private String url;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
