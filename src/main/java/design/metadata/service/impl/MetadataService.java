/*
 * Manages metadata entities for a versioned modelling engine. Each operation resolves a manager
 * for the caller's metadata version from the shared Engine, reads or writes through it and, for
 * saves and deletes, publishes a compare result to observers through the inherited notify.
 * saveOrUpdate is the central write path: it validates, fills defaults, checks the name, saves,
 * links a catalog, rebuilds foreign-key relation rows and analysis rows, then notifies;
 * reflection, import and copy all end in it. The analysis rows it writes are read back by the
 * blood and impact analysis methods, which walk them recursively to build a diagram XML. Other
 * paths export metadata to XML, Excel or a change-list file under the project tmp directory,
 * register metadata as permission resources remotely, and lock or release the module around audit
 * submission.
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
import design.category.domain.Catalog;
import design.category.service.IBusinessDomainService;
import design.category.service.ICatalogService;
import design.category.service.ISubjectService;
import design.metadata.BaseMetadataUtils;
import design.metadata.domain.DataSourceSet;
import design.metadata.export.BooleanTransform;
import design.metadata.export.DataTypeTransform;
import design.metadata.export.EncodingTypeTransform;
import design.metadata.export.EncryptionLevelTransform;
import design.metadata.service.IMetadataService;
import design.metadata.service.IPdmService;
import design.metadata.service.IVdmService;
import design.util.MdaEngineUtils;

import framework.base.domain.Diagram;
import framework.base.service.IDiagramSerivce;
import framework.basic.diagramEnum.Layout;
import framework.basic.diagramvo.Ddiagram;
import framework.basic.diagramvo.DendPoint;
import framework.basic.diagramvo.Dfield;
import framework.basic.diagramvo.Dline;
import framework.basic.diagramvo.Dnode;
import framework.basic.diagramvo.DstartPoint;
import framework.basic.service.IAttachmentService;
import framework.basic.util.DiagramUtils;
import framework.common.exception.FrameworkException;
import framework.common.helpers.JsonHelper;
import framework.common.tools.ext.ObjectUtils;
import framework.common.tools.prop.PropertiesUtils;
import framework.common.tools.xls.IExcelBlock;
import framework.common.tools.xls.IExcelCell;
import framework.common.tools.xls.exp.IExcelExportService;
import framework.common.tools.xls.exp.impl.JxlExcelExportService;
import framework.common.tools.xls.exp.impl.SimpleExcelExportBlock;
import framework.common.tools.xls.exp.impl.SimpleExcelExportConfig;
import framework.common.tools.xls.impl.SimpleExcelCell;
import framework.common.tree.service.ITreeServiceNotGeneric;
import framework.right.domain.EntityResource;
import framework.right.utils.AccountHelper;
import framework.right.utils.UserView;
import framework.right.vo.ResourceVO;
import framework.unity.esb.utils.HttpClientUtils;
import framework.unity.front.agent.EsbAgent;
import framework.unity.front.agent.convert.DefaultResponseJsonConvert;
import framework.web.InitServlet;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.MalformedURLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import javax.annotation.Resource;
import javax.persistence.Query;

import mda.common.tools.StringUtil;
import mda.common.tools.UuidUtil;
import mda.compare.domain.CompareResult;
import mda.compare.enums.CompareType;
import mda.compare.util.CompareDataUtils;
import mda.metadata.Engine;
import mda.metadata.entites.LdmProperty;
import mda.metadata.entites.Metadata;
import mda.metadata.entites.MetadataProAnalyze;
import mda.metadata.entites.MetadataProRelate;
import mda.metadata.entites.MetadataProperty;
import mda.metadata.entites.Pdm;
import mda.metadata.entites.StoringModel;
import mda.metadata.enums.DataType;
import mda.metadata.enums.DbType;
import mda.metadata.enums.Relationship;
import mda.metadata.enums.UsageEnum;
import mda.metadata.infa.AddBaseObject;
import mda.metadata.infa.AddBaseObjectColumn;
import mda.metadata.infa.AddLandingTable;
import mda.metadata.infa.AddLandingTableColumn;
import mda.metadata.infa.ChangeList;
import mda.metadata.infa.Changes;
import mda.metadata.infa.ColumnType;
import mda.metadata.managers.MetadataManager;
import mda.metadata.managers.MetadataProAnalyzeManager;
import mda.metadata.managers.MetadataProRelateManager;
import mda.metadata.utils.ReflectUtils;
import mda.metadata.utils.StringConvertUtils;
import mda.observer.Subject;
import mda.observer.data.MetadataSubjectData;
import mda.sql.DdlGenerator;

import org.apache.commons.lang.BooleanUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.apache.poi.openxml4j.exceptions.InvalidFormatException;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.DriverManagerDataSource;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.CollectionUtils;
import org.xml.sax.SAXException;

/**
 * Spring service that is also an observer subject: saveOrUpdate and deleteBatch pass
 * MetadataSubjectData to notify. As a single bean instance it holds one mutable metadatas buffer
 * for sortByCode, which is why every reset of that buffer is done under a lock on this instance.
 */
@Service
public class MetadataService extends Subject<MetadataSubjectData> implements IMetadataService{
	
	/**
	 * Optional injection by bean name, so the field is null when no such bean exists; submitAll,
	 * publishNewVersion and auditNotPass call it without a null check.
	 */
	@Autowired(required=false)
	@Qualifier("lockService")
	private ILockService lockService;
    
    /**
     * Optional catalog service; saveOrUpdate uses it to link a metadata item to its catalog and
     * deleteByAudits uses it to drop the catalogs of a version.
     */
    @Autowired(required=false)
	@Qualifier("catalogService")
	private ICatalogService catalogService;

    /**
     * Optional diagram service injected by bean name; it stays null when no matching bean is
     * registered.
     */
    @Autowired(required=false)
    @Qualifier("diagramService")
    private IDiagramSerivce diagramService;

    @Resource
    private IAttachmentService attachmentService;

    /**
     * Injected tree service, also exposed through the getter and setter at the end of the class.
     */
    @Resource
    private ITreeServiceNotGeneric treeService;
    
    /**
     * 获取主实例
     * @return
     */
    public static MetadataManager getMetadataManagerLatest(){
    	// Takes the engine's manager without a version argument, unlike the version-specific
    	// accessors below.
    	Engine engine =  MdaEngineUtils.getEngine();
    	MetadataManager manager = engine.getMetadataManager();
    	return manager;
    }
    
    /**
     * 获取子实例
     * @param version
     * @return
     */
    public static MetadataManager getMetadataManager(String version){
    	// Every instance method resolves its manager through this call instead of caching one, so
    	// the version always comes from the caller's audit or argument.
    	Engine engine =  MdaEngineUtils.getEngine();
    	return engine.getMetadataManager(version);
    }
    
	/**
     * 获取子实例
     * @param version
     * @return
     */
    public static MetadataProRelateManager getMetadataProRelateManager(String version){
    	// Manager for the foreign-key relation rows that saveMetadataPropertyRelation rebuilds on
    	// each save.
    	Engine engine =  MdaEngineUtils.getEngine();
    	return engine.getMetadataProRelateManager(version);
    }
    
    /**
     * 获取子实例
     * @param version
     * @return
     */
    public static MetadataProAnalyzeManager getMetadataProAnalyzeManager(String version){
    	// Manager for the analysis rows that saveMetadataPropertyAnalyze writes and the blood and
    	// impact diagrams read.
    	Engine engine =  MdaEngineUtils.getEngine();
    	return engine.getMetadataProAnalyzeManager(version);
    }

