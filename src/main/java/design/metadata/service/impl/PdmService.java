/*
 * Keeps physical data models (Pdm) and their links to logical models (LdmPdmAssociation) in step
 * with metadata. It stores them per audit version and turns them into DDL, diagrams, Kettle files,
 * zip exports and imports. Version-bound PdmManager and LdmPdmAssociationManager instances come
 * from the engine through the static helpers, and many methods first pick one by an Audit's
 * metadata version. As an Observer attached to IMetadataService, modify receives metadata change
 * results and mirrors them into pdms saved under TMP_METADATA_AUDIT. savePdm re-links foreign keys
 * after saved ids gain a version suffix, and saveLdmPdmAssociations depends on that suffix, so it
 * must run after the pdms are saved.
 */
package design.metadata.service.impl;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.xml.DomDriver;

import design.ConstantsIdse;
import design.audit.domain.Audit;
import design.audit.domain.Lock;
import design.audit.domain.MetaDiff;
import design.audit.service.IAuditMetadataService;
import design.audit.service.ILockService;
import design.audit.service.IMetaDiffService;
import design.audit.service.impl.LockService;
import design.audit.utils.MetadataVersionUtils;
import design.category.dao.ISubjectDAO;
import design.category.domain.Catalog;
import design.category.domain.Subject;
import design.metadata.BaseMetadataUtils;
import design.metadata.dao.IDataSourceSetDAO;
import design.metadata.dao.IPdmDAO;
import design.metadata.domain.DataSourceSet;
import design.metadata.service.IDataSourceSettingService;
import design.metadata.service.IMetadataService;
import design.metadata.service.IPdmService;
import design.util.ListUtils;
import design.util.MdaEngineUtils;

import framework.base.domain.Diagram;
import framework.base.service.IDiagramSerivce;
import framework.common.dao.adapter.IGenericBaseDAO;
import framework.common.exception.FrameworkException;
import framework.common.tools.ext.ObjectUtils;
import framework.common.tools.prop.PropertiesUtils;
import framework.right.utils.AccountHelper;
import framework.right.utils.UserView;
import framework.web.InitServlet;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.StringReader;
import java.lang.reflect.InvocationTargetException;
import java.sql.Connection;
import java.sql.SQLException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.persistence.Query;

import mda.common.tools.UuidUtil;
import mda.compare.domain.CompareResult;
import mda.compare.enums.CompareType;
import mda.metadata.Constants;
import mda.metadata.Engine;
import mda.metadata.MdaException;
import mda.metadata.configuration.PdmConfiguration;
import mda.metadata.entites.LdmPdmAssociation;
import mda.metadata.entites.LdmPdmPropertyAssociation;
import mda.metadata.entites.LdmProperty;
import mda.metadata.entites.Metadata;
import mda.metadata.entites.MetadataProRelate;
import mda.metadata.entites.MetadataProperty;
import mda.metadata.entites.Pdm;
import mda.metadata.entites.PdmConstraint;
import mda.metadata.entites.PdmProperty;
import mda.metadata.entites.StoringModel;
import mda.metadata.enums.ConstraintType;
import mda.metadata.enums.DataType;
import mda.metadata.enums.DbType;
import mda.metadata.enums.Relationship;
import mda.metadata.managers.LdmPdmAssociationManager;
import mda.metadata.managers.MetadataManager;
import mda.metadata.managers.PdmManager;
import mda.metadata.managers.db.impl.StoringModelManagerImpl;
import mda.metadata.utils.VersionUtils;
import mda.observer.Observer;
import mda.observer.data.MetadataSubjectData;
import mda.sqlUtils.PdmMetadata2SQL;
import mda.sqlUtils.PdmMetadata2SQLWithImpala;

import org.apache.commons.lang.StringUtils;
import org.apache.tools.zip.ZipEntry;
import org.apache.tools.zip.ZipOutputStream;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.DriverManagerDataSource;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.CollectionUtils;
import org.xml.sax.SAXException;

@Service
public class PdmService extends Observer<MetadataSubjectData> implements IPdmService  {
	/**
	 * Read by generalDdlByPdmAndDataSource: while true, the CDC_ script from
	 * createSqlStartWidthCdc is appended to the generated DDL. Being public and static, any change
	 * applies to every caller in the JVM.
	 */
	public static boolean IS_CREATE_CDC= true;
	
	/** For the CGLIB proxy that Spring 3.2 makes of this bean. */
	protected PdmService() {
	}

	/**
	 * Attaches this bean to the metadata service passed in, so metadata change notifications reach
	 * modify; the attachment uses the constructor argument, not the injected field below.
	 */
	@Autowired
	public PdmService(IMetadataService metadataService) {
		metadataService.attach(this);
	}
	
	/**
	 * The fields injected with required=false stay null when no bean of that name exists, so the
	 * methods that use them need that bean to be present.
	 */
	@Autowired(required = false)
	@Qualifier("pdmDAO")
	private IPdmDAO pdmDAO;
	
	@Autowired(required = false)
	@Qualifier("dataSourceSetDAO")
	private IDataSourceSetDAO dataSourceSetDAO;
	
	@Autowired(required = false)
	@Qualifier("diagramService")
	private IDiagramSerivce diagramService;
	
	@Autowired(required = false)
	@Qualifier("lockService")
	private ILockService lockService;
	
	@Autowired(required = false)
	@Qualifier("metadataService")
	private IMetadataService metadataService;
	
	@Autowired(required = false)
	@Qualifier("genericBaseDAO")
	private IGenericBaseDAO genericBaseDAO;
	
	
	@Autowired(required = false)
	@Qualifier("subjectDAO")
	private ISubjectDAO subjectDAO;
	
	public IGenericBaseDAO getGenericBaseDAO() {
		return genericBaseDAO;
	}

	public void setGenericBaseDAO(IGenericBaseDAO genericBaseDAO) {
		this.genericBaseDAO = genericBaseDAO;
	}

	/**
	 * Returns the manager for the version of the latest passed audit of type "6" in the personal
	 * project. It returns null when there is no such audit or no engine, and getTables and
	 * getLatestPdmListByPackageNames check for that null.
	 */
	public static PdmManager getPdmManagerLatest(){
		IAuditMetadataService auditService = (IAuditMetadataService) ConstantsIdse.context.getBean("auditMetadataService");
		// 获取pdm最后审核通过的版本
		Audit latestAudit = auditService.getLatestPassedAuditByType("6", MdaEngineUtils.getPersonalProjectId());
		Engine engine = MdaEngineUtils.getEngine();
		if (latestAudit != null && engine != null){
			return engine.getPdmManager(latestAudit.getMetadataVersion());
		}
		return null;
	}
	
	/**
	 * Fetches the engine on each call and returns its manager for the given version string.
	 */
	public static PdmManager getPdmManager(String version){
		Engine engine = MdaEngineUtils.getEngine();
		return engine.getPdmManager(version);
	}
	
	/**
	 * Unlike getPdmManagerLatest, this does not return null when no audit of type "4" has passed:
	 * it falls back to the manager for version "0".
	 */
	public static LdmPdmAssociationManager getLdmPdmAssociationManagerLatest(){
		IAuditMetadataService auditService = (IAuditMetadataService) ConstantsIdse.context.getBean("auditMetadataService");
		// 获取物理模型关联最后审核通过的版本
		Audit latestAudit = auditService.getLatestPassedAuditByType("4", MdaEngineUtils.getPersonalProjectId());
		Engine engine = MdaEngineUtils.getEngine();
		if (latestAudit != null){
			return engine.getLdmPdmAssociationManager(latestAudit.getMetadataVersion());
		}
		return engine.getLdmPdmAssociationManager("0");
	}
	
	public static LdmPdmAssociationManager getLdmPdmAssociationManager(String version){
		Engine engine = MdaEngineUtils.getEngine();
		return engine.getLdmPdmAssociationManager(version);
	}
	
	/**
	 * Observer callback. The compare type of the metadata result chooses the action. NEW builds a
	 * pdm from the new metadata with the form configuration and saves it. DELETE removes the pdm
	 * found for the old metadata. MODIFY patches the name, table name, catalogs and property-level
	 * differences, then saves. A null data argument does nothing.
	 */
	@Override
	public void modify(MetadataSubjectData data) throws FrameworkException {
		if (data != null){
			PdmConfiguration pdmConfig = PdmConfiguration.getFormInstance();
			if (data.getMetadataCompareResult().getCompareType() == CompareType.NEW){
				Pdm pdm = new Pdm();
				pdm.updatePdmByMetadata((Metadata)data.getMetadataCompareResult().getNewObj(), pdmConfig);
				savePdm(Arrays.asList(new Pdm[]{pdm}),ConstantsIdse.TMP_METADATA_AUDIT);
			} else if (data.getMetadataCompareResult().getCompareType() == CompareType.DELETE){
				// The pdm is looked up under TMP_METADATA_AUDIT's version but removed through the
				// VERSION_WHOLE manager; nothing is removed when no pdm exists for the metadata.
				Pdm pdm = getPdmByMetadata((Metadata)data.getMetadataCompareResult().getOldObj(), ConstantsIdse.TMP_METADATA_AUDIT);
				PdmManager pm = getPdmManager(ConstantsIdse.VERSION_WHOLE);
				if (pdm != null){
					pm.remove(pdm);
				}
			} else if (data.getMetadataCompareResult().getCompareType() == CompareType.MODIFY){
				Pdm pdm = getPdmByMetadata((Metadata)data.getMetadataCompareResult().getNewObj(), ConstantsIdse.TMP_METADATA_AUDIT);
				// Metadata without a generated pdm is skipped entirely, property differences
				// included.
				if (pdm == null){
					return;
				}
				Metadata metadata = (Metadata)data.getMetadataCompareResult().getNewObj();
				for (String property : data.getMetadataCompareResult().getModifyProperties()){
					if (property.equals("name")){
						pdm.setName(metadata.getName());
					}else if (property.equals("enDisplayName")){
						// The table name is not copied verbatim: pdmConfig.transformTableName
						// derives it from the new enDisplayName.
						pdm.setTableName(pdmConfig.transformTableName(metadata.getEnDisplayName()));
					}else if (property.equals("catalog")){
						Set<Catalog> set=new HashSet<Catalog>();
						set.add((Catalog) metadata.getCatalogs().iterator().next());
						// The pdm takes over the metadata's whole catalog set.
						pdm.setCatalogs(metadata.getCatalogs());
					}
				}
				// Index of the pdm's properties by the id of the metadata property each came from,
				// so property compare results can find their physical column; if two properties
				// share one metadata property id, the later one wins.
				Map<String, PdmProperty> mapMetadataId2PdmProperty = new HashMap<String, PdmProperty>();
				for (PdmProperty pp : pdm.getProperties()){
					mapMetadataId2PdmProperty.put(pp.getMetadataProperty().getId(), pp);
				}
				for (CompareResult<MetadataProperty> mpCompareResult : data.getPropertyCompareResults()){
					if (mpCompareResult.getCompareType().equals(CompareType.NEW)){
						// A new metadata property becomes a new pdm property through the same
						// configuration used for the table.
						pdm.addPdmPropertyByMetadata(mpCompareResult.getNewObj(), pdmConfig);
					} else if (mpCompareResult.getCompareType().equals(CompareType.MODIFY)){
						PdmProperty pdmProperty = mapMetadataId2PdmProperty.get(mpCompareResult.getNewObj().getId());
						for (String property : mpCompareResult.getModifyProperties()){
							if (property.equals("name")){
								pdmProperty.setName(mpCompareResult.getNewObj().getName());
							} else if (property.equals("enDisplayName")){
								// As with the table name, the column name is transformed from
								// enDisplayName through pdmConfig.transformName rather than
								// copied.
								pdmProperty.setFieldName(pdmConfig.transformName(mpCompareResult.getNewObj().getEnDisplayName()));
							}
						}
					} else if (mpCompareResult.getCompareType().equals(CompareType.DELETE)){
						PdmProperty pdmProperty = mapMetadataId2PdmProperty.get(mpCompareResult.getOldObj().getId());
						pdm.getProperties().remove(pdmProperty);
					}
				}
				// Saved under TMP_METADATA_AUDIT, the same version the pdm was read from.
				savePdm(Arrays.asList(new Pdm[]{pdm}),ConstantsIdse.TMP_METADATA_AUDIT);
			}
		}
	}
	
