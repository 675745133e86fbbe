/*
 * Holds one model's metadata for FreeMarker templates: code, English display name, type, key,
 * business and parent property descriptors, the property list, child models and a form property
 * count. nameJavaType is derived on each read from enDisplayName through StringConvertUtils; its
 * setter discards its argument. properties and children start as empty lists and formPropSize as
 * 0.
 */
package mda.vo;

import java.util.ArrayList;
import java.util.List;

import mda.metadata.enums.VdmType;
import mda.metadata.utils.StringConvertUtils;

import org.hibernate.validator.constraints.NotEmpty;

/**
 *领域模型VO，用于freemarker
 */
public class VdmVO4FreeMarker extends BaseMetadataVO {
	
	private static final long serialVersionUID = -6331219729138307643L;
	
	/**
	 * An entry pairs a name with a dotted path, separated by a colon.
	 */
	public static final String[] convertVOMapping1 = new String[] { "recorder:recorder.id"};
	public static final String[] convertVOMapping2 = new String[]{};
	
	/**编号**/
	private String code;
	/**
	 * Validation rejects a null or empty value with this message; getNameJavaType derives its
	 * result from this field.
	 */
	@NotEmpty(message="显示名称（英文）名称不能为空")
	private String enDisplayName;	
	/**类型*/
	private VdmType type;
	/**主键属性*/
	private VdmPropertyVO4FreeMarker primaryKeyProp;
	/**业务属性*/
	private VdmPropertyVO4FreeMarker businessProp;
	/**父级属性*/
	private VdmPropertyVO4FreeMarker parentProp;
	/**属性列表**/
	private List<VdmPropertyVO4FreeMarker> properties = new ArrayList<VdmPropertyVO4FreeMarker>();

	
	/**表单属性的数量**/
	private Integer formPropSize = 0;
	
	
	public Integer getFormPropSize() {
		return formPropSize;
	}

	public void setFormPropSize(Integer formPropSize) {
		this.formPropSize = formPropSize;
	}

	
	
	/**子类信息**/
	private List<VdmVO4FreeMarker> children = new ArrayList<VdmVO4FreeMarker>();
	
	
	/**
	 * Overrides the base class's accessors and keeps code in this class's own field.
	 */
	@Override
	public String getCode() {
		return code;
	}
	@Override
	public void setCode(String code) {
		this.code = code;
	}
	public String getEnDisplayName() {
		return enDisplayName;
	}
	public void setEnDisplayName(String enDisplayName) {
		this.enDisplayName = enDisplayName;
	}
	public VdmType getType() {
		return type;
	}
	public void setType(VdmType type) {
		this.type = type;
	}
	public String getNameJavaType(){
		return StringConvertUtils.dbWordToJavaWord(this.getEnDisplayName());
	}
	/**
	 * Does nothing, so the value read always follows enDisplayName.
	 */
	public void setNameJavaType(String nameJavaType){
		
	}
	/**
	 * Returns the live list, so callers that add to it change this object.
	 */
	public List<VdmVO4FreeMarker> getChildren() {
		return children;
	}
	public void setChildren(List<VdmVO4FreeMarker> children) {
		this.children = children;
	}
	public VdmPropertyVO4FreeMarker getPrimaryKeyProp() {
		return primaryKeyProp;
	}
	public void setPrimaryKeyProp(VdmPropertyVO4FreeMarker primaryKeyProp) {
		this.primaryKeyProp = primaryKeyProp;
	}
	public VdmPropertyVO4FreeMarker getBusinessProp() {
		return businessProp;
	}
	public void setBusinessProp(VdmPropertyVO4FreeMarker businessProp) {
		this.businessProp = businessProp;
	}
	public List<VdmPropertyVO4FreeMarker> getProperties() {
		return properties;
	}
	
	public VdmPropertyVO4FreeMarker getParentProp() {
		return parentProp;
	}
	public void setParentProp(VdmPropertyVO4FreeMarker parentProp) {
		this.parentProp = parentProp;
	}
	public void setProperties(List<VdmPropertyVO4FreeMarker> properties) {
		this.properties = properties;
	}
	
}
