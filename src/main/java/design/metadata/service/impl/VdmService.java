/*
 * Manages data views (Vdm) and their properties across metadata versions. It saves and copies
 * views, cascades metadata and physical-model changes onto them, renders maintenance files through
 * FreeMarker templates, and handles audit-version submission and deletion. Nearly every operation
 * resolves a VdmManager through the shared engine, using the version carried by an Audit or the
 * whole-version constant, and works only through that manager. The bean registers itself as an
 * observer of the metadata service when constructed, so metadata changes arrive in modify and are
 * mirrored onto the matching views. File output takes two steps: recreateMaintainFile renders
 * templates into attachments, then generalFiles or createAndDownloadEntity read those attachments
 * back out to disk or into a zip.
 */
package design.metadata.service.impl;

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
import design.driver.code.dao.ICodeDriveDAO;
import design.driver.code.domain.CodeDrive;
import design.metadata.domain.DataSourceSet;
import design.metadata.service.IExpressionNodeService;
import design.metadata.service.IMetadataService;
import design.metadata.service.IVdmService;
import design.util.MdaEngineUtils;

import framework.basic.dao.IAttachmentDAO;
import framework.basic.domain.Attachment;
import framework.basic.service.IAttachmentService;
import framework.basic.service.ILOBService;
import framework.basic.util.FreemarkerUtil;
import framework.base.domain.Diagram;
import framework.base.service.IDiagramSerivce;
import framework.common.exception.FrameworkException;
import framework.common.tools.ext.ObjectUtils;
import framework.common.tree.service.ITreeServiceNotGeneric;
import framework.right.utils.AccountHelper;
import framework.right.utils.UserView;
import framework.web.InitServlet;
import framework.web.ui.UIComponents;

import freemarker.template.Template;
import freemarker.template.TemplateException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Resource;
import javax.persistence.Query;

import mda.compare.domain.CompareResult;
import mda.compare.enums.CompareType;
import mda.metadata.Engine;
import mda.common.tools.UuidUtil;
import mda.metadata.MdaException;
import mda.metadata.entites.AnalyzingModel;
import mda.metadata.entites.ConsumingModel;
import mda.metadata.entites.ExchangingModel;
import mda.metadata.entites.ExpressionNode;
import mda.metadata.entites.Ldm;
import mda.metadata.entites.LdmProperty;
import mda.metadata.entites.Metadata;
import mda.metadata.entites.MetadataProRelate;
import mda.metadata.entites.MetadataProperty;
import mda.metadata.entites.Pdm;
import mda.metadata.entites.PdmProperty;
import mda.metadata.entites.Vdm;
import mda.metadata.entites.VdmProperty;
import mda.metadata.enums.DataType;
import mda.metadata.enums.EncodingType;
import mda.metadata.enums.VdmStatus;
import mda.metadata.enums.VdmType;
import mda.metadata.managers.ExpressionManager;
import mda.metadata.managers.MetadataManager;
import mda.metadata.managers.PdmManager;
import mda.metadata.managers.VdmManager;
import mda.observer.Observer;
import mda.observer.data.MetadataSubjectData;
import mda.vo.VdmPropertyVO4FreeMarker;
import mda.vo.VdmVO4FreeMarker;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang3.time.DateFormatUtils;
import org.apache.tools.zip.ZipEntry;
import org.apache.tools.zip.ZipOutputStream;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.DriverManagerDataSource;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.CollectionUtils;

/**
 * Spring service that also acts as an observer of metadata subject data. The Observer base lets
 * the metadata service push compare results into modify.
 */
@Service
public class VdmService extends Observer<MetadataSubjectData> implements IVdmService {
	@Resource
	private ITreeServiceNotGeneric treeService;
	@Resource
	private IExpressionNodeService expressionNodeService;
	@Resource
	private IAttachmentService attachmentService;
	@Resource
	private IAttachmentDAO attachmentDAO;
	@Resource
	private ILOBService lobService;
	@Resource
	private IBusinessDomainService businessDomainService;
	/**
	 * Optional dependency: it stays null when no bean named lockService exists, yet the
	 * lock-related methods call it directly.
	 */
	@Autowired(required = false)
	@Qualifier("lockService")
	private ILockService lockService;
	/**
	 * Optional dependency on the diagram service, which getVdmAndDiagramById and deleteByAudits
	 * use.
	 */
	@Autowired(required = false)
	@Qualifier("diagramService")
	private IDiagramSerivce diagramService;

	/** For the CGLIB proxy that Spring 3.2 makes of this bean. */
	protected VdmService() {
	}

	/**
	 * Attaching to the metadata service is what routes metadata change notifications into modify;
	 * a bean built through the no-argument constructor is not attached.
	 */
	@Autowired
	public VdmService(IMetadataService metadataService) {
		metadataService.attach(this);
	}

	/**
	 * Returns the manager for the engine's default version, with no version argument.
	 */
	public static VdmManager getVdmManagerLatest() {
		Engine engine = MdaEngineUtils.getEngine();
		VdmManager manager = engine.getVdmManager();
		return manager;
	}

	/**
	 * Each call asks the shared engine for a manager bound to the given version string. Every view
	 * read and write in this class goes through a manager obtained here.
	 */
	public static VdmManager getVdmManager(String version) {
		Engine engine = MdaEngineUtils.getEngine();
		VdmManager manager = engine.getVdmManager(version);
		return manager;
	}

	@Override
	@Transactional(rollbackFor = Exception.class)
	public Vdm saveDataView(Vdm vdm, Audit audit) throws FrameworkException {
		return saveDataView(vdm, null, audit);
	}

	/**
	 * Fills in a missing layer order from the parent's id, then either adopts a referenced view's
	 * structure or drops a reference that has a blank id, saves the view, and finally attaches the
	 * optional filter expression nodes to the saved view.
	 */
	@Override
	@Transactional(rollbackFor = Exception.class)
	public Vdm saveDataView(Vdm vdm, List<ExpressionNode> nodeList, Audit audit) throws FrameworkException {
		if (StringUtils.isBlank(vdm.getLayerOrder())) {
			// The layer order is generated among siblings that share the same "parent.id", or
			// among root views when the view has no parent.
			vdm.setLayerOrder(treeService.createLayerOrder(Vdm.class, vdm.getParent() == null ? null : vdm.getParent().getId(), "parent.id"));
		}
		VdmManager vm = getVdmManager(audit.getMetadataVersion());
		// A reference object whose id is blank counts as no reference, so it is cleared before
		// saving.
		if (vdm.getReference() != null && StringUtils.isNotBlank(vdm.getReference().getId())) {
			handlerReferenceVdm(vdm, vm);
		} else {
			vdm.setReference(null);
		}
		vdm = vm.save(vdm);
		// The nodes are stamped only after save, so their owner is the id the saved view actually
		// carries, and their source is its name.
		if (nodeList != null) {
			for (ExpressionNode node : nodeList) {
				node.setOwner(vdm.getId());
				node.setSource(vdm.getName());
			}
			expressionNodeService.saveExpressionNodeList(nodeList, vdm.getId(), null);
			return vdm;
		}
		return vdm;
	}