	@Override
	public void saveEntityResourceByMetadata() {
		// Reads the temporary audit version and registers only its first item as an entity
		// resource, followed by its properties and four operation children.
		List<Metadata> list = getMetadataAllList(ConstantsIdse.TMP_METADATA_AUDIT);
        if(list !=null && list.size()>0) {
			Metadata m = list.get(0);
			ResourceVO s = new ResourceVO();
			s.setName(m.getName());
			s.setCode(m.getEnDisplayName());
			s.setEnabled(true);
			// The business system code comes from the current user's view, so this needs a
			// logged-in user context.
			s.setBusinessSystemCode(AccountHelper.getUserView().getCurSystemId());
			Map<String,Object> map = new HashMap<String,Object>();
			map.put("resourceVOJson", JsonHelper.objectToJson(s));
			String ret="";
			try {
				// If the ESB call fails, the method returns at once: no children can be created
				// without the parent id that this reply carries.
				ret = (String) new EsbAgent(new DefaultResponseJsonConvert()).call("resourcemgrWebService.saveEntityResource", map, String.class);
			} catch (FrameworkException e) {
				e.printStackTrace();
				return;
			}
			// Each property becomes a child resource coded "<entity>.<property>", for example
			// "Order.orderNo". The reply JSON is parsed again for every child to get the parent
			// id, and a failed child call is printed and skipped.
			if(m.getProperties()!=null && m.getProperties() !=null && m.getProperties().size() >0) {
				for(int j=0;j<m.getProperties().size();j++) {
					MetadataProperty mp =  (MetadataProperty)m.getProperties().get(j);
					ResourceVO children = new ResourceVO();
					EntityResource parent = (EntityResource)JsonHelper.jsonToObject(ret, EntityResource.class);
					children.setParentId(parent.getId());
					children.setName(mp.getName());
					children.setCode(m.getEnDisplayName()+"."+mp.getEnDisplayName());
					children.setBusinessSystemCode(AccountHelper.getUserView().getCurSystemId());
					children.setEnabled(true);
					try {
						Map<String,Object> map2 = new HashMap<String,Object>();
						map2.put("resourceVOJson", JsonHelper.objectToJson(children));
						String s1 = (String) new EsbAgent(new DefaultResponseJsonConvert()).call("resourcemgrWebService.savePropertyResource", map2, String.class);
						
					} catch (FrameworkException e) {
						e.printStackTrace();
					}
					
				}
			}
			
			// The two arrays are paired by index. The loop runs over the codes array and indexes
			// the names array with the same counter, so both must keep the same length. Codes come
			// out as "<entity>.<OP>", for example "Order.DELETE_ENTITY".
			String[] entityper = new String[] {"新增实体","修改实体","删除实体","查看实体"};
			String[] entityperE = new String[] {"INSERT_ENTITY","UPDATE_ENTITY","DELETE_ENTITY","VIEW_ENTITY"};
			for(int j=0;j<entityperE.length;j++) {
				ResourceVO children = new ResourceVO();
				EntityResource parent = (EntityResource)JsonHelper.jsonToObject(ret, EntityResource.class);
				children.setParentId(parent.getId());
				children.setName(entityper[j]);
				children.setCode(m.getEnDisplayName()+"."+entityperE[j]);
				children.setBusinessSystemCode(AccountHelper.getUserView().getCurSystemId());
				children.setEnabled(true);
				try {
					Map<String,Object> map2 = new HashMap<String,Object>();
					map2.put("resourceVOJson", JsonHelper.objectToJson(children));
					String s1 = (String) new EsbAgent(new DefaultResponseJsonConvert()).call("resourcemgrWebService.savePropertyResource", map2, String.class);
				} catch (FrameworkException e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public String saveEntityResourceFromMetadata(String auditVersion) {
		// The result is the string "true" or "false" rather than a boolean or an exception.
		String flag="false";
		try {
			// An empty package filter with MASTER usage selects the entities to register from the
			// given audit version; each one is posted in turn.
			List<Metadata> list = getMetadataManager(auditVersion).findByLikePackageName("", UsageEnum.MASTER.toString());
	        if(list !=null && list.size()>0) {
	    		for(int i=0;i<list.size();i++) {
	    			Metadata m = list.get(i);
	    			ResourceVO s = new ResourceVO();
	    			s.setName(m.getName());
	    			s.setCode(m.getEnDisplayName());
	    			s.setEnabled(true);
	    			s.setBusinessSystemCode(AccountHelper.getUserView().getCurSystemId());
	    			// The base URL is read from the default properties and the service path is
	    			// appended directly, so the configured value must end with a slash.
	    			String url = PropertiesUtils.getDefaultPropertiesValue("platform.service.url");
	    			Map<String,String> map = new HashMap<String,String>();
	    			map.put("resourceVOJson", JsonHelper.objectToJson(s));
	    			String ret="";
	    			try {
	    				// A failed post leaves ret empty. The children below are still posted, but
	    				// without a parent id.
	    				ret = HttpClientUtils.sendMessage4Post(url+"services/resourcemgrServer/resourcemgrWebService/saveEntityResource",map,null);
	    			} catch (Exception e) {
	    				e.printStackTrace();
	    			}
	    			if(m.getProperties()!=null && m.getProperties() !=null && m.getProperties().size() >0) {
	    				for(int j=0;j<m.getProperties().size();j++) {
	    					MetadataProperty mp =  (MetadataProperty)m.getProperties().get(j);
	    					ResourceVO children = new ResourceVO();
	    					EntityResource parent = (EntityResource)JsonHelper.jsonToObject(ret, EntityResource.class);
	    					// Unlike saveEntityResourceByMetadata, a reply that does not parse
	    					// leaves parentId unset instead of stopping the method.
	    					if(parent!=null) {
	    						children.setParentId(parent.getId());
				            }
	    					children.setName(mp.getName());
	    					children.setCode(m.getEnDisplayName()+"."+mp.getEnDisplayName());
	    					children.setBusinessSystemCode(AccountHelper.getUserView().getCurSystemId());
	    					children.setEnabled(true);
	    					try {
	    						Map<String,String> map2 = new HashMap<String,String>();
	    						map2.put("resourceVOJson", JsonHelper.objectToJson(children));
	    						HttpClientUtils.sendMessage4Post(url+"services/resourcemgrServer/resourcemgrWebService/savePropertyResource",map2,null);
	    					} catch (Exception e) {
	    						e.printStackTrace();
	    					}
	    				}
	    			}
	    			
	    			String[] entityper = new String[] {"新增实体","修改实体","删除实体","查看实体"};
	    			String[] entityperE = new String[] {"INSERT_ENTITY","UPDATE_ENTITY","DELETE_ENTITY","VIEW_ENTITY"};
	    			for(int j=0;j<entityperE.length;j++) {
	    				ResourceVO children = new ResourceVO();
	    				EntityResource parent = (EntityResource)JsonHelper.jsonToObject(ret, EntityResource.class);
	    				if(parent!=null) {
	    					children.setParentId(parent.getId());
	    				}
	    				children.setName(entityper[j]);
	    				children.setCode(m.getEnDisplayName()+"."+entityperE[j]);
	    				children.setBusinessSystemCode(AccountHelper.getUserView().getCurSystemId());
	    				children.setEnabled(true);
	    				try {
	    					Map<String,String> map2 = new HashMap<String,String>();
	    					map2.put("resourceVOJson", JsonHelper.objectToJson(children));
	    					HttpClientUtils.sendMessage4Post(url+"services/resourcemgrServer/resourcemgrWebService/savePropertyResource",map2,null);
	    				} catch (Exception e) {
	    					e.printStackTrace();
	    				}
	    			}
	    			
	    		}
	        }
	        // Reached once the loop completes, even when individual posts failed, since those
	        // failures are caught inside the loop. Only an exception that escapes to the outer
	        // catch leaves "false".
	        flag="true";
		}catch (Exception e) {
			e.printStackTrace();
		}
		return flag;
	}
	
	/**
	 * 根据ID查找
	 * @param id
	 * @return
	 */
	@Override
	public Metadata getMetadataById(String id , Audit audit ) {
		// The audit selects the metadata version that is searched; the id alone does not pick a
		// version.
		MetadataManager mdm = getMetadataManager(audit.getMetadataVersion()  );
		return mdm.findById(id);
	}
	
	/**
	 * 根据ID批量查找
	 * @param id
	 * @return
	 */
	@Override
	public List<Metadata> getMetadataByIds(Audit audit , String... id ) {
		MetadataManager mdm = getMetadataManager(audit.getMetadataVersion()  );
		return mdm.findByIds(id);
	}
	
	/**
	 * 导航树全部查询
	 * @param audit
	 * @return
	 */
	@Override
	public List<Metadata> getMetadataAllList(Audit audit ) {
    	// Loads every item of the engine's project for the manager's version, then orders it with
    	// sortByCode.
    	MetadataManager mdm = getMetadataManager(audit.getMetadataVersion());
		List<Metadata> result = new ArrayList<Metadata>();
		result = mdm.findByProjectIdAndVersion(mdm.getEngine().getProjectId(),mdm.getVersion());
		// The shared buffer is reset and filled inside one lock on this instance, so two
		// concurrent callers cannot interleave items into the same result list.
		synchronized (this) {
			metadatas = new ArrayList<Metadata>();
			return sortByCode(0, result);
		}
	}
	
	/**
	 * 保存
	 * @param metadata
	 * @return
	 * @throws FrameworkException
	 */
	@Override
	@Transactional(rollbackFor=Exception.class)
	public Metadata saveOrUpdate(Metadata metadata , Audit audit) throws FrameworkException{
		// The version and project must be set before validation and the relation saves, because
		// saveMetadataPropertyRelation and saveMetadataPropertyAnalyze look up their managers by
		// metadata.getVersion(), and the name check below matches on both.
		metadata.setVersion(audit.getMetadataVersion());
		// The personal project id of the current user is stamped on every save;
		// getMetadataListByPackageSearch is one place where it is set.
		metadata.setProjectId(MdaEngineUtils.getPersonalProjectId());
		//判断必填项是否为空
		validateMetadata(metadata);
		//初始化字段
		initNecessaryField(metadata);
		//保存
		MetadataManager mdm = getMetadataManager(audit.getMetadataVersion()  );
		// validateMetadata and initNecessaryField run first, so this check sees a non-null enabled
		// flag. testField checks enDisplayName within the same projectId, version, packageName and
		// enabled values, and a false result aborts before anything is written.
		if(!mdm.testField(metadata, "enDisplayName", new String[]{"projectId","version","packageName","enabled" })){
			throw new FrameworkException("","元数据："+metadata.getEnDisplayName()+"已存在，保存失败");
		}
		
		// The prior state is taken before the save, so the comparison below still has the old
		// names, property list and catalogs after mdm.save.
		Metadata oldMd = (Metadata) ObjectUtils.deepClone(mdm.findById(metadata.getId()));
		// A new item may carry an id of its own (reflected or imported); the manager inserts only a blank id.
		if(oldMd==null){
			metadata.setId(null);
		}
		
		// The returned instance replaces the argument, so the relation and analysis steps use the
		// id that the save assigned.
		metadata = mdm.save(metadata);
		if(metadata.getCatalogs()!=null && metadata.getCatalogs().size()>0){
			// Only the first element the catalog set's iterator yields is linked. With several
			// catalogs, which one that is depends on the set's order.
			catalogService.saveIntermediateTable(metadata.getCatalogs().iterator().next(), metadata.getId()); 
        }
		
		// Relation rows reference metadata.getId(), so they can only be written after the save has
		// produced an id.
		this.saveMetadataPropertyRelation(metadata, mdm);
		
		this.saveMetadataPropertyAnalyze(metadata, mdm);
		CompareResult<Metadata> mdCompareResult = null;
		List<CompareResult<MetadataProperty>> mpCompareResults = null;
		// A new item reports NEW, and each of its properties is compared against an empty list so
		// every property also shows as new.
		if(oldMd==null){
			mdCompareResult = new CompareResult<Metadata>(metadata, null, CompareType.NEW);
			mpCompareResults = CompareDataUtils.generateCompareResultList(metadata.getProperties(), new ArrayList<MetadataProperty>(), "id", Arrays.asList("name", "enDisplayName","code"));
		}else{
			// Properties are matched by id and compared on name, enDisplayName and code; the
			// metadata itself is compared only on name and enDisplayName.
			mpCompareResults = CompareDataUtils.generateCompareResultList(metadata.getProperties(), oldMd.getProperties(), "id", Arrays.asList("name", "enDisplayName","code"));
			mdCompareResult = CompareDataUtils.generateCompareResult(metadata, oldMd, Arrays.asList("name", "enDisplayName"));
			// A metadata item whose own fields are unchanged but whose properties changed is still
			// reported as MODIFY, so observers receive the property results.
			if(mpCompareResults.size()>0 && mdCompareResult==null){
				mdCompareResult = new CompareResult<Metadata>(metadata, oldMd, CompareType.MODIFY);
			}
			// A change of the first catalog, for example a move from catalog A to catalog B,
			// replaces any result found so far with a MODIFY that lists "catalog". Both sides must
			// have at least one catalog for this check to run.
			if(metadata.getCatalogs()!=null && metadata.getCatalogs().size()>0 && oldMd.getCatalogs().size()>0 && !metadata.getCatalogs().iterator().next().getId().equals(oldMd.getCatalogs().iterator().next().getId()))
			{
			    mdCompareResult = new CompareResult<Metadata>(metadata, oldMd, CompareType.MODIFY);
                mdCompareResult.getModifyProperties().add("catalog");
            }
		}
		// No notification is sent when neither the metadata nor its properties nor its catalog
		// differ.
		if(mdCompareResult!=null){
			MetadataSubjectData metadataSubjectData = new MetadataSubjectData();
			metadataSubjectData.setMetadataCompareResult(mdCompareResult);
			metadataSubjectData.setPropertyCompareResults(mpCompareResults);
			notify(metadataSubjectData);
		}
		return metadata;
	}

	/**
	 * 为空字段设置默认值，并为没有编码的属性生成编码
	 * @param metadata
	 */
	private void initNecessaryField(Metadata metadata) {
		// Null flags default to enabled, not master data and not CDC; values that are already set
		// are kept.
		if(metadata.getEnabled()==null){
			metadata.setEnabled(true);
		}
		if(metadata.getIsMasterData()==null){
			metadata.setIsMasterData(false);
		}
		if(metadata.getIsCdc()==null){
			metadata.setIsCdc(false);
		}
		// The counter starts at P-001 for the first blank code, whatever codes the other
		// properties already carry.
		String code = "";
		for(MetadataProperty mp : metadata.getProperties()){
			if(StringUtils.isBlank(mp.getCode())){
				if(code.equals("")){
					code = "P-001";
				}else{
					// Takes the number after "P-" and adds one, then pads it to three digits:
					// "P-001" gives 1+1=2, padded to "002", so the next code is "P-002". After
					// "P-999" the value 1000 is wider than the pad, which gives "P-1000".
					code = "P-"+StringUtils.leftPad(NumberUtils.toInt(code.substring(2))+1+"", 3 , '0');
				}
				mp.setCode(code);
			}
		}
	}
	/**
	 * 保存元数据与属性之间的关联关系
	 * @param metadata
	 * @param mdm
	 */
	private void saveMetadataPropertyRelation(Metadata metadata,MetadataManager mdm){
		// Rebuilds all relation rows owned by this metadata. The old rows are deleted first, so
		// saving the same foreign keys again leaves exactly one pair per key instead of adding
		// more.
		MetadataProRelateManager mprm = getMetadataProRelateManager(metadata.getVersion());
		List<MetadataProRelate> mprList = mprm.findMetadataProRelateByOwner(metadata.getId());
		mprm.remove(mprList);
		for(MetadataProperty mp : metadata.getProperties()){
			// A blank foreign property id, or one that no longer resolves to a property, produces
			// no rows.
			if(StringUtils.isNotBlank(mp.getForeignPropId())){
				MetadataProperty targetPro = mdm.findPropertyById(mp.getForeignPropId());
				if(targetPro!=null){
					// Forward row: this property is the MANY_TO_ONE source pointing at the
					// referenced property and its owner.
					MetadataProRelate mpr = new MetadataProRelate();
					mpr.setId(UuidUtil.getUuid());
					mpr.setOwner(metadata.getId());
					mpr.setProjectId(MdaEngineUtils.getPersonalProjectId());
					mpr.setPackageName(metadata.getPackageName());
					mpr.setRelationship(Relationship.MANY_TO_ONE);
					mpr.setSource(mp);
					mpr.setSourceMetadata(metadata.getId());
					mpr.setTarget(targetPro);
					mpr.setTargetMetadata(targetPro.getOwner().getId());
					mprm.save(mpr);
					
					// Mirror row with ONE_TO_MANY and source and target swapped. It is also owned
					// by this metadata, so the next save removes both rows of the pair together.
					MetadataProRelate mpr2 = new MetadataProRelate();
					mpr2.setId(UuidUtil.getUuid());
					mpr2.setOwner(metadata.getId());
					mpr2.setProjectId(MdaEngineUtils.getPersonalProjectId());
					mpr2.setPackageName(metadata.getPackageName());
					mpr2.setRelationship(Relationship.ONE_TO_MANY);
					mpr2.setTarget(mp);
					mpr2.setTargetMetadata(metadata.getId());
					mpr2.setSource(targetPro);
					mpr2.setSourceMetadata(targetPro.getOwner().getId());
					mprm.save(mpr2);
				}
			}
		}
	}
	/**
	 * 保存分析的字段
	 * @param metadata
	 * @param mdm
	 */
	private void saveMetadataPropertyAnalyze(Metadata metadata,MetadataManager mdm){
		// As with relations, every analysis row owned by this metadata is removed before the
		// current references are written.
		MetadataProAnalyzeManager mprm = getMetadataProAnalyzeManager(metadata.getVersion());
		List<MetadataProAnalyze> mprList = mprm.findMetadataProAnalyzeByOwner(metadata.getId());
		mprm.remove(mprList);
		
		// The commons-lang ObjectUtils.toString gives "" for null, so a missing referenceData
		// field counts as blank here.
		String referenceDataMetadata = org.apache.commons.lang.ObjectUtils.toString(metadata.getFields().get("referenceData"));
		if(StringUtils.isBlank(referenceDataMetadata)){
			// With no metadata-level reference, each property's own referenceData is read as a
			// comma-separated list of property ids, and one row is written per id that resolves.
			for(MetadataProperty mp : metadata.getProperties()){
				String referenceData = org.apache.commons.lang.ObjectUtils.toString(mp.getFields().get("referenceData"));
				if(StringUtils.isNotBlank(referenceData)){
					// For example "p1,p2" writes two rows with this property as source, provided
					// both ids resolve; an id that does not resolve is skipped.
					String[] propIds = referenceData.split(",");
					for(String propId : propIds){
						MetadataProperty targetPro = mdm.findPropertyById(propId);
						if(targetPro!=null){
							
							MetadataProAnalyze mpr = new MetadataProAnalyze();
							mpr.setId(UuidUtil.getUuid());
							mpr.setOwner(metadata.getId());
							mpr.setProjectId(MdaEngineUtils.getPersonalProjectId());
							mpr.setPackageName(metadata.getPackageName());
							mpr.setSource(mp);
							mpr.setSourceMetadata(metadata.getId());
							mpr.setTarget(targetPro);
							mpr.setTargetMetadata(targetPro.getOwner().getId());
							mprm.save(mpr);
						}
					}
				}
			}
		}else{
			// A missing metadataType becomes "", which is not "atom", so it takes the window-table
			// branch below.
			String metadataType = org.apache.commons.lang.ObjectUtils.toString(metadata.getFields().get("metadataType"));// 元数据分类
			if(metadataType.equals("atom")){// 原子表
				if(StringUtils.isNotBlank(referenceDataMetadata)){
					// For an atom table the metadata-level value holds property ids; the rows
					// carry a target property but no source property.
					String[] propIds = referenceDataMetadata.split(",");
					for(String propId : propIds){
						MetadataProperty targetPro = mdm.findPropertyById(propId);
						if(targetPro!=null){
							
							MetadataProAnalyze mpr = new MetadataProAnalyze();
							mpr.setId(UuidUtil.getUuid());
							mpr.setOwner(metadata.getId());
							mpr.setProjectId(MdaEngineUtils.getPersonalProjectId());
							mpr.setPackageName(metadata.getPackageName());
							mpr.setSourceMetadata(metadata.getId());
							mpr.setTarget(targetPro);
							mpr.setTargetMetadata(targetPro.getOwner().getId());
							mprm.save(mpr);
						}
					}
				}
			}else{// 主数据开窗表
				if(StringUtils.isNotBlank(referenceDataMetadata)){
					// Otherwise the value holds metadata ids, and each row links only source
					// metadata to target metadata, with no property on either side.
					String[] metadataIds = referenceDataMetadata.split(",");
					for(String metadataId : metadataIds){
						MetadataProAnalyze mpr = new MetadataProAnalyze();
						mpr.setId(UuidUtil.getUuid());
						mpr.setOwner(metadata.getId());
						mpr.setProjectId(MdaEngineUtils.getPersonalProjectId());
						mpr.setPackageName(metadata.getPackageName());
						mpr.setSourceMetadata(metadata.getId());
						mpr.setTargetMetadata(metadataId);
						mprm.save(mpr);
					}
				}
			}
			
		}
	}
	
	/**
     * 删除、修改 存储模型，图形界面中修改对应的模型名称
     */
    @Transactional(rollbackFor=Exception.class)
    private Diagram handleDiagramByModifyStoringModelName(Diagram diagram, StoringModel deleteModel,String name) {
        // Renames the diagram class node for a storing model; a null diagram or model returns the
        // diagram unchanged.
        if(diagram == null || deleteModel==null){
            return diagram;
        }
        SAXReader saxReader = new SAXReader();
        Document document = null;
        String xmlStr = diagram.getDiagramStr();
        try {
            // DOCTYPE declarations are rejected before parsing the stored diagram XML.
            saxReader.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            document = saxReader.read(new BufferedReader(new StringReader(String.valueOf(xmlStr))));
        } catch (DocumentException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        }
        Element element = document.getRootElement();
        Element classesE = element.element("classes");
        if(classesE == null){
            return diagram;
        }
        List<Element> clsEs = classesE.elements("cls");
        if(CollectionUtils.isEmpty(clsEs)){
            return diagram;
        }
        for(Element clsE : clsEs){
            // Class nodes are matched on their uuid attribute against the sub-id that
            // MetadataVersionUtils derives from the model id, not against the full id.
            if(MetadataVersionUtils.getSubId(deleteModel.getId()).equals(clsE.attributeValue("uuid"))){
                clsE.setAttributeValue("name", name);
            }
        }
        // Serializes the root element only, so the stored string carries no XML declaration.
        diagram.setDiagramStr(element.asXML());
        return diagram;
    }
    
    /**
     * 删除 逻辑模型时，图形界面中删除对应的实体字段、连线
     */
    @Transactional(rollbackFor=Exception.class)
    private Diagram deleteDiagramFieldList(Diagram diagram, List<LdmProperty> lps) {
        // Removes the field nodes and connecting lines of the given logical-model properties from
        // the diagram XML.
        if(diagram == null || CollectionUtils.isEmpty(lps)){
            return diagram;
        }
        SAXReader saxReader = new SAXReader();
        Document document = null;
        String xmlStr = diagram.getDiagramStr();
        try {
            saxReader.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            document = saxReader.read(new BufferedReader(new StringReader(String.valueOf(xmlStr))));
        } catch (DocumentException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        }
        Element element = document.getRootElement();
        //1、删除元素
        Element catalog = element.element("classes");
        if(catalog == null){
            return diagram;
        }
        List<Element> items = catalog.elements("cls");
        if(CollectionUtils.isEmpty(items)){
            return diagram;
        }
        // A class node with no field children makes the method return at that point, without
        // writing back any removals already made.
        for(Element item : items){
            List<Element> fields = item.elements("field");
            if(CollectionUtils.isEmpty(fields)){
                return diagram;
            }
            Element field = null;
            for(Iterator<Element> it = fields.iterator(); it.hasNext();){
                field = it.next();
                for(LdmProperty pp : lps){
                    // Fields are matched by the property's sub-id and removed through the
                    // iterator, so the loop can continue past the removed element.
                    if(MetadataVersionUtils.getSubId(pp.getId()).equals(field.attributeValue("id"))){
                        it.remove();
                        break;
                    }
                }
            }
        }
        //2、删除线条
        Element linesE = element.element("lines");
        if(linesE != null){
            List<Element> lineEs = linesE.elements("line");
            if(!CollectionUtils.isEmpty(lineEs)){
                Element lineE = null;
                for(Iterator<Element> it = lineEs.iterator(); it.hasNext();){
                    lineE = it.next();
                    for(LdmProperty pp : lps){
                        // Lines are matched on the full property id, not the sub-id, against
                        // either end. Any match drops the line.
                        if(pp.getId().equals(lineE.attributeValue("startProperty")) || pp.getId().equals(lineE.attributeValue("endProperty"))){
                            it.remove();
                            break;
                        }
                    }
                }
            }
        }
        diagram.setDiagramStr(element.asXML());
        return diagram;
    }
	
	/**
	 * Rules: the Chinese and English names are required, and the English name must be at most 30
	 * characters of letters, digits, underscore or dollar. For example "ORDER_HEAD" passes, while
	 * "order-no" fails on the hyphen.
	 */
	private void validateMetadata(Metadata metadata) throws FrameworkException{
		if(StringUtils.isEmpty(metadata.getName())){
			throw new FrameworkException("","元数据："+metadata.getName()+"中文名为空，保存失败");
		}
		if(StringUtils.isEmpty(metadata.getEnDisplayName())){
			throw new FrameworkException("","元数据："+metadata.getEnDisplayName()+"英文名为空，保存失败");
		}
		if(metadata.getEnDisplayName().length()>30){
			throw new FrameworkException("","元数据："+metadata.getEnDisplayName()+"英文名长度大于30位，保存失败");
		}
		if(!Pattern.matches("^[A-Za-z0-9_$]+$", metadata.getEnDisplayName())){
			throw new FrameworkException("","元数据："+metadata.getEnDisplayName()+"英文名有中文或特殊字符，保存失败");
		}
		// Properties without an English name are skipped; those that have one must meet the same
		// length and character rules as the metadata.
		for (MetadataProperty meta : metadata.getProperties()) {
			if(meta.getEnDisplayName() != null){
				if(meta.getEnDisplayName().length()>30){
					throw new FrameworkException("","元数据："+meta.getEnDisplayName()+"英文名长度大于30位，保存失败");
				}
				if(!Pattern.matches("^[A-Za-z0-9_$]+$", meta.getEnDisplayName())){
					throw new FrameworkException("","元数据："+meta.getEnDisplayName()+"英文名有中文或特殊字符，保存失败");
				}
			}
		}
	}
	
	/**
	 * 根据packageId查找元数据（用类型查找）
	 * @param metadataVersion
	 * @param packageName
	 * @return
	 */
	@Override
	public List<Metadata> getMetadataListByPackageId(String metadataVersion,String... packageName) {
		// Looks up by package id and needs no sort buffer, so it leaves the shared list alone.
		MetadataManager mdm = getMetadataManager(metadataVersion );
		List<Metadata> result = mdm.findByPackageId(packageName);
		return result;
	}
	
	/**
	 * 根据目录查找元数据
	 * @param packageName
	 * @param metadataVersion
	 * @return
	 */
	@Override
	public List<Metadata> getMetadataListByPackage(String packageName,String metadataVersion) {
		// Resets the shared sort buffer under the same lock that the sorting callers use; the
		// result here is returned as the manager gives it.
		synchronized (this) {
			metadatas = new ArrayList<Metadata>();
		}
		MetadataManager mdm = getMetadataManager(metadataVersion);
		List<Metadata> result = mdm.findByPackageName(packageName);
		return   result;
	}
	
	/**
	 * 根据目录查找元数据
	 * @param metadataVersion
	 * @param packageName
	 * @return
	 */
	@Override
	public List<Metadata> getMetadataListByPackages(String metadataVersion,String... packageName) {
		synchronized (this) {
			metadatas = new ArrayList<Metadata>();
		}
		MetadataManager mdm = getMetadataManager(metadataVersion);
		List<Metadata> result = mdm.findByLikePackageNames(packageName);
		return   result;
	}
	
	/**
	 * 根据目录查找需要编码的元数据
	 * @param packageName
	 * @param metadataVersion
	 * @return
	 */
	@Override
	public List<Metadata> getNeedEncodingMetadataListByPackage(String packageName,String metadataVersion) {
		// An exception from the manager is printed and the method returns null instead of a list.
		synchronized (this) {
			metadatas = new ArrayList<Metadata>();
		}
		MetadataManager mdm = getMetadataManager(metadataVersion);
		List<Metadata> result = null;
		try {
			result = mdm.findNeedEncodingByLikePackageName(packageName);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return   result;
	}
	
	/**
	 * 如果是子层，返回所有的信息
	 * @param packageName
	 * @param metadataVersion
	 * @return
	 */
	@Override
	public List<Metadata> getMetadataListByLikePackage(String packageName,String metadataVersion) {
		synchronized (this) {
			metadatas = new ArrayList<Metadata>();
		}
		MetadataManager mdm = getMetadataManager(metadataVersion ); 
		List<Metadata> result  = null;
		result = mdm.findByLikePackageName(packageName );
		return result;
	}
	
	/**
	 * Accumulator of sortByCode. Callers reset it and run the sort inside one lock on this
	 * instance, and the sort returns this same list object.
	 */
	private List<Metadata> metadatas = new ArrayList<Metadata>();
	
	/**
	 * Recursive selection sort that moves items from metadataList into metadatas and empties the
	 * input. The recursion depth grows with the list size. Items whose code is null or has a
	 * non-numeric suffix after the first two characters are emitted in their current order when
	 * they reach the front.
	 */
	public List<Metadata> sortByCode(int index,List<Metadata> metadataList){
		if(index == metadataList.size()){
			return metadatas;
		}else{
			String metadataCode = metadataList.get(index).getCode();
			if(metadataCode!=null){
			    // The suffix is everything after the first two characters, so "M-012" is checked
			    // as "012".
			    if(!org.apache.commons.lang.NumberUtils.isNumber(metadataCode.substring(2,metadataCode.length()))){
			    	
			    	metadatas.add(metadataList.get(index));
			    	metadataList.remove(index);
			    	return sortByCode(index, metadataList);
			    } else {
			    	//排序
			    	int codeNum = Integer.parseInt("9"+metadataCode.substring(2,metadataCode.length()));
			    	int itemIndex=0;
			    	// Scans the rest of the list for the smallest value, starting from the front
			    	// item (itemIndex 0, which is always the front because callers pass index 0).
			    	// With "M-003", "M-001", "M-002" it picks "M-001" (9001), then "M-002", then
			    	// "M-003".
			    	for (int i = index + 1; i < metadataList.size(); i++) {
						Metadata metadata = metadataList.get(i);
						// A null code further down stops the scan and that item is emitted next.
						if(metadata.getCode() == null){
							itemIndex = i;
							break;
						}
						if(metadata.getCode() != null && org.apache.commons.lang.NumberUtils.isNumber(metadata.getCode().substring(2,metadata.getCode().length()))){ 
							int num = Integer.parseInt("9"+metadata.getCode().substring(2,metadata.getCode().length()));
							if(num < codeNum){
								itemIndex = i;
								codeNum = num;
							}
						}
					}
			    	metadatas.add(metadataList.get(itemIndex));
			    	metadataList.remove(itemIndex);
			    	// Each pick restarts from the front, so the front item is compared afresh
			    	// against the remaining list.
			    	return sortByCode(0, metadataList);
			    	
			    }
			}else{
				metadatas.add(metadataList.get(index));
		    	metadataList.remove(index);
		    	return sortByCode(index, metadataList);
			}
		}
		
	}

	@Override
	public List<Metadata> getMetadataListByPackageSearch(String packageName,Audit audit) {
		// Sets the current user's personal project id to the audit's project before querying;
		// saveOrUpdate later stamps that id on saved items.
		UserView userView = AccountHelper.getUserView();
		MdaEngineUtils.setPersonalProjectId(userView.getUser().getId(),audit.getProjectId());
    	MetadataManager mdm = getMetadataManager(audit.getMetadataVersion()); 
		List<Metadata> result = mdm.findByPackageName(packageName);
		synchronized (this) {
			metadatas = new ArrayList<Metadata>();
			return sortByCode(0, result);
		}
	}
	
	/**
	 * 删除
	 * @param packageName
	 * @param audit
	 * @throws FrameworkException
	 */
	@Override
	@Transactional(rollbackFor=Exception.class)
    public void deleteByPackage(String packageName,Audit audit) throws FrameworkException{  
        // Uses the package lookup, which also resets the shared sort buffer, then deletes what it
        // finds through deleteBatch.
        List<Metadata> list = getMetadataListByPackage( packageName , audit.getMetadataVersion() );
        deleteBatch(list,audit);
    }
	
	/**
	 * 批量删除
	 * @param list
	 * @param audit
	 * @return
	 * @throws FrameworkException
	 */
    @Override
    @Transactional(rollbackFor=Exception.class)
	public Boolean deleteBatch(List<Metadata> list,Audit audit) throws FrameworkException {
		// An empty or null list succeeds without touching the audit service or the manager.
		if (CollectionUtils.isEmpty(list)) {
			return true;
		}
		// The audit service is taken from the application context by bean name rather than
		// injected.
		IAuditMetadataService auditService = (IAuditMetadataService) ConstantsIdse.context.getBean("auditMetadataService");
		List<String> status = new ArrayList<String>();
		status.add("0");
		Map<String, Object> searchObj = new HashMap<String, Object>();
		searchObj.put("referenceAuditId", audit.getId());
		searchObj.put("status", status);
		auditService.getAuditList(searchObj);
		
		MetadataManager mdm = getMetadataManager(audit.getMetadataVersion()  );
			List<Metadata> listTmp = new ArrayList<Metadata>();
			// Iterates over a copy, so the caller's list is not traversed while items are removed.
			listTmp.addAll(list);
			for (Metadata metadata : listTmp) {
					//通知
			        MetadataSubjectData metadataSubjectData = new MetadataSubjectData();
			        metadataSubjectData.setMetadataCompareResult(new CompareResult<Metadata>(null, metadata, CompareType.DELETE));
			        notify(metadataSubjectData);
					// Reloads the stored item by id for the audit's version, and fills null flags
					// before the logical removal.
					metadata = getMetadataById(metadata.getId(), audit );
					initNecessaryField(metadata);
					// Removal goes through removeLogical, not remove as in deleteByAudits.
					mdm.removeLogical(metadata);
			}
		return true;
	}
	
	
	/**
     * 删除存储模型，图形界面中删除对应的模型节点和连线
     */
    @Transactional(rollbackFor=Exception.class)
    private Diagram handleDiagramByDeleteStoringModel(Diagram diagram, StoringModel deleteModel) {
        // Deletes a storing model's class node and every line attached to it from the diagram XML.
        if(diagram == null || deleteModel==null){
            return diagram;
        }
        SAXReader saxReader = new SAXReader();
        Document document = null;
        String xmlStr = diagram.getDiagramStr();
        try {
            saxReader.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            document = saxReader.read(new BufferedReader(new StringReader(String.valueOf(xmlStr))));
        } catch (DocumentException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        }
        Element element = document.getRootElement();
        //1、删除元素
        Element classesE = element.element("classes");
        if(classesE == null){
            return diagram;
        }
        List<Element> clsEs = classesE.elements("cls");
        if(CollectionUtils.isEmpty(clsEs)){
            return diagram;
        }
        Element delElem = null;
        for(Element clsE : clsEs){
            // Matched like the rename helper, on the uuid attribute against the model's sub-id.
            if(MetadataVersionUtils.getSubId(deleteModel.getId()).equals(clsE.attributeValue("uuid"))){
                delElem = clsE;
                classesE.remove(clsE);
            }
        }
        //2、删除线条
        if(delElem != null){
            // Lines refer to entities through the class node's uid attribute, which is different
            // from the uuid used to find the node; a node without a uid keeps all lines.
            String uid = delElem.attributeValue("uid");
            if(StringUtils.isNotEmpty(uid)){
                Element linesE = element.element("lines");
                if(linesE != null){
                    List<Element> lineEs = linesE.elements("line");
                    if(!CollectionUtils.isEmpty(lineEs)){
                        for(Element lineE : lineEs){
                            // A line is dropped when either end names the deleted node.
                            if(uid.equals(lineE.attributeValue("startEntity")) || uid.equals(lineE.attributeValue("endEntity"))){
                                linesE.remove(lineE);
                            }
                        }
                    }
                }
            }
        }
        diagram.setDiagramStr(element.asXML());
        return diagram;
    }
	
	/**
	 * 提交到流程引擎并锁定导航树正式区
	 * @param audit
	 * @return
	 * @throws FrameworkException 
	 */
	@Override
	public String submitAll(Audit audit) throws FrameworkException{
		IAuditMetadataService auditService = (IAuditMetadataService) ConstantsIdse.context.getBean("auditMetadataService");
        // Native existence check against dual: a row comes back only when at least one dm_metadata
        // row exists for the audit's project and version.
        Query query = auditService.getAuditDAO().getDaoEntityManager().createNativeQuery("select 1 from dual where exists (select 1 from dm_metadata t where t.projectid = ? and t.version = ?)");
        query.setParameter(1, audit.getProjectId());
        query.setParameter(2, audit.getMetadataVersion());
        List<Object[]> list = query.getResultList();
        if(CollectionUtils.isEmpty(list)){
            // Returns a message string instead of throwing; callers compare the result with
            // "success".
            return "元数据版本为空版本，不能提交";
        }
		// Takes the submit lock under the metadata module key for this audit. On failure the map
		// carries the blocking Lock.
		Map<String,Object> submitResult = lockService.getSubmitAllLock(LockService.MODULE_MAP.get(Metadata.class.getName()), audit.getId(), "元数据提交评审");
		if(!"success".equals(submitResult.get("result"))){
			Lock lock = (Lock) submitResult.get("lock");
			// A module-level lock and an audit-all lock each produce their own message. A failed
			// lock of any other level goes on to submit.
			if(Lock.LOCK_LEVEL_MODULE.equals(lock.getLockLevel())){
				return  (StringUtils.isEmpty(lock.getDescription()) ? "" : lock.getDescription()+"，")+"元数据管理模块被锁定，不能提交";
			}else if(Lock.LOCK_LEVEL_AUDIT_ALL.equals(lock.getLockLevel())){
				return "元数据已提交评审，不能再次提交";
			}
		}
		auditService.submitAudit(audit);
		return "success";
	}

	
	/**
	 * 发布评审后的审计版本号
	 * @param audit
	 * @throws FrameworkException 
	 */
	@Override
	@Transactional(rollbackFor=Exception.class)
	public void publishNewVersion(Audit audit,String newVersion) throws FrameworkException {
		// Releases locks held under the metadata class name and under its module key, the key that
		// submitAll locks with, so editing can resume after publishing.
		lockService.releaseLockByEntityName(Metadata.class.getName());
		lockService.releaseLockByEntityName(LockService.MODULE_MAP.get(Metadata.class.getName()));
	}

	@Override
	@Transactional(rollbackFor=Exception.class)
	public void auditNotPass(Audit audit) throws FrameworkException{
		// Same release as publishNewVersion: a rejected audit also unlocks the module.
		lockService.releaseLockByEntityName(Metadata.class.getName());
		lockService.releaseLockByEntityName(LockService.MODULE_MAP.get(Metadata.class.getName()));
	}
	
	@Override
	@Transactional(rollbackFor=Exception.class)
	public void copyVersion(Audit sourceAudit, Audit targetAudit) {
		// Rebuilds the target version from the source version, first for metadata and then for
		// property relation rows; the analysis rows are not rebuilt here.
		MetadataManager mm = getMetadataManager(sourceAudit.getMetadataVersion()  );
		mm.rebuild(targetAudit.getMetadataVersion() , false);
		getMetadataProRelateManager(sourceAudit.getMetadataVersion()).rebuild(targetAudit.getMetadataVersion(), false);
	}

	@Override
	public void createMetadataDiff(String condition, String newVersion, String oldVersion) {
		UserView userView = AccountHelper.getUserView();
		// Both versions are normalized with MetadataVersionUtils.formatVersion before they are
		// passed to the stored procedure.
		newVersion = MetadataVersionUtils.formatVersion(newVersion);
		oldVersion = MetadataVersionUtils.formatVersion(oldVersion);
		IMetaDiffService metaDiffService = (IMetaDiffService) ConstantsIdse.context.getBean("metaDiffService");
        
        // Calls the stored procedure with the filter condition, both versions and the current user
        // id. The rows it produces are mapped to MetaDiff; this method only runs it.
        Query query = metaDiffService.getMetaDiffDAO().getDAOEntityManager().createNativeQuery("{call pkg_version_compare.Compare_Metadata(?,?,?,?)}", MetaDiff.class);
        query.setParameter(1, condition);
        query.setParameter(2, newVersion);
        query.setParameter(3, oldVersion);
        query.setParameter(4, userView.getUser().getId());
        query.executeUpdate();
        
	}
	
	public Map<String, Object> reflectMetadata4ServicesConfig(DataSourceSet dataSourceSet , String packageId , String owner , String projectId){
		// Builds a DriverManagerDataSource from the data source settings on each call. That class
		// opens a new connection for each query and does not pool them.
		DriverManagerDataSource ds = new DriverManagerDataSource();
        ds.setUrl(dataSourceSet.getConnectUrl());
        ds.setUsername(dataSourceSet.getUserName());
        ds.setPassword(dataSourceSet.getPassword());
        ds.setDriverClassName(dataSourceSet.getDriveName());
        JdbcTemplate jt = new JdbcTemplate();
        jt.setDataSource(ds);
        Map<String, Object> mapPk = new HashMap<String, Object>();
		Map<String, Object> mapUk = new HashMap<String, Object>();
        
        // A blank owner falls back to the login user name, and the owner is upper-cased because
        // the data dictionary views store unquoted names in upper case.
        if(StringUtils.isEmpty(owner)){
            owner=dataSourceSet.getUserName();
        }
        owner=owner.toUpperCase();
        // The tables query and the views query are joined with union, and each takes the owner
        // twice, so four owner arguments are bound.
        String sql = "select t.table_name as tableName, c.comments as comments from all_tables t, all_tab_comments c " 
                + " where t.TABLE_NAME = c.table_name and t.owner = ? and c.owner = ?";
        String sqlView  = "select t.view_name as tableName, c.comments as comments from all_views t, all_tab_comments c " 
            + " where t.view_name = c.table_name and t.owner = ? and c.owner = ?";
        sql+=" union "+sqlView;
        sql+=" order by tableName";
        List<Map<String, Object>> list = jt.queryForList(sql, owner, owner, owner, owner);

        List<Metadata> mds = new ArrayList<Metadata>();
        int i=0;
        for (Map<String, Object> map : list) {
            Metadata md = new Metadata();
            md.setProjectId(projectId);
            md.setId(UuidUtil.getUuid());
            md.setName(StringUtil.trimToEmpty(map.get("TABLENAME")));
            md.setPackageName(packageId);
            md.setDescription(null);
            // The code is built as "DO" plus three digits: 9000+i+1 for i=0 is 9001, whose
            // characters 1 to 3 give "001", so "DO001". At i=999 the value 10000 gives "000".
            String mataCode="DO"+String.valueOf(Integer.valueOf(9+"DO000".substring(2, 5)).intValue()+i+1).substring(1, 4);
            i++;
            md.setCode(mataCode);
            md.setEnDisplayName(md.getName());
            // The table comment becomes the name when present, after replaceSpecialChar; otherwise
            // the table name is kept. The description follows the same rule.
            md.setName(StringUtil.trimToEmpty(map.get("COMMENTS")).equals("") ? md.getName() : StringUtil.replaceSpecialChar(StringUtil.trimToEmpty(map.get("COMMENTS"))));
            md.setDescription(StringUtil.trimToEmpty(map.get("COMMENTS")).equals("") ? md.getName() : StringUtil.replaceSpecialChar(StringUtil.trimToEmpty(map.get("COMMENTS"))));
            md.setIsMasterData(false);
            mds.add(md);
            
            md.setProperties(new ArrayList<MetadataProperty>());
            
            // The column query runs once per table; it joins column definitions with column
            // comments for the same owner.
            sql = "select c.TABLE_NAME as TABLENAME, c.COLUMN_NAME, c.DATA_TYPE, to_char(c.DATA_LENGTH) as DATA_LENGTH, to_char(c.DATA_PRECISION) as DATA_PRECISION, to_char(c.DATA_SCALE) as DATA_SCALE, c.NULLABLE, cc.comments, c.data_default "
                 + " FROM all_TAB_COLS c, all_col_comments cc where c.owner = ? and cc.owner = ? "
                 + "and cc.TABLE_NAME=c.TABLE_NAME and cc.COLUMN_NAME=c.COLUMN_NAME " 
                 + " and c.TABLE_NAME = ?";
            List<Map<String, Object>> listp = jt.queryForList(sql, owner, owner, md.getEnDisplayName());
            
            // Only enabled primary and unique constraints are read. They are grouped below under
            // the key "TABLE@@COLUMN".
            sql="select a.constraint_name, a.constraint_type,a.TABLE_NAME, b.COLUMN_NAME "
                   + "  from all_constraints a, all_cons_columns b  WHERE a.owner = ? "
                   + "and b.owner = ? and a.constraint_type in ('P', 'U') and b.table_name = ?"
                   + "   and a.constraint_name = b.constraint_name and a.status = 'ENABLED'";
            List<Map<String, Object>> conList = jt.queryForList(sql, owner, owner, md.getEnDisplayName());
            Map<String, List<Map<String, Object>>> conMap = new HashMap<String, List<Map<String, Object>>>();
            for (Map<String, Object> constraint : conList) {
                String key = constraint.get("TABLE_NAME") + "@@" +constraint.get("COLUMN_NAME");
                if(conMap.containsKey(key)) {
                    conMap.get(key).add(constraint);
                } else {
                    List<Map<String, Object>> tmpList = new ArrayList<Map<String, Object>>();
                    tmpList.add(constraint);
                    conMap.put(key, tmpList);
                }
            }
            
            
            int j=0;
            
            for (Map<String, Object> mapp : listp) {
                MetadataProperty mp = new MetadataProperty();
                mp.setProjectId(projectId);
                mp.setId(UuidUtil.getUuid());
                mp.setName(mapp.get("COLUMN_NAME").toString()); 
                mp.setPackageName(null);
                mp.setDescription(StringUtil.trimToEmpty(mapp.get("COMMENTS")).equals("") ? mp.getName() : StringUtil.replaceSpecialChar(StringUtil.trimToEmpty(mapp.get("COMMENTS"))));
                String.valueOf(Integer.valueOf(9001).intValue()+j).substring(1, 4);
                j++;
                mp.setEnDisplayName(mp.getName());
                mp.setName(StringUtils.isEmpty(mp.getDescription()) ? mp.getName() : mp.getDescription());
                mp.setDataType(DataType.setDataTypeBySqlType(StringUtil.trimToEmpty(mapp.get("DATA_TYPE"))));
                if(mp.getDataType() == null) {
                   System.out.println();
                }
                if(mp.getDataType().getSqlType().equals(DataType.LONG.getSqlType())){
                    // For the LONG type, length and precision come from DATA_PRECISION and
                    // DATA_SCALE, with blank treated as 0; every other type takes DATA_LENGTH and
                    // precision 0.
                    mp.setLength(StringUtil.trimToEmpty(mapp.get("DATA_PRECISION")).equals("") ? 0 : Integer.parseInt(mapp.get("DATA_PRECISION").toString()));
                    mp.setPrecision(StringUtil.trimToEmpty(mapp.get("DATA_SCALE")).equals("") ? 0 : Integer.parseInt(mapp.get("DATA_SCALE").toString()));
                }else{
                    mp.setLength(Integer.valueOf(StringUtil.trimToEmpty(mapp.get("DATA_LENGTH"))));
                    mp.setPrecision(0);
                }
                
                
                // The lookup key must match the grouping key built above, table name and column
                // name joined by "@@".
                List<Map<String, Object>> conColumnList = (List<Map<String, Object>>) conMap.get(md.getEnDisplayName() + "@@"+mp.getEnDisplayName());
                if(conColumnList!=null && conColumnList.size()>0) {
                    for(Map<String, Object> mapCon : conColumnList) {
                        if("P".equals(mapCon.get("CONSTRAINT_TYPE"))) {
                            mp.setIsPrimaryKey(true);
                            // Records the name of the first constraint grouped for the column,
                            // under the same "TABLE@@COLUMN" key.
                            mapPk.put(md.getEnDisplayName()+"@@"+mp.getEnDisplayName(), conColumnList.get(0).get("CONSTRAINT_NAME").toString());
                        }
                        if("U".equals(mapCon.get("CONSTRAINT_TYPE"))) {
                            mp.setIsUnique(true);
                            mapUk.put(md.getEnDisplayName()+"@@"+mp.getEnDisplayName(), conColumnList.get(0).get("CONSTRAINT_NAME").toString());
                        }
                    }
                } else {
                    mp.setIsPrimaryKey(false);
                    mp.setIsUnique(false);
                }
                
                // NULLABLE "Y" means not-null is false; any other value, including a missing one,
                // sets not-null.
                mp.setIsNotNull( StringUtil.trimToEmpty(mapp.get("NULLABLE")).equals("Y") ? false : true );
                mp.setDefaultValue(mapp.get("DATA_DEFAULT")==null ? "" : mapp.get("DATA_DEFAULT").toString());
                
                mp.setOwner(md);       
                mp.setEncoding("");
                md.getProperties().add(mp);
            }

            
        }
        
        // Foreign-key pairs are matched column by column on position. They are returned raw under
        // "relations" for the caller to interpret.
        sql="select a.constraint_name,b.table_name,b.column_name,c.table_name as r_table_name,c.column_name as r_column_name, a.constraint_type as constraint_type  from all_constraints a, all_cons_columns b, all_cons_columns c " +
                "WHERE a.owner = ? and b.owner = ? and c.owner = ?" +
                " and a.constraint_type in ('P', 'R')" +
                " and a.constraint_name=b.constraint_name" +
                " and a.r_constraint_name=c.constraint_name" +
                " and b.position = c.position";
        List<Map<String, Object>> rlist = jt.queryForList(sql, owner, owner, owner);
        // The result carries the built metadata list, the primary- and unique-key name maps and
        // the raw relation rows.
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("metadatas", mds);
        map.put("mapPk", mapPk);
        map.put("mapUk", mapUk);
        map.put("relations", rlist);
        return map;
	}
	
	/***
	 * 反射元数据，保存到临时审计版本。
	 */
	@Override
	@Transactional(rollbackFor=Exception.class)
	public void reflectMetadataAndSave(DataSourceSet dataSourceSet, List<String> tableNames , String packageId , String owner , String projectId) throws FrameworkException{
		// Reflection goes through ReflectUtils.reflectMetadata, not
		// reflectMetadata4ServicesConfig.
		Map<String, Object> map2 = reflectMetadata(dataSourceSet, tableNames, packageId, owner, projectId);
        List<Metadata> metadatas = (List<Metadata>) map2.get("metadatas");
    	//首先生成业务模型
        for (Metadata metadata : metadatas) {
        	// A null id makes each item a new save. saveOrUpdate then replaces the version set
        	// below with the temporary audit's metadata version.
        	metadata.setId(null);
        	metadata.setEnabled(true);
        	metadata.setIsMasterData(true);
        	metadata.setIsCdc(false);
        	metadata.setVersion(ConstantsIdse.VERSION_WHOLE);
        	metadata.setPackageName(packageId);
        	//驼峰
        	if(metadata.getName().equals(metadata.getEnDisplayName())){
        		metadata.setName(StringUtils.capitalize(StringConvertUtils.dbWordToJavaWord(metadata.getName())));
        	}
        	// The English name is converted with dbWordToJavaWord and capitalized for the
        	// metadata; property names below are converted but not capitalized.
        	metadata.setEnDisplayName(StringUtils.capitalize(StringConvertUtils.dbWordToJavaWord(metadata.getEnDisplayName())));
        	//模型分层
        	Set<Catalog> set = new HashSet<Catalog>();
        	// The catalog is built from the package name, so saveOrUpdate links the item to that
        	// catalog.
        	set.add(new Catalog(metadata.getPackageName()));
        	metadata.setCatalogs(set);
        	if(metadata.getProperties()!=null && metadata.getProperties().size()!=0){
        		for (MetadataProperty mp : metadata.getProperties()) {
        			mp.setId(null);
        			mp.setVersion(ConstantsIdse.VERSION_WHOLE);
        			mp.setPackageName(packageId);
        			//驼峰
           			if(mp.getName().equals(mp.getEnDisplayName())){
           				mp.setName(StringConvertUtils.dbWordToJavaWord(mp.getName()));
           			}
           			mp.setEnDisplayName(StringConvertUtils.dbWordToJavaWord(mp.getEnDisplayName()));
				}
        	}
			//保存或更新至元数据模型
        	saveOrUpdate(metadata,ConstantsIdse.TMP_METADATA_AUDIT);
		}
	}

	@Override
	public Map<String, Object> reflectMetadata(DataSourceSet dataSourceSet, List<String> tableNames , String packageId , String owner , String projectId) {
		Map<String, Object> map2 = ReflectUtils.reflectMetadata(dataSourceSet, tableNames, packageId, owner, projectId);
		return map2;
		
	}

	@Override
	@Transactional(rollbackFor = Exception.class)
	public String deleteByAudits(List<Audit> audits) throws FrameworkException {
	    // An empty or null list returns "fail" without deleting anything.
	    if(CollectionUtils.isEmpty(audits)){
            return "fail";
        }
	    ISubjectService subjectService = (ISubjectService)
	                ConstantsIdse.context.getBean("subjectService");
	    IAuditMetadataService auditService = (IAuditMetadataService)
                ConstantsIdse.context.getBean("auditMetadataService");
	    IBusinessDomainService businessDomainService = (IBusinessDomainService)
	                ConstantsIdse.context.getBean("businessDomainService");
		for(Audit audit : audits){
	        // Only status "0" or "3" may be deleted. The check runs inside the loop, so an unfit
	        // audit later in the list throws after earlier ones were processed, and rollbackFor
	        // Exception then undoes them.
	        if(!"0".equals(audit.getStatus()) && !"3".equals(audit.getStatus())){
                throw new FrameworkException("只能删除草稿或审核不通过版本");
            }
	        //删除子目录
	        catalogService.deleteCatalogByAuditId(audit.getMetadataVersion());
	        //删除业务域
	        businessDomainService.deleteBusinessDomainByAuditId(audit.getMetadataVersion());
	        //删除专题
	        subjectService.deleteSubjectByProjectIdAndAuditId(audit.getProjectId(), audit.getId());
	        //删除属性关系
	        getMetadataProRelateManager(audit.getMetadataVersion()).removeAll();
	        //删除元数据
	        MetadataManager manager = getMetadataManager(audit.getMetadataVersion());
	        // Removes every metadata item of the engine's project for this version, after the
	        // catalogs, business domains, subjects and relation rows; the audit row is deleted
	        // last.
	        List<Metadata> mds = manager.findByProjectIdAndVersion(manager.getEngine().getProjectId(), manager.getVersion());
	        if(!CollectionUtils.isEmpty(mds)){
	            manager.remove(mds);
	        }
	        //删除审计
	        auditService.deleteAuditById(audit.getId());
		}
		return "success";
	}
	
	@Override
    public String exportMetadatas(List<Metadata> metadatas) throws FrameworkException {
        if(metadatas==null || metadatas.size()==0){
            throw new FrameworkException("","不能导出空数据");
        }
        // The file name is "md" plus the current time in milliseconds; only this name is returned,
        // and callers resolve it under tmp.
        String url = "md"+new Date().getTime()+".xml";
        File ret=null;
        BufferedOutputStream bof = null;
        FileOutputStream fstream = null;
        try {
            // The file goes to PROJECT_PATH/tmp, which must already exist.
            ret = new File(InitServlet.PROJECT_PATH + "tmp/" + url);
            fstream = new FileOutputStream(ret);
            bof = new BufferedOutputStream(fstream);
            // getBytes uses the platform default charset for the XML text.
            bof.write(BaseMetadataUtils.toXml(metadatas).getBytes());
        } catch (Exception e) {// 异常处理
            e.printStackTrace();
        } finally {// 关闭流
            // Closing the buffered stream also closes the file stream it wraps.
            if (bof != null) {
                try {
                    bof.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // The name is returned even when writing failed, since such errors are only printed.
        return url;
    }
    
	@Override
    public String exportMetadatasXls(List<Metadata> metadatas) throws FrameworkException, FileNotFoundException {
        if(metadatas==null || metadatas.size()==0){
            throw new FrameworkException("","不能导出空数据");
        }
        String url = "md"+new Date().getTime()+".xls";
        String excelPath = InitServlet.PROJECT_PATH + "tmp/" + url;
        IExcelBlock[] block = new IExcelBlock[metadatas.size()];
        String[] title = new String[metadatas.size()];
        for(int i=0; i<metadatas.size(); i++){
            // One block per metadata item. Its rows are read from the item's "properties" field
            // and laid out with the cell list below, where the transforms convert coded values.
            block[i] = new SimpleExcelExportBlock(
                    new IExcelCell[]{
                            new SimpleExcelCell("enDisplayName","标识名称"),
                            new SimpleExcelCell("name","语义名称"),
                            new SimpleExcelCell("code","编码"),
                            
                            new SimpleExcelCell("ruleDefine","规则定义"),
                            new SimpleExcelCell("ruleDescription","规则描述"),
                            new SimpleExcelCell("rangeFrom","值域从"),
                            new SimpleExcelCell("rangeTo","到"),
                            
                            new SimpleExcelCell("encodingType","引用编码类型",new EncodingTypeTransform()),//码值转换
                            new SimpleExcelCell("encoding","编码值"),
                            
                            new SimpleExcelCell("unit","计量单位"),
                            new SimpleExcelCell("description","详细描述"),
                            
                            new SimpleExcelCell("fieldName","技术标识"),
                            new SimpleExcelCell("dataType","数据类型",new DataTypeTransform()),//数据类型转换
                            new SimpleExcelCell("length","长度"),
                            new SimpleExcelCell("precision","精度"),
                            new SimpleExcelCell("isPrimaryKey","是否主键",new BooleanTransform()),
                            new SimpleExcelCell("pkGeneralStrategy","主键生成策略"),
                            new SimpleExcelCell("isNotNull","是否非空",new BooleanTransform()),
                            new SimpleExcelCell("isUnique","是否唯一",new BooleanTransform()),
                            new SimpleExcelCell("defaultValue","默认值"),
                            new SimpleExcelCell("foreignProp","外键"),
                            
                            new SimpleExcelCell("dataSecrets","数据密级",new BooleanTransform()),
                            new SimpleExcelCell("secretsAlgorithm","加密算法"),
                            
                            
                            new SimpleExcelCell("isOpen","是否公开",new BooleanTransform()),
                            new SimpleExcelCell("useSecrets","使用密级",new EncryptionLevelTransform()),//数据密级转换
                            
                            
                            }
                    //行数
                    ,i+1
                    //行偏移
                    ,3
                    //列偏移
                    ,1
                    //数据内容
                    ,metadatas.get(i).getFields().get("properties")
                    //是否生成序号
                    , true
                    //数据名称
                    ,metadatas.get(i).getName());
            // Block and sheet title arrays are filled at the same index and must stay the same
            // length.
            title[i] = metadatas.get(i).getName();
        }
        IExcelExportService excelExportService = new JxlExcelExportService(new SimpleExcelExportConfig(block, title));
        excelExportService.exportExcel(new FileOutputStream(new File(excelPath)));
        return url;
    }

	@Override
    public String exportMetadatasNewXls(List<Metadata> metadatas) throws FrameworkException, FileNotFoundException {
        if(metadatas==null || metadatas.size()==0){
            throw new FrameworkException("","不能导出空数据");
        }
        // Requires metadataTemplate.xls in the project tmp directory; rows are written into a copy
        // of it under a new name.
        String templateName="metadataTemplate.xls";
        String sourceExcelPath = InitServlet.PROJECT_PATH+"tmp/"+templateName;
        
        String url = "md"+new Date().getTime()+".xls";
        String excelPath = InitServlet.PROJECT_PATH + "tmp/" + url;
        
        
        InputStream inp = new FileInputStream(sourceExcelPath);
        try {
            Workbook wb = WorkbookFactory.create(inp);
            // Rows are written to the second sheet, starting at zero-based row 31.
            Sheet sheet = wb.getSheetAt(1);
            int startRow = 31;
            // Each item gets one header row (English name in column A, name in D) and then one row
            // per property. An item with two properties fills rows 31 to 33, four blank rows
            // follow, and "End of Tables" lands on row 38.
            for(Metadata metadata:metadatas){
                //table_name
                Row row = sheet.createRow(startRow++);
                Cell cell = row.createCell(0);
                cell.setCellValue(metadata.getEnDisplayName());
                //table_display_name
                cell = row.createCell(3);
                cell.setCellValue(metadata.getName());
                int i=1;
                for(MetadataProperty mp : metadata.getProperties()){
                    row = sheet.createRow(startRow++);
                    //id
                    cell = row.createCell(1);
                    cell.setCellValue(i++);
                    //column_name
                    cell = row.createCell(2);
                    cell.setCellValue(mp.getEnDisplayName());
                    //column_display_name
                    cell = row.createCell(3);
                    cell.setCellValue(mp.getName());
                    cell = row.createCell(4);
                    // The type text comes from the MySQL DDL generator, whatever database the
                    // metadata came from.
                    cell.setCellValue(DdlGenerator.getInstance(DbType.MYSQL).getTypeSql(mp.getDataType().getSqlType(), mp.getLength(), mp.getPrecision()));
                    
                    cell = row.createCell(5);
                    cell.setCellValue(BooleanUtils.isTrue(mp.getIsPrimaryKey())?"PK":"");
                    
                    cell = row.createCell(6);
                    cell.setCellValue(BooleanUtils.isTrue(mp.getIsNotNull())?"Not Null":"");
                    
                    cell = row.createCell(7);
                    cell.setCellValue(mp.getDescription());
                    
                }
            }
            // Four empty rows separate the last table from the closing marker row.
            Row row = sheet.createRow(startRow++);
            row = sheet.createRow(startRow++);
            row = sheet.createRow(startRow++);
            row = sheet.createRow(startRow++);
            Row row4 = sheet.createRow(startRow++);
            Cell cell = row4.createCell(0);
            cell.setCellValue("End of Tables");
            
            // Format and I/O errors are only printed, so the file name is returned even when
            // nothing was written.
            FileOutputStream fileOut = new FileOutputStream(excelPath);
            wb.write(fileOut);
            fileOut.close();
        } catch (InvalidFormatException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        
        
        
        return url;
    }
	
	@Override 
	public String exportMetadatasToInfomatica(List<Metadata> metadatas) throws MalformedURLException, Exception{
        if(metadatas==null || metadatas.size()==0){
            throw new FrameworkException("","不能导出空数据");
        }
        SimpleDateFormat formatter=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        // The change-list header is built from fixed values plus the current time, with "T"
        // between date and time.
        ChangeList cList=new ChangeList("http://java.sun.com", "http://www.w3.org/2001/XMLSchema-instance", "siperian-changelist.xsd", "http://java.sun.com java.xsd", formatter.format(new Date()).replace(" ", "T"), "Export of orcl-CMX_TEST", "9.1.0.0.0.0.77876", "creation", "true", "orcl-CMX_TEST", "2.2");
        Changes changes = new Changes();
        List<Object> addBaseObjectList = new ArrayList<Object>();
        List<Object> addBaseObjectColumnList = new ArrayList<Object>();
        List<Object> addLandingTableList = new ArrayList<Object>();

        for(Metadata metadata:metadatas){
            //大写表名字
            metadata.setEnDisplayName(metadata.getEnDisplayName().toUpperCase());
            //初始化模型对象
            AddBaseObject addBaseObject = new AddBaseObject();
        	// The English name was just upper-cased on the caller's own object, and that value is
        	// used for every table and column id below.
        	addBaseObject.setTableName(metadata.getEnDisplayName());
        	addBaseObject.setDisplayName(metadata.getName());
        	addBaseObject.setId("BASE_OBJECT."+metadata.getEnDisplayName());
        	addBaseObject.setAlias(metadata.getEnDisplayName());
        	addBaseObject.setStateManagementIndicator("true");
        	addBaseObject.setHistoryIndicator("1");
        	addBaseObject.setPromotionAuditIndicator("true");
        	addBaseObjectList.add(addBaseObject);
        	//Landing表
        	AddLandingTable addLandingTable = new AddLandingTable();
        	// Each item yields a landing table whose id, table name, alias and display name are
        	// the base values with LANDING_PREFIX in front.
        	addLandingTable.setId("LANDING_TABLE."+AddLandingTable.LANDING_PREFIX+metadata.getEnDisplayName());
        	addLandingTable.setTableName(AddLandingTable.LANDING_PREFIX+addBaseObject.getTableName());
            addLandingTable.setAlias(AddLandingTable.LANDING_PREFIX+addBaseObject.getAlias());
            addLandingTable.setDisplayName(AddLandingTable.LANDING_PREFIX+addBaseObject.getDisplayName());
            //用于维护主数据来源关系
            if(metadata.getEnDisplayName().toUpperCase().contains("ORG_EMP_REF")){
            	addLandingTable.getColumns().addAll(createORGUUIDColumns(addLandingTable));
            }
        	addLandingTableList.add(addLandingTable);
        	//LandingConsume表
            AddLandingTable addLandingTableConsume = new AddLandingTable();
            // A second landing table with LANDING_CONSUME_PREFIX is built the same way and always
            // receives the SYSTEM_FLAG and DIST_ID columns.
            addLandingTableConsume.setId("LANDING_TABLE."+AddLandingTable.LANDING_CONSUME_PREFIX+metadata.getEnDisplayName());
            addLandingTableConsume.setTableName(AddLandingTable.LANDING_CONSUME_PREFIX+addBaseObject.getTableName());
            addLandingTableConsume.setAlias(AddLandingTable.LANDING_CONSUME_PREFIX+addBaseObject.getAlias());
            addLandingTableConsume.setDisplayName(AddLandingTable.LANDING_CONSUME_PREFIX+addBaseObject.getDisplayName());
            
            //用于维护消费记录
            addLandingTableConsume.getColumns().addAll(createConsumeColumns(addLandingTableConsume));
            
            addLandingTableList.add(addLandingTableConsume);
            //字段对象
            List<MetadataProperty> mPropertiesList =  metadata.getProperties();
            if(mPropertiesList!=null && mPropertiesList.size()>0){
            	for (MetadataProperty mProperty : mPropertiesList) {
            		//Base字段
            		AddBaseObjectColumn aColumn = new AddBaseObjectColumn();
            		aColumn.setId("COLUMN."+metadata.getEnDisplayName()+"|"+mProperty.getEnDisplayName());
            		aColumn.setColumnName(mProperty.getEnDisplayName());
            		aColumn.setDisplayName(mProperty.getEnDisplayName());
            		// isNotNull, isPrimaryKey and isUnique are unboxed or dereferenced directly,
            		// so each property must have all three set. Not-null maps to "0" and unique
            		// maps to "0".
            		aColumn.setIsNullable(mProperty.getIsNotNull() ? "0" : "1");
            		aColumn.setExternalUidIndicator(mProperty.getIsPrimaryKey().toString());
            		aColumn.setMultipleValuesIndicator( mProperty.getIsUnique() ? "0" : "1" );
            		ColumnType columnType = new ColumnType();
            		// VARCHAR2, BLOB and CLOB all become VARCHAR; other SQL type names pass
            		// through unchanged.
            		if("VARCHAR2".equals(mProperty.getDataType().getSqlType()) || "BLOB".equals(mProperty.getDataType().getSqlType()) || "CLOB".equals(mProperty.getDataType().getSqlType())){
            			columnType.setTypeName("VARCHAR");
            		}else{
            			columnType.setTypeName(mProperty.getDataType().getSqlType());
            		}
            		if(mProperty.getLength()!=null){
            			columnType.setLength(mProperty.getLength().toString());
            			//如果精度为空，则置为0
            			columnType.setScale(mProperty.getPrecision()==null ? "0" :mProperty.getPrecision().toString());
            			// Precision is the length capped at 38: a length of 50 exports length "50"
            			// with precision "38". A null length leaves length, scale and precision
            			// unset.
            			columnType.setPrecision(mProperty.getLength()>38 ? "38" :mProperty.getLength().toString());
            		}
            		aColumn.setColumnType(columnType);
            		addBaseObjectColumnList.add(aColumn);
            		/***LandingTableColumn 的字段属性*/
            		AddLandingTableColumn lColumn = new AddLandingTableColumn();
            		// Landing columns are always nullable and multi-valued. They share the base
            		// column's type object.
            		lColumn.setId("COLUMN."+addLandingTable.getTableName()+"|"+mProperty.getEnDisplayName());
            		lColumn.setColumnName(aColumn.getColumnName());
            		lColumn.setDisplayName(aColumn.getDisplayName());
            		lColumn.setIsNullable("1");
            		lColumn.setMultipleValuesIndicator("1");
            		lColumn.setColumnType(columnType);
            		addLandingTable.getColumns().add(lColumn);
            		/*** LandingTableConsume 的字段属性*/
            		AddLandingTableColumn uColumn = (AddLandingTableColumn) ObjectUtils.deepClone(lColumn);
            		uColumn.setId("COLUMN." + addLandingTableConsume.getTableName() + "|" + mProperty.getEnDisplayName());
            		addLandingTableConsume.getColumns().add(uColumn);
            	}
            }
        }
        
        changes.setAddBaseObjectList(addBaseObjectList);
        changes.setAddBaseObjectColumnList(addBaseObjectColumnList);
        // Both landing tables of each item go into the list passed to
        // setAddLandingTableColumnList.
        changes.setAddLandingTableColumnList(addLandingTableList);
        cList.setChanges(changes);
        Boolean flag = false;
        // The XML is written as UTF-8 to tmp, under the file name set by the metadata.infa.name
        // property, and the method returns "true".
        String xml = BaseMetadataUtils.toInformaticaXml(cList);
        System.out.println(xml);
        // 写到 PROJECT_PATH/tmp/<metadata.infa.name>.xml
        org.apache.commons.io.FileUtils.writeStringToFile(new File(InitServlet.PROJECT_PATH + "tmp/" + PropertiesUtils.getDefaultPropertiesValue("metadata.infa.name") + ".xml"), xml, "UTF-8");
        flag = true;
        return flag.toString();
    }
	
	/**主数据落地表添加ORG_UUID、MAINORG_UUID字段*/
	private List<AddLandingTableColumn> createORGUUIDColumns(AddLandingTable table){
		// Two nullable VARCHAR(64) columns, ORG_UUID and MAINORG_UUID, with ids prefixed by the
		// landing table name.
		List<AddLandingTableColumn> columns = new ArrayList<AddLandingTableColumn>();
		/*** LandingTableColumn 的字段属性*/
		AddLandingTableColumn lColumn = new AddLandingTableColumn();
		lColumn.setId("COLUMN."+table.getTableName()+"|ORG_UUID");
		lColumn.setColumnName("ORG_UUID");
		lColumn.setDisplayName("ORG_UUID");
		lColumn.setIsNullable("1");
		lColumn.setMultipleValuesIndicator("1");
		ColumnType columnType = new ColumnType();
		columnType.setTypeName("VARCHAR");
		columnType.setLength("64");
		columnType.setScale("0");
		columnType.setPrecision("0");
		lColumn.setColumnType(columnType);
		columns.add(lColumn);
		/*** LandingTableColumn 的字段属性*/
		lColumn = new AddLandingTableColumn();
		lColumn.setId("COLUMN."+table.getTableName()+"|MAINORG_UUID");
		lColumn.setColumnName("MAINORG_UUID");
		lColumn.setDisplayName("MAINORG_UUID");
		lColumn.setIsNullable("1");
		lColumn.setMultipleValuesIndicator("1");
		columnType = new ColumnType();
		columnType.setTypeName("VARCHAR");
		columnType.setLength("64");
		columnType.setScale("0");
		columnType.setPrecision("0");
		lColumn.setColumnType(columnType);
		columns.add(lColumn);
		return columns;
	}
	/**消费落地表添加SYSTEM_FLAG、DIST_ID字段*/
	private List<AddLandingTableColumn> createConsumeColumns(AddLandingTable table){
		// SYSTEM_FLAG is VARCHAR(10) and DIST_ID is VARCHAR(64); both are nullable, with ids
		// prefixed by the consume table name.
		List<AddLandingTableColumn> columns = new ArrayList<AddLandingTableColumn>();
		/*** LandingTableColumn 的字段属性*/
		AddLandingTableColumn lColumn = new AddLandingTableColumn();
		lColumn.setId("COLUMN."+table.getTableName()+"|SYSTEM_FLAG");
		lColumn.setColumnName("SYSTEM_FLAG");
		lColumn.setDisplayName("SYSTEM_FLAG");
		lColumn.setIsNullable("1");
		lColumn.setMultipleValuesIndicator("1");
		ColumnType columnType = new ColumnType();
		columnType.setTypeName("VARCHAR");
		columnType.setLength("10");
		columnType.setScale("0");
		columnType.setPrecision("0");
		lColumn.setColumnType(columnType);
		columns.add(lColumn);
		/*** LandingTableColumn 的字段属性*/
		lColumn = new AddLandingTableColumn();
		lColumn.setId("COLUMN."+table.getTableName()+"|DIST_ID");
		lColumn.setColumnName("DIST_ID");
		lColumn.setDisplayName("DIST_ID");
		lColumn.setIsNullable("1");
		lColumn.setMultipleValuesIndicator("1");
		columnType = new ColumnType();
		columnType.setTypeName("VARCHAR");
		columnType.setLength("64");
		columnType.setScale("0");
		columnType.setPrecision("0");
		lColumn.setColumnType(columnType);
		columns.add(lColumn);
		return columns;
	}
	
	private XStream createImportStream(){
	    // XStream's default security is applied and only types under mda and design are allowed,
	    // so the imported XML can only deserialize into those packages and XStream's default
	    // types.
	    XStream stream =new  XStream(new DomDriver("UTF-8"));
	    XStream.setupDefaultSecurity(stream);
	    stream.allowTypesByWildcard(new String[]{"mda.**", "design.**"});
	    return stream;
	}
	
	@Override
    public  boolean importMetadatasExist(byte[] byteArr,Audit audit,String packageName) throws Exception {
	    XStream stream = createImportStream();
        String xml =  new String (byteArr,"UTF-8");
        List<Metadata> list = null;
        try{
            list = (List<Metadata>) stream.fromXML(xml);
            // Reading the first element makes an empty list fail as well, and it is reported as a
            // format error just like unparsable XML.
            Metadata metadata = list.get(0);
        }catch (Exception e) {
            e.printStackTrace();
            throw new FrameworkException("","导入的文件格式错误");
        }
        MetadataManager mm = getMetadataManager( audit.getMetadataVersion() );
        // The package names the catalog that importMetadatas links the metadata to (new Catalog(packageName)): its id.
        List<Metadata> currentList = mm.findByPackageId(packageName);
        // True as soon as any imported English name matches an item already in the target package;
        // nothing is saved.
        for (Metadata md : list) {
            boolean isFind = false;
            for (Metadata curMd : currentList) {
                if(md.getEnDisplayName().equals(curMd.getEnDisplayName())){
                    //英文名重复，存在
                    return true;
                }
            }
        }
        return false;
    }
	
    @Override
    @Transactional
	public  void importMetadatas(byte[] byteArr,Audit audit,String packageName) throws Exception {
	    XStream stream = createImportStream();
        String xml =  new String (byteArr,"UTF-8");
        List<Metadata> list = null;
        try{
            list = (List<Metadata>) stream.fromXML(xml);
            Metadata metadata = list.get(0);
        }catch (Exception e) {
            e.printStackTrace();
            throw new FrameworkException("","导入的文件格式错误");
        }
        
        MetadataManager mm = getMetadataManager( audit.getMetadataVersion() );
        // The package names the catalog that importMetadatas links the metadata to (new Catalog(packageName)): its id.
        List<Metadata> currentList = mm.findByPackageId(packageName);
        
        // Imported items are matched to existing items in the target package by English name, and
        // their properties by English name within the matched item.
        for (Metadata md : list) {
            boolean isFind = false;
            for (Metadata curMd : currentList) {
                if(md.getEnDisplayName().equals(curMd.getEnDisplayName())){
                    //英文名重复，沿用已有元数据
                    isFind = true;
                    
                    // A matched item keeps the stored id and version, so saveOrUpdate updates it
                    // rather than inserting a new one.
                    md.setId(curMd.getId());
                    md.setVersion(curMd.getVersion());
                    md.setPackageName(packageName);
                    md.setProjectId(mm.getEngine().getProjectId());
                    for (MetadataProperty mp :md.getProperties()) {
                        boolean isFindMd = false;
                        for (MetadataProperty curMp : curMd.getProperties()) {
                            if(mp.getEnDisplayName().equals(curMp.getEnDisplayName())){
                                //英文名重复，沿用已有属性
                                isFindMd = true;
                                
                                mp.setId(curMp.getId());
                                mp.setVersion(curMp.getVersion());
                                mp.setPackageName(packageName);
                                mp.setProjectId(mm.getEngine().getProjectId());
                            }
                        }
                        // A property with no match gets a new uuid and no version.
                        if(!isFindMd){
                            mp.setId(UuidUtil.getUuid());
                            mp.setVersion(null);
                            mp.setPackageName(packageName);
                            mp.setProjectId(mm.getEngine().getProjectId());
                        }
                    }
                }
            }
            // An unmatched item gets a new uuid. saveOrUpdate finds no stored row for it and
            // blanks the id, so the manager inserts it.
            if(!isFind){
                md.setId(UuidUtil.getUuid());
                md.setVersion(null);
                md.setPackageName(packageName);
                md.setProjectId(mm.getEngine().getProjectId());
                for (MetadataProperty mp :md.getProperties()) {
                    mp.setId(UuidUtil.getUuid());
                    mp.setVersion(null);
                    mp.setPackageName(packageName);
                    mp.setProjectId(mm.getEngine().getProjectId());
                }
            }
        }
        
        for (Metadata md : list) {
            // Clearing the persistence context before each save detaches earlier instances, so
            // reusing stored ids does not clash with objects already managed.
            mm.getEngine().getEntityManager().clear();
            // 导入到目标目录：与目标目录关联，而非导出时的目录
            md.setCatalogs(new HashSet<Catalog>(Arrays.asList(new Catalog(packageName))));
        	// Each item is saved separately through saveOrUpdate. The flush after it pushes the
        	// writes before the next clear.
        	this.saveOrUpdate(md, audit);
        	mm.getEngine().getEntityManager().flush();
		}
        
    }

	@Override
	@Transactional
	public List<Metadata> copyMetadatas(List<Metadata> metadatas,Audit audit,boolean isSave) throws FrameworkException{
		List<Metadata> rsList = new ArrayList<Metadata>();
		for (Metadata md : metadatas) {
			// The copy gets a null id and version and the "_copy" suffix; its properties are
			// cloned again and pointed at the new owner.
			Metadata newMd = (Metadata) ObjectUtils.deepClone(md);
			newMd.setId(null);
			newMd.setName(md.getName()+"_copy");
			newMd.setEnDisplayName(md.getEnDisplayName()+"_copy");
			newMd.setVersion(null);
			newMd.setPackageName(md.getPackageName());
			List<MetadataProperty> properties = new ArrayList<MetadataProperty>();
			for (MetadataProperty mp : md.getProperties()) {
				MetadataProperty newMp = (MetadataProperty) ObjectUtils.deepClone(mp);
				newMp.setId(null);
				newMp.setVersion(null);
				newMp.setOwner(newMd);
				properties.add(newMp);
			}
			newMd.setProperties(properties);
			if(isSave){
				//保存
				int i=0;
				MetadataManager mdm = getMetadataManager(audit.getMetadataVersion());
				newMd.setVersion(audit.getMetadataVersion());
				// The name is checked within package and version; each clash tries the next
				// suffix: "Order_copy", then "Order_copy1", "Order_copy2". The Chinese name gets
				// the same suffix.
				while(!mdm.testField(newMd, "enDisplayName", new String[]{"packageName","version" })){
					i++;
					newMd.setEnDisplayName(md.getEnDisplayName()+"_copy"+i);
					newMd.setName(md.getName()+"_copy"+i);
				}
				rsList.add(this.saveOrUpdate(newMd, audit));
			}else{
				rsList.add(newMd);
			}
		}
		
		return rsList;
	}
	
	@Override
	@Transactional(rollbackFor=Exception.class)
	public void createDatabaseByPdm(String ids,String version) throws FrameworkException{
		List<Metadata> metadataList = null;
		// A blank id list selects entities by findByLikePackageName with "1" and MASTER usage;
		// otherwise the comma-separated ids are loaded.
		if(StringUtils.isBlank(ids)){
			metadataList = getMetadataManager(version).findByLikePackageName("1", UsageEnum.MASTER.toString());
		}else{
			metadataList = getMetadataManager(version).findByIds(ids.split(","));
		}
		IPdmService pdmService = ((IPdmService)ConstantsIdse.context.getBean("pdmService"));
		List<Pdm> pdmList = new ArrayList<Pdm>();
		for (Metadata metadata : metadataList) {
			// Physical models are looked up against the temporary audit; a metadata item without
			// one is skipped.
			Pdm pdm =  pdmService.getPdmByMetadata(metadata,ConstantsIdse.TMP_METADATA_AUDIT);
			if(pdm!=null){
				pdmList.add(pdm);
			}
		}
		// Tables are created in the default data source from the collected physical models.
		pdmService.createTablesByPdmInDefaultDs(pdmList);
	}
	
	@Override
	public void createPdmAndVdm(String version) throws FrameworkException{
		// Same selection as createDatabaseByPdm with a blank id list; physical models are created
		// first, then the view models.
		List<Metadata> metadataList = getMetadataManager(version).findByLikePackageName("1", UsageEnum.MASTER.toString());
		IPdmService pdmService = ((IPdmService)ConstantsIdse.context.getBean("pdmService"));
		pdmService.createPdmByMetadata(metadataList,version);
		IVdmService vdmService = ((IVdmService)ConstantsIdse.context.getBean("vdmService"));
		vdmService.createVdmByMetadata(metadataList);
	}

	@Override
	public String createBloodAnalyze(String entityName) {
		// A blank name or the literal text "null" returns an empty string instead of a diagram.
		if(StringUtils.isBlank(entityName) || entityName.equals("null")){
			return "";
		}
		//获取metadataId节点
		Metadata metadata = getMetadataManager(ConstantsIdse.VERSION_WHOLE).findByEnNames(entityName).get(0);
		//创建根节点
		Ddiagram diagram = new Ddiagram();
		//循环所有
        Map<String,Dnode> mapId2Metadata = new HashMap<String,Dnode>();
        // The first item found by English name in the whole version becomes the root, so at least
        // one must exist. mapId2Metadata stops revisits, and mapProperty2Index records each
        // field's 1-based row in its node.
        Map<String,Integer> mapProperty2Index = new HashMap<String,Integer>();
		int i=0;
		// The root sits at x=30, y=100; recursion then starts at level 1 with a column count of 0.
		Dnode node = generateDnodeByMetadata(metadata,100*i+30,100);
		diagram.getNodes().add(node);
		mapId2Metadata.put(metadata.getId(), node);
		generateBloodAnalyzeMetadata(metadata,diagram,mapId2Metadata,mapProperty2Index,i+1,0);
		System.out.println(DiagramUtils.objToXml(diagram));
		return DiagramUtils.objToXml(diagram);
	}
	
	public int generateBloodAnalyzeMetadata(Metadata metadata,Ddiagram diagram,Map<String,Dnode> mapId2Metadata,Map<String,Integer> mapProperty2Index,int level,int columnCount){
		// Follows analysis rows whose source is this item, so it expands toward the items it
		// references.
		MetadataProAnalyzeManager mpam = getMetadataProAnalyzeManager(ConstantsIdse.VERSION_WHOLE);
		List<MetadataProAnalyze> mpaList = mpam.findMetadataProAnalyzeBySourceMetadata(metadata.getId());
		if(mpaList.size()==0){
			return columnCount;
		}else{
			int i = columnCount;
			int curColumnCount = 0;
			for (MetadataProAnalyze mpa : mpaList) {
				//生成数据
				if(!mapId2Metadata.containsKey(mpa.getTargetMetadata())){
					// Each target not yet placed becomes a node at x=250*level+30, y=100*i+100. At
					// level 1 the first new target lands at (280,100) and the second at (280,200).
					Metadata tmp = getMetadataManager(ConstantsIdse.VERSION_WHOLE).findById(mpa.getTargetMetadata());
					Dnode node = generateDnodeByMetadata(tmp,250*level+30,100*i+100);
					diagram.getNodes().add(node);
					mapId2Metadata.put(tmp.getId(), node);
					// The subtree is expanded right away. Its returned count seeds the layout of
					// the next sibling's subtree, while i counts only the nodes placed at this
					// level.
					curColumnCount = generateBloodAnalyzeMetadata(tmp,diagram,mapId2Metadata,mapProperty2Index,level+1,curColumnCount);
					i++;
				}
				//字段生成
				generateFieldNode(mapId2Metadata.get(mpa.getSourceMetadata()),mpa.getSource(),mapProperty2Index);
				generateFieldNode(mapId2Metadata.get(mpa.getTargetMetadata()),mpa.getTarget(),mapProperty2Index);
				Dline line = Dline.createDefaultDline();
				line.setUid(UuidUtil.getUuid());
				// Lines run from the target item to the source item. Each end is anchored to its
				// field only when the row has a property on that side.
				line.setStartEntity(mpa.getTargetMetadata());
				line.setEndEntity(mpa.getSourceMetadata());
				if(mpa.getTarget()!=null){
					line.setStartProperty(mpa.getTarget().getId());
					line.setStartPoint(generateStartPoint(mapProperty2Index.get(mpa.getTarget().getId())));
				}
				if(mpa.getSource()!=null){
					line.setEndProperty(mpa.getSource().getId());
					line.setEndPoint(generateEndPoint(mapProperty2Index.get(mpa.getSource().getId())));
				}
				diagram.getLines().add(line);
			}
			// Returns the starting column count plus the number of new nodes placed here; if there
			// were no rows, the count comes back unchanged.
			return i;
		}
	}

	@Override
	public String createImpactAnalyze(String entityName) {
		//获取metadataId节点
		Metadata metadata = getMetadataManager(ConstantsIdse.VERSION_WHOLE).findByEnNames(entityName).get(0);
		//创建根节点
		Ddiagram diagram = new Ddiagram();
		//循环所有
        
        Map<String,Dnode> mapId2Metadata = new HashMap<String,Dnode>();
        Map<String,Integer> mapProperty2Index = new HashMap<String,Integer>();
		int i=0;
		Dnode node = generateDnodeByMetadata(metadata,150*i+30,100);
		diagram.getNodes().add(node);
		mapId2Metadata.put(metadata.getId(), node);
		generateImpactAnalyzeMetadata(metadata,diagram,mapId2Metadata,mapProperty2Index,i+1,0);
		return DiagramUtils.objToXml(diagram);
	}
	
	public int generateImpactAnalyzeMetadata(Metadata metadata,Ddiagram diagram,Map<String,Dnode> mapId2Metadata,Map<String,Integer> mapProperty2Index,int level,int columnCount){
		MetadataProAnalyzeManager mpam = getMetadataProAnalyzeManager(ConstantsIdse.VERSION_WHOLE);
		// Mirror of the blood traversal: follows rows whose target is this item, so it finds the
		// items that reference it.
		List<MetadataProAnalyze> mpaList = mpam.findMetadataProAnalyzeByTargetMetadata(metadata.getId());
		if(mpaList.size()==0){
			return columnCount;
		}else{
			int i = columnCount;
			int curColumnCount = 0;
			for (MetadataProAnalyze mpa : mpaList) {
				//生成数据
				if(!mapId2Metadata.containsKey(mpa.getSourceMetadata())){
					Metadata tmp = getMetadataManager(ConstantsIdse.VERSION_WHOLE).findById(mpa.getSourceMetadata());
					// Layout is the same as in blood analysis, with horizontal spacing of 150
					// instead of 250 per level.
					Dnode node = generateDnodeByMetadata(tmp,150*level+30,100*i+100);
					diagram.getNodes().add(node);
					mapId2Metadata.put(tmp.getId(), node);
					curColumnCount = generateImpactAnalyzeMetadata(tmp,diagram,mapId2Metadata,mapProperty2Index,level+1,curColumnCount);
					i++;
				}
				//字段生成
				generateFieldNode(mapId2Metadata.get(mpa.getSourceMetadata()),mpa.getSource(),mapProperty2Index);
				generateFieldNode(mapId2Metadata.get(mpa.getTargetMetadata()),mpa.getTarget(),mapProperty2Index);
				Dline line = Dline.createDefaultDline();
				line.setUid(UuidUtil.getUuid());
				// Lines here run from source to target, the reverse of blood analysis.
				line.setStartEntity(mpa.getSourceMetadata());
				line.setEndEntity(mpa.getTargetMetadata());
				// As in blood analysis, links without a source or target property get no anchor there.
				if(mpa.getSource()!=null){
					line.setStartProperty(mpa.getSource().getId());
					line.setStartPoint(generateStartPoint(mapProperty2Index.get(mpa.getSource().getId())));
				}
				if(mpa.getTarget()!=null){
					line.setEndProperty(mpa.getTarget().getId());
					line.setEndPoint(generateEndPoint(mapProperty2Index.get(mpa.getTarget().getId())));
				}
				diagram.getLines().add(line);
			}
			return i;
		}
	}
	
	/**
	 * Adds a property as a field of its node once. A null property, or one already placed, returns
	 * null and leaves the recorded index as it is.
	 */
	private Dfield generateFieldNode(Dnode node,MetadataProperty metadataProperty,Map<String,Integer> mapProperty2Index){
		if(metadataProperty ==null){
    		return null;
    	}
		if(mapProperty2Index.containsKey(metadataProperty.getId())){
			return null;
		}
		Dfield field = new Dfield();
	    field.setId(metadataProperty.getId());
	    field.setName(metadataProperty.getName());
	    node.getFieldList().add(field);
	    // Stores the 1-based position after adding, so the third field of a node gets index 3.
	    mapProperty2Index.put(metadataProperty.getId(), node.getFieldList().size());
	    return field;
	}
	
	private DstartPoint generateStartPoint(int propertyIndex){
		DstartPoint sp = new DstartPoint();
		sp.setLayout(Layout.vertical.toString());
		sp.setLock("true");
		sp.setLockX("-3");
		// Anchors on the left edge (x=-3). The y of 10+index*20 gives 30 for the first field and
		// 70 for the third.
		sp.setLockY(10+propertyIndex*20+"");
		return sp;
	}
	
	private DendPoint generateEndPoint(int propertyIndex){
		DendPoint ep = new DendPoint();
		ep.setLayout(Layout.vertical.toString());
		ep.setLock("true");
		// Same row formula as the start point, but anchored at x=117 on the right edge.
		ep.setLockX("117");
		ep.setLockY(10+propertyIndex*20+"");
		return ep;
	}

	/**
	 * uid and uuid are both the metadata id, which is what the lines' startEntity and endEntity
	 * refer to.
	 */
	private Dnode generateDnodeByMetadata(Metadata metadata,int x,int y){
		Dnode node = new Dnode();
	    node.setUid(metadata.getId());
	    node.setUuid(metadata.getId());
	    node.setName(metadata.getName());
	    node.setNameEn(metadata.getEnDisplayName());
	    node.setX(x+"");
		node.setY(y+"");
		return node;
	}

    /**
     * Accessor pair for the injected tree service.
     */
    public ITreeServiceNotGeneric getTreeService() {
        return treeService;
    }

    public void setTreeService(ITreeServiceNotGeneric treeService) {
        this.treeService = treeService;
    }

}
