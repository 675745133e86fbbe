/*
 * A mutable bean for one filter condition that can nest further conditions, so a set of them forms
 * a tree. Every field starts as null, and the accessors store and return values with no checks.
 */
package design.metadata.vo;

import java.util.List;

public class VdmConditionsVo {

	private String id;
	
	/**属性*/
	private String property;
	
	/**属性来源**/
	private String source;
	
	/**
	 * Where the property comes from, kept apart from source; nothing in this class links the two.
	 */
	private String propertySource;
	
	private String condition;
	
	private String valueType;
	
	private String value;
	
	private String valueSource;
		
	/**
	 * A plain string id with no object reference, so reaching the record it names needs a lookup
	 * elsewhere.
	 */
	private String vdmId;
	
	/**目标数据模型*/
	private String targetLDMD;
	
	/**目标实体*/
	private String targetPDMD;

	/**关系*/
	private String relation;
	
	/**目标视图*/
	private String targetViewDateMetaData;
	
	/**
	 * 孩子节点
	 */
	private List<VdmConditionsVo> children;
	
	/**
	 * 父节点
	 */
	private String parent;

	public String getProperty() {
		return property;
	}

	public void setProperty(String property) {
		this.property = property;
	}

	public String getCondition() {
		return condition;
	}

	public void setCondition(String condition) {
		this.condition = condition;
	}

	public String getValueType() {
		return valueType;
	}

	public List<VdmConditionsVo> getChildren() {
		return children;
	}

	/**
	 * Stores the caller's list itself, so later changes to that list show through getChildren.
	 */
	public void setChildren(List<VdmConditionsVo> children) {
		this.children = children;
	}

	public String getParent() {
		return parent;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}
	
	/**
	 * Set on its own, apart from children; nothing here keeps a child's parent in step with the
	 * list that holds it.
	 */
	public void setParent(String parent) {
		this.parent = parent;
	}

	public void setValueType(String valueType) {
		this.valueType = valueType;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getTargetLDMD() {
		return targetLDMD;
	}

	public void setTargetLDMD(String targetLDMD) {
		this.targetLDMD = targetLDMD;
	}

	public String getTargetPDMD() {
		return targetPDMD;
	}

	public void setTargetPDMD(String targetPDMD) {
		this.targetPDMD = targetPDMD;
	}

	
	public String getRelation() {
		return relation;
	}

	public void setRelation(String relation) {
		this.relation = relation;
	}

	public String getTargetViewDateMetaData() {
		return targetViewDateMetaData;
	}

	public void setTargetViewDateMetaData(String targetViewDateMetaData) {
		this.targetViewDateMetaData = targetViewDateMetaData;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getPropertySource() {
		return propertySource;
	}

	public void setPropertySource(String propertySource) {
		this.propertySource = propertySource;
	}

	public String getValueSource() {
		return valueSource;
	}

	public void setValueSource(String valueSource) {
		this.valueSource = valueSource;
	}

	public String getVdmId() {
		return vdmId;
	}

	public void setVdmId(String vdmId) {
		this.vdmId = vdmId;
	}

	
}
