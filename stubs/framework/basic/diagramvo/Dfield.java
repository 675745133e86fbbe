// Replaces a missing in-house framework class: a column of a diagram node, <field id name visibility/>.
package framework.basic.diagramvo;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamAsAttribute;

@XStreamAlias("field")
public class Dfield {

	@XStreamAsAttribute
	private String id;

	@XStreamAsAttribute
	private String name;

	@XStreamAsAttribute
	private String visibility = "private";

	public void setId(String id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}
}
