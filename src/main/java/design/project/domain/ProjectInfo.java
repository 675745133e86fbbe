/*
 * Maps a project with a generated string id and a name. Its named queries list all projects, those
 * with an exact name, or those whose name contains a text, each ordered by name.
 */
package design.project.domain;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;

import org.hibernate.annotations.GenericGenerator;

/**
 * A project; audits and model data refer to it by its id (projectId).
 */
@Entity
@Table(name = "dm_project_info")
@NamedQueries({
		// Sorted by name, so callers get projects in the database's collation order.
		@NamedQuery(name = "projectInfoDao.getProjectInfoList", query = " from ProjectInfo t order by t.name"),
		@NamedQuery(name = "projectInfoDao.getProjectInfoListByName", query = " from ProjectInfo t where t.name = :name order by t.name"),
		@NamedQuery(name = "projectInfoDao.getProjectInfoListByConditions",
				query = " from ProjectInfo t where t.name like concat('%', :name, '%') order by t.name") })
public class ProjectInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	// The id is assigned on insert by the generator registered as system-uuid.
	@Id
	@GenericGenerator(name = "system-uuid", strategy = "framework.basic.generators.UUIDGenerator")
	@GeneratedValue(generator = "system-uuid")
	private String id;

	private String name;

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

	/**
	 * The project a tree node belongs to (SubjectVO.convertVOMapping2 "projectId:project"): this
	 * project itself.
	 */
	public String getProject() {
		// Returns the id itself rather than a separate field, so the project's project is its own
		// id.
		return id;
	}
}