	/**
	 * 发布新版本，复制一份vdm和属性
	 */
	private Vdm publishNewVersion(Vdm vdm, List<ExpressionNode> nodeList) throws FrameworkException {
		Vdm newVd = (Vdm) ObjectUtils.deepClone(vdm);
		newVd.setId(null);
		newVd.setDataVersion(MetadataVersionUtils.formatVersion(MetadataVersionUtils.getNextVersion(vdm.getVersion())));
		List<VdmProperty> properties = new ArrayList<VdmProperty>();
		for (VdmProperty vp : vdm.getProperties()) {
			VdmProperty newVp = (VdmProperty) ObjectUtils.deepClone(vp);
			newVp.setId(null);
			newVp.setDataVersion(newVd.getVersion());
			newVp.setOwner(newVd);
			properties.add(newVp);
		}
		newVd.setProperties(properties);
		if (nodeList != null) {
			// Each node's id is cleared so the expression service stores it as a new node tagged
			// with the new version.
			for (ExpressionNode node : nodeList) {
				node.setId(null);
				node.setOwner(vdm.getId());
				node.setSource(vdm.getName());
				node.setVersion(newVd.getVersion());
			}
			expressionNodeService.saveExpressionNodeList(nodeList, vdm.getId(), null);
		}
		VdmManager vm = getVdmManager(newVd.getVersion());
		vdm = vm.save(newVd);
		return vdm;
	}

	@Override
	public void modify(MetadataSubjectData data) throws FrameworkException {
		if (data == null) {
			return;// 未发生更改
		}
		if (data.getMetadataCompareResult().getCompareType() == CompareType.NEW) {
			Vdm vdm = Vdm.createVdmByMetadata((Metadata) data.getMetadataCompareResult().getNewObj());
			saveDataView(vdm, ConstantsIdse.TMP_METADATA_AUDIT);
		} else if (data.getMetadataCompareResult().getCompareType() == CompareType.DELETE) {
			VdmManager vm = getVdmManager(ConstantsIdse.VERSION_WHOLE);
			List<Vdm> vdms = vm.findByMetadata((Metadata) data.getMetadataCompareResult().getOldObj());
			if (vdms.size() > 0) {
				vm.remove(vdms);
			}
		} else if (data.getMetadataCompareResult().getCompareType() == CompareType.MODIFY) {
			List<Vdm> vdms = getVdmManager(ConstantsIdse.VERSION_WHOLE).findByMetadata((Metadata) data.getMetadataCompareResult().getNewObj());
			if (vdms.size() == 0) {
				return;
			}
			for (Vdm vdm : vdms) {
				Metadata metadata = (Metadata) data.getMetadataCompareResult().getNewObj();
				for (String property : data.getMetadataCompareResult().getModifyProperties()) {
					// The mapping crosses over: the metadata's name becomes the view's display
					// name, and its English display name becomes the view's name.
					if (property.equals("name")) {
						vdm.setDisplayName(metadata.getName());
					} else if (property.equals("enDisplayName")) {
						vdm.setName(metadata.getEnDisplayName());
					} else if (property.equals("catalog")) {
						Set<Catalog> set = new HashSet<Catalog>();
						// Only the catalog set from the metadata is assigned to the view; the first
						// catalog is collected only when the metadata has any.
						if (!metadata.getCatalogs().isEmpty()) {
							set.add(metadata.getCatalogs().iterator().next());
						}
						vdm.setCatalogs(metadata.getCatalogs());
					}
				}

				// Property lookup keyed by the id of each property's source metadata property. It
				// is built before any additions, so properties added in this pass are never
				// matched; if two properties share a source id, the later one wins.
				Map<String, VdmProperty> mapMetadataId2VdmProperty = new HashMap<String, VdmProperty>();
				for (VdmProperty vp : vdm.getProperties()) {
					mapMetadataId2VdmProperty.put(vp.getSource().getId(), vp);
				}
				for (CompareResult<MetadataProperty> mpCompareResult : data.getPropertyCompareResults()) {
					if (mpCompareResult.getCompareType().equals(CompareType.NEW)) {
						// New metadata properties are appended as view properties created from the
						// metadata property, with the view as their owner.
						vdm.getProperties().add(VdmProperty.createByMetadataProperty(mpCompareResult.getNewObj(), vdm));
					} else if (mpCompareResult.getCompareType().equals(CompareType.MODIFY)) {
						// Modified and deleted metadata properties that no view property maps to
						// are skipped.
						VdmProperty vdmProperty = mapMetadataId2VdmProperty.get(mpCompareResult.getNewObj().getId());
						if (vdmProperty == null) {
							continue;
						}
						for (String property : mpCompareResult.getModifyProperties()) {
							if (property.equals("name")) {
								vdmProperty.setDisplayName(mpCompareResult.getNewObj().getName());
							} else if (property.equals("enDisplayName")) {
								vdmProperty.setName(mpCompareResult.getNewObj().getEnDisplayName());
								// A changed English display name updates both the property name
								// and its alias.
								vdmProperty.setAlias(mpCompareResult.getNewObj().getEnDisplayName());
							} else if (property.equals("code")) {
								vdmProperty.setCode(mpCompareResult.getNewObj().getCode());
							}
						}
					} else if (mpCompareResult.getCompareType().equals(CompareType.DELETE)) {
						VdmProperty vdmProperty = mapMetadataId2VdmProperty.get(mpCompareResult.getOldObj().getId());
						if (vdmProperty == null) {
							continue;
						}
						vdm.getProperties().remove(vdmProperty);
					}
				}
				// Saving through saveDataView under the temporary metadata audit also reassigns
				// the layer order or reference handling if needed.
				saveDataView(vdm, ConstantsIdse.TMP_METADATA_AUDIT);
			}
		}
	}

	@Override
	@Transactional(rollbackFor = Exception.class)
	public Vdm updateVdm(Vdm vdm, Audit audit) throws FrameworkException {
		VdmManager vm = getVdmManager(audit.getMetadataVersion());
		vdm = vm.update(vdm);
		return vdm;
	}

	/**
	 * Copies structure from the referenced view only when the reference is new or has changed
	 * compared with the stored view. The copy takes the master metadata, a fresh list of sources,
	 * the storable flag, a fallback name, and a deep clone of every property, which replaces all
	 * existing properties.
	 */
	private void handlerReferenceVdm(Vdm vdm, VdmManager vm) throws FrameworkException {
		Vdm oldVdm = vm.get(vdm.getId());
		if (oldVdm != null && oldVdm.getReference() != null && vdm.getReference().getId().equals(oldVdm.getReference().getId())) {
			return;// 引用vdm没有变更
		}
		Vdm referenceVdm = vm.get(vdm.getReference().getId());
		vdm.setMasterMetadata(referenceVdm.getMasterMetadata());
		vdm.setSources(new ArrayList<Metadata>(referenceVdm.getSources()));
		vdm.setIsStorable(true);
		if (StringUtils.isBlank(vdm.getName())) {
			// Fallback name is the referenced view's name followed by this view's id, e.g.
			// "Orders" and id "7f3" give "Orders7f3".
			vdm.setName(referenceVdm.getName() + vdm.getId());
		}
		vdm.getProperties().clear();

		for (VdmProperty prop : referenceVdm.getProperties()) {
			VdmProperty newProp = (VdmProperty) ObjectUtils.deepClone(prop);
			// Clearing the id and re-owning the clone makes it a new property of this view rather
			// than a shared one.
			newProp.setId(null);
			newProp.setOwner(vdm);
			vdm.getProperties().add(newProp);
		}
	}

	@Override
	@Transactional(rollbackFor = Exception.class)
	public void deleteDataViews(Audit audit, String... id) throws FrameworkException {
		getVdmManager(audit.getMetadataVersion()).removeById(id);
	}

