/*
 * Builds version differences by calling procedures in the database package pkg_version_compare and
 * reads diff rows through the DAO by the current user's id. createMetaDiff runs one compare for an
 * entity between two versions. getMetaDiffsListByUserAandOperation first lets the metadata, pdm or
 * vdm service build its own diffs, then runs a compare and three cleanup calls before reading the
 * list for the user and operation. getMetadataAffectAnalyseList joins the user's diff rows with
 * metadata relations to list what each changed table affects. The other methods pass straight
 * through to the DAO.
 */
package design.audit.service.impl;

import design.audit.dao.IMetaDiffDAO;
import design.audit.domain.AffectAnalyseVo;
import design.audit.domain.Audit;
import design.audit.domain.MetaDiff;
import design.audit.service.IAuditMetadataService;
import design.audit.service.IMetaDiffService;
import design.audit.utils.MetadataVersionUtils;
import design.metadata.service.IMetadataService;
import design.metadata.service.IPdmService;
import design.metadata.service.IVdmService;

import framework.common.exception.FrameworkException;
import framework.right.utils.AccountHelper;
import framework.right.utils.UserView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.persistence.Query;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.CollectionUtils;

@Service
public class MetaDiffService  implements IMetaDiffService{
	
	/**
	 * Every collaborator is optional for injection; a missing bean leaves its field null, and the
	 * first call that uses it throws NullPointerException.
	 */
	@Autowired(required = false)
	@Qualifier("metaDiffDAO")
	private IMetaDiffDAO metaDiffDAO;
	@Autowired(required = false)
	@Qualifier("metadataService")
	private IMetadataService metadataService;
	@Autowired(required = false)
	@Qualifier("pdmService")
	private IPdmService pdmService;
	@Autowired(required = false)
	@Qualifier("vdmService")
	private IVdmService vdmService;
	@Autowired(required = false)
	@Qualifier("auditService")
	private IAuditMetadataService auditService;
	
	@Override
	public IMetaDiffDAO getMetaDiffDAO(){
		return this.metaDiffDAO;
	}

	@Override
	@Transactional(rollbackFor = Exception.class)
	public void createMetaDiff(String entitySName, String condition,String newVersion, String oldVersion, boolean delBeforeCreate) {
		UserView userView = AccountHelper.getUserView();
		// Both versions are normalised through MetadataVersionUtils before they reach the
		// procedure.
		newVersion  = MetadataVersionUtils.formatVersion(newVersion);
		oldVersion = MetadataVersionUtils.formatVersion(oldVersion);
		// The procedure is called through a JDBC call escape with positional parameters 1 to 5;
		// executeUpdate runs it inside this method's transaction, which any exception rolls back.
		Query query = metaDiffDAO
				.getDAOEntityManager().createNativeQuery(
						"{call pkg_version_compare.CompareDiff(?,?,?,?,?)}",
						Audit.class);
		query.setParameter(1, entitySName);
		query.setParameter(2, condition);
		query.setParameter(3, newVersion);
		query.setParameter(4, oldVersion);
		// The current user's id ties the procedure's work to the caller.
		query.setParameter(5, userView.getUser().getId());
		query.executeUpdate();
	}

	@Override
	public MetaDiff getMetaDiffById(String id) throws FrameworkException {
		return metaDiffDAO.getMetaDiffById(id);
	}

	@Override
	public List<MetaDiff> getMetaDiffsList(Map<String, Object> searchObj) {
		return metaDiffDAO.getMetaDiffsList(searchObj);
	}

	@Override
	public MetaDiff saveMetaDiff(MetaDiff metaDiff) {
		return metaDiffDAO.saveMetaDiff(metaDiff);
	}

	@Override
	public List<MetaDiff> saveMetaDiffs(List<MetaDiff> metaDiff) {
		return metaDiffDAO.saveMetaDiffs(metaDiff);
	}
	