	/**
	 * For each given subject id, finds the subjects whose pid equals it and returns the pdms of
	 * the audit's version whose package is one of those children, keyed by the given id. Example:
	 * input ["A"] with child subjects A1 and A2 gives {"A": pdms packaged in A1 or A2}.
	 */
	@Override
	public Map<String,List<Pdm>> getPdmByPackageIds(List<String> packageNames, Audit pdmAudit) {
		Map<String,List<Pdm>> map = new HashMap<String, List<Pdm>>();
		for(String packageName:packageNames){
			Subject exam = new Subject();
			exam.setPid(packageName);
			List<Subject> mList = subjectDAO.findByExample(exam, null);
			List<String> ids = new ArrayList<String>();
			for(Subject m:mList){
				ids.add(m.getId().toString());
			}
			PdmManager pmm = getPdmManager(pdmAudit.getMetadataVersion());
			@SuppressWarnings("unused")
			String pdmIds=",";
			List<Pdm> pdmList = pmm.findByPackageNames(ids);
			map.put(packageName, pdmList);
		}
		
		return map;
	}
	@Override
	public List<Pdm> getPdmByDatasourceSetId(String datasourceSetId) {
		PdmManager pmm = getPdmManager(ConstantsIdse.TMP_PDM_AUDIT.getMetadataVersion());
		return pmm.findByDatasourceSetId(datasourceSetId);
	}
	
	@Override
	public List<Pdm> getAllPdms(Audit audit) {
		PdmManager pmm = getPdmManager(audit.getMetadataVersion());
		List<Pdm> pdmList = new ArrayList<Pdm>();
		pdmList = pmm.findAll();
		return pdmList;
	}

	@Override
	public Pdm getPdmById(String id,Audit audit) {
		PdmManager pmm = getPdmManager(audit.getMetadataVersion());
		return pmm.findById(id);
	}

	@Override
	public List<Pdm> getPdmByIds(String[] ids,Audit audit) {
		PdmManager pmm = getPdmManager(audit.getMetadataVersion());
		List<Pdm> list = new ArrayList<Pdm>();
		for(String id:ids){
			Pdm pdm = pmm.findById(id);
			if(pdm != null ){
				list.add(pdm);
			}
		}
		return list;
	}
	
	/**
	 * Returns "success" after submitting the audit, or a user-facing message when the version has
	 * no pdm rows or a lock blocks submission. The order is: emptiness check, then lock
	 * acquisition, then submitAudit.
	 */
	@Override
	public String submitAll(Audit audit) throws FrameworkException{
		IAuditMetadataService auditService = (IAuditMetadataService) ConstantsIdse.context.getBean("auditMetadataService");
		
		//判断版本是否为空版本，如果为空版本不能提交
		Query query = auditService.getAuditDAO().getDaoEntityManager().createNativeQuery("select 1 from dual where exists (select 1 from dm_pdm t where t.projectid = ? and t.version = ?)");
		query.setParameter(1, audit.getProjectId());
		query.setParameter(2, audit.getMetadataVersion());
		@SuppressWarnings("unchecked")
		List<Object[]> list = query.getResultList();
		if (CollectionUtils.isEmpty(list)) {
			return "物理模型版本为空版本，不能提交";
		}
		
		// Requests the submit-all lock on the module mapped for Pdm in LockService.MODULE_MAP; any
		// result other than "success" carries the blocking lock under "lock".
		Map<String, Object> submitResult = lockService.getSubmitAllLock(LockService.MODULE_MAP.get(Pdm.class.getName()), audit.getId(), "物理模型提交评审");
		if (!"success".equals(submitResult.get("result"))) {//如果锁状态不是success
			Lock lock = (Lock) submitResult.get("lock");
			if (Lock.LOCK_LEVEL_MODULE.equals(lock.getLockLevel())) {//如果被锁为模块级锁
				// When the lock has a description, it is put in front of the message, followed by
				// a comma.
				return (StringUtils.isEmpty(lock.getDescription()) ? "" : lock.getDescription() + "，") + "物理模型模块被锁定，不能提交";
			} else if (Lock.LOCK_LEVEL_AUDIT_ALL.equals(lock.getLockLevel())) {
				return "物理模型已提交评审，不能再次提交";
			}
		}

		//提交评审
		auditService.submitAudit(audit);
		
		return "success";
	}
	
	@Override
	public void publishNewVersion(Audit audit, String newVersion, Boolean usePhysics) throws FrameworkException {
		//解除对象与模块锁
		lockService.releaseLockByEntityName(Pdm.class.getName());
		lockService.releaseLockByEntityName(LockService.MODULE_MAP.get(Pdm.class.getName()));
	}
	
	@Override
	public void auditNotPass(Audit audit) throws FrameworkException {
		//解除对象与模块锁
		lockService.releaseLockByEntityName(Pdm.class.getName());
		lockService.releaseLockByEntityName(LockService.MODULE_MAP.get(Pdm.class.getName()));
	}
	
	@Transactional(rollbackFor={Exception.class})
	@Override
	public void copyVersion(Audit sourceAudit, Audit targetAudit, Map<String, String> subjectMap) throws FrameworkException, IOException, MdaException {
		UserView userView = AccountHelper.getUserView();
		List<Diagram> diagrams = diagramService.getDiagramListByOrderNameForDataModeling("PD", sourceAudit);
		if (!CollectionUtils.isEmpty(diagrams)) {
			for (Diagram diagram : diagrams) {
				//主题map不为空，而且主题map中不包含相应的主题，不管这张图
				if (subjectMap != null && !subjectMap.containsKey(diagram.getOrderId())) {
					continue;
				}
				Diagram newDiagram = new Diagram();
				BeanUtils.copyProperties(diagram, newDiagram);
				// The copy's id is cleared so the new diagram does not carry the source diagram's
				// id; version, date and recorder are then set for the target.
				newDiagram.setId(null);
				newDiagram.setVersion(targetAudit.getMetadataVersion());
				newDiagram.setRecordDate(new Date());
				newDiagram.setRecorder(userView.getUser().getId());
				if (subjectMap == null) {
					newDiagram.setOrderId(diagram.getOrderId());
				} else {
					newDiagram.setOrderId(subjectMap.get(diagram.getOrderId()));
				}
				diagramService.saveDiagram(newDiagram);
			}
		}

		if (subjectMap == null) { // 全量复制pdm
			// A full copy rebuilds both the pdms and the ldm-pdm associations of the source
			// version into the target version.
			getPdmManager(sourceAudit.getMetadataVersion()).rebuild(targetAudit.getMetadataVersion(), false);
			getLdmPdmAssociationManager(sourceAudit.getMetadataVersion()).rebuild(targetAudit.getMetadataVersion(), false);
		} else { // 部分复制，按主题复制
			List<String> packageNames = new ArrayList<String>();
			if (!CollectionUtils.isEmpty(subjectMap)) {
				for (String key : subjectMap.keySet()) {
					packageNames.add(key);
				}
			}	
			
			if (!CollectionUtils.isEmpty(packageNames)) {
				// A partial copy rebuilds only the source subjects named by the map's keys.
				getPdmManager(sourceAudit.getMetadataVersion()).rebuildByPackageNames(targetAudit.getMetadataVersion(), packageNames, false);
				getLdmPdmAssociationManager(sourceAudit.getMetadataVersion()).rebuildByPackageNames(targetAudit.getMetadataVersion(), packageNames, false);		
				// Both entity managers are flushed so the rebuilt rows are written before the
				// method returns.
				getPdmManager(sourceAudit.getMetadataVersion()).getEngine().getEntityManager().flush();
				getLdmPdmAssociationManager(sourceAudit.getMetadataVersion()).getEngine().getEntityManager().flush();
			}
		}
	}

	@Transactional(rollbackFor={Exception.class})
	@Override
	public String deleteByAudits(List<Audit> audits) throws FrameworkException {
		if (CollectionUtils.isEmpty(audits)) {
			return "fail";
		}
		IAuditMetadataService auditService = (IAuditMetadataService) ConstantsIdse.context.getBean("auditMetadataService");
		for (Audit audit : audits) {
			if (!"0".equals(audit.getStatus()) && !"3".equals(audit.getStatus())) {
				throw new FrameworkException("只能删除草稿或审核不通过版本");
			}
			
			// 删除逻辑
			// 1.删除图元;
			diagramService.deleteDiagramByAuditId(audit.getId());
			// 2.删除物理模型相关映射;
			LdmPdmAssociationManager lpaManager = getLdmPdmAssociationManager(audit.getMetadataVersion());
			
			// Associations refer to pdms, so those of the version are removed before the pdms
			// themselves.
			List<LdmPdmAssociation> lpas = lpaManager.findByProjectIdAndVersion(lpaManager.getEngine().getProjectId(), lpaManager.getVersion());
			if (!CollectionUtils.isEmpty(lpas)) {
				lpaManager.remove(lpas);
			}
			// 3.删除物理模型;
			PdmManager pdmManager = getPdmManager(audit.getMetadataVersion());
			List<Pdm> pdms = pdmManager.findByProjectIdAndVersion(pdmManager.getEngine().getProjectId(), pdmManager.getVersion());
			
			if (!CollectionUtils.isEmpty(pdms)) {
				pdmManager.remove(pdms);
			}
			// 4.删除版本信息;
			auditService.deleteAuditById(audit.getId());
		}
		return "success";
	}

