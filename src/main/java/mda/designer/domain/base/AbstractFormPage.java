/*
 * Base persisted identity of a form page: only a String primary key, filled on persist by the
 * system-uuid generator. Subclass entities inherit this mapping through @MappedSuperclass.
 */
package mda.designer.domain.base;

import java.io.Serializable;

import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.MappedSuperclass;

import org.hibernate.annotations.GenericGenerator;

/**
 * 表单页面的基本信息; components refer to a page by its id (PAGE_ID).
 */
@MappedSuperclass
public abstract class AbstractFormPage implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * 编号
	 */
	@Id
	@GenericGenerator(name = "system-uuid", strategy = "framework.basic.generators.UUIDGenerator")
	@GeneratedValue(generator = "system-uuid", strategy = GenerationType.IDENTITY)
	private String id;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}
}