	@Override
	@Transactional(rollbackFor = Exception.class)
	public void recreateMaintainFile(String version, List<Vdm> vdmList) {
		try {
			attachmentService.deleteAttachmentsByEntity(Metadata.class.getName(), Metadata.class.getName());
		} catch (Exception e) {
			// 忽略
		}
		ICodeDriveDAO codeDAO = (ICodeDriveDAO) ConstantsIdse.context.getBean("codeDriveDAO");
		List<CodeDrive> codeList = codeDAO.list();
		Map<String, CodeDrive> mapMetadataPro2CodeDrive = new HashMap<String, CodeDrive>();
		for (CodeDrive codeDrive : codeList) {
			// One code drive per metadata property id; a later drive for the same property
			// replaces an earlier one.
			mapMetadataPro2CodeDrive.put(codeDrive.getMetadataProperty().getId(), codeDrive);
		}

		List<MetadataProRelate> metadataProRelateList = MetadataService.getMetadataProRelateManager(version).findAll();
		Map<String, MetadataProRelate> mapMetadataPro2MpRelate = new HashMap<String, MetadataProRelate>();
		for (MetadataProRelate relate : metadataProRelateList) {
			// Keeps only relations owned by their own source metadata, keyed by the source
			// property id, so each property maps to at most one outgoing relation.
			if (relate.getOwner().equals(relate.getSourceMetadata())) {
				mapMetadataPro2MpRelate.put(relate.getSource().getId(), relate);
			}
		}

		for (Vdm vdm : vdmList) {
			VdmVO4FreeMarker vo = createFreeMarkerObj(vdm, mapMetadataPro2MpRelate, mapMetadataPro2CodeDrive);
			createFtlFile(vo);

			// A group view's children are already built into the VO by createFreeMarkerObj, and
			// each child is rendered separately with its own template set.
			if (vdm.getType().equals(VdmType.GROUP)) {
				for (VdmVO4FreeMarker child : vo.getChildren()) {
					createFtlFile(child);
				}
			}
		}

	}

	/**
	 * Renders one VO with either the group or the single template set and stores each output as an
	 * attachment under the Metadata class key.
	 */
	private void createFtlFile(VdmVO4FreeMarker vo) {
		String templatePath = null;

		String singlePath = InitServlet.PROJECT_PATH + "WEB-INF" + File.separator + "classes" + File.separator + "ftl" + File.separator + "single";
		String groupPath = InitServlet.PROJECT_PATH + "WEB-INF" + File.separator + "classes" + File.separator + "ftl" + File.separator + "group";
		String[] files = null;
		String[] singlefiles = { "entity-indexg.js.ftl",
				"entity-indexg.jsp.ftl",
				"entity-bpm-indexg.jsp.ftl",
				"entity-updateg.jsp.ftl",
				"select-entityg.jsp.ftl"
		};
		String[] groupfiles = { "entity-indexg.js.ftl",
				"entity-indexg.jsp.ftl",
				"entity-updateg.jsp.ftl",
				"entity-updateg.js.ftl"
		};
		if (vo.getType().equals(VdmType.GROUP)) {
			files = groupfiles;
			templatePath = groupPath;
		} else {
			files = singlefiles;
			templatePath = singlePath;
		}
		String targetPath = "F:\\develop\\";
		// All templates get the same root map, so each template sees the VO as mainEntity along
		// with today's date and fixed author and domain values.
		for (String fileName : files) {
			Map<String, Object> rootMap = new HashMap<String, Object>();
			rootMap.put("author", "mda-dev");
			rootMap.put("createDate", DateFormatUtils.format(new Date(), "yyyy-MM-dd"));
			rootMap.put("mainEntity", vo);
			rootMap.put("domainName", "mda");
			rootMap.put("isAudit", false);
			byte[] bytes = generateFileByte(templatePath, fileName, rootMap);
			// The attachment name drops the ".ftl" suffix and replaces "entity" with the VO's Java
			// type name. For example, "entity-indexg.jsp.ftl" with type "Order" becomes
			// "Order-indexg.jsp".
			attachmentService.addAttachment(bytes, Metadata.class.getName(), Metadata.class.getName(), fileName.substring(0, fileName.indexOf(".ftl")).replaceAll("entity", vo.getNameJavaType()));
		}

	}

	@Override
	@Transactional
	public void recreateSelectJsonFile(List<Map<String, String>> codeList, String codeId) {
		String templatePath = InitServlet.PROJECT_PATH + "WEB-INF" + File.separator + "classes" + File.separator + "ftl" + File.separator + "single";
		Map<String, Object> rootMap = new HashMap<String, Object>();
		rootMap.put("mainEntity", codeList);

		byte[] bytes = generateFileByte(templatePath, "select-json.ftl", rootMap);
		attachmentService.addAttachment(bytes, Metadata.class.getName(), Metadata.class.getName(), "select-" + codeId + ".json");
	}

