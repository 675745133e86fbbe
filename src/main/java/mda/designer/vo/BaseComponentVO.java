/*
 * Mirrors the component entity's fields as a plain serializable object without persistence
 * annotations, and adds attId. Equality and hashing follow the id: equals needs a non-null id on
 * the argument, and hashCode falls back to the identity hash while the id is null. DButtonVO and
 * the other component VOs inherit this hashCode and redeclare the static arrays and attId.
 */
package mda.designer.vo;

import java.io.Serializable;

/**
 * 器件的基本信息
 * 
 * 
 */

public class BaseComponentVO implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Same-named arrays in subclasses hide these static arrays rather than override them, so which
	 * array is read depends on the class named in the access, not on the object.
	 */
	public static final String[] convertVOMapping4List = {};

	public static final String[] convertVOMapping4Edit = {};

	/**
	 * The only non-empty array here, holding the field name id; the subclass arrays of the same
	 * name are empty.
	 */
	public static final String[] convertVO4UpdateNoCopy = { "id" };

	public static final String[] convertPOMapping1 = {};

	public static final String[] convertVO4Search = {};

	public static final String[] convertVO4SearchNotCopy = {};

	/**
	 * 编号
	 */
	private String id;

	/**
	 * 组件名称
	 */
	private String name;

	/**
	 * 组件标识
	 */
	private String compId;

	/**
	 * 显示名称
	 */
	private String label;

	/**
	 * 表单页面ID
	 */
	private String pageId;

	/**
	 * 是否禁用
	 */
	private Boolean isDisable;

	/**
	 * 是否只读
	 */
	private Boolean isEditable;

	/**
	 * 设计器ID
	 */
	private String designerId;

	/**
	 * 是否隐藏
	 */
	private Boolean isHidden;

	/**
	 * Subclass VOs redeclare attId and override both accessors, so on their instances setAttId
	 * writes the subclass field and leaves this one untouched.
	 */
	private String attId;

	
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

	public String getAttId() {
		return attId;
	}

	public void setAttId(String attId) {
		this.attId = attId;
	}

	/**
	 * Matches by id only; hashCode follows the id, so hashed collections treat equal VOs as one.
	 */
	@Override
	public boolean equals(Object obj) {
		boolean isEquals = false;

		if (obj instanceof BaseComponentVO) {
			// equals if identifications are equal
			BaseComponentVO target = (BaseComponentVO) obj;
			// An argument whose id is null never matches.
			if (target.getId() != null && target.getId().equals(this.getId())) {
				isEquals = true;
			}
		}
		return isEquals;
	}

	@Override
	public int hashCode() {
		// For example, two VOs with id a1 hash alike whatever their subclass, while with a null id
		// each instance gets its own identity hash.
		return id == null ? super.hashCode() : id.hashCode();
	}
}
