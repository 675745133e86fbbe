/*
 * Serves project operations by delegating queries and persistence to the ProjectInfo DAO, and also
 * supplies projects as subject-tree nodes through ISubjectTreeService. Saving and deleting run
 * inside Spring transactions. Before deleting, it asks the audit metadata service, looked up from
 * the application context, whether the project still has audits in status "2". The project each
 * user has chosen is kept in MdaEngineUtils rather than in this service.
 */
package design.project.service.impl;

import design.audit.domain.Audit;
import design.audit.service.IAuditMetadataService;
import design.category.service.ISubjectTreeService;
import design.category.vo.SubjectVO;
import design.project.dao.IProjectInfoDAO;
import design.project.domain.ProjectInfo;
import design.project.service.IProjectInfoService;
import design.util.MdaEngineUtils;

import framework.common.exception.FrameworkException;
import framework.right.utils.AccountHelper;
import framework.right.utils.UserView;
import framework.web.ui.UIComponents;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mda.metadata.Constants;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class ProjectInfoService implements IProjectInfoService,ISubjectTreeService {
	@Autowired
	@Qualifier("projectInfoDAO")
	private IProjectInfoDAO projectInfoDAO;

	@Override
	public List<ProjectInfo> getProjectInfoList(Map<String, Object> map) {
		return projectInfoDAO.getProjectInfoList(map);
	}

	@Override
	public List<ProjectInfo> getProjectInfoListByName(Map<String, Object> conditions) {
		// Forwards the map unchanged to the conditions query, so the caller's keys decide the
		// filter.
		return projectInfoDAO.getProjectInfoListByConditions(conditions);
	}

	@Override
	public void initPersonalProjectId(String projectId) {
		// Needs a logged-in user. The project id is stored under that user's id, and
		// MdaEngineUtils.getPersonalProjectId reads it back from there when project management is
		// on.
		UserView userView = AccountHelper.getUserView();
		MdaEngineUtils.setPersonalProjectId(userView.getUser().getId(), projectId);
	}

	@Override
	public ProjectInfo getProjectInfoById(String id) {
		return (ProjectInfo) projectInfoDAO.get(id);
	}

	@Override
	@Transactional
	public ProjectInfo saveOrUpdateProject(ProjectInfo project)
			throws FrameworkException {
		ProjectInfo p = (ProjectInfo) projectInfoDAO.update(project);
		return p;
	}

	@Override
	@Transactional
	public void deleteProjectInfo(String id) throws FrameworkException {
		// If any audit of this project has status "2", a FrameworkException is thrown before
		// anything is removed, so the transaction leaves the project untouched.
		IAuditMetadataService auditService = (IAuditMetadataService) Constants.context
				.getBean("auditMetadataService");
		List<String> status = new ArrayList<String>();
		status.add("2");
		Map<String, Object> searchObj = new HashMap<String, Object>();
		searchObj.put("projectId", id);
		searchObj.put("status", status);
		List<Audit> tempAudit = auditService.getAuditList(searchObj);
		if (tempAudit.size() > 0) {
			throw new FrameworkException("该项目存在已发布的模型数据,不能删除!");
		}

		ProjectInfo project = (ProjectInfo) projectInfoDAO.get(id);
		projectInfoDAO.remove(project);
	}

	@Override
	public List<SubjectVO> getSubjectVoList(String pid, String type,String version) {
		// pid, type and version do not narrow the result; every project from the list query
		// becomes a SubjectVO with the same icon.
		List<ProjectInfo> plist = getProjectInfoList(null);
		List<SubjectVO> rsList = UIComponents.transformList(plist,
				SubjectVO.class, null, SubjectVO.convertVOMapping2);
		for (SubjectVO s : rsList) {
			s.setIcon("../../topui/images/icon/domain.png");
		}
		return rsList;
	}

	@Override
	public List<SubjectVO> getSubjectVoList(String pid, String type,
			String version, String usage) {
		
		return getSubjectVoList(pid,type,version);
	}
}
