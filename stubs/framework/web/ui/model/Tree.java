// Replaces a missing in-house framework class: a node of a UI tree (id, name, parent id pId).
package framework.web.ui.model;

import java.io.Serializable;

public class Tree implements Serializable {

	private static final long serialVersionUID = 1L;

	private Object id;

	private String name;

	private String pId;

	public Object getId() {
		return id;
	}

	public void setId(Object id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getpId() {
		return pId;
	}

	public void setpId(String pId) {
		this.pId = pId;
	}
}