	/**
	 * Writes the bytes to the given path, overwriting any existing file; errors are printed and
	 * not rethrown.
	 */
	private void writeToTemp(String filePath, byte[] bytes) {
		File outputFile = new File(filePath);
		FileOutputStream outputFileStream;
		try {
			outputFileStream = new FileOutputStream(outputFile);
			outputFileStream.write(bytes);
			outputFileStream.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Builds the template model for one view. The header comes from the master metadata, and the
	 * English name comes from the view. Each view property gets a property VO carrying display
	 * flags, extension and image flags, key, business and parent roles, a code mark, a relation
	 * target and a component type. Group children are built recursively, and the properties end up
	 * sorted by code.
	 */
	private VdmVO4FreeMarker createFreeMarkerObj(Vdm vdm, Map<String, MetadataProRelate> mapMetadataPro2MpRelate, Map<String, CodeDrive> mapMetadataPro2CodeDrive) {
		Metadata metadata = vdm.getMasterMetadata();
		VdmVO4FreeMarker vo = (VdmVO4FreeMarker) UIComponents.transform(VdmVO4FreeMarker.class, metadata);
		vo.setType(vdm.getType());
		vo.setEnDisplayName(vdm.getName());
		List<VdmPropertyVO4FreeMarker> fms = new ArrayList<VdmPropertyVO4FreeMarker>();
		Integer formPropSize = 0;
		// The master metadata is reloaded from the temporary audit version, because the extension
		// and image flags are read from that copy's free-form fields.
		MetadataManager mdm = MetadataService.getMetadataManager(ConstantsIdse.TMP_METADATA_AUDIT.getMetadataVersion());
		Metadata targetMeta = mdm.findById(metadata.getId());
		for (VdmProperty vp : vdm.getProperties()) {
			MetadataProperty mp = vp.getSource();
			VdmPropertyVO4FreeMarker mpfm = (VdmPropertyVO4FreeMarker) UIComponents.transform(VdmPropertyVO4FreeMarker.class, mp);

			mpfm.setEnDisplayName(vp.getName());
			mpfm.setIsDisplayForm(vp.getIsDisplayForm());
			mpfm.setIsDisplayList(vp.getIsDisplayList());
			mpfm.setIsBusinessProperty(vp.getIsBusinessProperty());
			for (MetadataProperty metadataProperty : targetMeta.getProperties()) {
				if (mp.getId().equals(metadataProperty.getId())) {
					// A flag counts as set only when the field holds the string "1"; a missing
					// field gives false.
					mpfm.setIsExtendProp("1".equals(metadataProperty.getFields().get("isExtendProperty")));
					mpfm.setIsImage("1".equals(metadataProperty.getFields().get("isImage")));
				}
			}
			// If several properties qualify, the last one in view order becomes the primary key,
			// business or parent property of the VO.
			if (mpfm.getIsPrimaryKey().equals("true")) {
				vo.setPrimaryKeyProp(mpfm);
			}
			if (mpfm.getIsBusinessProperty()) {
				vo.setBusinessProp(mpfm);
			}

			if (Boolean.TRUE.equals(mp.getIsParentProperty())) {
				vo.setParentProp(mpfm);
			}

			boolean isCodeCatalog = false;
			CodeDrive codeDrive = null;
			boolean isRelate = false;
			// Only category-encoded properties that have a code drive are treated as code
			// catalogs; those VOs get the drive's code id as their encoding mark.
			if (mp.getEncodingType() != null && mp.getEncodingType().equals(EncodingType.CATEGORY)) {
				codeDrive = mapMetadataPro2CodeDrive.get(mp.getId());
				if (codeDrive != null) {
					isCodeCatalog = true;
					mpfm.setEncodingMark(codeDrive.getCodeId());
				}
			}
			MetadataProRelate relate = mapMetadataPro2MpRelate.get(mp.getId());
			if (relate != null) {
				// A relation records the target property's owning metadata name and the target
				// property name, and switches a string property to the selectRelate component.
				mpfm.setRelateMetadata(relate.getTarget().getOwner().getEnDisplayName());
				mpfm.setRelateProperty(relate.getTarget().getEnDisplayName());
				isRelate = true;
			}
			mpfm.setComponentType(convertDataType2ComponentType(mp, isCodeCatalog, codeDrive, isRelate));

			fms.add(mpfm);
			if (mpfm.getIsDisplayForm()) {
				// formPropSize counts the properties shown on the form, e.g. three of five flagged
				// for display gives 3.
				formPropSize++;
			}
		}
		if (vdm.getType().equals(VdmType.GROUP)) {
			for (Vdm child : vdm.getChildrens()) {
				vo.getChildren().add(createFreeMarkerObj(child, mapMetadataPro2MpRelate, mapMetadataPro2CodeDrive));
			}
		}
		// Properties without a code sort first, and the rest follow in string order; for example,
		// codes null, "B", "A" become null, "A", "B".
		Collections.sort(fms, new Comparator<VdmPropertyVO4FreeMarker>() {
			@Override
			public int compare(VdmPropertyVO4FreeMarker o1, VdmPropertyVO4FreeMarker o2) {
				if (o1.getCode() == null && o2.getCode() == null) {
					return 0;
				}
				if (o1.getCode() == null) {
					return -1;
				}
				if (o2.getCode() == null) {
					return 1;
				}
				return (o1.getCode()).compareTo(o2.getCode());
			}
		});

		vo.setProperties(fms);
		vo.setFormPropSize(formPropSize);
		return vo;
	}

	/**
	 * Loads the named template from the directory, renders it into a string with the root map, and
	 * returns the UTF-8 bytes. Template or IO errors are printed and give null.
	 */
	private byte[] generateFileByte(String templatePath, String tpName, Map<String, Object> rootMap) {
		Writer writer = null;
		try {
			Template tmp = FreemarkerUtil.getTemplate(templatePath, tpName);
			writer = new StringWriter();
			tmp.setEncoding("utf-8");
			tmp.process(rootMap, writer);
			writer.flush();
			return writer.toString().getBytes("utf8");
		} catch (TemplateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;

	}

	/**
	 * Chooses the UI component name, and the order of the checks decides ties. Missing type gives
	 * textInput. A string with a relation gives selectRelate before code catalogs are considered.
	 * A code catalog gives selectTree when its drive is multi-level ("1"), otherwise combobox,
	 * whatever the data type. After that come a parent string as selectParent, a date as
	 * dateInput, and a string longer than 500 as textarea; 501 gives textarea, 500 gives
	 * textInput.
	 */
	private String convertDataType2ComponentType(MetadataProperty metadataProperty, boolean isCodeCatalog, CodeDrive codeDrive, boolean isSelectRelate) {
		DataType dataType = metadataProperty.getDataType();
		if (dataType == null) {
			return "textInput";
		}
		if (dataType.equals(DataType.STRING) && isSelectRelate) {
			return "selectRelate";
		}
		if (isCodeCatalog) {
			if (codeDrive != null && "1".equals(codeDrive.getIsMultiLevel())) {
				return "selectTree";
			} else {
				return "combobox";
			}
		} else if (dataType.equals(DataType.STRING) && Boolean.TRUE.equals(metadataProperty.getIsParentProperty())) {
			return "selectParent";
		} else if (dataType.equals(DataType.DATE)) {
			return "dateInput";
		} else if (dataType.equals(DataType.STRING) && metadataProperty.getLength() > 500) {
			return "textarea";
		} else {
			return "textInput";
		}
	}

	@Override
	public void generalFiles() {
		List<Attachment> attachList = attachmentDAO.getAttachmentListByEntity(Metadata.class.getName(), Metadata.class.getName());
		// Every generated attachment is written out under the project's web/generate folder.
		String path = InitServlet.PROJECT_PATH + File.separator + "web" + File.separator + "generate";
		File file = new File(path);
		if (!file.exists()) {
			file.mkdirs();
		}
		for (Attachment attachment : attachList) {
			FileOutputStream stream = null;
			try {

				// The attachment's file name is used as is, so a file with the same name from an
				// earlier run is overwritten.
				stream = new FileOutputStream(path + File.separator + attachment.getFileName());
				byte[] b = lobService.getByteByLOBFileId(attachment.getFileId());
				stream.write(b);
				stream.flush();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (FrameworkException e) {
				e.printStackTrace();
			} finally {
				// Closing in finally releases the file handle even when reading the LOB or writing
				// fails.
				if (stream != null) {
					try {
						stream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}

			}
		}
	}

	@Override
	@Transactional(rollbackFor = Exception.class)
	public List<Vdm> copyVdms(List<Vdm> vdms, Audit audit, boolean isSave) throws FrameworkException {

		List<Vdm> rsList = new ArrayList<Vdm>();
		for (Vdm vdm : vdms) {
			Vdm newVd = (Vdm) ObjectUtils.deepClone(vdm);

			newVd.setId(null);
			newVd.setName(vdm.getName() + "_copy");
			newVd.setDisplayName(vdm.getDisplayName() + "_copy");
			newVd.setVersion(null);
			newVd.setPackageName(vdm.getPackageName());
			Set<Catalog> set = new HashSet<Catalog>();
			for (Catalog c : vdm.getCatalogs()) {
				set.add(new Catalog(c.getId()));
			}
			newVd.setCatalogs(set);
			List<Metadata> metadatas = new ArrayList<Metadata>();
			for (Metadata m : vdm.getSources()) {
				metadatas.add(new Metadata(m.getId()));
			}
			newVd.setSources(metadatas);

			List<VdmProperty> properties = new ArrayList<VdmProperty>();
			for (VdmProperty vp : vdm.getProperties()) {
				VdmProperty newVp = (VdmProperty) ObjectUtils.deepClone(vp);
				newVp.setId(null);
				newVp.setVersion(null);
				newVp.setOwner(newVd);
				properties.add(newVp);
			}
			newVd.setProperties(properties);

			if (isSave) {
				int i = 0;
				VdmManager mdm = getVdmManager(audit.getMetadataVersion());
				newVd.setVersion(audit.getMetadataVersion());
				// The name must be unique within package name and version; each clash bumps a
				// counter, e.g. "Order_copy" taken leads to "Order_copy1", then "Order_copy2".
				while (mdm.testField(newVd, "name", new String[] { "packageName", "version" }) == false) {// 验证是否重名
					i++;
					newVd.setDisplayName(vdm.getDisplayName() + "_copy" + i);
					newVd.setName(vdm.getName() + "_copy" + i);
				}

				// The copy is saved through saveDataView, so layer order and reference handling
				// apply to it as well.
				rsList.add(saveDataView(newVd, audit));
			} else {
				rsList.add(newVd);
			}
		}
		return rsList;
	}

	@Override
	public List<Map<String, Object>> getTmpVdmsListByPackageNameAndTypes(String packageName, Audit audit, List<String> types) {
		List<VdmType> vdmTypes = new ArrayList<VdmType>();
		for (String type : types) {
			vdmTypes.add(VdmType.valueOf(type));
		}
		List<Map<String, Object>> rsList = new ArrayList<Map<String, Object>>();
		for (Vdm vdm : getVdmManager(audit.getMetadataVersion()).findByPackageNameAndVdmTypes(packageName, vdmTypes)) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("id", vdm.getId());
			map.put("name", vdm.getName());
			map.put("displayName", vdm.getDisplayName());
			// Type and status are converted to their string form, and null stays null.
			map.put("type", vdm.getType() == null ? null : vdm.getType().toString());
			map.put("status", vdm.getStatus() == null ? null : vdm.getStatus().toString());
			map.put("packageName", vdm.getPackageName());
			map.put("layerOrder", vdm.getLayerOrder());
			map.put("version", vdm.getVersion());
			rsList.add(map);
		}
		return rsList;
	}

	/**
	 * 初始化数据视图：为所引用物理模型版本中还没有数据视图的物理模型生成数据视图
	 */
	@Override
	@Transactional(rollbackFor = Exception.class)
	public void mappingToDataView(Audit audit, Map<String, String> subjectMap) {
		// Physical models are read from the referenced version, while views are checked and saved
		// in the audit's own version; a model without metadata, or whose metadata already has a
		// view, is skipped.
		VdmManager vm = getVdmManager(audit.getMetadataVersion());
		for (Pdm pdm : PdmService.getPdmManager(audit.getReferenceMetadataVersion()).findAll()) {
			if (pdm.getMetadata() == null || vm.findByMetadata(pdm.getMetadata()).size() > 0) {
				continue;
			}
			vm.save(newVdm(pdm.getMetadata(), audit, subjectMap));
		}
	}

	/**
	 * 由元数据生成指定版本的数据视图，包名按主题映射替换
	 */
	private Vdm newVdm(Metadata metadata, Audit audit, Map<String, String> subjectMap) {
		// The view is built from the metadata with a copied catalog set, so later changes to the
		// view's catalogs do not touch the metadata's set.
		Vdm vdm = Vdm.createVdmByMetadata(metadata);
		vdm.setCatalogs(new HashSet<Catalog>(metadata.getCatalogs()));
		vdm.setVersion(audit.getMetadataVersion());
		vdm.setProjectId(audit.getProjectId());
		// A package name missing from the subject map, or a null map, leaves the package
		// unchanged.
		if (subjectMap != null && subjectMap.containsKey(vdm.getPackageName())) {
			vdm.setPackageName(subjectMap.get(vdm.getPackageName()));
		}
		// Properties take the same version and the final, possibly remapped, package name as the
		// view.
		for (VdmProperty vp : vdm.getProperties()) {
			vp.setVersion(audit.getMetadataVersion());
			vp.setPackageName(vdm.getPackageName());
		}
		return vdm;
	}

	@Override
	@Transactional(rollbackFor = Exception.class)
	public void copyVersion(Audit sourceAudit, Audit targetAudit, Map<String, String> subjectMap) throws FrameworkException, IOException, MdaException {
		// 主题map为空时全量复制，否则只复制主题map中的主题
		if (subjectMap == null || subjectMap.isEmpty()) {
			// A full rebuild copies every view of the source version into the target version.
			getVdmManager(sourceAudit.getMetadataVersion()).rebuild(targetAudit.getMetadataVersion(), false);
		} else {
			getVdmManager(sourceAudit.getMetadataVersion()).rebuildByPackageNames(targetAudit.getMetadataVersion(), new ArrayList<String>(subjectMap.keySet()), false);
			// Only the package-filtered rebuild is followed by an explicit flush of the engine's
			// entity manager.
			getVdmManager(sourceAudit.getMetadataVersion()).getEngine().getEntityManager().flush();
		}
	}

	/**
	 * 物理模型版本变更后，按新旧物理模型的差异级联修改数据视图：删除已删除物理模型的视图，增删视图属性
	 */
	@Override
	@Transactional(rollbackFor = Exception.class)
	public void modifyVdmCascadeByMetaDiff(String projectId, Audit oldPdmAudit, Audit newPdmAudit, Audit vdmAudit, Map<String, String> subjectMap) throws FrameworkException {
		// Physical models are matched across versions by their version-less id. Only models
		// present in the old version are visited, so models that exist only in the new version
		// create no views here.
		Map<String, Pdm> newPdms = new HashMap<String, Pdm>();
		for (Pdm pdm : PdmService.getPdmManager(newPdmAudit.getMetadataVersion()).findByProjectIdAndVersion(projectId, newPdmAudit.getMetadataVersion())) {
			newPdms.put(MetadataVersionUtils.getIdWithoutVersion(pdm), pdm);
		}
		for (Pdm oldPdm : PdmService.getPdmManager(oldPdmAudit.getMetadataVersion()).findByProjectIdAndVersion(projectId, oldPdmAudit.getMetadataVersion())) {
			Pdm newPdm = newPdms.get(MetadataVersionUtils.getIdWithoutVersion(oldPdm));
			if (newPdm == null) {
				// A model missing from the new version has all views over its metadata removed.
				deleteByPdmCascade(oldPdm, vdmAudit);
				continue;
			}
			Set<String> newPropIds = new HashSet<String>();
			for (PdmProperty pp : newPdm.getProperties()) {
				newPropIds.add(MetadataVersionUtils.getIdWithoutVersion(pp));
			}
			Set<String> oldPropIds = new HashSet<String>();
			Set<PdmProperty> deleted = new HashSet<PdmProperty>();
			for (PdmProperty pp : oldPdm.getProperties()) {
				oldPropIds.add(MetadataVersionUtils.getIdWithoutVersion(pp));
				// Properties are also compared by version-less id: old ids absent from the new
				// model are deletions, and new ids absent from the old model are additions.
				if (!newPropIds.contains(MetadataVersionUtils.getIdWithoutVersion(pp))) {
					deleted.add(pp);
				}
			}
			List<PdmProperty> added = new ArrayList<PdmProperty>();
			for (PdmProperty pp : newPdm.getProperties()) {
				if (!oldPropIds.contains(MetadataVersionUtils.getIdWithoutVersion(pp))) {
					added.add(pp);
				}
			}
			// This error map is created anew for each model and is not returned to the caller.
			Map<String, List<String>> errorStr = new HashMap<String, List<String>>();
			if (!deleted.isEmpty()) {
				deleteVdmProperties(Arrays.asList(oldPdm), deleted, errorStr, vdmAudit);
			}
			if (!added.isEmpty()) {
				addVdmProperties(newPdm, added, errorStr, vdmAudit);
			}
		}
	}

	/**
	 * 删除物理模型所对应元数据的数据视图
	 */
	@Override
	@Transactional(rollbackFor = Exception.class)
	public void deleteByPdmCascade(Pdm pdm, Audit audit) throws FrameworkException {
		// A physical model without metadata has no views to remove.
		if (pdm.getMetadata() == null) {
			return;
		}
		VdmManager vm = getVdmManager(audit.getMetadataVersion());
		List<Vdm> vdms = vm.findByMetadata(pdm.getMetadata());
		if (vdms.size() > 0) {
			vm.remove(vdms);
		}
	}

	/**
	 * 校验主键：返回物理模型中未被选中的主键字段
	 */
	@Override
	public List<PdmProperty> validateId(String pdmId, List<String> fieldsId, Audit pdmAudit) {
		List<PdmProperty> rsList = new ArrayList<PdmProperty>();
		Pdm pdm = PdmService.getPdmManager(pdmAudit.getMetadataVersion()).findById(pdmId);
		if (pdm == null) {
			return rsList;
		}
		for (PdmProperty pp : pdm.getProperties()) {
			if (Boolean.TRUE.equals(pp.getIsPrimaryKey()) && (fieldsId == null || !fieldsId.contains(pp.getId()))) {
				rsList.add(pp);
			}
		}
		return rsList;
	}

	/**
	 * 生成数据视图的维护文件并打包，返回tmp下的压缩包名
	 */
	@Override
	public String createAndDownloadEntity(List<String> vdmIds) {
		// Views are loaded from the whole version, and their files are regenerated before zipping,
		// so the archive holds exactly the freshly rendered attachments.
		List<Vdm> vdms = getVdmManager(ConstantsIdse.VERSION_WHOLE).findByIds(vdmIds.toArray(new String[vdmIds.size()]));
		recreateMaintainFile(ConstantsIdse.VERSION_WHOLE, vdms);
		// The archive is named "entity" plus the current epoch milliseconds and written under the
		// project's tmp folder. The returned name carries no ".zip" suffix and is returned even
		// when zipping failed.
		String url = "entity" + new Date().getTime();
		ZipOutputStream zos = null;
		try {
			zos = new ZipOutputStream(new File(InitServlet.PROJECT_PATH + "tmp" + File.separator + url + ".zip"));
			zos.setEncoding("UTF-8");
			for (Attachment attachment : attachmentDAO.getAttachmentListByEntity(Metadata.class.getName(), Metadata.class.getName())) {
				// Each attachment becomes one zip entry named after its file name, and its content
				// is read from the LOB store.
				zos.putNextEntry(new ZipEntry(attachment.getFileName()));
				zos.write(lobService.getByteByLOBFileId(attachment.getFileId()));
			}
			zos.close();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (FrameworkException e) {
			e.printStackTrace();
		}
		return url;
	}

	/**
	 * 导出项目的元数据，返回tmp下的文件名
	 */
	@Override
	public String dowmloadMetaData(Long projectId) {
		// Exports all metadata of the project from the whole version through the metadata service
		// bean; a FrameworkException is printed and gives null.
		IMetadataService metadataService = (IMetadataService) ConstantsIdse.context.getBean("metadataService");
		MetadataManager mdm = MetadataService.getMetadataManager(ConstantsIdse.VERSION_WHOLE);
		try {
			return metadataService.exportMetadatas(mdm.findByProjectId(String.valueOf(projectId)));
		} catch (FrameworkException e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public Vdm getVdmByvdmId(String vdmId) {
		// Looks the view up in the whole version, not in any audit version.
		return getVdmManager(ConstantsIdse.VERSION_WHOLE).findById(vdmId);
	}

	/**
	 * 在数据源上执行数据视图的查询语句，最多返回limit行
	 */
	@Override
	public List<Map<String, Object>> getSqlResult(Vdm vo, Long limit, DataSourceSet db) {
		// A new driver-managed data source is built from the stored connection settings on every
		// call. The view's select statement runs unchanged through a JdbcTemplate.
		DriverManagerDataSource ds = new DriverManagerDataSource();
		ds.setUrl(db.getConnectUrl());
		ds.setUsername(db.getUserName());
		ds.setPassword(db.getPassword());
		ds.setDriverClassName(db.getDriveName());
		JdbcTemplate jt = new JdbcTemplate(ds);
		if (limit != null) {
			// The limit becomes the JDBC max-rows cap, e.g. 100 returns at most 100 rows; a null
			// limit leaves the row count uncapped.
			jt.setMaxRows(limit.intValue());
		}
		return jt.queryForList(vo.getSelectSql());
	}

	/**
	 * 部署新版本：重新生成全部数据视图的维护文件并输出
	 */
	@Override
	public String deployNewVersion() {
		// Attachments must be regenerated before generalFiles runs, because generalFiles writes
		// whatever attachments exist at that moment.
		recreateMaintainFile(ConstantsIdse.VERSION_WHOLE, getVdmManager(ConstantsIdse.VERSION_WHOLE).findAll());
		generalFiles();
		return ConstantsIdse.SUCCESS;
	}

	@Override
	public List<Vdm> getVdmByPackageNames(List<String> packageNames, Audit audit) {
		// Returns the views in the given packages from the version named by the audit.
		return getVdmManager(audit.getMetadataVersion()).findByPackageNames(packageNames);
	}

	/**
	 * 取数据视图及其过滤条件，图元（orderName为VD）放在layout中
	 */
	@Override
	public Vdm getVdmAndDiagramById(String id, Audit audit) {
		// Returns null for an unknown id. Otherwise the view gets its filter nodes from the audit
		// version, and its layout from the "VD" diagram when one exists.
		Vdm vdm = getVdmManager(audit.getMetadataVersion()).findById(id);
		if (vdm == null) {
			return null;
		}
		vdm.setFilter(ExpressionNodeService.getExpressionManager(audit.getMetadataVersion()).getExpressionNodeList(vdm.getId()));
		Diagram diagram = diagramService.getDiagramByOrderForDataModeling(vdm.getId(), "VD", audit.getMetadataVersion());
		if (diagram != null) {
			vdm.setLayout(diagram.getDiagramStr());
		}
		return vdm;
	}

	@Override
	@Transactional(rollbackFor = Exception.class)
	public Vdm createVdmByExchangingModel(ExchangingModel em, Long projectId, Audit audit, Map<String, String> subjectMap) {
		// Delegates to createVdmByLdm and marks the view as built from an exchanging model.
		return createVdmByLdm(em, VdmType.FROM_EXCHANGING_MODEL, projectId, audit, subjectMap);
	}

	@Override
	@Transactional(rollbackFor = Exception.class)
	public Vdm createVdmByAnalyzingModel(AnalyzingModel am, Long projectId, Audit audit, Map<String, String> subjectMap) {
		// Delegates to createVdmByLdm and marks the view as built from an analyzing model.
		return createVdmByLdm(am, VdmType.FROM_ANALYZING_MODEL, projectId, audit, subjectMap);
	}

	@Override
	@Transactional(rollbackFor = Exception.class)
	public Vdm createVdmByConsumingModel(ConsumingModel cm, Long projectId, Audit audit, Map<String, String> subjectMap) {
		// Delegates to createVdmByLdm and marks the view as built from a consuming model.
		return createVdmByLdm(cm, VdmType.FROM_CONSUMING_MODEL, projectId, audit, subjectMap);
	}

	/**
	 * 由逻辑模型生成数据视图：属性取逻辑模型属性所引用的元数据属性
	 */
	private Vdm createVdmByLdm(Ldm ldm, VdmType type, Long projectId, Audit audit, Map<String, String> subjectMap) {
		// The id is assigned here rather than by the manager, so the view already has its final id
		// while its properties are created.
		Vdm vdm = new Vdm();
		vdm.setId(UuidUtil.getUuid());
		vdm.setName(ldm.getEnDisplayName());
		vdm.setDisplayName(ldm.getDisplayName());
		vdm.setDescription(ldm.getDescription());
		vdm.setPackageName(subjectMap != null && subjectMap.containsKey(ldm.getPackageName()) ? subjectMap.get(ldm.getPackageName()) : ldm.getPackageName());
		// A null project id falls back to the audit's project id.
		vdm.setProjectId(projectId == null ? audit.getProjectId() : String.valueOf(projectId));
		vdm.setVersion(audit.getMetadataVersion());
		vdm.setType(type);
		vdm.setStatus(VdmStatus.DRAFT);
		for (LdmProperty lp : ldm.getProperties()) {
			// Logical properties without a metadata property contribute nothing to the view.
			if (lp.getMetadataProperty() == null) {
				continue;
			}
			if (vdm.getMasterMetadata() == null) {
				// The owner of the first mapped property becomes the master metadata, and each
				// distinct owner is added once to the sources, using the contains check.
				vdm.setMasterMetadata(lp.getMetadataProperty().getOwner());
			}
			if (!vdm.getSources().contains(lp.getMetadataProperty().getOwner())) {
				vdm.getSources().add(lp.getMetadataProperty().getOwner());
			}
			vdm.getProperties().add(VdmProperty.createByMetadataProperty(lp.getMetadataProperty(), vdm));
		}
		return getVdmManager(audit.getMetadataVersion()).save(vdm);
	}

	/**
	 * 校验非空约束：每项给出pdmId与所选字段fieldsId，返回未被选中的非空字段说明
	 */
	@Override
	@SuppressWarnings("unchecked")
	public List<String> validateNotNullRestriction(List<Map<String, Object>> validateList, Audit pdmAudit) {
		List<String> rsList = new ArrayList<String>();
		PdmManager pm = PdmService.getPdmManager(pdmAudit.getMetadataVersion());
		for (Map<String, Object> item : validateList) {
			Pdm pdm = pm.findById((String) item.get("pdmId"));
			if (pdm == null) {
				continue;
			}
			List<String> fieldsId = (List<String>) item.get("fieldsId");
			for (PdmProperty pp : pdm.getProperties()) {
				if (Boolean.TRUE.equals(pp.getIsNotNull()) && (fieldsId == null || !fieldsId.contains(pp.getId()))) {
					rsList.add(pdm.getTableName() + "." + pp.getFieldName() + "不能为空");
				}
			}
		}
		return rsList;
	}

	@Override
	@Transactional(rollbackFor = Exception.class)
	public void publishNewVersion(Audit audit, String newVersion) throws FrameworkException {
		//解除对象与模块锁
		lockService.releaseLockByEntityName(Vdm.class.getName());
		lockService.releaseLockByEntityName(LockService.MODULE_MAP.get(Vdm.class.getName()));
	}

	@Override
	public String submitAll(Audit audit) throws FrameworkException {
		IAuditMetadataService auditService = (IAuditMetadataService) ConstantsIdse.context.getBean("auditMetadataService");
		//判断版本是否为空版本，如果为空版本不能提交
		Query query = auditService.getAuditDAO().getDaoEntityManager().createNativeQuery("select 1 from dual where exists (select 1 from dm_vdm t where t.projectid = ? and t.version = ?)");
		query.setParameter(1, audit.getProjectId());
		query.setParameter(2, audit.getMetadataVersion());
		if (CollectionUtils.isEmpty(query.getResultList())) {
			return "数据视图版本为空版本，不能提交";
		}
		// Only a module-level lock or an audit-all lock produces a refusal message.
		Map<String, Object> submitResult = lockService.getSubmitAllLock(LockService.MODULE_MAP.get(Vdm.class.getName()), audit.getId(), "数据视图提交评审");
		if (!"success".equals(submitResult.get("result"))) {
			Lock lock = (Lock) submitResult.get("lock");
			if (Lock.LOCK_LEVEL_MODULE.equals(lock.getLockLevel())) {
				// A non-empty lock description is placed before the refusal text, followed by a
				// Chinese comma.
				return (StringUtils.isEmpty(lock.getDescription()) ? "" : lock.getDescription() + "，") + "数据视图模块被锁定，不能提交";
			} else if (Lock.LOCK_LEVEL_AUDIT_ALL.equals(lock.getLockLevel())) {
				return "数据视图已提交评审，不能再次提交";
			}
		}
		//提交评审
		auditService.submitAudit(audit);
		return ConstantsIdse.SUCCESS;
	}

	@Override
	@Transactional(rollbackFor = Exception.class)
	public void auditNotPass(Audit audit) throws FrameworkException {
		//解除对象与模块锁
		lockService.releaseLockByEntityName(Vdm.class.getName());
		lockService.releaseLockByEntityName(LockService.MODULE_MAP.get(Vdm.class.getName()));
	}

	/**
	 * 物理模型改名后同步数据视图：modifyName以物理模型id（视图本身）或物理模型属性id（视图属性）为键，值为新的name/displayName/alias
	 */
	@Override
	@Transactional(rollbackFor = Exception.class)
	public List<Vdm> modifyVdmName(Pdm pdm, Map<String, Map<String, String>> modifyName, Audit audit) throws FrameworkException {
		List<Vdm> rsList = new ArrayList<Vdm>();
		if (pdm.getMetadata() == null) {
			return rsList;
		}
		VdmManager vm = getVdmManager(audit.getMetadataVersion());
		for (Vdm vdm : vm.findByMetadata(pdm.getMetadata())) {
			// Names under the physical model's own id apply to the view itself.
			Map<String, String> names = modifyName.get(pdm.getId());
			if (names != null) {
				vdm.setName(names.containsKey("name") ? names.get("name") : vdm.getName());
				vdm.setDisplayName(names.containsKey("displayName") ? names.get("displayName") : vdm.getDisplayName());
			}
			for (VdmProperty vp : vdm.getProperties()) {
				PdmProperty pp = findPdmProperty(pdm, vp);
				// A view property without a matching physical property gets no rename.
				names = pp == null ? null : modifyName.get(pp.getId());
				if (names != null) {
					vp.setName(names.containsKey("name") ? names.get("name") : vp.getName());
					vp.setDisplayName(names.containsKey("displayName") ? names.get("displayName") : vp.getDisplayName());
					vp.setAlias(names.containsKey("alias") ? names.get("alias") : vp.getAlias());
				}
			}
			rsList.add(vm.update(vdm));
		}
		return rsList;
	}

	/**
	 * 视图属性所对应的物理模型属性（两者引用同一个元数据属性）
	 */
	private PdmProperty findPdmProperty(Pdm pdm, VdmProperty vp) {
		for (PdmProperty pp : pdm.getProperties()) {
			if (pp.getMetadataProperty() != null && vp.getSource() != null && pp.getMetadataProperty().getId().equals(vp.getSource().getId())) {
				return pp;
			}
		}
		return null;
	}

	/**
	 * 删除物理模型属性所对应的视图属性，errorStr记下每个视图（按视图名）被删除的属性名
	 */
	@Override
	@Transactional(rollbackFor = Exception.class)
	public List<Vdm> deleteVdmProperties(List<Pdm> pdms, Set<PdmProperty> pdmps, Map<String, List<String>> errorStr, Audit audit) throws FrameworkException {
		// Physical properties are translated into metadata property ids, because view properties
		// point at metadata properties rather than physical ones.
		Set<String> sourceIds = new HashSet<String>();
		for (PdmProperty pp : pdmps) {
			if (pp.getMetadataProperty() != null) {
				sourceIds.add(pp.getMetadataProperty().getId());
			}
		}
		List<Vdm> rsList = new ArrayList<Vdm>();
		VdmManager vm = getVdmManager(audit.getMetadataVersion());
		for (Pdm pdm : pdms) {
			if (pdm.getMetadata() == null) {
				continue;
			}
			for (Vdm vdm : vm.findByMetadata(pdm.getMetadata())) {
				List<VdmProperty> removed = new ArrayList<VdmProperty>();
				for (VdmProperty vp : vdm.getProperties()) {
					if (vp.getSource() != null && sourceIds.contains(vp.getSource().getId())) {
						removed.add(vp);
					}
				}
				// Only views that actually lost properties are updated, reported and returned.
				if (removed.isEmpty()) {
					continue;
				}
				vdm.getProperties().removeAll(removed);
				// Views that share a name share one list, so the removed names from both are added
				// to it.
				if (!errorStr.containsKey(vdm.getName())) {
					errorStr.put(vdm.getName(), new ArrayList<String>());
				}
				for (VdmProperty vp : removed) {
					errorStr.get(vdm.getName()).add(vp.getName());
				}
				rsList.add(vm.update(vdm));
			}
		}
		return rsList;
	}

	/**
	 * 为物理模型的数据视图增加新属性，errorStr记下没有元数据属性而无法加入的字段
	 */
	@Override
	@Transactional(rollbackFor = Exception.class)
	public List<Vdm> addVdmProperties(Pdm pdm, List<PdmProperty> pdmProps, Map<String, List<String>> errorStr, Audit audit) throws FrameworkException {
		List<Vdm> rsList = new ArrayList<Vdm>();
		if (pdm.getMetadata() == null) {
			return rsList;
		}
		VdmManager vm = getVdmManager(audit.getMetadataVersion());
		for (Vdm vdm : vm.findByMetadata(pdm.getMetadata())) {
			for (PdmProperty pp : pdmProps) {
				if (pp.getMetadataProperty() == null) {
					if (!errorStr.containsKey(vdm.getName())) {
						errorStr.put(vdm.getName(), new ArrayList<String>());
					}
					// The missing field is recorded once for every view over the metadata.
					errorStr.get(vdm.getName()).add(pp.getFieldName());
				} else if (findVdmProperty(vdm, pp) == null) {
					VdmProperty vp = VdmProperty.createByMetadataProperty(pp.getMetadataProperty(), vdm);
					// The new property takes the view's version so that both live in the same
					// version.
					vp.setVersion(vdm.getVersion());
					vdm.getProperties().add(vp);
				}
			}
			rsList.add(vm.update(vdm));
		}
		return rsList;
	}

	/**
	 * Requires a physical property with a metadata property, which addVdmProperties checks before
	 * calling.
	 */
	private VdmProperty findVdmProperty(Vdm vdm, PdmProperty pp) {
		for (VdmProperty vp : vdm.getProperties()) {
			if (vp.getSource() != null && vp.getSource().getId().equals(pp.getMetadataProperty().getId())) {
				return vp;
			}
		}
		return null;
	}

	/**
	 * 按元数据（逻辑数据）id重建数据视图：先删除这些元数据在该版本中的视图，再由元数据重新生成
	 */
	@Override
	@Transactional(rollbackFor = Exception.class)
	public void reCreateVdmByLdmIds(Map<String, List<String>> modifiedLdms, Audit audit, Map<String, String> subjectMap) throws FrameworkException {
		VdmManager vm = getVdmManager(audit.getMetadataVersion());
		for (List<String> ids : modifiedLdms.values()) {
			for (String id : ids) {
				Metadata metadata = MetadataService.getMetadataManager(MetadataVersionUtils.getVersionFromId(id)).findById(id);
				if (metadata == null) {
					continue;
				}
				List<Vdm> vdms = vm.findByMetadata(metadata);
				if (vdms.size() > 0) {
					vm.remove(vdms);
					// Flushing writes the removals to the database before the replacement view is
					// saved in the same transaction.
					vm.flush();
				}
				vm.save(newVdm(metadata, audit, subjectMap));
			}
		}
	}

	@Override
	public void createMetadataDiff(String condition, String newVersion, String oldVersion) {
		UserView userView = AccountHelper.getUserView();
		newVersion = MetadataVersionUtils.formatVersion(newVersion);
		oldVersion = MetadataVersionUtils.formatVersion(oldVersion);
		IMetaDiffService metaDiffService = (IMetaDiffService) ConstantsIdse.context.getBean("metaDiffService");
		Query query = metaDiffService.getMetaDiffDAO().getDAOEntityManager().createNativeQuery("{call pkg_version_compare.Compare_Vdm(?,?,?,?)}", MetaDiff.class);
		query.setParameter(1, condition);
		query.setParameter(2, newVersion);
		query.setParameter(3, oldVersion);
		query.setParameter(4, userView.getUser().getId());
		query.executeUpdate();
	}

	@Override
	@Transactional(rollbackFor = Exception.class)
	public String deleteByAudits(List<Audit> audits) throws FrameworkException {
		if (CollectionUtils.isEmpty(audits)) {
			return ConstantsIdse.FAIL;
		}
		IAuditMetadataService auditService = (IAuditMetadataService) ConstantsIdse.context.getBean("auditMetadataService");
		for (Audit audit : audits) {
			// Only statuses "0" and "3" may be deleted. Throwing rolls back the whole transaction,
			// including audits already processed in this call.
			if (!"0".equals(audit.getStatus()) && !"3".equals(audit.getStatus())) {
				throw new FrameworkException("只能删除草稿或审核不通过版本");
			}
			// 1.删除图元
			diagramService.deleteDiagramByAuditId(audit.getId());
			// 2.删除过滤条件
			ExpressionManager em = ExpressionNodeService.getExpressionManager(audit.getMetadataVersion());
			// Nodes and views are selected by the engine's project id and the manager's version,
			// not by the audit's own project field.
			List<ExpressionNode> nodes = em.findByProjectIdAndVersion(em.getEngine().getProjectId(), em.getVersion());
			if (!CollectionUtils.isEmpty(nodes)) {
				em.remove(nodes);
			}
			// 3.删除数据视图
			VdmManager vm = getVdmManager(audit.getMetadataVersion());
			List<Vdm> vdms = vm.findByProjectIdAndVersion(vm.getEngine().getProjectId(), vm.getVersion());
			if (!CollectionUtils.isEmpty(vdms)) {
				vm.remove(vdms);
			}
			// 4.删除草稿复制的业务域
			businessDomainService.deleteBusinessDomainByAuditId(audit.getMetadataVersion());
			// 5.删除版本信息
			auditService.deleteAuditById(audit.getId());
		}
		return ConstantsIdse.SUCCESS;
	}

	@Override
	@Transactional(rollbackFor = Exception.class)
	public void createVdmByMetadata(List<Metadata> metadataList) {
		VdmManager vm = getVdmManager(ConstantsIdse.VERSION_WHOLE);
		vm.removeAll();
		vm.flush();
		List<Vdm> vdmList = new ArrayList<Vdm>();
		for (Metadata metadata : metadataList) {
			Vdm vdm = Vdm.createVdmByMetadata(metadata);
			vdmList.add(vdm);
		}
		vm.save(vdmList);
	}

}