	@Override
	public MetaDiff updateMetaDiff(MetaDiff metaDiff) {
		return metaDiffDAO.updateMetaDiff(metaDiff);
	}

	@Override
	public String deleteMetaDiffByIds(String[] ids) {
		return metaDiffDAO.deleteMetaDiffByIds(ids);
	}

	@Override
	@Transactional(rollbackFor = Exception.class)
	public List<MetaDiff> getMetaDiffsListByUserAandOperation(
			Map<String, Object> searchObj) {
		UserView userView = AccountHelper.getUserView();
		// searchObj must hold url, curVerSion, targetVerSion, curAudit, targetAudit and projectId;
		// any missing one throws NullPointerException, from toString or getCategoryAuditId. An
		// absent operation is passed on as null.
		String url = searchObj.get("url").toString();
		String curVerSion = searchObj.get("curVerSion").toString();
		String targetVerSion = searchObj.get("targetVerSion").toString();
		Audit curAudit = (Audit)searchObj.get("curAudit");
		Audit targetAudit = (Audit)searchObj.get("targetAudit");
		String projectId = searchObj.get("projectId").toString();
		// The two audits are compared by their category audit ids, not by their own ids.
		String curAuditId = curAudit.getCategoryAuditId();
		String targetAuditId = targetAudit.getCategoryAuditId();
		
		Query query = this.getMetaDiffDAO().getDAOEntityManager().createNativeQuery(
				"{call pkg_version_compare.Compare_newSubject(?,?,?,?,?)}", MetaDiff.class);
		query.setParameter(1, projectId);
		query.setParameter(2, curAuditId);
		query.setParameter(3, targetAuditId);
		
		// The view path picks the comma list sent as parameter 4. The metadata, pdm and vdm views
		// first have their service build diffs between the two versions, passing the project id
		// once per side: twice, or three times for pdm (for example "P1,P1,P1").
		if(url.equals("com/gdtopway/mxml/idse/dataModel/metadata/MetadataManager.swf")){
			metadataService.createMetadataDiff(projectId + "," + projectId,
					curVerSion, targetVerSion);
			query.setParameter(4, "1,2");
			
		} else if(url.equals("com/gdtopway/mxml/idse/dataModel/DiagramModel.swf")){
			query.setParameter(4, "3,4,5,6");
		} else if(url.equals("com/gdtopway/mxml/idse/dataModel/PdmMapping.swf")){
			pdmService.createMetadataDiff(projectId + "," + projectId
					+ "," + projectId, curVerSion, targetVerSion);
			query.setParameter(4, "3,6");
		} else if (url.equals("com/gdtopway/mxml/idse/vdm/DataViewToPdm.swf")){
			vdmService.createMetadataDiff(projectId + "," + projectId,
					curVerSion, targetVerSion);
			query.setParameter(4, "3,4,5,6");
		} 
		// The same user id is used by the three cleanup calls and by the final read.
		query.setParameter(5, userView.getUser().getId());
		query.executeUpdate();
		
		// The three cleanup procedures run in this order after the compare and before the DAO
		// read, each on the current user's id, and all share the method's transaction.
		Query query2 = this.getMetaDiffDAO().getDAOEntityManager().createNativeQuery(
				"{call pkg_version_compare.Delete_EqualRelationship(?)}", MetaDiff.class);
		query2.setParameter(1, userView.getUser().getId());
		query2.executeUpdate();
		
		Query query3 = this.getMetaDiffDAO().getDAOEntityManager().createNativeQuery(
				"{call pkg_version_compare.Delete_EqualRelationship_join(?)}", MetaDiff.class);
		query3.setParameter(1, userView.getUser().getId());
		query3.executeUpdate();
		
		Query query4 = this.getMetaDiffDAO().getDAOEntityManager().createNativeQuery(
				"{call pkg_version_compare.Delete_Equaship_extends(?)}", MetaDiff.class);
		query4.setParameter(1, userView.getUser().getId());
		query4.executeUpdate();
		
		// The final read filters by user and requested operation.
		Map<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("userId", userView.getUser().getId());
		parameters.put("operation", searchObj.get("operation"));
		
		List<MetaDiff> metaDiffList = metaDiffDAO.getMetaDiffsListByUserAandOperation(parameters);
		
        return metaDiffList;
	}
	
