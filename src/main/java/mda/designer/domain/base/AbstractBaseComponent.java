/*
 * Declares the columns shared by the designer component entities: a generated string id, name,
 * component id, label, page and designer ids, and three nullable Boolean flags. As a
 * @MappedSuperclass it has no table, so each entity subclass maps these fields into its own table.
 * Identity rests on the id alone, and equals, hashCode and toString all read it through getId().
 */
package mda.designer.domain.base;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.MappedSuperclass;
import javax.persistence.Transient;
import javax.persistence.Version;

import org.hibernate.annotations.GenericGenerator;

/**
 * 组件的基本信息
 */

@MappedSuperclass
public abstract class AbstractBaseComponent implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * 编号
	 */
	@Id
	@GenericGenerator(name = "system-uuid", strategy = "framework.basic.generators.UUIDGenerator")
	@GeneratedValue(generator = "system-uuid", strategy = GenerationType.IDENTITY)
	private String id;

	/**
	 * 组件名称
	 */
	@Column(name = "NAME")
	private String name;

	/**
	 * 组件标识
	 */
	@Column(name = "COMP_ID")
	private String compId;

	/**
	 * 显示名称
	 */
	@Column(name = "LABEL")
	private String label;

	/**
	 * 表单页面ID
	 */
	@Column(name = "PAGE_ID")
	private String pageId;

	/**
	 * 是否禁用
	 */
	@Column(name = "IS_DISABLE")
	private Boolean isDisable;

	/**
	 * 是否只读
	 */
	@Column(name = "IS_EDITABLE")
	private Boolean isEditable;

	/**
	 * 设计器ID
	 */
	@Column(name = "DESIGNER_ID")
	private String designerId;

	/**
	 * 是否隐藏
	 */
	@Column(name = "IS_HIDDEN")
	private Boolean isHidden;

	@Version
	@Transient
	private Long version = null;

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

	public String getCompId() {
		return compId;
	}

	public void setCompId(String compId) {
		this.compId = compId;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getPageId() {
		return pageId;
	}

	public void setPageId(String pageId) {
		this.pageId = pageId;
	}

	public Boolean getIsDisable() {
		return isDisable;
	}

	public void setIsDisable(Boolean isDisable) {
		this.isDisable = isDisable;
	}

	public Boolean getIsEditable() {
		return isEditable;
	}

	public void setIsEditable(Boolean isEditable) {
		this.isEditable = isEditable;
	}

	public String getDesignerId() {
		return designerId;
	}

	public void setDesignerId(String designerId) {
		this.designerId = designerId;
	}

	public Boolean getIsHidden() {
		return isHidden;
	}

	public void setIsHidden(Boolean isHidden) {
		this.isHidden = isHidden;
	}

	public Long getVersion() {
		return version;
	}

	public void setVersion(Long version) {
		this.version = version;
	}

	/**
	 * Equality uses only the id; hashCode is derived from the id as well.
	 */
	@Override
	public boolean equals(Object obj) {
		boolean isEquals = false;

		// A null argument fails instanceof and yields false. Any subclass passes, so instances of
		// two different entity types with the same id compare equal.
		if (obj instanceof AbstractBaseComponent) {
			// equals if identifications are equal
			AbstractBaseComponent target = (AbstractBaseComponent) obj;
			// An object with no id yet, as with a new unsaved component, is not equal.
			if (target.getId() != null && target.getId().equals(this.getId())) {
				isEquals = true;
			}
		}
		return isEquals;
	}

	@Override
	public int hashCode() {
		// Returns 0 for every instance without an id. The hash changes once the id is assigned, so
		// an instance put in a HashSet or used as a HashMap key before it has an id will not be
		// found there afterwards.
		return this.getId() == null ? 0 : this.getId().hashCode();
	}

	@Override
	public String toString() {
		// Builds label:value; pairs for each mapped field in declaration order, labelled as in the
		// field docs, and leaves out version. A null field prints as null; for example, id a1 with
		// no name gives id:a1;组件名称:null;...
		StringBuilder value = new StringBuilder("");
		value.append("id:").append(this.getId()).append(";");
		value.append("组件名称:").append(this.getName()).append(";");
		value.append("组件标识:").append(this.getCompId()).append(";");
		value.append("显示名称:").append(this.getLabel()).append(";");
		value.append("表单页面ID:").append(this.getPageId()).append(";");
		value.append("是否禁用:").append(this.getIsDisable()).append(";");
		value.append("是否只读:").append(this.getIsEditable()).append(";");
		value.append("设计器ID:").append(this.getDesignerId()).append(";");
		value.append("是否隐藏:").append(this.getIsHidden()).append(";");
		return value.toString();
	}
}
