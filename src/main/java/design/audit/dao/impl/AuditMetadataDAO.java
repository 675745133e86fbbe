/*
 * Runs Audit queries through named queries and the inherited base DAO. Most list methods first
 * normalize the caller's filter map: for each optional criterion they write a companion "...On"
 * flag, "0" when a value is given and "1" when it is not, together with a filler value, so the
 * named query can tell set criteria from unset ones. A non-empty input map is changed in place; a
 * null or empty one is replaced by a new map. Save, update and delete run in transactions, catch
 * exceptions themselves and report failure by returning null.
 */
package design.audit.dao.impl;

import design.audit.dao.IAuditMetadataDAO;
import design.audit.domain.Audit;
import design.project.domain.ProjectInfo;

import framework.common.dao.impl.AbstractBaseDAO;
import framework.web.table.ITableModel;
import framework.web.table.impl.NamedQueryTableModel;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;

import org.apache.commons.lang.StringUtils;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.CollectionUtils;

@Repository
public class AuditMetadataDAO extends AbstractBaseDAO<Audit, String> implements
		IAuditMetadataDAO {
	/**
	 * The persistence unit named "default" is injected through this setter and handed to the base
	 * class, whose query helpers every method here relies on.
	 */
	@PersistenceContext(unitName = "default")
	/**
	 * EntityManager
	 */
	public void setEntityManager(EntityManager entityManager) {
		super.setEntityManager(entityManager);
	}

	public EntityManager getDaoEntityManager() {
		return getEntityManager();
	}
	
	/**
	 * The table model receives only the query name, an empty parameter map and this DAO as its
	 * base DAO.
	 */
	public ITableModel getAuditTableModule() {
		Map<String, Object> obj = new HashMap<String, Object>();
		this.findByNamedQuery("auditDAO.getAuditList", obj);
		NamedQueryTableModel tableModel = new NamedQueryTableModel(
				"auditDAO.getAuditList", obj);
		tableModel.setBaseDAO(this);
		return tableModel;
	}
	
	/**
	 * Reads status (which must be a List of strings, or the cast fails), type, projectId,
	 * customVersion, metadataVersion, version, referenceAuditId and creatorId.
	 */
	public List<Audit> getAuditList(Map<String, Object> obj) {
		if (CollectionUtils.isEmpty(obj)){
            obj = new HashMap<String, Object>();
        }
		
		//状态
		List<String> status =(List<String> )obj.get("status");
		if(!CollectionUtils.isEmpty(status)){
			obj.put("statusOn", "0");
			obj.put("status", status);
		}else {
			obj.put("statusOn", "1");
			obj.put("status", "");
		}
		//类别
		String type = (String )obj.get("type");
		if(StringUtils.isNotEmpty(type)){
			obj.put("typeOn", "0");
			obj.put("type", type);
		}else{
			obj.put("typeOn", "1");
			obj.put("type", "");
		}
		//项目ID
		String projectId =(String) obj.get("projectId");
		if(null != projectId && StringUtils.isNotBlank(projectId)){
			obj.put("projectIdOn", "0");
			obj.put("projectId", projectId);
		}else{
			// An unset project id is filled with "0" rather than "", unlike the other fillers.
			obj.put("projectIdOn", "1");
			obj.put("projectId", "0");
		}
		
		//customVersion
		String customVersion = (String ) obj.get("customVersion");
		if(StringUtils.isNotEmpty(customVersion)){
			obj.put("customVersionOn", "0");
			obj.put("customVersion", customVersion);
		}else{
			obj.put("customVersionOn", "1");
			obj.put("customVersion", "");
		}
		
		//metadataVersion
		String metadataVersion = (String ) obj.get("metadataVersion");
		if(StringUtils.isNotEmpty(metadataVersion)){
			obj.put("metadataVersionOn", "0");
			obj.put("metadataVersion", metadataVersion);
		}else{
			obj.put("metadataVersionOn", "1");
			obj.put("metadataVersion", "");
		}
		
		//审核主键ID
		String version = (String ) obj.get("version");
		if(StringUtils.isNotEmpty(version)){
			obj.put("idOn", "0");
			obj.put("id", version);
		}else{
			obj.put("idOn", "1");
			obj.put("id", "");
		}
		
		//打回版本ID
		String referenceAuditId =(String) obj.get("referenceAuditId");
		if(null != referenceAuditId && StringUtils.isNotBlank(referenceAuditId)){
			obj.put("referenceAuditIdOn", "0");
			obj.put("referenceAuditId", referenceAuditId);
		}else{
			// Unlike the other criteria, the unset case keeps the original value, which may be
			// null or whitespace.
			obj.put("referenceAuditIdOn", "1");
			obj.put("referenceAuditId", referenceAuditId);
		}
		
		//提交人
		String creatorId =(String) obj.get("creatorId");
		//基础元数据审核
		if("3".equals(type) && status!=null&&status.contains("-1")){
			obj.put("creatorId", creatorId);
			obj.put("creatorIdOn", "0");
			obj.put("statusOn2", "0");
			obj.put("status2", "2");
		}else{
			obj.put("creatorId", "");
			obj.put("creatorIdOn", "1");
			obj.put("statusOn2", "1");
			obj.put("status2", "");
		}
		
		List<Audit> auditList = (List<Audit>) this.findByNamedQuery(
				"auditDAO.getAuditList", obj);
		
		return auditList;
	}
	
	/**
	 * The map goes to the named query as-is, with no flag normalization, so the caller supplies
	 * every parameter and flag directly.
	 */
	public List<Audit> getLastCustomVersionAuditList(Map<String, Object> obj){
		List<Audit> auditList = (List<Audit>) this.findByNamedQuery(
				"auditDAO.getLastVersionAuditList", obj);
		return auditList;
	}

	/**
	 * The subquery picks, for each ProjectInfo id, the largest Audit id with the given status and
	 * type; positional parameters 1 and 2 bind status and type in the order they appear in the
	 * query.
	 */
	public List<Audit> getLastAuditsByAudit(Audit audit) {
		ProjectInfo info = new ProjectInfo();
		Query q = getEntityManager()
				.createQuery(
						"from Audit t where t.id in (select (select max(a.id) from Audit a where a.projectId = p.id and a.status = ? and a.type = ?) from ProjectInfo p group by p.id)");
		q.setParameter(1, audit.getStatus());
		q.setParameter(2, audit.getType());
		return q.getResultList();
	}

	/*
	 * @param obj 传递searchMap查询参数
	 * 获取直接待办的数据建模类别
	 * 并查询对应的审核信息（待审核）
	 */
	@Override
	public List<Audit> getAuditListTodo(Map<String, Object> obj) {
		if (CollectionUtils.isEmpty(obj)){
			 obj = new HashMap<String, Object>();
       }
		// Only projectName, submitername and the date range are normalized here; any other keys
		// pass through to the query unchanged.
		String projectName = (String) obj.get("projectName");
		if(StringUtils.isNotEmpty(projectName)){
			obj.put("projectNameOn", "0");
			obj.put("projectName",projectName);
		}else{
			obj.put("projectNameOn", "1");
			obj.put("projectName","");
		}
		
		String submitername = (String) obj.get("submitername");
		if(StringUtils.isNotEmpty(submitername)){
			obj.put("submiternameOn", "0");
			obj.put("submitername",submitername);
		}else{
			obj.put("submiternameOn", "1");
			obj.put("submitername","");
		}
		
		//是否存在时间条件
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		Date beginCreateTime = null;
		Date endCreateTime = null;
		
		// The dates are parsed only when both date keys are present. A parse failure leaves the
		// affected dates null, which disables the date filter.
		try {
			if (obj.get("beginCreateTime") != null && obj.get("endCreateTime") != null) {
				beginCreateTime = format.parse(obj.get("beginCreateTime").toString());
				endCreateTime = format.parse(obj.get("endCreateTime").toString());
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// When both dates parse, Date objects replace the input values; otherwise both keys become
		// "" with flags "1", so a single bound on its own never filters.
		if(beginCreateTime!=null&&endCreateTime!=null){
			obj.put("beginCreateTimeOn", "0");
			obj.put("beginCreateTime",beginCreateTime);
			obj.put("endCreateTimeOn", "0");
			obj.put("endCreateTime",endCreateTime);
		}else{
			
			obj.put("beginCreateTimeOn", "1");
			obj.put("beginCreateTime","");
			obj.put("endCreateTimeOn", "1");
			obj.put("endCreateTime","");
		}
		return findByNamedQuery(
				"auditDAO.getAuditListTodo", obj);
	}
	
	/*
	 * 获取直接已办的数据建模类别
	 * 并查询对应的审核信息（通过、草稿、驳回）
	 */
	@Override
	public List<Audit> getAuditListHaveDone(Map<String, Object> obj) {
		if (CollectionUtils.isEmpty(obj)){
			 obj = new HashMap<String, Object>();
       }
		// Uses the same projectName and submitername handling as getAuditListTodo.
		String projectName = (String) obj.get("projectName");
		if(StringUtils.isNotEmpty(projectName)){
			obj.put("projectNameOn", "0");
			obj.put("projectName",projectName);
		}else{
			obj.put("projectNameOn", "1");
			obj.put("projectName","");
		}
		
		String submitername = (String) obj.get("submitername");
		if(StringUtils.isNotEmpty(submitername)){
			obj.put("submiternameOn", "0");
			obj.put("submitername",submitername);
		}else{
			obj.put("submiternameOn", "1");
			obj.put("submitername","");
		}
		
		//是否存在时间条件
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		// Unlike getAuditListTodo, the date values are cast to String, so a non-String value such
		// as a Date throws ClassCastException.
		String beginCreateTime =(String) obj.get("beginCreateTime");
		String endCreateTime = (String) obj.get("endCreateTime");
		Date begin = null;
		Date end = null;
		if(StringUtils.isNotEmpty(beginCreateTime) && StringUtils.isNotEmpty(endCreateTime)){
			try {
				begin = format.parse(beginCreateTime);
				end = format.parse(endCreateTime);
				} catch (ParseException e) {
					e.printStackTrace();
			}
			// The flags are set to "0" even when parsing failed, so, for example, a malformed end
			// date with a valid begin date sends a Date and a null with both flags on.
			obj.put("beginCreateTimeOn", "0");
			obj.put("beginCreateTime",begin);
			obj.put("endCreateTimeOn", "0");
			obj.put("endCreateTime",end);
		}else{
		obj.put("beginCreateTimeOn", "1");
		obj.put("beginCreateTime","");
		obj.put("endCreateTimeOn", "1");
		obj.put("endCreateTime","");
		}
		return findByNamedQuery("auditDAO.getAuditListHaveDone", obj);
	}

	/**
	 * Exceptions from the inherited save are printed and turned into a null return, so callers
	 * detect failure by checking for null rather than by catching.
	 */
	@Transactional(rollbackFor = { java.lang.Exception.class })
	public Audit saveAudit(Audit auditTemp) {

		try {
			auditTemp = this.save(auditTemp);
			return auditTemp;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

	}
	
	/**
	 * Follows the same pattern as saveAudit: the inherited update's result is returned, or null
	 * after any exception.
	 */
	@Transactional(rollbackFor = { java.lang.Exception.class })
	public Audit updateAudit(Audit auditTemp) {

		try {
			auditTemp = this.update(auditTemp);
			return auditTemp;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

	}
	/**
	 * The whole id list goes to the inherited removeById in a single call.
	 */
	@Transactional(rollbackFor = { java.lang.Exception.class })
	public String deleteAuditByIds(List<String> auditIds){
		try {
			this.removeById(auditIds);
			return "success";
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

	}
	
}// end class
