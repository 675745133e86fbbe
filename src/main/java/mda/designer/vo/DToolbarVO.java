/*
 * Adds a single string property prop1 and its own attId to BaseComponentVO. equals accepts only
 * DToolbarVO instances with a matching non-null id, and the inherited hashCode hashes that id.
 */
package mda.designer.vo;

import java.io.Serializable;

/**
 * 工具条
 * 
 */

public class DToolbarVO extends BaseComponentVO implements Serializable {
	private static final long serialVersionUID = 1L;

	public static final String[] convertVOMapping4List = {};

	public static final String[] convertVOMapping4Edit = {};

	public static final String[] convertVO4UpdateNoCopy = {};

	public static final String[] convertPOMapping1 = {};

	public static final String[] convertVO4Search = {};

	public static final String[] convertVO4SearchNotCopy = {};

	// 预留属性1
	private String prop1;

	/**
	 * Hides the base attId. The overridden accessors keep the value here, so BaseComponentVO's own
	 * field is not set through them.
	 */
	private String attId;

	public String getProp1() {
		return prop1;
	}

	public void setProp1(String prop1) {
		this.prop1 = prop1;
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

		if (obj instanceof DToolbarVO) {
			// equals if identifications are equal
			DToolbarVO target = (DToolbarVO) obj;
			// A toolbar whose id is null equals no other toolbar.
			if (target.getId() != null && target.getId().equals(this.getId())) {
				isEquals = true;
			}
		}
		return isEquals;
	}

}
