/*
 * Builds the parameter maps for the named queries and native deletes declared on the Subject
 * entity, and runs them through the helpers inherited from AbstractBaseDAO. The lookup turns an
 * optional search map into a value plus an on-flag for each filter. A flag of 1 makes the query's
 * "1 = :onX or ..." clause true, which switches that filter off. Writes run in Spring transactions
 * that roll back on any Exception, but the save and update methods catch their own exceptions and
 * return null instead.
 */
package design.category.dao.impl;

import design.category.dao.ISubjectDAO;
import design.category.domain.Subject;

import framework.common.dao.impl.AbstractBaseDAO;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Repository
public class SubjectDAO extends AbstractBaseDAO<Subject, String> implements ISubjectDAO {

	/**
	 * The "default" persistence unit is injected here and handed to the base DAO, which the query
	 * helpers below rely on.
	 */
	@Override
	@PersistenceContext(unitName = "default")
	public void setEntityManager(EntityManager entityManager) {
		super.setEntityManager(entityManager);
	}

	@SuppressWarnings("unchecked")
	@Override
	public List<Subject> getSubjectList(Map<String, Object> searchObj) {
		// Every parameter named in subjectDAO.getSubjectList goes into this map, even for filters
		// that are switched off, because the query binds all of them. Flag types must match the
		// query: project, auditId, auditIds and name take integer flags, and the rest take string
		// flags.
		Map<String, Object> parameters = new HashMap<String, Object>();
		if(searchObj != null && searchObj.containsKey("project")) {
			// A project key that is present but null becomes "1", and that value is also written
			// back into the caller's map.
			if(searchObj.get("project") == null) {
				searchObj.put("project", "1");
			}
			parameters.put("project",
					searchObj.get("project").toString());
			parameters.put("onProject", 0);
		} else {
			parameters.put("project", "0");
			parameters.put("onProject", 1);
		}
		
		if(searchObj != null && searchObj.containsKey("auditId")) {
			parameters.put("auditId", searchObj.get("auditId").toString());
			parameters.put("onAuditId", 0);
		} else {
			parameters.put("auditId", "0");
			// auditId is ignored when it is absent.
			parameters.put("onAuditId", 1);
		}
		
		if(searchObj != null && searchObj.containsKey("auditIds")) {
			parameters.put("auditIds", searchObj.get("auditIds"));
			parameters.put("onAuditIds", 0);
		} else {
			// The placeholder list keeps the in-clause well formed while onAuditIds is 1.
			parameters.put("auditIds", Arrays.asList("1"));
			parameters.put("onAuditIds", 1);
		}
		
		if(searchObj != null && searchObj.containsKey("domainId")) {
			List<String> domainIds = new ArrayList<String>();
			// The domainId value must be a List, and each element is bound as its string form, so
			// {"domainId": [7, 9]} filters on domainId in ("7", "9").
			List<Object> domainIdsTmp = (List<Object>) searchObj.get("domainId");
			if(domainIdsTmp.size() > 0) {
				for(Object domainId : domainIdsTmp) {
					domainIds.add(domainId.toString());
				}
			}
			parameters.put("domainId", domainIds);
			parameters.put("domainIdOn", "0");
		} else {
			parameters.put("domainId", "0");
			parameters.put("domainIdOn", "1");
		}
		
		if(searchObj != null && searchObj.containsKey("dataTypes")) {
			// The value "all" switches the dataType filter off; any other value is passed through
			// as the collection for the in-clause.
			if("all".equals(searchObj.get("dataTypes").toString())) {
				parameters.put("dataTypesOn", "1");
				List<String> list = new ArrayList<String>();
				list.add("-1");
				parameters.put("dataTypes", list);
			} else {
				parameters.put("dataTypesOn", "0");
				parameters.put("dataTypes", searchObj.get("dataTypes"));
			}
		} else {
			// With no dataTypes key the filter stays on with the list "1", "2", so a search of
			// {"name": "A"} returns only subjects named "A" whose dataType is 1 or 2.
			parameters.put("dataTypesOn", "0");
			List<String> list = new ArrayList<String>();
			list.add("1");
			list.add("2");
			parameters.put("dataTypes", list);
		}
		
		if(searchObj != null && searchObj.containsKey("pid")) {
			parameters.put("pid", searchObj.get("pid").toString());
			parameters.put("pidOn", "0");
		} else {
			parameters.put("pid", "0");
			parameters.put("pidOn", "1");
		}
		
		if(searchObj != null && searchObj.containsKey("name")) {
			parameters.put("name", searchObj.get("name").toString());
			parameters.put("onName", 0);
		} else {
			parameters.put("name", "0");
			parameters.put("onName", 1);
		}
		List<Subject> subjectList = (List<Subject>) findByNamedQuery(
				"subjectDAO.getSubjectList", parameters);// 执行hql语句
		return subjectList;
	}

