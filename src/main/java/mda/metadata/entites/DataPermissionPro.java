/*
 * JPA entity for DM_VDM_DATAPERMISSION_PRO, where each row is one field (fieldId, fieldName,
 * displayName) under a DataPermission row whose id is held in parentId. The row also carries that
 * group's project and identifying, so the native delete can find field rows whose parent no longer
 * exists.
 */
package mda.metadata.entites;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.NamedNativeQueries;
import javax.persistence.NamedNativeQuery;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

@Entity
@SequenceGenerator(name = "SEQ_DATAPERMISSION_PRO", sequenceName = "SEQ_DATAPERMISSION_PRO", allocationSize = 1)
@Table(name = "DM_VDM_DATAPERMISSION_PRO")
@NamedQueries(@NamedQuery(name = "dataPermissionPro.getListByParentId", query = "FROM DataPermissionPro t where t.parentId=:parentId"))
@NamedNativeQueries(@NamedNativeQuery(name = "dataPermissionPro.deleteProByParentId", query = "delete t from DM_VDM_DATAPERMISSION_PRO t where t.parentId not in (select f.id from DM_VDM_DATAPERMISSION f where f.identifying =:identifying and f.project=:project) and t.identifying=:identifying and t.project=:project", resultClass = DataPermissionPro.class))
public class DataPermissionPro{

	@Id
	@Column(name = "ID")
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "SEQ_DATAPERMISSION_PRO")
	private Long id;
	@Column(name = "FIELDNAME")
	private String fieldName;
	@Column(name = "FIELDID")
	private String fieldId;
	@Column(name = "DISPLAYNAME")
	private String displayName;// 主要用作列名显示
	/**
	 * A plain id with no JPA relation, so deleting a parent does not cascade here.
	 */
	@Column(name = "parentId")
	private Long parentId;
	@Column(name = "project")
	private Long project;
	@Column(name = "Identifying")
	private Long identifying;
	
	public Long getId(){
		return id;
	}

	public void setId(Long id){
		this.id = id;
	}

	public String getFieldName(){
		return fieldName;
	}

	public void setFieldName(String fieldName){
		this.fieldName = fieldName;
	}

	public String getFieldId(){
		return fieldId;
	}

	public void setFieldId(String fieldId){
		this.fieldId = fieldId;
	}

	public String getDisplayName(){
		return displayName;
	}

	public void setDisplayName(String displayName){
		this.displayName = displayName;
	}

	public Long getParentId(){
		return parentId;
	}

	public void setParentId(Long parentId){
		this.parentId = parentId;
	}

	public Long getProject(){
		return project;
	}

	public void setProject(Long project){
		this.project = project;
	}

	public Long getIdentifying(){
		return identifying;
	}

	public void setIdentifying(Long identifying){
		this.identifying = identifying;
	}
	
	
	
	
}
