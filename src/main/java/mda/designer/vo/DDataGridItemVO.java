/*
 * Adds grid column settings to BaseComponentVO: a hidden flag, an integer width and a sortable
 * flag, all nullable wrappers, plus its own attId. equals accepts only DDataGridItemVO instances
 * and compares ids, and the inherited hashCode keeps hashing by id.
 */
package mda.designer.vo;

import java.io.Serializable;

/**
 * 表格组件项
 * 
 */

public class DDataGridItemVO extends BaseComponentVO implements Serializable {
	private static final long serialVersionUID = 1L;

	public static final String[] convertVOMapping4List = {};

	public static final String[] convertVOMapping4Edit = {};

	public static final String[] convertVO4UpdateNoCopy = {};

	public static final String[] convertPOMapping1 = {};

	public static final String[] convertVO4Search = {};

	public static final String[] convertVO4SearchNotCopy = {};

	// 隐藏列
	private Boolean hiddenField;

	// 列宽
	private Integer width;

	// 支持排序
	private Boolean sortable;

	/**
	 * Redeclares the base attId. The overrides below use this field, so setAttId leaves the base
	 * one unset.
	 */
	private String attId;

	public Boolean getHiddenField() {
		return hiddenField;
	}

	public void setHiddenField(Boolean hiddenField) {
		this.hiddenField = hiddenField;
	}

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

	@Override
	public String getAttId() {
		return attId;
	}

	@Override
	public void setAttId(String attId) {
		this.attId = attId;
	}

	@Override
	public boolean equals(Object obj) {
		boolean isEquals = false;

		// Any other VO type, including a base VO with the same id, gives false.
		if (obj instanceof DDataGridItemVO) {
			// equals if identifications are equal
			DDataGridItemVO target = (DDataGridItemVO) obj;
			// A null id on the argument is never equal.
			if (target.getId() != null && target.getId().equals(this.getId())) {
				isEquals = true;
			}
		}
		return isEquals;
	}

}
