/*
 * Base persisted identity of a form designer record: a String primary key and a page name in NAME.
 * Subclass entities inherit both mappings through @MappedSuperclass and are serializable through
 * this class.
 */
package mda.designer.domain.base;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.MappedSuperclass;

import org.hibernate.annotations.GenericGenerator;

/**
 * 表单设计器的基本信息
 */
@MappedSuperclass
public abstract class AbstractFormDesigner implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * 编号
	 */
	@Id
	@GenericGenerator(name = "system-uuid", strategy = "framework.basic.generators.UUIDGenerator")
	@GeneratedValue(generator = "system-uuid", strategy = GenerationType.IDENTITY)
	private String id;

	/**
	 * 页面名称
	 */
	@Column(name = "NAME")
	private String name;

	/**
	 * The id comes from the Hibernate generator named system-uuid, whose strategy class is
	 * referenced by name. Before the first save it is null unless setId was called.
	 */
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
