/*
 * Mapped superclass holding the columns that metadata entities share: id, name, code, package
 * name, description, version and project id. Each is plain text with a getter and setter. Subclass
 * entities inherit these mappings through @MappedSuperclass and become serializable through this
 * class.
 */
package mda.metadata.entites;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.MappedSuperclass;

import org.hibernate.annotations.GenericGenerator;

/**
 * Common columns of every metadata entity. The id is given by the caller and CustomIdGenerator
 * appends the version to it on save.
 */
@MappedSuperclass
public class BaseMetadata implements Serializable {

	private static final long serialVersionUID = -1868443279587417043L;

	/**
	 * The key is a String produced by the customId generator, and the column name ID is fixed here
	 * for every subclass table.
	 */
	@Id
	@GenericGenerator(name = "customId", strategy = "mda.metadata.generators.CustomIdGenerator")
	@GeneratedValue(generator = "customId")
	@Column(name = "ID")
	private String id;

	@Column(name = "NAME")
	private String name;

	@Column(name = "CODE")
	private String code;

	@Column(name = "PACKAGENAME")
	private String packageName;

	@Column(name = "DESCRIPTION")
	private String description;

	/**
	 * Version is text rather than a number, so any comparison of versions is a string comparison.
	 */
	@Column(name = "VERSION")
	private String version;

	@Column(name = "PROJECTID")
	private String projectId;

	/**
	 * No-argument constructor, which JPA needs in order to instantiate subclass entities when it
	 * loads them.
	 */
	public BaseMetadata() {
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getProjectId() {
		return projectId;
	}

	public void setProjectId(String projectId) {
		this.projectId = projectId;
	}
}