	@Override
	public Map<String, Object> getMetadataAffectAnalyseList(Audit audit) {
		// Only audits of type "3" are analysed; any other type gets null rather than a map, so
		// callers must check for null.
		if (!"3".equals(audit.getType())) {
			return null;
		}
		Map<String, Object> map = new HashMap<String, Object>();
		// Any status other than "2" returns hasLdms "false" with no list.
		if (!"2".equals(audit.getStatus())) {
			map.put("hasLdms", "false");
			return map;
		}

		// Looks for audits of type "4" with status "2" in the same project that reference this
		// audit; if none are found, hasLdms is "false" with no list.
		Map<String, Object> searchObj = new HashMap<String, Object>();
		List<String> status = new ArrayList<String>();
		status.add("2");
		searchObj.put("status", status);
		searchObj.put("type", "4");
		searchObj.put("projectId", audit.getProjectId());
		searchObj.put("referenceAuditId", audit.getId());
		List<Audit> ldmAudits = this.auditService.getAuditList(searchObj);
		if (CollectionUtils.isEmpty(ldmAudits)) {
			map.put("hasLdms", "false");
			return map;
		}
		
		map.put("hasLdms", "true");
		
		UserView userView = AccountHelper.getUserView();
		// Pairs each changed table in the user's diff rows with metadata linked to it through the
		// listed relationship kinds; wm_concat joins the affected names per table into one
		// comma-separated string. Owner ids are matched after dropping their last five characters
		// on both sides, so an owner "ABCDE12345" compares as "ABCDE".
		Query query = this.auditService
				.getAuditDAO()
				.getDaoEntityManager()
				.createNativeQuery("select entity1 as modifiedEntityName, wm_concat(entity2) as affectEntityNames " +
						"  from (select distinct d.tablecname || '(' || d.tableename || ')' as entity1,                mdt.name || '(' || mdt.endisplayname || ')' as entity2           from dm_ver_metadiff       d,                dm_metadata_pro_rela r,                dm_metadata_pro      mdp,                dm_metadata_pro      mdpt,                dm_metadata          mdt          where d.userid = ?            and r.version = ?            and r.projectid = ?            and r.source = mdp.id            and substr(d.entityownerid, 1, length(d.entityownerid) - 5) =                substr(mdp.owner, 1, length(mdp.owner) - 5)            and mdpt.id = r.target            and mdt.id = mdpt.owner            and r.relationship in (1, 2, 4))  group by entity1");
		query.setParameter(1, userView.getUser().getId());
		// The relations stand at this metadata version, which the logical models found refer to.
		query.setParameter(2, audit.getMetadataVersion());
		query.setParameter(3, audit.getProjectId());
		
		List<Object[]> dataList =  query.getResultList();
		List<AffectAnalyseVo> affectAnalyseVos = new ArrayList<AffectAnalyseVo>();
		// The list is put into the map before it is filled, so a query with no rows still returns
		// hasLdms "true" with an empty list.
		map.put("list", affectAnalyseVos);
		if(!CollectionUtils.isEmpty(dataList)){
			for(Object[] datas : dataList){
				AffectAnalyseVo affectAnalyseVo = new AffectAnalyseVo();
				// Column 0 is the modified table label and column 1 the joined affected labels, in
				// the order the select names them.
				affectAnalyseVo.setModifiedEntityName(datas[0].toString());
				affectAnalyseVo.setAffectEntityNames(datas[1].toString());
				affectAnalyseVos.add(affectAnalyseVo);
			}
		}
        return map;
	}

}
