/*
 * JPA entity for DM_VDM_DATAPERMISSION, where each row ties a permission group, given by
 * identifying, name and project, to one table, given by tableId, tableName and displayName. The
 * named queries select or delete the rows of one group. The native getParentList folds the rows
 * into one per group. The transient children hold the group's DataPermissionPro field rows, which
 * callers fill in.
 */
package mda.metadata.entites;

import java.util.List;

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
import javax.persistence.Transient;

@Entity
@SequenceGenerator(name = "SEQ_DATAPERMISSION", sequenceName = "SEQ_DATAPERMISSION", allocationSize = 1)
@Table(name = "DM_VDM_DATAPERMISSION")
@NamedQueries( {
		// The three FROM queries filter on the same identifying and project parameters;
		// removeByDataPermission is a bulk delete with that filter.
		@NamedQuery(name = "dataPermissionDAO.getChildrenLIST", query = "FROM DataPermission t where t.identifying=:identifying and t.project=:project"),
		@NamedQuery(name = "dataPermissionDAO.removeByDataPermission", query = "delete DataPermission t where t.identifying=:identifying and t.project=:project"),
		@NamedQuery(name = "dataPermissionDAO.getListByProject", query = "FROM DataPermission t where t.project=:project and t.identifying=:identifying"),
		@NamedQuery(name = "dataPermissionDAO.checkIdentifyingIsExist", query = "FROM DataPermission t where t.project=:project and t.identifying=:identifying"),
})
@NamedNativeQueries( {
		// Returns one row per (identifying, name, project) with the highest id and the constant
		// 'a' in the table columns, mapped back onto this class; rows with ids 5 and 7 in one
		// group yield a single row with id 7.
		@NamedNativeQuery(name = "dataPermissionDAO.getParentList", query = "select max(id) as id,'a' as tableId, 'a' as tableName,'a' as displayName, t.identifying , t.name,t.project from DM_VDM_DATAPERMISSION t group by t.identifying,t.name,t.project having t.project=:project", resultClass = DataPermission.class),
})
public class DataPermission{

	@Id
	@Column(name = "ID")
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "SEQ_DATAPERMISSION")
	private Long id;
	@Column(name = "IDENTIFYING")
	private Long identifying;
	@Column(name = "NAME")
	private String name;
	@Column(name = "TABLEID")
	private String tableId;
	@Column(name = "TABLENAME")
	private String tableName;
	@Column(name = "DISPLAYNAME")
	private String displayName;
	@Column(name = "PROJECT")
	private Long project;
	
	// Not persisted; empty of data unless set by the caller, for example from
	// dataPermissionPro.getListByParentId.
	@Transient
	private List<DataPermissionPro> children;
	
	public Long getProject(){
		return project;
	}

	public void setProject(Long project){
		this.project = project;
	}

	public String getDisplayName(){
		return displayName;
	}

	public void setDisplayName(String displayName){
		this.displayName = displayName;
	}

	public Long getId(){
		return id;
	}

	public void setId(Long id){
		this.id = id;
	}

	public Long getIdentifying(){
		return identifying;
	}

	public void setIdentifying(Long identifying){
		this.identifying = identifying;
	}

	public String getName(){
		return name;
	}

	public void setName(String name){
		this.name = name;
	}

	public String getTableId(){
		return tableId;
	}

	public void setTableId(String tableId){
		this.tableId = tableId;
	}

	public String getTableName(){
		return tableName;
	}

	public void setTableName(String tableName){
		this.tableName = tableName;
	}

	
	public List<DataPermissionPro> getChildren(){
		return children;
	}

	
	public void setChildren(List<DataPermissionPro> children){
		this.children = children;
	}
	
	
	
	
}
