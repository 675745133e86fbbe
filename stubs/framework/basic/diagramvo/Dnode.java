// Replaces a missing in-house framework class: a table node of an ER diagram, <node ...><field/></node>.
package framework.basic.diagramvo;

import java.util.ArrayList;
import java.util.List;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamAsAttribute;
import com.thoughtworks.xstream.annotations.XStreamImplicit;

@XStreamAlias("node")
public class Dnode {

	@XStreamAsAttribute
	private String uid;

	@XStreamAsAttribute
	private String uuid;

	@XStreamAsAttribute
	private String x;

	@XStreamAsAttribute
	private String y;

	@XStreamAsAttribute
	private String name;

	@XStreamAsAttribute
	private String nameEn;

	@XStreamAsAttribute
	private String code = "";

	@XStreamAsAttribute
	private String comment = "";

	@XStreamAsAttribute
	private String logicTable = "";

	@XStreamImplicit(itemFieldName = "field")
	private List<Dfield> fieldList = new ArrayList<Dfield>();

	public void setUid(String uid) {
		this.uid = uid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public void setX(String x) {
		this.x = x;
	}

	public void setY(String y) {
		this.y = y;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setNameEn(String nameEn) {
		this.nameEn = nameEn;
	}

	public List<Dfield> getFieldList() {
		return fieldList;
	}
}
