/*
 * Subject tree node for the UI: it extends Tree with subject attributes, display and action
 * settings (URLs, function names, icon, select config, editable flag) and nested child nodes. Id
 * and parent id are kept in step with the Tree superclass through the overridden setters. The
 * static arrays hold colon-separated field-name pairs, and copy() makes a shallow duplicate of
 * most fields.
 */
package design.category.vo;

import framework.base.domain.Diagram;
import framework.web.ui.model.IBaseUIModel;
import framework.web.ui.model.Tree;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

import javax.persistence.Transient;

/**
 * The id lives only in Tree and is cast to String when read.
 */
public class SubjectVO extends Tree implements Serializable, IBaseUIModel {

	private static final long serialVersionUID = -8324352817652111540L;
	/**
	 * Each entry pairs two field names split by a colon. For example, "prop1:usage" pairs prop1
	 * with usage. None of these arrays is read inside this class.
	 */
	public static final String[] convertCatalog2Vo = { "projectId:project", "version:version","prop1:usage"};
	public static final String[] convertCode2Vo = { "prop1:mark" };
	public static final String[] convertVOMapping2 = { "projectId:project" };
	public static final String USAGE_PARENT_MARK = "metadataUsage";

	/**
	 * Assigned only together with Tree's pId through setPid.
	 */
	private String pid;

	private String ppid;

	private String projectId;

	private String domainId;

	private String code;

	private String dataType;

	private String recorder;

	private Date recordDate;

	private String remark;

	private String prop1;
	
	@Transient
	private Diagram diagram;
	
	/** 英文名 */
    private String enName;
    
    private String version;
	
	/** 树节点类型type */
	private String type;
	
	/** 查询面板的目标显示beanName */
	private String beanName;
	
	/** 用于查询树节点选中生成相关url将以下参数进行赋值 */
	private String initUrl;
	private String searchUrl;
	private String newFunction;
	private String editFunction;
	private String delFunction;
	
	/**
	 * Nested child nodes; null until set, and not carried over by copy().
	 */
	private List<SubjectVO> children;
	
	/** 树节点显示图标icon */
	private String icon;
	
	/** 查询相关配置信息select */
	private String select;
	
	/** editable 是否可编辑 */
	private String editable;
	
	/** 从属审计 */
	private String auditId;
	
	/**
	 * 层级顺序，页面显示树节点结构层级
	 **/
	private String layerOrder;
	
	/**
	 * 编目体系
	 **/
	private String catalogScheme;

	private String classType;//metadataClassification
	

	/**
	 * Shallow copy: the same Diagram object is shared with the original. Recorder, record date,
	 * remark and children are not copied, and pid goes through setPid so Tree's pId is set too.
	 */
	public SubjectVO copy() {
		SubjectVO newEntity = new SubjectVO();

		newEntity.setId(this.getId());
		newEntity.setPid(this.getPid());
		newEntity.setPpid(this.getPpid());
		newEntity.setProjectId(this.getProjectId());
		newEntity.setDomainId(this.getDomainId());
		newEntity.setCode(this.getCode());
		newEntity.setName(this.getName());
		newEntity.setDataType(this.getDataType());
		newEntity.setType(this.getType());
		newEntity.setBeanName(this.getBeanName());
		newEntity.setVersion(this.getVersion());
		newEntity.setProp1(this.getProp1());
		newEntity.setDiagram(this.getDiagram());
		newEntity.setEnName(this.getEnName());
		newEntity.setInitUrl(this.getInitUrl());
		newEntity.setSearchUrl(this.getSearchUrl());
		newEntity.setNewFunction(this.getNewFunction());
		newEntity.setEditFunction(this.getEditFunction());
		newEntity.setDelFunction(this.getDelFunction());
		newEntity.setIcon(this.getIcon());
		newEntity.setSelect(this.getSelect());
		newEntity.setEditable(this.getEditable());
		newEntity.setAuditId(this.getAuditId());
		newEntity.setLayerOrder(this.getLayerOrder());
		newEntity.setCatalogScheme(this.getCatalogScheme());
		newEntity.setClassType(this.getClassType());
		
		return newEntity;
	}

	public SubjectVO(){
		
	}
	
	/**
	 * Id, pid and name go through the setters so the Tree superclass is updated. The remaining
	 * fields are assigned directly.
	 */
	public SubjectVO(String id, String pid, String name, String type,
			String dataType, String beanName, String version, String icon) {
		this.setId(id);
		this.setPid(pid);
		this.setName(name);
		this.type = type;
		this.dataType = dataType;
		this.beanName = beanName;
		this.version = version;
		this.icon = icon;
	}
	
