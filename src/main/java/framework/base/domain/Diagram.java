/*
 * Maps a PUB_DIAGRAM row: a diagram body held as a LOB byte array, identified by orderId and
 * orderName, with a version, recorder, record date and two extra properties. The class also
 * declares the JPQL and native queries that DiagramDAO runs by name, so query names and parameter
 * names here must match the maps the DAO builds. getXml and the diagramStr accessors treat the
 * byte body as UTF-8 text.
 */
package framework.base.domain;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Lob;
import javax.persistence.NamedNativeQueries;
import javax.persistence.NamedNativeQuery;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;

import org.hibernate.annotations.GenericGenerator;

/**
 * The persistent class for the PUB_DIAGRAM database table.
 * 
 */

@Entity
@Table(name = "PUB_DIAGRAM")
@NamedQueries({
		// Flags are compared as strings. "1" makes the parenthesised clause true, so the DAO must
		// bind both the flag and the value it guards.
		@NamedQuery(name = "diagramDAO.getDiagramByOrder", query = "from Diagram t where t.orderId = :orderId and t.orderName = :orderName"),
		@NamedQuery(name="diagramDAO.getDiagramByOrderAndAuditId",query ="from Diagram t where (:orderIdOn = '1' or t.orderId = :orderId) " +
				"and t.orderName = :orderName and t.version = :version" ),
		@NamedQuery(name="diagramDAO.getDiagramListByIds",query ="from Diagram t where (:idsOn = '1' or t.orderId in (:ids)) " +
				"and t.orderName = :orderName and (:versionOn = '1' or t.version = :version)" )
		
})

@NamedNativeQueries({
	// Matches version exactly, so a single call can remove many rows.
	@NamedNativeQuery
	(name = "diagramDAO.deleteByAuditId", 
		query = "delete from PUB_DIAGRAM where version = :version",
				resultClass=Diagram.class)
})


public class Diagram implements Serializable {
	
	private static final long serialVersionUID = 3682251781517138690L;

	// String key produced by Hibernate's "uuid" generator strategy when the entity is saved with a
	// null id.
	@Id
	@GenericGenerator(name="id-generator",strategy="uuid")
	@GeneratedValue(generator="id-generator",strategy=GenerationType.IDENTITY)
	private String id;

	private String orderId;

	private String orderName;

	// Raw diagram bytes, read and written as UTF-8 by getDiagramStr and setDiagramStr.
	@Lob
	private byte[] diagram;

	// Stored as text. DiagramService.getPublishedDaigram parses it as a long and treats values
	// above 0 as published.
	private String version;

	private String recorder;

	private Date recordDate;

	private String prop1;

	private String prop2;

	// Only non-null fields become single-quoted attributes, and the diagram text forms the element
	// body. For example, id "a", orderName "flow" and body "<g/>" give "<Diagram id='a'
	// orderName='flow' >\n<g/>\n</Diagram>". The doubled space comes from each attribute carrying
	// spaces on both sides.
	public String getXml() {
		// A new formatter is made on each call because SimpleDateFormat is not thread-safe. It
		// uses the JVM's default time zone.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String xml = "<Diagram";
		if (this.id != null) {
			xml = xml + " id='" + this.id + "' ";
		}
		if (this.orderId != null) {
			xml = xml + " orderId='" + this.orderId + "' ";
		}
		if (this.orderName != null) {
			xml = xml + " orderName='" + this.orderName + "' ";
		}
		if (this.version != null) {
			xml = xml + " version='" + this.version + "' ";
		}
		if (this.recorder != null) {
			xml = xml + " recorder='" + this.recorder + "' ";
		}
		if (this.recordDate != null) {
			xml = xml + " recordDate='" + sdf.format(this.recordDate) + "' ";
		}
		if (this.prop1 != null) {
			xml = xml + " prop1='" + this.prop1 + "' ";
		}
		if (this.prop2 != null) {
			xml = xml + " prop2='" + this.prop2 + "' ";
		}
		xml = xml + ">\n";
		// Without a body, the element keeps an empty line between its tags.
		if (getDiagramStr() != null) {
			xml = xml + getDiagramStr();
		}
		xml = xml + "\n</Diagram>";

		return xml;
	}

	public Diagram() {
	}

	public String getId() {
		return this.id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getOrderId() {
		return this.orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getOrderName() {
		return this.orderName;
	}

	public void setOrderName(String orderName) {
		this.orderName = orderName;
	}

	// Returns null when no bytes are stored, which lets getXml skip the body.
	public String getDiagramStr() {
		if (this.diagram == null) {
			return null;
		}
		try {
			return new String(this.diagram, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return "";
	}

	// A null argument throws NullPointerException from getBytes, so callers must pass a string.
	public void setDiagramStr(String diagramStr) {
		try {
			this.diagram = diagramStr.getBytes("utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	public byte[] getDiagram() {
		return this.diagram;
	}

	public void setDiagram(byte[] diagram) {
		this.diagram = diagram;
	}

	public String getVersion() {
		return this.version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getRecorder() {
		return this.recorder;
	}

	public void setRecorder(String recorder) {
		this.recorder = recorder;
	}

	public Date getRecordDate() {
		return this.recordDate;
	}

	public void setRecordDate(Date recordDate) {
		this.recordDate = recordDate;
	}

	public String getProp1() {
		return this.prop1;
	}

	public void setProp1(String prop1) {
		this.prop1 = prop1;
	}

	public String getProp2() {
		return this.prop2;
	}

	public void setProp2(String prop2) {
		this.prop2 = prop2;
	}

}
