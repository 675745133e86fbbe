// Replaces a missing in-house framework class: an entity resource as the resource-manager service returns it in JSON.
package framework.right.domain;

public class EntityResource {

	private String id;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}
}
