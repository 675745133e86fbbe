package design.metadata.vo;

/**
 * A collection of a MongoDB data source.
 */
public class DataSourceSetCollectionVO {

	/**
	 * The collection's name, the only detail this VO carries.
	 */
	private String name;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
