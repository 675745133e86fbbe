// Replaces a missing in-house framework class: a line between two diagram nodes, <line ...><sp/><ep/></line>.
package framework.basic.diagramvo;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamAsAttribute;

@XStreamAlias("line")
public class Dline {

	@XStreamAsAttribute
	private String uid;

	@XStreamAsAttribute
	private String diagramLineType;

	@XStreamAsAttribute
	private String x;

	@XStreamAsAttribute
	private String y;

	@XStreamAsAttribute
	private String lineType;

	@XStreamAsAttribute
	private String lineStyle;

	@XStreamAsAttribute
	private String arrowType;

	@XStreamAsAttribute
	private String direction;

	@XStreamAsAttribute
	private String conerType;

	@XStreamAsAttribute
	private String startEntity;

	@XStreamAsAttribute
	private String endEntity;

	@XStreamAsAttribute
	private String startProperty;

	@XStreamAsAttribute
	private String endProperty;

	@XStreamAsAttribute
	private String canvasType;

	@XStreamAsAttribute
	private String relateType;

	@XStreamAlias("sp")
	private DstartPoint startPoint;

	@XStreamAlias("ep")
	private DendPoint endPoint;

	/** A straight foreign-key style line with the attribute values PdmService writes. */
	public static Dline createDefaultDline() {
		Dline line = new Dline();
		line.diagramLineType = "line";
		line.x = "0";
		line.y = "0";
		line.lineType = "1";
		line.lineStyle = "1";
		line.arrowType = "1";
		line.direction = "1";
		line.conerType = "7";
		line.startProperty = "";
		line.endProperty = "";
		line.canvasType = "3";
		line.relateType = "2";
		line.startPoint = new DstartPoint();
		line.endPoint = new DendPoint();
		return line;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public void setStartEntity(String startEntity) {
		this.startEntity = startEntity;
	}

	public void setEndEntity(String endEntity) {
		this.endEntity = endEntity;
	}

	public void setStartProperty(String startProperty) {
		this.startProperty = startProperty;
	}

	public void setEndProperty(String endProperty) {
		this.endProperty = endProperty;
	}

	public void setStartPoint(DstartPoint startPoint) {
		this.startPoint = startPoint;
	}

	public void setEndPoint(DendPoint endPoint) {
		this.endPoint = endPoint;
	}
}
