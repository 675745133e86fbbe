/*
 * Template-facing form of one view property; it adds display, key, relation and component details
 * to the common VO fields. The flags use mixed types. isPrimaryKey is text. The display and
 * business flags are Boolean objects that may be null, while the extend and image flags are
 * primitives that start as false.
 */
package mda.vo;

/**
 * A view property for the FreeMarker page templates, copied by name from a MetadataProperty and
 * completed from the VdmProperty.
 */
public class VdmPropertyVO4FreeMarker extends BaseMetadataVO {

	private static final long serialVersionUID = -2710562353140567322L;

	private String enDisplayName;
	/** "true" or "false". */
	private String isPrimaryKey;
	/**
	 * FreeMarker treats a null value as missing, so templates need a default wherever this boxed
	 * flag may be unset.
	 */
	private Boolean isDisplayForm;
	private Boolean isDisplayList;
	private Boolean isBusinessProperty;
	/**
	 * As a primitive this flag starts as false and is never null.
	 */
	private boolean isExtendProp;
	private boolean isImage;
	/** Code catalog id of a code-catalog property. */
	private String encodingMark;
	/** English name of the related metadata and of its property. */
	private String relateMetadata;
	private String relateProperty;
	private String componentType;

	public String getEnDisplayName() {
		return enDisplayName;
	}
	public void setEnDisplayName(String enDisplayName) {
		this.enDisplayName = enDisplayName;
	}
	public String getIsPrimaryKey() {
		return isPrimaryKey;
	}
	public void setIsPrimaryKey(String isPrimaryKey) {
		this.isPrimaryKey = isPrimaryKey;
	}
	public Boolean getIsDisplayForm() {
		return isDisplayForm;
	}
	public void setIsDisplayForm(Boolean isDisplayForm) {
		this.isDisplayForm = isDisplayForm;
	}
	public Boolean getIsDisplayList() {
		return isDisplayList;
	}
	public void setIsDisplayList(Boolean isDisplayList) {
		this.isDisplayList = isDisplayList;
	}
	public Boolean getIsBusinessProperty() {
		return isBusinessProperty;
	}
	public void setIsBusinessProperty(Boolean isBusinessProperty) {
		this.isBusinessProperty = isBusinessProperty;
	}
	/**
	 * Under JavaBeans rules a getter named getIsExtendProp exposes the property isExtendProp, and
	 * templates use that name.
	 */
	public boolean getIsExtendProp() {
		return isExtendProp;
	}
	public void setIsExtendProp(boolean isExtendProp) {
		this.isExtendProp = isExtendProp;
	}
	public boolean getIsImage() {
		return isImage;
	}
	public void setIsImage(boolean isImage) {
		this.isImage = isImage;
	}
	public String getEncodingMark() {
		return encodingMark;
	}
	public void setEncodingMark(String encodingMark) {
		this.encodingMark = encodingMark;
	}
	public String getRelateMetadata() {
		return relateMetadata;
	}
	public void setRelateMetadata(String relateMetadata) {
		this.relateMetadata = relateMetadata;
	}
	public String getRelateProperty() {
		return relateProperty;
	}
	public void setRelateProperty(String relateProperty) {
		this.relateProperty = relateProperty;
	}
	public String getComponentType() {
		return componentType;
	}
	public void setComponentType(String componentType) {
		this.componentType = componentType;
	}
}
