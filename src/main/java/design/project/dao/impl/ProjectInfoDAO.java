/*
 * Implements those ProjectInfo queries on top of AbstractBaseDAO, each one running the JPA named
 * query whose name is the interface method name prefixed with "projectInfoDao." and casting the
 * result to a ProjectInfo list. Spring registers the class as a repository and injects the entity
 * manager for the "default" persistence unit before any query runs.
 */
package design.project.dao.impl;

import design.project.dao.IProjectInfoDAO;
import design.project.domain.ProjectInfo;

import framework.common.dao.impl.AbstractBaseDAO;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import org.springframework.stereotype.Repository;

@Repository
public class ProjectInfoDAO extends AbstractBaseDAO<ProjectInfo, String>
		implements IProjectInfoDAO {
	@Override
	@PersistenceContext(unitName = "default")
	public void setEntityManager(EntityManager entityManager) {
		super.setEntityManager(entityManager);
	}

	@Override
	public List<ProjectInfo> getProjectInfoList(Map<String, Object> map) {
		Map<String, Object> parameters = new HashMap<String, Object>();
		List<ProjectInfo> list = (List<ProjectInfo>) findByNamedQuery(
				"projectInfoDao.getProjectInfoList", parameters);

		return list;
	}

	@Override
	public List<ProjectInfo> getProjectInfoListByName(String name) {
		Map<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("name", name);
		List<ProjectInfo> list = (List<ProjectInfo>) findByNamedQuery(
				"projectInfoDao.getProjectInfoListByName", parameters);

		return list;
	}

	@Override
	public List<ProjectInfo> getProjectInfoListByConditions(
			Map<String, Object> conditions) {
		// The conditions map is handed over unchanged as the named parameters, so its keys must
		// match the query's parameter names.
		List<ProjectInfo> list = (List<ProjectInfo>) findByNamedQuery(
				"projectInfoDao.getProjectInfoListByConditions", conditions);

		return list;
	}

}
