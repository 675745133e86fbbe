/*
 * Adds a width string and a nullable integer column count to BaseComponentVO, along with its own
 * attId. Equality is limited to DFormVO instances and decided by id, while hashCode stays the base
 * id-based one.
 */
package mda.designer.vo;

import java.io.Serializable;

/**
 * 表单组件
 * 
 */

public class DFormVO extends BaseComponentVO implements Serializable {
	private static final long serialVersionUID = 1L;

	public static final String[] convertVOMapping4List = {};

	public static final String[] convertVOMapping4Edit = {};

	public static final String[] convertVO4UpdateNoCopy = {};

	public static final String[] convertPOMapping1 = {};

	public static final String[] convertVO4Search = {};

	public static final String[] convertVO4SearchNotCopy = {};

	// 表单域宽度
	private String width;

	// 列数
	private Integer columnNumber;

	/**
	 * A field separate from the base attId; the overrides below make setAttId and getAttId use
	 * this one on a DFormVO.
	 */
	private String attId;

	public String getWidth() {
		return width;
	}

	public void setWidth(String width) {
		this.width = width;
	}

	public Integer getColumnNumber() {
		return columnNumber;
	}

	public void setColumnNumber(Integer columnNumber) {
		this.columnNumber = columnNumber;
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

		// A null argument or any other type falls through to false.
		if (obj instanceof DFormVO) {
			// equals if identifications are equal
			DFormVO target = (DFormVO) obj;
			// Equality by id alone; a null argument id is never equal.
			if (target.getId() != null && target.getId().equals(this.getId())) {
				isEquals = true;
			}
		}
		return isEquals;
	}

}