	/**
	 * 清除非主键属性的约束
	 * @param pdms
	 */
	private void confirmPdm(List<Pdm> pdms) {
		for (Pdm pdm : pdms) {
			for (PdmProperty pp : pdm.getProperties()){
				if (!pp.getIsPrimaryKey()){
					pp.setConstraint(null);
				}
			}
		}
	}
	
	/**
	 * 保存物理模型
	 */
	@Transactional(rollbackFor = {Exception.class})
	@Override
	public List<Pdm> savePdm(List<Pdm> pdmMetadataList,Audit audit) throws FrameworkException {
		confirmPdm(pdmMetadataList);
		PdmManager pmm = getPdmManager(audit.getMetadataVersion());
		List<Pdm> savedPdms = new ArrayList<Pdm>();
		if (pdmMetadataList != null && pdmMetadataList.size() > 0) {
			// 外键引用同批其它物理模型的特征时，那个特征保存后id才带上版本号：先不带外键保存，都保存后再指向它
			List<PdmProperty> fkProperties = new ArrayList<PdmProperty>();
			List<PdmProperty> foreignProperties = new ArrayList<PdmProperty>();
			for (Pdm pdm : pdmMetadataList) {
				for (PdmProperty prop : pdm.getProperties()) {
					// Only foreign keys whose target property is owned by a pdm in this same list
					// are detached; a target outside the batch is left attached as it is.
					if (prop.getForeignProperty() != null && pdmMetadataList.contains(prop.getForeignProperty().getOwner())) {
						fkProperties.add(prop);
						foreignProperties.add(prop.getForeignProperty());
						prop.setForeignProperty(null);
					}
				}
			}
			for (Pdm pdm : pdmMetadataList) {
				// The derived names follow from the table name, and cdcSequenceName reads
				// cdcTableName, so the two lines before it must run first. Example: table ORDERS
				// gives cdc_ORDERS, seq_ORDERS and seq_cdc_ORDERS.
				pdm.setCdcTableName("cdc_"+pdm.getTableName());
				pdm.setSequenceName("seq_"+pdm.getTableName());
				pdm.setCdcSequenceName("seq_"+pdm.getCdcTableName());
				pdm = pmm.save(pdm);
				savedPdms.add(pdm);
			}
			String version = VersionUtils.format(audit.getMetadataVersion());
			// fkProperties and foreignProperties are parallel lists: entry i of one pairs with
			// entry i of the other. Each unsaved input first gets its foreign property back. Then
			// the saved copies, found by the original id plus the formatted version (P becomes P
			// followed by the version text), are linked to each other.
			for (int i = 0; i < fkProperties.size(); i++) {
				fkProperties.get(i).setForeignProperty(foreignProperties.get(i));
				pmm.findByPdmPropertyId(fkProperties.get(i).getId() + version)
						.setForeignProperty(pmm.findByPdmPropertyId(foreignProperties.get(i).getId() + version));
			}
			return savedPdms;
		}
		return savedPdms;
	}

	@Override
	@Transactional(rollbackFor = {Exception.class})
	public List<Pdm> createPdmByMetadata(List<Metadata> metadatas, String audit) throws FrameworkException{
		PdmManager pmm = getPdmManager(audit);
		pmm.removeAll();
		pmm.flush();

		Pdm pdm;
		List<Pdm> rsList = new ArrayList<Pdm>();

		PdmConfiguration config = PdmConfiguration.getFormInstance();
		for (Metadata metadata : metadatas) {
			pdm = pmm.findByMetadata(metadata);
			pdm = new Pdm();
			pdm.updatePdmByMetadata(metadata, config);
			rsList.add(pdm);
		}
		List<Pdm>pdmList=savePdm(rsList, ConstantsIdse.TMP_METADATA_AUDIT);
		pmm.flush();
		return pdmList;
	}

	@SuppressWarnings("unused")
	@Transactional(rollbackFor={Exception.class})
	@Override
	public List<Pdm> createPdmByConfiguration(PdmConfiguration pdmConfiguration,Audit audit) throws FrameworkException {
		List<Pdm> pdmList = new ArrayList<Pdm>();
		Pdm pdm;
		MetadataManager metadataManager = MetadataService.getMetadataManager(audit.getMetadataVersion());
		PdmManager pmm = getPdmManager(audit.getMetadataVersion());
		List<Metadata> metadataList = metadataManager.findByIds(pdmConfiguration.getIds());
		for (Metadata metadata : metadataList) {
			// An existing pdm for the same metadata is removed first so regeneration does not
			// leave a duplicate.
			pdm = pmm.findByMetadata(metadata);
			if (pdm != null){
				pmm.remove(pdm);
			}
			pdm = new Pdm();
			pdm.updatePdmByMetadata(metadata, pdmConfiguration);
			pdmList.addAll(savePdm(Arrays.asList(new Pdm[]{pdm}), ConstantsIdse.TMP_METADATA_AUDIT));
		}
		return pdmList;
	}
	
	@Override
	@Transactional(rollbackFor = {Exception.class})
	public void deleteByIds(String[] ids, Audit audit) throws FrameworkException {
		PdmManager pmm = getPdmManager(audit.getMetadataVersion());
		for (String id : ids) {
			Pdm pdm = pmm.findById(id);
			if (pdm != null){
				pmm.remove(pdm);
			}
		}
	}

	
	@Override
	public PdmProperty getPdmPropertyByMetadataPropertyId(String mpId, LdmPdmAssociationManager lpaManager) {
		MetadataManager metadataManager = MetadataService.getMetadataManager(MetadataVersionUtils.getVersionFromId(mpId));
		MetadataProperty prop = metadataManager.findPropertyById(mpId);
		if (prop == null || prop.getOwner() == null) {
			return null;
		}
		List<LdmPdmAssociation> lpas = lpaManager.findByMetadata(prop.getOwner().getId());
		if (!CollectionUtils.isEmpty(lpas)) {
			for (LdmPdmAssociation lpa : lpas) {
				if (!CollectionUtils.isEmpty(lpa.getProperties())) {
					for (LdmPdmPropertyAssociation lppa : lpa.getProperties()) {
						if (lppa.getMetadataProperty() == null) {
							continue;
						}
						if (lppa.getMetadataProperty().getId().equals(mpId)) {
							return lppa.getPdmProperty();
						}
					}
				}
			}
		}
		return null;
	}
	
	@Override
	public DataSourceSet getDataSourceSetById(String id) {
		return (DataSourceSet) dataSourceSetDAO.get(id);
	}

	/**
	 * Maps a database type name, ignoring case, to a DataType. Only VARCHAR2, INTEGER and DATE are
	 * recognised; anything else, or an empty or null string, gives null. Example: "varchar2" gives
	 * STRING, and "NUMBER" gives null.
	 */
	private DataType convertDataType(String dataType){
		if (StringUtils.isEmpty(dataType)){
			return null;
		}
		String dt = dataType.toUpperCase();
		if ("VARCHAR2".equals(dt)){
			return DataType.STRING;
		} else if ("INTEGER".equals(dt)){
			return DataType.INTEGER;
		} else if ("DATE".equals(dt)){
			return DataType.DATE;
		}
		return null;
	}

	@Override
	public Object saveSetDataSource(DataSourceSet dataSourceSet) throws FrameworkException {
		Connection conn=null;
		Map<String, String> result = new HashMap<String, String>();
		// Dots are turned into hyphens before splitting, so both "." and "-" act as separators,
		// and anything other than four parts is rejected. A part that is not a number makes
		// Integer.valueOf throw a NumberFormatException out of the method.
		String[] ip = dataSourceSet.getIpAddress().replaceAll("\\.", "-").split("-");
		if(ip.length==4){
			for(int i=0;i<ip.length;i++){
				if(i==0){
					if(!String.valueOf(ip[0].charAt(0)).equals("1")){
						result.put("message", "IP地址格式不正确!");
						return result;
					}
				}
				if(Integer.valueOf(ip[i])>255||ip[i].length()>3){
					result.put("message", "IP地址格式不正确!");
					return result;
				}
				if(!(ip[i].length()==1)){
					if(String.valueOf(ip[i].charAt(0)).equals("0")){
						result.put("message", "IP地址格式不正确!");
						return result;
					}
				}
			}
			if(dataSourceSet.getType().equals("2")){
				try{
					DriverManagerDataSource ds = new DriverManagerDataSource();
					ds.setUrl(dataSourceSet.getConnectUrl());
					ds.setUsername(dataSourceSet.getUserName());
					ds.setPassword(dataSourceSet.getPassword());
					ds.setDriverClassName(dataSourceSet.getDriveName());
					// The connection is only a probe: the finally block closes it whether the
					// check passed or not.
					conn=ds.getConnection();
					if(conn==null){
						result.put("message", "您设置的值连接不到数据库,请重新输入");
						return result;
					}
				}catch(Exception e){
					e.printStackTrace();
					result.put("message", "您设置的值连接不到数据库");
					return result;
				} finally {
					if (conn != null) {
						try {
							conn.close();
						} catch (SQLException e) {
							e.printStackTrace();
						}
					}
				}
			}
			try{
				dataSourceSetDAO.createDbLink(dataSourceSet);
			}catch(Exception e){
				e.printStackTrace();
				// The message text is read from the cause of the exception thrown by createDbLink.
				result.put("message","创建数据库链接错误，错误如下：\n"+e.getCause().getMessage());
				return result;
			}
			// A blank parentId is stored as "0" before the update.
			if(StringUtils.isEmpty(dataSourceSet.getParentId())){
				dataSourceSet.setParentId("0");
			}
			dataSourceSetDAO.updateDataSourceSet(dataSourceSet);
		}else{
			result.put("message", "IP地址格式不正确!");
			return result;
		}
		return result;
	}

