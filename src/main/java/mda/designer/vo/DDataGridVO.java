/*
 * Extends BaseComponentVO with a nullable multiselect flag and its own attId, and limits equality
 * to DDataGridVO instances that share a non-null id.
 */
package mda.designer.vo;

import java.io.Serializable;

/**
 * 表格组件
 * 
 */

public class DDataGridVO extends BaseComponentVO implements Serializable {
	private static final long serialVersionUID = 1L;

	public static final String[] convertVOMapping4List = {};

	public static final String[] convertVOMapping4Edit = {};

	public static final String[] convertVO4UpdateNoCopy = {};

	public static final String[] convertPOMapping1 = {};

	public static final String[] convertVO4Search = {};

	public static final String[] convertVO4SearchNotCopy = {};

	// 支持多选
	private Boolean multiselect;

	/**
	 * The overridden getAttId and setAttId read and write this field, not the one declared in
	 * BaseComponentVO.
	 */
	private String attId;

	public Boolean getMultiselect() {
		return multiselect;
	}

	public void setMultiselect(Boolean multiselect) {
		this.multiselect = multiselect;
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

		// A null argument or any non-DDataGridVO argument returns false.
		if (obj instanceof DDataGridVO) {
			// equals if identifications are equal
			DDataGridVO target = (DDataGridVO) obj;
			// Compares ids only; a null id on the argument is never equal.
			if (target.getId() != null && target.getId().equals(this.getId())) {
				isEquals = true;
			}
		}
		return isEquals;
	}

}
