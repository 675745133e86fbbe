package design.metadata.vo;

/**
 * A file or directory of a file-system or FTP data source; type is "目录" or "文件".
 */
public class DataSourceSetFileVO {

	private String name;

	private String type;

	/**
	 * Size is text as given; nothing here parses or formats it.
	 */
	private String size;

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

	public String getSize() {
		return size;
	}

	public void setSize(String size) {
		this.size = size;
	}
}