	@Override
	@Transactional(rollbackFor = Exception.class)
	public Subject saveSubject(Subject subjectTemp) {
		try {
			// A failure is printed and turned into a null result, so callers must check for null.
			Subject subject = save(subjectTemp);
			return subject;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	@Transactional(rollbackFor = Exception.class)
	public Subject updateSubject(Subject subjectTemp) {
		try {
			Subject subject = null;
			// The stored row is loaded by id and only the listed fields are copied onto it, so
			// auditId, prop1 and layerOrder keep their stored values.
			subject = (Subject) get(subjectTemp.getId());
			subject.setId(subjectTemp.getId());
			subject.setPid(subjectTemp.getPid());
			subject.setProjectId(subjectTemp.getProjectId());
			subject.setDomainId(subjectTemp.getDomainId());
			subject.setCode(subjectTemp.getCode());
			subject.setName(subjectTemp.getName());
			subject.setDataType(subjectTemp.getDataType());
			subject.setRecorder(subjectTemp.getRecorder());
			subject.setRecordDate(subjectTemp.getRecordDate());
			subject.setRemark(subjectTemp.getRemark());
			subject.setEnglishName(subjectTemp.getEnglishName());
			subject = update(subject);
			return subject;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	@Transactional(rollbackFor = Exception.class)
	public String deleteSubjectByIds(String[] ids) {
		// 待删除的list
		List<String> bdList = new ArrayList<String>();
		// The ids are copied into a List because the native delete binds bdlist into an in-clause;
		// "success" is returned whatever number of rows is removed.
		for (int i = 0; i < ids.length; i++) {
			bdList.add(ids[i]);
		}
		Map<String, Object> parameters = new HashMap<String, Object>();// 查询参数列表
		parameters.put("bdlist", bdList);

		executeNamedQuery("subjectDAO.deleteSubjectByIdS", parameters);
		return "success";
	}
	
	/**
	 * With no domainId key, rows with domainId "0" are deleted.
	 */
	@Override
	@Transactional(rollbackFor = Exception.class)
	public String deleteSubjectByDomainId(Map<String, Object> searchObj) {
		Map<String, Object> parameters = new HashMap<String, Object>();// 查询参数列表
		if(searchObj != null && searchObj.containsKey("domainId")) {
			parameters.put("domainId", searchObj.get("domainId").toString());
		} else {
			parameters.put("domainId", "0");
		}
		executeNamedQuery("subjectDAO.deleteSubjectByDomainId", parameters);
		return "success";
	}
	
	@Override
	@Transactional(rollbackFor = Exception.class)
	public String deleteSubjectByProjectIdAndAuditId(String projectId, String auditId) {
		Map<String, Object> parameters = new HashMap<String, Object>();// 查询参数列表
		// Only rows matching both projectId and auditId are deleted.
		parameters.put("projectId", projectId);
		parameters.put("auditId", auditId);
		executeNamedQuery("subjectDAO.deleteSubjectByProjectIdAndAuditId", parameters);
		return "success";
	}
}
