/*
 * Holds one node of a flat table-and-column list, where a column node's pId points at its table
 * node's id so a tree can be built from the list. All fields are strings set and read through
 * plain accessors.
 */
package design.metadata.vo;

/**
 * A node of the table/column tree of a data source: type "1" table, "2" column (pId is its table's id).
 */
public class TableAndColumnVO {

	private String id;

	private String pId;

	private String name;

	private String type;

	private String dataType;

	private String constraintType;

	private String comments;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	/**
	 * Named getpId and setpId, so bean introspection sees the property as pId; a getPId name would
	 * expose it as PId.
	 */
	public String getpId() {
		return pId;
	}

	public void setpId(String pId) {
		this.pId = pId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getDataType() {
		return dataType;
	}

	public void setDataType(String dataType) {
		this.dataType = dataType;
	}

	public String getConstraintType() {
		return constraintType;
	}

	public void setConstraintType(String constraintType) {
		this.constraintType = constraintType;
	}

	public String getComments() {
		return comments;
	}

	public void setComments(String comments) {
		this.comments = comments;
	}
}
