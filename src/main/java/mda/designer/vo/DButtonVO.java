/*
 * Adds an icon string and its own attId to BaseComponentVO, and narrows equals to DButtonVO
 * instances with the same non-null id. hashCode stays the inherited id-based one, which agrees
 * with this equals.
 */
package mda.designer.vo;

import java.io.Serializable;

/**
 * 按钮
 * 
 */

public class DButtonVO extends BaseComponentVO implements Serializable {
	private static final long serialVersionUID = 1L;

	public static final String[] convertVOMapping4List = {};

	public static final String[] convertVOMapping4Edit = {};

	public static final String[] convertVO4UpdateNoCopy = {};

	public static final String[] convertPOMapping1 = {};

	public static final String[] convertVO4Search = {};

	public static final String[] convertVO4SearchNotCopy = {};

	private String icon;

	private String attId;

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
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

		// A plain BaseComponentVO or any other subclass fails this test, so it is never equal here
		// even with the same id.
		if (obj instanceof DButtonVO) {
			// equals if identifications are equal
			DButtonVO target = (DButtonVO) obj;
			// A button whose id is null equals no other button.
			if (target.getId() != null && target.getId().equals(this.getId())) {
				isEquals = true;
			}
		}
		return isEquals;
	}
}
