/*
 * Declares the data-access contract for ProjectInfo entities keyed by String ids, adding three
 * list queries to the inherited IBaseDAO operations.
 */
package design.project.dao;

import design.project.domain.ProjectInfo;

import framework.common.dao.IBaseDAO;

import java.util.List;
import java.util.Map;

public interface IProjectInfoDAO extends IBaseDAO<ProjectInfo, String> {

	public List<ProjectInfo> getProjectInfoList(Map<String, Object> map);

	public List<ProjectInfo> getProjectInfoListByName(String name);

	public List<ProjectInfo> getProjectInfoListByConditions(
			Map<String, Object> conditions);

}
