/*
 * Adds a url string and its own attId to BaseComponentVO, kept as given with no validation.
 * Equality holds only between DTreeVO instances sharing a non-null id, and hashing is the base id
 * hash.
 */
package mda.designer.vo;

import java.io.Serializable;

/**
 * 树形组件
 * 
 */

public class DTreeVO extends BaseComponentVO implements Serializable {
	private static final long serialVersionUID = 1L;

	public static final String[] convertVOMapping4List = {};

	public static final String[] convertVOMapping4Edit = {};

	public static final String[] convertVO4UpdateNoCopy = {};

	public static final String[] convertPOMapping1 = {};

	public static final String[] convertVO4Search = {};

	public static final String[] convertVO4SearchNotCopy = {};

	// 请求地址
	private String url;

	/**
	 * Separate from the base attId; getAttId and setAttId below are overridden to use this field.
	 */
	private String attId;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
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

		// A null argument or any other type gives false.
		if (obj instanceof DTreeVO) {
			// equals if identifications are equal
			DTreeVO target = (DTreeVO) obj;
			// Ids decide equality; a null argument id is never equal.
			if (target.getId() != null && target.getId().equals(this.getId())) {
				isEquals = true;
			}
		}
		return isEquals;
	}

}
