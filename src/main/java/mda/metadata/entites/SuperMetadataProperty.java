/*
 * Base for mapped property entities that, like SuperMetadata, records each setter's value in a
 * transient fields map, which an owner gathers through getFields. Enum values go in as their
 * names. The three boolean flags are seeded with their FALSE defaults when an instance is created,
 * and getPrecision substitutes 0 for a missing precision. The owner and target accessors hold no
 * state at this level.
 */
package mda.metadata.entites;

import framework.web.ui.model.IBaseUIModel;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import javax.persistence.Column;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.MappedSuperclass;
import javax.persistence.Transient;

import mda.metadata.enums.DataType;
import mda.metadata.enums.EncodingType;

@MappedSuperclass
public class SuperMetadataProperty<OWNER extends SuperMetadata<? extends SuperMetadataProperty<OWNER>>> extends BaseMetadata implements IBaseUIModel{

	private static final long serialVersionUID = 2975389881775817265L;
	
	@Column(name="ENDISPLAYNAME")
	private String enDisplayName;
	@Enumerated(EnumType.STRING)
	@Column(name="DATATYPE")
	private DataType dataType;

	@Column(name="LENGTH")
	private Integer length;

	@Column(name="PRECISION")
	private Integer precision;

	/**
	 * Defaults to FALSE rather than null. SuperMetadata.getPrimaryKeyProp depends on this because
	 * it unboxes the flag.
	 */
	@Column(name="ISPRIMARYKEY",columnDefinition="char(1)")
	private Boolean isPrimaryKey=Boolean.FALSE;
	
	@Column(name="ISUNIQUE",columnDefinition="char(1)")
	private Boolean isUnique=Boolean.FALSE;
	
	@Column(name="ISNOTNULL",columnDefinition="char(1)")
	private Boolean isNotNull=Boolean.FALSE;
	
	@Column(name="DEFAULTVALUE")
	private String defaultValue;
	
	@Column(name="ENCODING")
	private String encoding;
	
	@Column(name="ENCODINGTYPE")
	@Enumerated(EnumType.STRING)
	private EncodingType encodingType;
	
	private String foreignPropId;
	
	private String foreignProp;

	private String isIncrement;
	
	private Boolean isParentProperty;
	
	public String getTableName() {
		return "";
	}
	
	public String getEnDisplayName() {
		return enDisplayName;
	}

	public void setEnDisplayName(String enDisplayName) {
		this.enDisplayName = enDisplayName;
		fields.put("enDisplayName", enDisplayName);
	}

	public DataType getDataType() {
		return dataType;
	}

	/**
	 * Kept as a String, unlike the Boolean flags, and passed into fields unchanged.
	 */
	public String getIsIncrement() {
		return isIncrement;
	}

	public void setIsIncrement(String isIncrement) {
		this.isIncrement = isIncrement;
		fields.put("isIncrement", isIncrement);
	}

	/**
	 * Calls toString on the argument, so a null dataType throws NullPointerException, unlike
	 * setEncodingType.
	 */
	public void setDataType(DataType dataType) {
		this.dataType = dataType;
		fields.put("dataType", dataType.toString());
	}

	public Integer getLength() {
		return length;
	}

	public void setLength(Integer length) {
		this.length = length;
		fields.put("length", length);
	}

	/**
	 * Returns 0 for an unset precision, so callers can't tell a missing value from an explicit 0.
	 * Meanwhile fields holds whatever setPrecision was given, including null, or has no entry at
	 * all.
	 */
	public Integer getPrecision() {
		if (precision == null) {
			return 0;
		}
		return precision;
	}

	public void setPrecision(Integer precision) {
		this.precision = precision;
		fields.put("precision", precision);
	}

	public Boolean getIsPrimaryKey() {
		return isPrimaryKey;
	}

	public void setIsPrimaryKey(Boolean isPrimaryKey) {
		this.isPrimaryKey = isPrimaryKey;
		fields.put("isPrimaryKey", isPrimaryKey);
	}

	/**
	 * Returns the live map, so writes to it change what an owning SuperMetadata sees under
	 * "properties".
	 */
	public Map<String, Object> getFields() {
		return fields;
	}

	/**
	 * Replacing the map detaches it from any owner list built earlier by setProperties, which
	 * keeps the old map.
	 */
	public void setFields(Map<String, Object> fields) {
		this.fields = fields;
	}

	public String getForeignPropId() {
		return foreignPropId;
	}

	public void setForeignPropId(String foreignPropId) {
		this.foreignPropId = foreignPropId;
		fields.put("foreignPropId", foreignPropId);
	}

	public String getForeignProp() {
		return foreignProp;
	}

	public void setForeignProp(String foreignProp) {
		this.foreignProp = foreignProp;
		fields.put("foreignProp", foreignProp);
	}

	public Boolean getIsUnique() {
		return isUnique;
	}

	public void setIsUnique(Boolean isUnique) {
		this.isUnique = isUnique;
		fields.put("isUnique", isUnique);
	}

	public Boolean getIsNotNull() {
		return isNotNull;
	}

	public void setIsNotNull(Boolean isNotNull) {
		this.isNotNull = isNotNull;
		fields.put("isNotNull", isNotNull);
	}

	public String getDefaultValue() {
		return defaultValue;
	}
	
	public void setDefaultValue(String defaultValue) {
		this.defaultValue = defaultValue;
		fields.put("defaultValue", defaultValue);
	}
	
	public Boolean getIsParentProperty() {
		return isParentProperty;
	}
	
	public void setIsParentProperty(Boolean isParentProperty) {
		this.isParentProperty = isParentProperty;
		fields.put("isParentProperty", isParentProperty);
	}

	public String getEncoding() {
		return encoding;
	}

	public void setEncoding(String encoding) {
		this.encoding = encoding;
		fields.put("encoding", encoding);
	}
	
	public void setId(String id) {
		super.setId(id);
		fields.put("id", id);
	}
	
	public void setPackageName(String packageName) {
		super.setPackageName(packageName);
		fields.put("packageName", packageName);
	}
	
	public void setProjectId(String projectId) {
		super.setProjectId(projectId);
		fields.put("projectId", projectId);
	}
	
	public void setVersion(String version) {
		super.setVersion(version);
		fields.put("version", version);
	}	
	
	public void setName(String name) {
		super.setName(name);
		fields.put("name", name);
	}	
	
	public void setDescription(String description) {
		super.setDescription(description);
		fields.put("description", description);
	}
	
	public void setCode(String code){
		super.setCode(code);
		fields.put("code", code);
	}

	public EncodingType getEncodingType() {
		return encodingType;
	}

	/**
	 * The fields map keeps the name, as setDataType does, which is what the engine writes.
	 */
	public void setEncodingType(EncodingType encodingType) {
		this.encodingType = encodingType;
		fields.put("encodingType", encodingType == null ? null : encodingType.toString());
	}
	
	/**
	 * Must be declared before the initializer block below, which reads it. The flags that block
	 * copies are already FALSE because their initializers come earlier in the class.
	 */
	@Transient
	private Map<String, Object> fields = new HashMap<String, Object>();

	{
		// The flags' defaults are written too, like the values their setters put in the fields map.
		fields.put("isPrimaryKey", isPrimaryKey);
		fields.put("isUnique", isUnique);
		fields.put("isNotNull", isNotNull);
	}

	public void setOwner(OWNER owner) {
		
	}

	/**
	 * Returns null at this level whatever setOwner was given, since setOwner stores nothing.
	 */
	public OWNER getOwner() {
		return null;
	}

	public Serializable getTarget() {
		return null;
	}

	public void setTarget(Serializable target) {
		
	}
}
