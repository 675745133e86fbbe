/*
 * Carries one column's name, type, length and comment as plain strings for display, with simple
 * accessors and no checks; length is kept as text rather than a number.
 */
package design.metadata.vo;

/**
 * A column of a table in a data source.
 */
public class DataSourceSetColumnVO {

	private String name;

	private String type;

	private String length;

	private String comments;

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

	public String getLength() {
		return length;
	}

	public void setLength(String length) {
		this.length = length;
	}

	public String getComments() {
		return comments;
	}

	public void setComments(String comments) {
		this.comments = comments;
	}
}
