/*
 * Declares the project service used by the web layer: listing and looking up projects, saving or
 * deleting one, and recording which project the current user works on.
 */
package design.project.service;

import design.project.domain.ProjectInfo;

import framework.common.exception.FrameworkException;

import java.util.List;
import java.util.Map;

public interface IProjectInfoService {

	//获取项目列表
	public List<ProjectInfo> getProjectInfoList(Map<String, Object> map);

	public List<ProjectInfo> getProjectInfoListByName(Map<String, Object> conditions);

	public void initPersonalProjectId(String projectId);

	public ProjectInfo getProjectInfoById(String id);

	public ProjectInfo saveOrUpdateProject(ProjectInfo project)
			throws FrameworkException;

	public void deleteProjectInfo(String id) throws FrameworkException;
	
	

}
