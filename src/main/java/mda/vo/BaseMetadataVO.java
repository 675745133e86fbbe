/*
 * Serializable value object carrying the id, name, code and description of a metadata item. Unlike
 * BaseMetadata it has no package name, version or project id, so those are never carried over.
 */
package mda.vo;

import java.io.Serializable;

/**
 * Common properties of a metadata VO, copied by name from a BaseMetadata.
 */
public class BaseMetadataVO implements Serializable {

	private static final long serialVersionUID = 3521853012406364851L;

	private String id;
	private String name;
	private String code;
	private String description;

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
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
}
