package design.metadata.vo;

/**
 * A table or view of a data source, with whether a model already exists for it (iscreate).
 */
public class DataSourceSetTableVO {

	private String id;

	private String tablename;

	/**
	 * Tells a table from a view.
	 */
	private String type;

	/**
	 * A String flag, not a boolean; its values come from whoever fills the VO.
	 */
	private String iscreate;

	private String comments;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTablename() {
		return tablename;
	}

	public void setTablename(String tablename) {
		this.tablename = tablename;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getIscreate() {
		return iscreate;
	}

	public void setIscreate(String iscreate) {
		this.iscreate = iscreate;
	}

	public String getComments() {
		return comments;
	}

	public void setComments(String comments) {
		this.comments = comments;
	}
}