	/**
	 * Same as the shorter constructor, plus the URL and function fields used when a tree node is
	 * selected.
	 */
	public SubjectVO(String id, String pid, String name, String type,
			String dataType, String beanName, String version, String icon,
			String initUrl, String searchUrl, String newFunction, String editFunction, String delFunction) {
		this.setId(id);
		this.setPid(pid);
		this.setName(name);
		this.type = type;
		this.dataType = dataType;
		this.beanName = beanName;
		this.version = version;
		this.icon = icon;
		this.initUrl = initUrl;
		this.searchUrl = searchUrl;
		this.newFunction = newFunction;
		this.editFunction = editFunction;
		this.delFunction = delFunction;
	}
	
	/**
	 * Delegates to Tree so the id has a single storage place.
	 */
	public void setId(String id) {
		super.setId(id);
	}

	/**
	 * Throws ClassCastException if a non-String id was stored in Tree directly.
	 */
	public String getId() {
		return (String) super.getId();
	}

	public void setProjectId(String projectId) {
		this.projectId = projectId;
	}

	public String getVersion() {
		return version;
	}

	public List<SubjectVO> getChildren() {
		return children;
	}
	public void setChildren(List<SubjectVO> children) {
		this.children = children;
	}
	public String getType() {
		return type;
	}
	
	public String getDelFunction() {
		return delFunction;
	}
	

	public String getClassType() {
		return classType;
	}

	public void setClassType(String classType) {
		this.classType = classType;
	}

	public void setDelFunction(String delFunction) {
		this.delFunction = delFunction;
	}

	public String getCatalogScheme() {
		return catalogScheme;
	}

	public void setCatalogScheme(String catalogScheme) {
		this.catalogScheme = catalogScheme;
	}

	public void setType(String type) {
		this.type = type;
	}
	
	public String getBeanName() {
		return beanName;
	}
	public void setBeanName(String beanName) {
		this.beanName = beanName;
	}
	public void setVersion(String version) {
		this.version = version;
	}

	public String getInitUrl() {
		return initUrl;
	}
	public void setInitUrl(String initUrl) {
		this.initUrl = initUrl;
	}
	public String getSearchUrl() {
		return searchUrl;
	}
	public void setSearchUrl(String searchUrl) {
		this.searchUrl = searchUrl;
	}
	public String getNewFunction() {
		return newFunction;
	}
	public void setNewFunction(String newFunction) {
		this.newFunction = newFunction;
	}
	public String getLayerOrder() {
		return layerOrder;
	}

	public void setLayerOrder(String layerOrder) {
		this.layerOrder = layerOrder;
	}

	public String getEditFunction() {
		return editFunction;
	}
	public void setEditFunction(String editFunction) {
		this.editFunction = editFunction;
	}

	public String getPid() {
		return pid;
	}

	/**
	 * Also writes Tree's pId, so setting pid only through this setter keeps both values equal.
	 */
	public void setPid(String pid) {
		this.pid = pid;
		setpId(pid);
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public Diagram getDiagram() {
		return diagram;
	}

	public void setDiagram(Diagram diagram) {
		this.diagram = diagram;
	}

	public String getRecorder() {
		return recorder;
	}

	public void setRecorder(String recorder) {
		this.recorder = recorder;
	}

	public String getProjectId() {
		return projectId;
	}

	/**
	 * Assigns projectId exactly as setProjectId does.
	 */
	public void subjectTemp(String projectId) {
		this.projectId = projectId;
	}

	public String getProp1() {
		return prop1;
	}
	
	public String getSelect() {
		return select;
	}
	public void setSelect(String select) {
		this.select = select;
	}

	public void setProp1(String prop1) {
		this.prop1 = prop1;
	}

	public String getDomainId() {
		return domainId;
	}

	public void setDomainId(String domainId) {
		this.domainId = domainId;
	}

	public String getDataType() {
		return dataType;
	}

	public void setDataType(String dataType) {
		this.dataType = dataType;
	}

	public String getPpid() {
		return ppid;
	}

	public void setPpid(String ppid) {
		this.ppid = ppid;
	}

	public Date getRecordDate() {
		return recordDate;
	}

	public void setRecordDate(Date recordDate) {
		this.recordDate = recordDate;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getEditable() {
		return editable;
	}

	public void setEditable(String editable) {
		this.editable = editable;
	}

	public String getEnName() {
		return enName;
	}

	public void setEnName(String enName) {
		this.enName = enName;
	}

	public String getAuditId() {
		return auditId;
	}

	public void setAuditId(String auditId) {
		this.auditId = auditId;
	}
	public String getIcon() {
		return icon;
	}
	public void setIcon(String icon) {
		this.icon = icon;
	}
	
	
}