	@Override
	public boolean testSetDataSource(DataSourceSet dataSourceSet) throws FrameworkException {
		Connection conn=null;
		try {
			DriverManagerDataSource ds = new DriverManagerDataSource();
			ds.setUrl(dataSourceSet.getConnectUrl());
			ds.setUsername(dataSourceSet.getUserName());
			ds.setPassword(dataSourceSet.getPassword());
			ds.setDriverClassName(dataSourceSet.getDriveName());
			conn = ds.getConnection();
			if(conn!=null){
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			if (conn != null) {
				try {
					conn.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
			
		}
		return false;
	}

	@Override
	public List<DataSourceSet> listSetDataSource(Map params) throws FrameworkException {
		String owner = String.valueOf(params.get("id"));
		try {
			List<DataSourceSet> dataSourceList = dataSourceSetDAO.getDataSourceByName(owner);
			return ListUtils.sortListByParent(dataSourceList, "id", "parentId", "children");
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}
		return new ArrayList<DataSourceSet>();
	}

	@Override
	public List<DataSourceSet> getListDataSource(Map params) throws FrameworkException {
		String owner = String.valueOf(params.get("id"));
		try {
			List<DataSourceSet> dataSourceList = dataSourceSetDAO.getDataSourceByName(owner);
			List<DataSourceSet> result = new ArrayList<DataSourceSet>();
			for (DataSourceSet item : dataSourceList) {
				if ("2".equals(item.getType())) {
					result.add(item);
				}
			}
			return result;
		} catch (SQLException e) {
			e.printStackTrace();
			return new ArrayList<DataSourceSet>();
		}
	}

	@Override
	public void deleteDataSource(List<DataSourceSet> dataSourceSet) throws FrameworkException {
		if(!CollectionUtils.isEmpty(dataSourceSet)){
			for (DataSourceSet ds : dataSourceSet) {
				dataSourceSetDAO.deleteDataSource(ds);
			}
		}else{
			return;
		}
	}

	@Override
	public List<Pdm> getLatestPdmListByPackageNames(List<String> pdms) {
		PdmManager pmm = getPdmManagerLatest();
		
		List<Pdm> pdmList = new ArrayList<Pdm>();
		
		if (pdms != null && pmm != null){
			for (String pname :  pdms) {
				List<Pdm> tmpList = pmm.findByPackageName(pname);
				if (tmpList != null){
					pdmList.addAll(tmpList);
					
					for (Pdm pdm : tmpList){
						if (StringUtils.isNotBlank(pdm.getSourceLdmId())){
							continue;
						}
						// The generated statements are joined without any separator.
						List<String> sqls = PdmMetadata2SQL.getDdlSQL(pdm);
						String sqlStr = "";
						for (String s : sqls){
							sqlStr += s;
						}
						pdm.setTableDdl(sqlStr);
					}
				}
			}
			return pdmList;
		}else{
			return pdmList;
		}
	}
	
	
	@Override
	public List<Map<String,Object>> getTables(DataSourceSet dataSourceSet, String searchTxt, String owner) {
		// 先设置数据库连接
		DriverManagerDataSource ds = new DriverManagerDataSource();
		ds.setUrl(dataSourceSet.getConnectUrl());
		ds.setUsername(dataSourceSet.getUserName());
		ds.setPassword(dataSourceSet.getPassword());
		ds.setDriverClassName(dataSourceSet.getDriveName());
			
		// 再创建JdbcTemplate
		JdbcTemplate jt = new JdbcTemplate();
		jt.setDataSource(ds);
		List<Pdm> list = Collections.emptyList();
		PdmManager pmm = getPdmManagerLatest();
		if (pmm != null){
			list = pmm.findAll();
		}
		
		if (StringUtils.isEmpty(owner)) {
			owner = dataSourceSet.getUserName();
		}
		
		owner = owner.toUpperCase();
		
		// Parameters are added in the same order as the placeholders: two owners for tables, the
		// optional table pattern, two owners for views, then the optional view pattern. Example:
		// searchTxt "ord" makes six parameters, with "%ORD%" in the third and sixth places.
		List<Object> params = new ArrayList<Object>();
		String sql = "select t.table_name as tableName, c.comments as comments from all_tables t, all_tab_comments c where t.owner = ? and c.owner = ? and t.TABLE_NAME = c.table_name ";
		params.add(owner);
		params.add(owner);
		if (StringUtils.isNotEmpty(searchTxt)) {
			sql += " and t.TABLE_NAME like ?";
			params.add("%" + searchTxt.toUpperCase() + "%");
		}
		sql += " union select t.view_name as tableName, c.comments as comments from all_views t, all_tab_comments c where t.owner = ? and c.owner = ? and t.view_name = c.table_name ";
		params.add(owner);
		params.add(owner);
		if (StringUtils.isNotEmpty(searchTxt)) {
			sql += " and t.view_name like ?";
			params.add("%" + searchTxt.toUpperCase() + "%");
		}
		sql += " order by tableName";
	
		// The rows are read under upper-case keys such as TABLENAME because Oracle returns
		// unquoted aliases in upper case.
		List<Map<String, Object>> result = jt.queryForList(sql, params.toArray());
		
		for (Map<String, Object> map : result) {
			for (Pdm map1 : list) {
				// Each row is compared against every pdm, so the cost grows with rows times pdms;
				// without a latest version the list is empty and every row gets false.
				if (map1.getTableName().toString().equalsIgnoreCase(map.get("TABLENAME").toString())) {
					map.put("ISCREATE", true);
					break;
				}
			}
			if (!map.containsKey("ISCREATE")) {
				map.put("ISCREATE", false);
			}
		}
		
		return result;
	}

	/**
	 * 根据存储模型集合自动创建物理模型、关联关系
	 */
	@Override
	public Map<String, Object> autoCreatePdmsByStoringModel(List<StoringModel> models, Map<String, String> mapPkConstraint, Map<String, String> mapFkConstraint, String projectId) {
		if(models == null || models.size() == 0)
			return null;
		
		List<Pdm> pdms = new ArrayList<Pdm>();
		List<LdmPdmAssociation> associations = new ArrayList<LdmPdmAssociation>();
		
		Map<String, Object> fkMap = new HashMap<String, Object>();	// 供重新遍历生成外键约束的存储
		Map<String, Object> mdpToPdmpMap = new HashMap<String, Object>();	// 供重新遍历生成外键约束的存储
		
		for(StoringModel model : models){
			// 先创建物理模型
			Pdm pdm = new Pdm();
			pdm.setProjectId(projectId);
			// Fresh random ids; saveLdmPdmAssociations later finds the saved objects by these ids
			// plus the version.
			pdm.setId(UuidUtil.getUuid());
			pdm.setPackageName(model.getPackageName());
			pdm.setDescription(model.getDescription());
			pdm.setBusinessDomain(model.getBusinessDomain());
			pdm.setName(model.getDisplayName());
			pdm.setTableName(model.getEnDisplayName());
			pdm.setCdcTableName("cdc_"+pdm.getTableName());
			
			List<LdmPdmPropertyAssociation> associationProperties = new ArrayList<LdmPdmPropertyAssociation>();
			// 创建物理特征
			if(model.getProperties() != null){
				List<PdmProperty> properties = new ArrayList<PdmProperty>();
				List<PdmProperty> primaryProperties = new ArrayList<PdmProperty>();
				for(LdmProperty ldp : model.getProperties()){
					PdmProperty prop = new PdmProperty();
					prop.setProjectId(projectId);
					prop.setId(UuidUtil.getUuid());
					
					// 生成的物理特征名跟逻辑特性一致
					prop.setName(ldp.getMetadataProperty().getName());
					prop.setPackageName(null);
					prop.setDescription(ldp.getMetadataProperty().getDescription());
					prop.setDataType(ldp.getMetadataProperty().getDataType());
					// The column's SQL type text comes from the metadata data type's getSqlType.
					prop.setPropertyDataType(ldp.getMetadataProperty().getDataType().getSqlType());
					prop.setSize(ldp.getMetadataProperty().getLength());
					prop.setPrecision(ldp.getMetadataProperty().getPrecision());
					prop.setIsPrimaryKey(ldp.getMetadataProperty().getIsPrimaryKey());
					prop.setIsUnique(ldp.getMetadataProperty().getIsUnique());
					prop.setIsNotNull(ldp.getMetadataProperty().getIsNotNull());
					prop.setDefaultValue(ldp.getMetadataProperty().getDefaultValue());
					prop.setFieldName(ldp.getMetadataProperty().getEnDisplayName());
					prop.setIsAutoGenerated(false);
					
					// 判断是否为多对一关系中的外键
					MetadataProRelate ship = isForeignKey(ldp);
					if(ship != null){
						fkMap.put(prop.getId(), ship);
					}
					
					prop.setOwner(pdm);
					prop.setAllowDelete(false);
					properties.add(prop);
					
					// 主键特征
					if(prop.getIsPrimaryKey()){
						primaryProperties.add(prop);
					}
					
					// 生成物理模型与存储模型关联关系-属性关联关系
					LdmPdmPropertyAssociation aprop = new LdmPdmPropertyAssociation();
					aprop.setProjectId(projectId);
					aprop.setId(UuidUtil.getUuid());
					aprop.setName(aprop.getId());
					aprop.setPackageName(null);
					aprop.setDescription(null);
					aprop.setMappingType(null);
					aprop.setPdmProperty(prop);
					aprop.setMetadataProperty(ldp.getMetadataProperty());
					aprop.setMappingRule("简单映射");
					associationProperties.add(aprop);
					
					// 准备生成约束需要的数据
					mdpToPdmpMap.put(ldp.getMetadataProperty().getId(), prop);
				}
				pdm.setProperties(properties);
				pdm.setPrimaryProperties(primaryProperties);
			}
			pdm.setTableDdl(null);
			pdm.setModifiedTableDdl(null);
			pdm.setSequenceDdl(null);
			pdm.setModifiedSequenceDdl(null);
			pdm.setPrimaryKeyDdls(new ArrayList<String>());
			pdm.setModifiedPrimaryKeyDdls(new ArrayList<String>());
			pdm.setForeignKeyDdls(new ArrayList<String>());
			pdm.setModifedForeignKeyDdls(new ArrayList<String>());
			pdm.setIndexDdls(new ArrayList<String>());
			pdm.setModifiedIndexDdls(new ArrayList<String>());
			
			pdm.setCdcTableDdl(null);
			pdm.setCdcSequenceDdl(null);
			pdm.setCdcPrimaryKeyDdls(new ArrayList<String>());
			pdm.setCdcForeignKeyDdls(new ArrayList<String>());
			pdm.setCdcIndexDdls(new ArrayList<String>());
			
			pdms.add(pdm);
			
			// 创建物理模型与存储模型关联关系-实体关联关系
			LdmPdmAssociation lpa = new LdmPdmAssociation();
			lpa.setProjectId(projectId);
			lpa.setId(UuidUtil.getUuid());
			lpa.setName(lpa.getId());
			lpa.setPackageName(pdm.getPackageName());
			lpa.setDescription(null);
			lpa.setMappingType(null);
			lpa.setPdm(pdm);
			// The association's metadata is the owner of the first mapped metadata property, and a
			// model without properties gets null; the pdm shares that metadata.
			lpa.setMetadata(associationProperties.isEmpty() ? null : associationProperties.get(0).getMetadataProperty().getOwner());
			pdm.setMetadata(lpa.getMetadata());
			lpa.setDiscriminatorColumnName(null);
			lpa.setDiscriminatorColumnType(null);
			lpa.setDiscriminatorValue(null);
			lpa.setForeignKey(null);
			for(LdmPdmPropertyAssociation ass : associationProperties){
				ass.setOwner(lpa);
			}
			lpa.setProperties(associationProperties);
			associations.add(lpa);
		}
		// 生成外键约束
		// 建立外键、主键之间的关联
		if (pdms != null && fkMap != null && pdms.size()>0 && fkMap.size()>0) {
			for(Pdm pdm : pdms){
				
				// Counters restart at 1 for each pdm and advance only when names are generated.
				// Example: table ORDERS with two primary key columns gets PK_ORDERS1 and
				// PK_ORDERS2.
				int pkCount =1;
				int fkCount =1;
				List<PdmConstraint> constraints = new LinkedList<PdmConstraint>();
				for(PdmProperty prop : pdm.getProperties()){
					MetadataProRelate ship = (MetadataProRelate) fkMap.get(prop.getId());
					if(ship != null && ship.getTarget() != null){
						// 是外键，找出指向主键
						PdmProperty targetPdmProperty = (PdmProperty) mdpToPdmpMap.get(ship.getTarget().getId());
						// A relation whose target column was not generated in this call yields
						// neither a foreign property nor a constraint.
						if(targetPdmProperty != null){
							prop.setForeignProperty(targetPdmProperty);
							// 生成外键约束
							PdmConstraint constraint = new PdmConstraint();
							constraint.setId(UuidUtil.getUuid());
							if(mapFkConstraint != null){
								// With a name map given, a key missing from it leaves the
								// constraint's name null.
								constraint.setName(mapFkConstraint.get(pdm.getTableName()+"@@"+prop.getFieldName()));
							}else{
								constraint.setName("FK_"+pdm.getTableName()+fkCount++);
							}
							constraint.setPackageName(null);
							constraint.setDescription(null);
							constraint.setConstraintType(ConstraintType.FOREIGN);
							constraint.setForeignProperty(prop);
							constraint.setOwner(pdm);
							constraint.setProjectId(projectId);
							constraints.add(constraint);
						}
					}
					// 生成主键约束
					if(prop.getIsPrimaryKey()){						
						PdmConstraint constraint = new PdmConstraint();
						constraint.setId(UuidUtil.getUuid());
						if(mapPkConstraint != null){
							constraint.setName(mapPkConstraint.get(pdm.getTableName()+"@@"+prop.getFieldName()));
						}else{
							constraint.setName("PK_"+pdm.getTableName()+pkCount++);
						}
						constraint.setPackageName(null);
						constraint.setDescription(null);
						constraint.setConstraintType(ConstraintType.PRIMARY);
						// Each primary key column gets its own PRIMARY constraint containing only
						// that column, and the column points back to it.
						List<PdmProperty> primaryProperties = new LinkedList<PdmProperty>();
						primaryProperties.add(prop);
						constraint.setPrimaryProperties(primaryProperties);
						constraint.setOwner(pdm);
						constraint.setProjectId(projectId);
						
						prop.setConstraint(constraint);
						constraints.add(constraint);
					}
				}
				pdm.setConstraints(constraints);
			}
		}
		
		Map<String,Object> map = new HashMap<String, Object>();
		map.put("pdms", pdms);
		map.put("associations", associations);
		// The diagram is built after the constraint pass so that foreign key constraints can
		// become lines.
		map.put("diagram", createPdmDiagramByPdms(pdms));
		return map;
	}
	
	/**
	 * 保存的物理模型及特征的id加上了版本号，关联改为指向保存后的对象再保存
	 */
	@Override
	@Transactional(rollbackFor = {Exception.class})
	public void saveLdmPdmAssociations(List<LdmPdmAssociation> associations, Audit audit) {
		PdmManager pmm = getPdmManager(audit.getMetadataVersion());
		LdmPdmAssociationManager lpam = getLdmPdmAssociationManager(audit.getMetadataVersion());
		String version = VersionUtils.format(audit.getMetadataVersion());
		for (LdmPdmAssociation lpa : associations) {
			lpa.setPdm(pmm.findById(lpa.getPdm().getId() + version));
			for (LdmPdmPropertyAssociation lppa : lpa.getProperties()) {
				lppa.setPdmProperty(pmm.findByPdmPropertyId(lppa.getPdmProperty().getId() + version));
			}
			lpam.save(lpa);
		}
	}

	@SuppressWarnings("unchecked")
	private MetadataProRelate isForeignKey(LdmProperty ldp){
		if(ldp == null)
			return null;
		List<MetadataProRelate> ships = ((StoringModel)ldp.getOwner()).getPropertyRelationships();
		if(ships != null){
			for(MetadataProRelate ship : ships){
				if(ship.getRelationship() == Relationship.MANY_TO_ONE && ship.getSource().getId().equals(ldp.getMetadataProperty().getId())){
					return ship;
				}
			}
		}
		return null;
	}
	
	/**
	 * 根据传入的物理模型自动创建或更新物理模型图
	 * @param pdms
	 * @return
	 */
	private Diagram createPdmDiagramByPdms(List<Pdm> pdms){
		if(pdms == null || pdms.size() == 0)
			return null;
		
		DecimalFormat df = new DecimalFormat("0000");
		
		int count = 0;	// 该值计算出对象xy坐标位置
		
		String nodesStr = "<nodes>\n";
		String linesStr = "<lines>\n";
		
		// 判断该包下是否存在已经创建好的物理模型图，如果有则导入已知的对象位置及连线，没有则重新构建所有Entity、连线
		Diagram diagram = diagramService.getDiagramByOrder(pdms.get(0).getPackageName(), "PD");
		if(diagram != null){
			// Each substring starts at an opening tag and stops before the closing tag, so the new
			// nodes, the new lines and the closing tags can be appended below.
			nodesStr = diagram.getDiagramStr().substring(diagram.getDiagramStr().indexOf("<nodes>"), diagram.getDiagramStr().indexOf("</nodes>"));
			linesStr = diagram.getDiagramStr().substring(diagram.getDiagramStr().indexOf("<lines>"), diagram.getDiagramStr().indexOf("</lines>"));
			
			int index = 0;
			// count ends as the number of existing nodes, which offsets the new uids and
			// positions. Example: two existing nodes make the first new table
			// GraphicNodeTable0003, placed at x=y=80.
			while((index = nodesStr.indexOf("</node>", index+1)) != -1){
				count++;
			}
		}else{
			diagram = new Diagram();
			diagram.setOrderId(pdms.get(0).getPackageName());
			diagram.setOrderName("PD");
			diagram.setRecordDate(new Date());
		}
		
		String nodeStr= "";
		
		Map<String, String> uidMap = new HashMap<String, String>();
		
		for(Pdm pdm : pdms){
			String uid = "GraphicNodeTable"+df.format(count+1);
			String name = pdm.getName();
			String nameEn = pdm.getTableName() ;
			String uuid = pdm.getId();
			uidMap.put(uuid, uid);
			// Each table sits 20 units right of and below the previous one, on a diagonal starting
			// at 40.
			String x = ""+(40+20*count);
			String y = ""+(40+20*count);
		
			nodeStr += "<node uid=\""+uid+"\" uuid=\""+uuid+"\" x=\""+x+"\" y=\""+y+"\" name=\""+name+"\" "
					+ " nameEn=\""+nameEn+"\" code=\"\" comment=\"\" logicTable=\"\">\n";
			
			for (PdmProperty prop : pdm.getProperties()) {
				String dataTypep = prop.getDataType().toString();
				String idp = prop.getId();
				String namep = prop.getName();
				String nameEnp = prop.getFieldName();
				String length = "" + prop.getSize();
				
				nodeStr += "<field dataType=\"" + dataTypep + "\" id=\"" + idp + "\" length=\"" + length + "\" name=\""
						+ namep + "\" " + "      nameEn=\"" + nameEnp + "\" visibility=\"private\" />\n";
			}			
			nodeStr += "</node>\n";
			count ++;
		}
		nodesStr += nodeStr + "</nodes>\n";
		
		String lineStr = "";
		
		int lineCount = 0;
		
		// 构建连线
		for (Pdm pdm : pdms) {
			if (pdm.getConstraints() != null && pdm.getConstraints().size() > 0) {
				for (PdmConstraint constraint : pdm.getConstraints()) {
					if (constraint.getConstraintType() == ConstraintType.FOREIGN) {
						lineCount++;
						String uidl = "GraphicLineFk" + df.format(lineCount);
						// uidMap holds only the tables of this call, so a line can only join two
						// of them. The end is reached through the foreign key column's foreign
						// property, set in the second pass of autoCreatePdmsByStoringModel.
						String startEntity = uidMap.get(constraint.getOwner().getId());
						String endEntity = uidMap
								.get(constraint.getForeignProperty().getForeignProperty().getOwner().getId());

						lineStr += "<line uid=\"" + uidl + "\" diagramLineType=\"line\" x=\"0\" y=\"0\" lineType=\"1\" "
								+ "lineStyle=\"1\" " + "      arrowType=\"1\" direction=\"1\" conerType=\"7\" "
								+ "startEntity=\"" + startEntity + "\" endEntity=\"" + endEntity + "\" "
								+ "      startProperty=\"\" endProperty=\"\" canvasType=\"3\" relateType=\"2\">\n";
						
						lineStr += "<sp x=\"0\" y=\"0\" lock=\"false\" lockX=\"#lockX\" lockY=\"#lockY\" layout=\"#layout\"/>\n"; 
						lineStr += "<ep x=\"0\" y=\"0\" lock=\"false\" lockX=\"#lockX\" lockY=\"#lockY\" layout=\"#layout\"/>\n"; 
						lineStr += "</line>\n";
					}
				}
			}
		}
		linesStr += lineStr + "</lines>\n";
		
		// The stored string wraps the nodes and lines in an <er> root, the form that importPdmes
		// and handleDiagramByElement parse.
		diagram.setDiagramStr("<er>\n"+nodesStr+linesStr+"</er>");
		
		return diagram;
	}

	@Override
	public List<DataSourceSet> findAllByType(String type) {
		return dataSourceSetDAO.findAllByType(type);
	}

	@Override
	public void createMetadataDiff(String condition, String newVersion, String oldVersion) {
		UserView userView = AccountHelper.getUserView();
		newVersion = MetadataVersionUtils.formatVersion(newVersion);
		oldVersion = MetadataVersionUtils.formatVersion(oldVersion);
		IMetaDiffService metaDiffService = (IMetaDiffService) ConstantsIdse.context.getBean("metaDiffService");
		Query query = metaDiffService.getMetaDiffDAO().getDAOEntityManager().createNativeQuery("{call pkg_version_compare.Compare_Pdm(?,?,?,?)}", MetaDiff.class);
		query.setParameter(1, condition);
		query.setParameter(2, newVersion);
		query.setParameter(3, oldVersion);
		query.setParameter(4, userView.getUser().getId());
		query.executeUpdate();
	}
	
	@Override
	public String getDdlByPdm(List<Pdm> pdmList){
		StringBuffer sb = new StringBuffer();
		for (Pdm pdm : pdmList){
			if (StringUtils.isNotBlank(pdm.getSourceLdmId())){
				continue;
			}
			List<String> sqls = PdmMetadata2SQL.getDdlSQL(pdm);
			String sqlStr = "";
			for (String s : sqls){
				sqlStr += s;
			}			
			sb.append(sqlStr);
			sb.append("\n");
		}
		return sb.toString();
	}
	
	/**
	 * Runs the CDC DDL of each pdm without a source ldm id through pdmDAO, one statement at a
	 * time, with a trailing semicolon removed. Failures of statements starting with lower-case
	 * "drop" are swallowed, so a missing table does not stop the run; any other failure propagates
	 * and stops the loop.
	 */
	public void createCdcTablesByPdm(List<Pdm> pdmList){
		List<String> sqls = new ArrayList<String>();
		for (Pdm pdm : pdmList){
			if (StringUtils.isNotBlank(pdm.getSourceLdmId())){
				continue;
			}
			sqls.addAll(PdmMetadata2SQL.getDdlSQL4Cdc(pdm));
		}
		for (String ddl : sqls){
			String str = ddl.trim();
			if(str.endsWith(";")){
				str = str.substring(0,str.length()-1);
			}
			if(str.startsWith("drop")){
				try{
					pdmDAO.executeDDL(str);
				}catch(Exception e){
					
				}
			}else{
				pdmDAO.executeDDL(str);
			}
		}
	}
	
	@Override
	public String getDdlByPdmWithImpala(List<Pdm> pdmList){
		StringBuffer sb = new StringBuffer();
		for (Pdm pdm : pdmList){
			List<String> sqls = PdmMetadata2SQLWithImpala.getDdlSQLWithImpala(pdm);
			String sqlStr = "";
			for (String s : sqls){
				sqlStr += s;
			}			
			sb.append(sqlStr);
			sb.append("\n");
		}
		return sb.toString();
	}
	
	/**
	 * 导出物理模型为xml
	 * 
	 * @param pdmList
	 * @param diagramStr
	 * @return
	 * @throws FrameworkException
	 */
	@SuppressWarnings("unchecked")
	@Transactional
	@Override
	public String exportPdms(List<Pdm> pdmList, String diagramStr) throws FrameworkException {
		if(pdmList == null || pdmList.size() == 0)
			throw new FrameworkException("不能导出空数据");
		
		// The name is "sm" followed by the current time in milliseconds.
		String url = "sm"+new Date().getTime();
		
		ZipOutputStream zos = null;
		try {
			zos = new ZipOutputStream(new File(
					Constants.PROJECT_PATH + "/tmp/" + url + ".zip"));
			// GBK applies to the entry names, while the entry contents are written as UTF-8 bytes.
			zos.setEncoding("GBK");
	
			ZipEntry ze = new ZipEntry("物理数据模型.xml");
			zos.putNextEntry(ze);
			
			List list = new ArrayList<>();
			List<LdmPdmAssociation> lpaList = new ArrayList<LdmPdmAssociation>();
			List<Pdm> pdms = new ArrayList<Pdm>();
			for (Pdm pdm : pdmList) {
				// 按库中的物理模型导出，其关联和集合在本事务中读取
				pdm = getPdmManager(pdm.getVersion()).findById(pdm.getId());
				pdms.add(pdm);
				lpaList.addAll(getLdmPdmAssociationManager(pdm.getVersion()).findByPdm(pdm));
			}
			list.add(lpaList);
			list.add(pdms);
			
			zos.write(BaseMetadataUtils.toXml(list).getBytes("UTF-8"));
			
			ze = new ZipEntry("物理数据模型图元.xml");
			zos.putNextEntry(ze);
			zos.write(diagramStr.getBytes("UTF-8"));
			
			zos.flush();
			zos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return url;
	}
	
	/**
	 * 导入物理模型
	 * 
	 * @param firstData
	 * @param secondData
	 * @param audit
	 * @param packageName
	 * @throws Exception
	 */
	@SuppressWarnings("unchecked")
	@Transactional
	@Override
	public String importPdmes(byte[] firstData,byte[] secondData,Audit audit,String packageName)throws Exception {
		StringBuffer errorLdm = new StringBuffer();
		StringBuffer errorProp = new StringBuffer();
		StringBuffer errorPdm = new StringBuffer();
		String xml = null;
		String diagramStr = null;
		String str = new String(firstData,"UTF-8");
		if(str.startsWith("<er>")){
			diagramStr = str;
			xml = new String(secondData,"UTF-8");
		}else{
			xml = str;
			diagramStr = new String(secondData,"UTF-8");
			if(!diagramStr.startsWith("<er>")){
				throw new FrameworkException("", "导入的文件格式错误");
			}
		}
		XStream stream = new XStream(new DomDriver("UTF-8"));
		// Default XStream security is enabled, and only types under the mda, design and framework
		// packages may be deserialised.
		XStream.setupDefaultSecurity(stream);
		stream.allowTypesByWildcard(new String[] { "mda.**", "design.**", "framework.**" });
		List<LdmPdmAssociation> lpaList=null;
		List<Pdm> list = null;
	
		try{
			List tmpList = (List)stream.fromXML(xml);
			lpaList = (List<LdmPdmAssociation>) tmpList.get(0);
			// Reading the first element of both lists makes an empty or mis-shaped file fail here
			// and surface as the format error.
			LdmPdmAssociation firstLpa = lpaList.get(0);
			list = (List<Pdm>) tmpList.get(1);
			Pdm pdm = list.get(0);
		}catch(Exception e){
			e.printStackTrace();
			throw new FrameworkException("", "导入的文件格式错误");
		}
		LdmPdmAssociationManager lpam = getLdmPdmAssociationManager(audit.getMetadataVersion());
		//首先查询该包下ldm_pdm类，然后判断名称是否重复，如果存在重复的则在errorPdm中添加
		List<LdmPdmAssociation> curLpaList = lpam.findByPackageName(packageName);
		//判断附件中的物理模型名称是否存在，如果存在则添加到errorPdm中
		
		//首先判断该逻辑数据是否存在，如果不存在则添加到errorLdm中
		Set<String> errorPdmId = new HashSet<String>();
		List<StoringModel> smList = new StoringModelManagerImpl(audit.getReferenceMetadataVersion(), lpam.getEngine()).findByPackageName(packageName);
		// An association whose metadata enDisplayName already exists in the target package is
		// reported as a duplicate. Otherwise it must match by enDisplayName a storing model of the
		// data-model version that the physical-model version refers to.
		for (LdmPdmAssociation lpa : lpaList) {
			boolean isFind = false;
			for (LdmPdmAssociation curLpa : curLpaList) {
				if (lpa.getMetadata().getEnDisplayName().equals(curLpa.getMetadata().getEnDisplayName())) {
					isFind = true;
					addStringBuffer(errorPdm, lpa.getPdm().getName()+"("+lpa.getPdm().getTableName()+")");
					break;
				}
			}
			
			if (!isFind) {
				//判断当前逻辑数据是否存在
				boolean isFindSm = false;
				for (StoringModel sm : smList) {
					if(lpa.getMetadata().getEnDisplayName().equals(sm.getEnDisplayName())){
						isFindSm = true;
						//该对象肯定是新对象则需要设置新的id，包以及项目等信息
						BaseMetadataUtils.newObj(lpa, packageName, lpam);
						for (LdmPdmPropertyAssociation lppa : lpa.getProperties()) {
							boolean isFindLp = false;
							for (LdmProperty lp : sm.getProperties()) {
								if (lppa.getMetadataProperty().getEnDisplayName().equals(lp.getMetadataProperty().getEnDisplayName())) {
									isFindLp = true;
									BaseMetadataUtils.newObj(lppa, packageName, lpam);
								}
							}
							// A property association with no logical property of the same
							// enDisplayName rejects its pdm and names the association's metadata
							// in errorProp.
							if (!isFindLp) {
								errorPdmId.add(lpa.getPdm().getId());
								addStringBuffer(errorProp, lpa.getMetadata().getName()+"("+lpa.getMetadata().getEnDisplayName()+")");
							}
						}
					}
				}
				if (!isFindSm) {
					errorPdmId.add(lpa.getPdm().getId());
					addStringBuffer(errorLdm, lpa.getMetadata().getName()+"("+lpa.getMetadata().getEnDisplayName()+")");
					// The first association without a matching storing model ends the loop, so
					// later associations are not checked.
					break;
				}
			}
		}
		
		//校验逻辑模型的信息是否正确
		handleError(errorLdm, errorPdm, errorProp);
		
		// Reached only without errors, because handleError above throws otherwise. Maps each old
		// column id, without version, to the imported column, across all pdms, so the diagram's
		// field ids can be rewritten.
		Map<String, PdmProperty> mapOldPpNewPp = new HashMap<String, PdmProperty>();
		Element root = getDiagramElement(diagramStr);
		Element clsesElement = root.element("nodes");
		
		for (Pdm pdm : list) {
			pdm.setPackageName(packageName);
			pdm.setProjectId(lpam.getEngine().getProjectId());
			// The diagram node is matched by its uuid attribute against the pdm's id without the
			// version.
			Element clsElement = getElementClasses(clsesElement, MetadataVersionUtils.getIdWithoutVersion(pdm));
			
			boolean isFind = false;
			if (!isFind && !errorPdmId.contains(pdm.getId())) {
				//设置对象的id，包以及项目信息
				pdm.setId(UuidUtil.getUuid());
				pdm.setVersion(null);
				clsElement.setAttributeValue("uuid", pdm.getId());
				
				for (PdmProperty pp : pdm.getProperties()) {
					// The old id is recorded before newObj replaces it; swapping the two lines
					// would key the map by the new id.
					mapOldPpNewPp.put(MetadataVersionUtils.getIdWithoutVersion(pp), pp);
					//设置属性id、包以及项目信息
					BaseMetadataUtils.newObj(pp, packageName, lpam);
				}
				//处理约束相关的信息
				Map<String, PdmConstraint> mapOldPcNewPc = new HashMap<String, PdmConstraint>();
				for (PdmConstraint pc : pdm.getConstraints()) {
					mapOldPcNewPc.put(MetadataVersionUtils.getIdWithoutVersion(pc), pc);
					BaseMetadataUtils.newObj(pc, packageName, lpam);
				}
				
				for (PdmProperty pp : pdm.getProperties()) {
					if (pp.getConstraint() != null) {
						// Column constraints are re-pointed to the renewed constraint objects,
						// found through their old ids without version.
						pp.setConstraint(mapOldPcNewPc.get(MetadataVersionUtils.getIdWithoutVersion(pp.getConstraint())));
					}
				}
				handleElementProperty(clsElement, mapOldPpNewPp);
			}
		}
		
		Element linesElement = root.element("lines");
		
		if (handleError(errorLdm, errorPdm, errorProp)) {
			// The imported nodes and lines are merged into this version's "PD" diagram of the
			// package, or into a new empty one, which is saved. savePdm then runs before
			// saveLdmPdmAssociations, which needs the saved pdms.
			Diagram diagram = diagramService.getDiagramByOrderForDataModeling(packageName, "PD", audit.getMetadataVersion());
			if (diagram == null ) {
				UserView userView = AccountHelper.getUserView();
				diagram = new Diagram();
				diagram.setOrderId(packageName);
				diagram.setOrderName("PD");
				diagram.setDiagramStr("");
				diagram.setRecorder(userView.getUser().getId());
				diagram.setRecordDate(new Date());
				diagram.setVersion(audit.getMetadataVersion());
			}
			diagram = handleDiagramByElement(diagram, clsesElement, linesElement);
			diagramService.updateDiagram(diagram);
			savePdm(list,audit);
			saveLdmPdmAssociations(lpaList, audit);
		}
		
		return "";
	}

	/**
	 * 处理错误
	 * @param errorLdm
	 * @param errorPdm
	 * @param errorProp
	 * @throws FrameworkException 
	 */
	private boolean handleError(StringBuffer errorLdm, StringBuffer errorPdm,
			StringBuffer errorProp) throws FrameworkException {
		StringBuffer error = new StringBuffer();
		if (errorLdm.length() > 0) {
			error.insert(0, "以下逻辑数据不存在：\n" + errorLdm.toString());
		}
		if (errorProp.length() > 0) {
			if (error.length() > 0) {
				error.append("\n");
			}
			error.append("以下逻辑数据的属性不正确：\n"+errorProp.toString());
		}
		if (errorPdm.length() > 0) {
			if (error.length() > 0) {
				error.append("\n");
			}
			error.append("以下物理模型的已经存在：\n"+errorPdm.toString());
		}
		
		if (error.length() > 0) {
			throw new FrameworkException(error.toString());	
		}
		
		return true;
	}

	
	private void handleElementProperty(Element clsElement, Map<String, PdmProperty> mapOldPpNewPp) {
		// Each field's id is replaced by the new id of the imported column with the same old id,
		// so every field needs an entry in the map.
		List<Element> elements = clsElement.elements("field");
		for (Element e : elements) {
			e.setAttributeValue("id", mapOldPpNewPp.get(e.attributeValue("id")).getId());
		}
	}

	/**
	 * 将pdm对象对应的classes信息封装成diagram对象
	 * @param diagram
	 * @param classesElement
	 * @param linesElement
	 * @return
	 */
	private Diagram handleDiagramByElement(Diagram diagram,
			Element classesElement, Element linesElement) {
		// Appends every imported node and line to the diagram's existing document and replaces the
		// diagram string with the merged XML; an empty string starts from an empty <er> skeleton.
		String diagramStr = diagram.getDiagramStr();
		if (StringUtils.isEmpty(diagramStr)) {
			diagramStr = "<er><nodes></nodes><lines></lines></er>";
		}
		Element root = getDiagramElement(diagramStr);
		Element curClassesElement = root.element("nodes");
		Element curLinesElement = root.element("lines");
		
		for (Element cls : classesElement.elements()) {
			// dom4j will not add a node that still has a parent, so each element is detached
			// first.
			cls.setParent(null);
			curClassesElement.add(cls);
		}
		for (Element line : linesElement.elements()) {
			line.setParent(null);
			curLinesElement.add(line);
		}
		diagram.setDiagramStr(root.asXML());
		return diagram;
	}

	/**
	 * Joins values with commas, adding a comma only when the buffer already has content.
	 */
	private void addStringBuffer(StringBuffer sb, String value) {
		if (sb.length() > 0) {
			sb.append(",");
		}
		sb.append(value);
	}

	/**
	 * 比较逻辑模型关联之间的属性是否相等
	 * @param lpa
	 * @param curLpa
	 */
	private boolean handleLppa(LdmPdmAssociation lpa, LdmPdmAssociation curLpa) {
		for (LdmPdmPropertyAssociation lppa : lpa.getProperties()) {
			boolean isFindProp = false;
			for (LdmPdmPropertyAssociation curLppa : curLpa.getProperties()) {
				if (lppa.getMetadataProperty().getEnDisplayName().equals(curLppa.getMetadataProperty().getEnDisplayName())) {
					isFindProp = true;
					lppa.setMetadataProperty(curLppa.getMetadataProperty());
					lppa.setPackageName(curLppa.getPackageName());
					lppa.setProjectId(curLppa.getProjectId());
					break;
				}
			}
			if (!isFindProp) {
				return false;
			}
		}
		return true;
	}

	/**
	 * 将图元字符串转化成dom4j的Element对象
	 * @param diagramStr
	 * @return
	 */
	private Element getDiagramElement(String diagramStr) {
		//使用dom4j将diagramStr转化成为相应的对象
		SAXReader saxReader = new SAXReader();
		// 禁止DOCTYPE声明，防止外部实体注入
		try {
			// A failure to set the feature is printed and parsing continues.
			saxReader.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		} catch (SAXException e) {
			e.printStackTrace();
		}
		
		Document document = null;
		String xmlStr = diagramStr;
		try {
			// The string is parsed with dom4j's SAXReader, and the root element of the result is
			// returned.
			document = saxReader.read(new BufferedReader(new StringReader(String.valueOf(xmlStr))));
		} catch (DocumentException e) {
			e.printStackTrace();
		}
		return document.getRootElement();
	}

	private Element getElementClasses(Element classElement, String id) {
		// Returns the first "node" child whose uuid attribute equals id, or null when none does.
		List<Element> clsEs = classElement.elements("node");
		return findElementByValue(clsEs, "uuid", id);
	}
	
	/**
	 * 根据属性名及属性值在多个Element中循环找出符合条件的Element
	 * @param clses
	 * @param valueName
	 * @param value
	 * @return
	 */
	private Element findElementByValue(List<Element> clses, String valueName, String value) {
		for (Element cls : clses) {
			if (cls.attributeValue(valueName).equals(value)) {
				return cls;
			}
		}
		return null;
	}
	
	@Override
	public Pdm getPdmByMetadata(Metadata metadata, Audit audit) {
		// Looks up the pdm generated for the metadata in the audit's version.
		PdmManager pm = getPdmManager(audit.getMetadataVersion());
		return pm.findByMetadata(metadata);
	}

	@Override
	public void createTablesByPdmInDefaultDs(List<Pdm> pdmList) {
		Properties properties = PropertiesUtils.getProperties("jdbc.properties");
		DataSourceSet ds = new DataSourceSet();
		ds.setDriveName(properties.getProperty("jdbc.driverClassName"));
		String url = properties.getProperty("jdbc.url");
		if (ds.getDbType().equals(DbType.MYSQL)) {
			ds.setDbName(url.substring(url.indexOf("/",url.indexOf("/")+3)+1, url.indexOf("?") == -1 ? url.length():url.indexOf("?")));
		}
		ds.setConnectUrl(url);
		ds.setUserName(properties.getProperty("jdbc.username"));
		ds.setPassword(properties.getProperty("jdbc.password"));
		ds.setType("2");
		String sqls = generalDdlByPdmAndDataSource(pdmList, ds);
		
		createDbBySqls(sqls, ds);
		
		String cdcSqls = createSqlStartWidthCdc(pdmList, ds);
		
		createDbBySqls(cdcSqls, ds);
	}
	
	@Override
	public String generalDdlByPdmAndDataSource(List<Pdm> pdmList, DataSourceSet dataSourceSet) {
		//先设置数据库连接
		DriverManagerDataSource ds = new DriverManagerDataSource();
		ds.setUrl(dataSourceSet.getConnectUrl());
		ds.setUsername(dataSourceSet.getUserName());
		ds.setPassword(dataSourceSet.getPassword());
		ds.setDriverClassName(dataSourceSet.getDriveName());
		//再创建JdbcTemplate
		JdbcTemplate jt = new JdbcTemplate();
		jt.setDataSource(ds);
		try{
			// PdmMetadata2SQL holds static switches. isComment is reset in finally, while iscdc
			// stays false after the call.
			PdmMetadata2SQL.iscdc = false;
			PdmMetadata2SQL.isComment = true;
			IDataSourceSettingService dataSourceSettingService=(IDataSourceSettingService) ConstantsIdse.context.getBean("dataSourceSettingService");
			
			String sql = dataSourceSettingService.comparePdmAndDb(dataSourceSet, pdmList);
			
			
			if(IS_CREATE_CDC){
				sql += "\n"+createSqlStartWidthCdc(pdmList,dataSourceSet);
			}
			return sql;
		}catch(DataAccessException e){
			e.printStackTrace();
			return "fail";
		}finally{
			PdmMetadata2SQL.isComment = false;
		}
	}
	
	
	
	@Override
	public String createDbBySqls(String sql, DataSourceSet dataSourceSet) {
		//先设置数据库连接
		DriverManagerDataSource ds = new DriverManagerDataSource();
		ds.setUrl(dataSourceSet.getConnectUrl());
		ds.setUsername(dataSourceSet.getUserName());
		ds.setPassword(dataSourceSet.getPassword());
		ds.setDriverClassName(dataSourceSet.getDriveName());
		//再创建JdbcTemplate
		JdbcTemplate jt = new JdbcTemplate();
		jt.setDataSource(ds);
		String[] texts = sql.split("\\\n");
		try{
			StringBuffer sqlStr = new StringBuffer();
			for (String text : texts) {
				if (StringUtils.isBlank(text) || text.startsWith("--")) {
					continue;
				}
				sqlStr.append(text);
				sqlStr.append("\n");
			}
			List<String> sqls = Arrays.asList(sqlStr.toString().split(";"));
			for(String ddl : sqls){
				if (StringUtils.isBlank(ddl)) {
					continue;
				}
				System.out.println(ddl);
				String str = ddl.trim();
				if(str.endsWith(";")){
					str = str.substring(0,str.length()-1);
				}
				if(str.indexOf("drop table") != -1){
					try{
						jt.execute(str);
					}catch(Exception e){
						
					}
				}else{
					jt.execute(str);
				}
			}
		}catch(DataAccessException e){
			e.printStackTrace();
			return "ERROR";
		}
		return "";
	}

	/**
	 * 生成以L_为前缀的表的脚本
	 * @param pdmList
	 * @param dataSourceSet
	 */
	@SuppressWarnings("unused")
	private String createSqlStartWidthL(List<Pdm> pdmList, DataSourceSet dataSourceSet) {
		try{
			List<Pdm> newList = (List<Pdm>) ObjectUtils.deepClone(pdmList);
			for (Pdm pdm : newList) {
				pdm.setTableName("L_"+pdm.getTableName());
				pdm.setPrimaryProperties(pdm.getProperties());
				
				PdmProperty pp1 = new PdmProperty();
				pp1.setFieldName("ORG_UUID");
				pp1.setName("ORG_UUID");
				pp1.setIsNotNull(false);
				pp1.setIsUnique(false);
				pp1.setIsPrimaryKey(false);
				pp1.setPropertyDataType("VARCHAR2");
				pp1.setSize(64);
				pdm.getProperties().add(pp1);

				PdmProperty pp2 = new PdmProperty();
				pp2.setFieldName("MAINORG_UUID");
				pp2.setName("MAINORG_UUID");
				pp2.setIsNotNull(false);
				pp2.setIsUnique(false);
				pp2.setIsPrimaryKey(false);
				pp2.setPropertyDataType("VARCHAR2");
				pp2.setSize(64);
				pdm.getProperties().add(pp2);
			}
			
			IDataSourceSettingService dataSourceSettingService=(IDataSourceSettingService) ConstantsIdse.context.getBean("dataSourceSettingService");
			String sql = dataSourceSettingService.comparePdmAndDb(dataSourceSet, newList);
			return sql;
		} catch (FrameworkException e) {
			e.printStackTrace();
		}
		return "";
	}
	
	/**
	 * 生成以U_为前缀的表的脚本
	 * @param pdmList
	 * @param dataSourceSet
	 * @return
	 */
	@SuppressWarnings("unused")
	private String createSqlStartWidthU(List<Pdm> pdmList, DataSourceSet dataSourceSet) {
		try{
			List<Pdm> newList = (List<Pdm>) ObjectUtils.deepClone(pdmList);
			for (Pdm pdm : newList) {
				pdm.setTableName("U_"+pdm.getTableName());
				pdm.setPrimaryProperties(pdm.getProperties());
				
				PdmProperty pp1 = new PdmProperty();
				pp1.setFieldName("SYSTEM_FLAG");
				pp1.setName("SYSTEM_FLAG");
				pp1.setIsNotNull(false);
				pp1.setIsUnique(false);
				pp1.setIsPrimaryKey(false);
				pp1.setPropertyDataType("VARCHAR2");
				pp1.setSize(10);
				pdm.getProperties().add(pp1);

				PdmProperty pp2 = new PdmProperty();
				pp2.setFieldName("DIST_ID");
				pp2.setName("DIST_ID");
				pp2.setIsNotNull(false);
				pp2.setIsUnique(false);
				pp2.setIsPrimaryKey(false);
				pp2.setPropertyDataType("VARCHAR2");
				pp2.setSize(64);
				pdm.getProperties().add(pp2);
			}
			
			IDataSourceSettingService dataSourceSettingService=(IDataSourceSettingService) ConstantsIdse.context.getBean("dataSourceSettingService");
			String sql = dataSourceSettingService.comparePdmAndDb(dataSourceSet, newList);
			return sql;
		} catch (FrameworkException e) {
			e.printStackTrace();
		}
		return "";
	}
	
	/**
	 * 生成以CDC_为前缀的变更数据表的脚本
	 * @param pdmList
	 * @param dataSourceSet
	 * @return
	 */
	private String createSqlStartWidthCdc(List<Pdm> pdmList, DataSourceSet dataSourceSet) {
		try{
			List<Pdm> newList = (List<Pdm>) ObjectUtils.deepClone(pdmList);
			for (Pdm pdm : newList) {
				for (PdmProperty pp : pdm.getProperties()) {
					if(pp.getIsPrimaryKey()){
						pp.setIsPrimaryKey(false);
					}
					if(pp.getIsUnique()){
						pp.setIsUnique(false);
					}
				}
				pdm.setTableName("CDC_"+pdm.getTableName());
				
				PdmProperty pp1 = new PdmProperty();
				pp1.setFieldName("MDA_CDCID");
				pp1.setName("MDA_CDCID");
				pp1.setIsNotNull(false);
				pp1.setIsUnique(false);
				pp1.setIsPrimaryKey(true);
				pp1.setPropertyDataType("VARCHAR2");
				pp1.setSize(100);
				pdm.getProperties().add(pp1);
				
				PdmProperty pp2 = new PdmProperty();
				pp2.setFieldName("MDA_DESCRIBE");
				pp2.setName("MDA_DESCRIBE");
				pp2.setIsNotNull(false);
				pp2.setIsUnique(false);
				pp2.setIsPrimaryKey(false);
				pp2.setPropertyDataType("VARCHAR2");
				pp2.setSize(4000);
				pdm.getProperties().add(pp2);
				
				PdmProperty pp3 = new PdmProperty();
				pp3.setFieldName("MDA_OPERATETYPE");
				pp3.setName("MDA_OPERATETYPE");
				pp3.setIsNotNull(false);
				pp3.setIsUnique(false);
				pp3.setIsPrimaryKey(false);
				pp3.setPropertyDataType("VARCHAR2");
				pp3.setSize(100);
				pdm.getProperties().add(pp3);
				
				PdmProperty pp4 = new PdmProperty();
				pp4.setFieldName("MDA_OPERATETIME");
				pp4.setName("MDA_OPERATETIME");
				pp4.setIsNotNull(false);
				pp4.setIsUnique(false);
				pp4.setIsPrimaryKey(false);
				pp4.setPropertyDataType("DATE");
				pp4.setSize(10);
				pdm.getProperties().add(pp4);
				
				PdmProperty pp5 = new PdmProperty();
				pp5.setFieldName("MDA_FLAG");
				pp5.setName("MDA_FLAG");
				pp5.setIsNotNull(false);
				pp5.setIsUnique(false);
				pp5.setIsPrimaryKey(false);
				pp5.setPropertyDataType("VARCHAR2");
				pp5.setSize(20);
				pdm.getProperties().add(pp5);
				
				pdm.setPrimaryProperties(pdm.getProperties());
				
			}
			
			IDataSourceSettingService dataSourceSettingService=(IDataSourceSettingService) ConstantsIdse.context.getBean("dataSourceSettingService");
			String sql = dataSourceSettingService.comparePdmAndDb(dataSourceSet, newList);
			return sql;
		} catch (FrameworkException e) {
			e.printStackTrace();
		}
		return "";
	}

	@Override
	public void createKettleFile(List<Pdm> metadatas) {
		for (Pdm pdm : metadatas) {
			// The template is read again for each pdm, so elements added for the previous table do
			// not carry over.
			Element root = getKettleModelElement();
			root.element("info").element("name").setText(pdm.getTableName());
			List<Element> steps = root.elements("step");
			for (Element step : steps) {
				if(step.element("type").getText().equals("InsertUpdate")){
					Element lookup = step.element("lookup");
					lookup.addElement("table").setText(pdm.getTableName());
					for (PdmProperty pp : pdm.getProperties()) {
						Element key = lookup.addElement("key");
						key.addElement("name").setText(pp.getFieldName());
						key.addElement("field").setText(pp.getFieldName());
						key.addElement("condition").setText("=");
						key.addElement("name2");
					}
					for (PdmProperty pp : pdm.getProperties()) {
						Element value = lookup.addElement("value");
						value.addElement("name").setText(pp.getFieldName());
						value.addElement("rename").setText(pp.getFieldName());
						value.addElement("update").setText("Y");
					}
				}else if(step.element("type").getText().equals("TableInput")){
					StringBuffer sqlsb = new StringBuffer();
					String blank = "\r";  
					// The parts are separated by carriage returns. Example: columns A and B of
					// table T give "select\r A\r, B\r from T\r".
					sqlsb.append("select").append(blank);
					int i = 0;
				    for(PdmProperty pp  : pdm.getProperties() ){
				    	if(i != 0){
				    		sqlsb.append(",");
				    	}
				    	sqlsb.append(" ").append(pp.getFieldName()).append(blank);
				    	i++;
				    }
				    sqlsb.append(" ").append("from ").append(pdm.getTableName()).append(blank);
				    step.element("sql").setText(sqlsb.toString());
				}	
			}
			//存储到本地文件
	        try {
				// The file goes to InitServlet.PROJECT_PATH + "tmp/", named after the table with
				// an .xml ending.
				FileWriter fw = new FileWriter(InitServlet.PROJECT_PATH +"tmp/"+ pdm.getTableName() + ".xml");
				fw.write(root.asXML());
				fw.close(); 
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 读取kettle模板
	 * @return
	 */
	private Element getKettleModelElement() {
		// Reads the template tmp/KtrMetadataModel.xml under InitServlet.PROJECT_PATH; read errors
		// are printed.
		SAXReader saxReader = new SAXReader();
	    
		Document document = null;
		try {
			document = saxReader.read(new FileInputStream(new File(
					InitServlet.PROJECT_PATH+"tmp/KtrMetadataModel.xml")));
		} catch (DocumentException e) {
			e.printStackTrace();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		return document.getRootElement();
	}
}
