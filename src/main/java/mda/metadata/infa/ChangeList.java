package mda.metadata.infa;

import mda.metadata.entites.BaseMetadata;

/**
 * Root of an Informatica MDM change list: the attributes of the changeList element and its
 * changes. The fields are declared here, shadowing BaseMetadata's, because the XStream setup
 * binds them as attributes of this class.
 */
public class ChangeList extends BaseMetadata {

	private String xmlnsjava;
	private String xmlnsXsi;
	private String xsiNoNamespaceSchemaLocation;
	private String xsiSchemaLocation;
	private String creationDate;
	/**
	 * description, name and version hide BaseMetadata's fields of the same name. The inherited
	 * getters still read the inherited fields, not these.
	 */
	private String description;
	private String hubVersion;
	private String listType;
	private String lockRequired;
	private String name;
	private String version;
	private Changes changes;

	/**
	 * There is no no-argument constructor, so every ChangeList is built with all eleven
	 * attributes. changes is set separately.
	 */
	public ChangeList(String xmlnsjava, String xmlnsXsi, String xsiNoNamespaceSchemaLocation, String xsiSchemaLocation,
			String creationDate, String description, String hubVersion, String listType, String lockRequired, String name,
			String version) {
		this.xmlnsjava = xmlnsjava;
		this.xmlnsXsi = xmlnsXsi;
		this.xsiNoNamespaceSchemaLocation = xsiNoNamespaceSchemaLocation;
		this.xsiSchemaLocation = xsiSchemaLocation;
		this.creationDate = creationDate;
		this.description = description;
		this.hubVersion = hubVersion;
		this.listType = listType;
		this.lockRequired = lockRequired;
		this.name = name;
		this.version = version;
	}

	public Changes getChanges() {	return changes;}
	public void setChanges(Changes changes) {	this.changes = changes;}

}
