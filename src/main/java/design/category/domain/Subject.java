/*
 * Maps a row of dm_subject and declares the lookup and native delete queries that SubjectDAO binds
 * by name. The lookup combines seven optional filters, each switched off by its on-flag.
 * onProject, onAuditId, onName and onAuditIds are compared with the number 1, while domainIdOn,
 * dataTypesOn and pidOn are compared with the text '1', so bound values must keep those types.
 * Unlike the lookups in the other entities, no enabled column is checked. copy() builds an unsaved
 * duplicate.
 */
package design.category.domain;

import framework.base.domain.Diagram;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.NamedNativeQueries;
import javax.persistence.NamedNativeQuery;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;
import javax.persistence.Transient;

import org.hibernate.annotations.GenericGenerator;

/**
 * 主题域
 */
@Entity
@Table(name = "dm_subject")
@NamedQueries({ @NamedQuery(name = "subjectDAO.getSubjectList", query = " from Subject t "
		+ "where (1 = :onProject or t.projectId = :project) "
		+ "and (1 = :onAuditId or t.auditId = :auditId) "
		+ "and (1 = :onName or t.name = :name) "
		+ "and (1 = :onAuditIds or t.auditId in (:auditIds)) "
		+ "and ('1' = :domainIdOn or t.domainId in (:domainId))"
		+ " and (:dataTypesOn = '1' or t.dataType in (:dataTypes)) "
		+ "and (:pidOn = '1' or t.pid = :pid) "
		+ "order by t.pid, t.id ")
})
@NamedNativeQueries({
		// The three deletes remove rows by an id list, by one domainId, or by projectId together
		// with auditId.
		@NamedNativeQuery(name = "subjectDAO.deleteSubjectByIdS", query = "delete from dm_subject where id in (:bdlist)", resultClass = Subject.class), // 删除
		@NamedNativeQuery(name = "subjectDAO.deleteSubjectByDomainId", query = "delete from dm_subject where domainId = :domainId", resultClass = Subject.class), // 删除
		@NamedNativeQuery(name = "subjectDAO.deleteSubjectByProjectIdAndAuditId", query = "delete from dm_subject where projectId = :projectId and auditId = :auditId", resultClass = Subject.class) })
public class Subject implements Serializable {

	private static final long serialVersionUID = -1157711893267548425L;

	// Id values come from the UUIDGenerator class registered under the name "system-uuid".
	@Id
	@GenericGenerator(name = "system-uuid", strategy = "framework.basic.generators.UUIDGenerator")
	@GeneratedValue(generator = "system-uuid", strategy = GenerationType.IDENTITY)
	private String id;

	// Used by the pid filter and as the first ordering key of the lookup, ahead of id.
	private String pid;

	private String projectId;

	private String domainId;

	private String code;

	private String name;

	private String dataType;

	private String recorder;

	private Date recordDate;

	private String remark;

	private String prop1;
	
	// Not stored in the table; copy() passes along the same Diagram object rather than a new one.
	@Transient
	private Diagram diagram;

	private String englishName;

	// Matched by both the single auditId filter and the auditIds in-list filter. Neither copy()
	// nor SubjectDAO.updateSubject carries this value over.
	private String auditId;

	// Stored but not used for ordering: the lookup sorts by pid and then by id.
	private String layerOrder;

	// The id and auditId are left unset, so saving the copy gets a fresh id and a null auditId.
	public Subject copy() {
		Subject newEntity = new Subject();
		newEntity.setPid(this.getPid());
		newEntity.setProjectId(this.getProjectId());
		newEntity.setDomainId(this.getDomainId());
		newEntity.setCode(this.getCode());
		newEntity.setName(this.getName());
		newEntity.setDataType(this.getDataType());
		newEntity.setRecorder(this.getRecorder());
		newEntity.setRecordDate(this.getRecordDate());
		newEntity.setRemark(this.getRemark());
		newEntity.setProp1(this.getProp1());
		newEntity.setDiagram(this.getDiagram());
		newEntity.setEnglishName(this.getEnglishName());
		newEntity.setLayerOrder(this.getLayerOrder());
		return newEntity;
	}

	public void setProjectId(String projectId) {
		this.projectId = projectId;
	}

	public String getId() {
		return this.id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getPid() {
		return this.pid;
	}

	public void setPid(String pid) {
		this.pid = pid;
	}

	public String getCode() {
		return this.code;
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

	public String getName() {
		return this.name;
	}

	/**
	 * @return the layerOrder
	 */
	public String getLayerOrder() {
		return layerOrder;
	}

	/**
	 * @param layerOrder
	 *            the layerOrder to set
	 */
	public void setLayerOrder(String layerOrder) {
		this.layerOrder = layerOrder;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getRecorder() {
		return this.recorder;
	}

	public void setRecorder(String recorder) {
		this.recorder = recorder;
	}

	/**
	 * @return the projectId
	 */
	public String getProjectId() {
		return projectId;
	}

	/**
	 * @param projectId
	 *            the projectId to set
	 */
	public void subjectTemp(String projectId) {
		// Assigns projectId exactly as setProjectId does.
		this.projectId = projectId;
	}

	/**
	 * @return the prop1
	 */
	public String getProp1() {
		return prop1;
	}

	/**
	 * @param prop1
	 *            the prop1 to set
	 */
	public void setProp1(String prop1) {
		this.prop1 = prop1;
	}

	/**
	 * @return domainId
	 */
	public String getDomainId() {
		return domainId;
	}

	/**
	 * @param domainId
	 */
	public void setDomainId(String domainId) {
		this.domainId = domainId;
	}

	/**
	 * @return dataType
	 */
	public String getDataType() {
		return dataType;
	}

	/**
	 * @param dataType
	 */
	public void setDataType(String dataType) {
		this.dataType = dataType;
	}

	/**
	 * @return recordDate
	 */
	public Date getRecordDate() {
		return recordDate;
	}

	/**
	 * @param recordDate
	 */
	public void setRecordDate(Date recordDate) {
		this.recordDate = recordDate;
	}

	/**
	 * @return remark
	 */
	public String getRemark() {
		return remark;
	}

	/**
	 * @param remark
	 */
	public void setRemark(String remark) {
		this.remark = remark;
	}

	/**
	 * @return englishName
	 */
	public String getEnglishName() {
		return englishName;
	}

	/**
	 * @param englishName
	 */
	public void setEnglishName(String englishName) {
		this.englishName = englishName;
	}

	public String getAuditId() {
		return auditId;
	}

	public void setAuditId(String auditId) {
		this.auditId = auditId;
	}

}
