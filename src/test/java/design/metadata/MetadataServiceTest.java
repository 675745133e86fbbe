package design.metadata;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.junit.After;
import org.junit.Test;
import org.springframework.transaction.annotation.Transactional;

import design.ConstantsIdse;
import design.audit.domain.AffectAnalyseVo;
import design.audit.domain.Audit;
import design.audit.domain.MetaDiff;
import design.audit.service.IAuditMetadataService;
import design.audit.service.IMetaDiffService;
import design.audit.utils.MetadataVersionUtils;
import design.category.domain.BusinessDomain;
import design.category.domain.Catalog;
import design.metadata.service.IPdmService;
import design.metadata.service.impl.MetadataService;
import design.project.service.IProjectInfoService;
import design.util.MdaEngineUtils;
import framework.common.exception.FrameworkException;
import mda.metadata.entites.Metadata;
import mda.metadata.entites.MetadataProRelate;
import mda.metadata.entites.MetadataProperty;
import mda.metadata.entites.Pdm;
import mda.metadata.enums.DataType;
import mda.metadata.enums.EncodingType;

public class MetadataServiceTest extends MetadataTestBase {

	@Resource
	private IPdmService pdmService;
	@Resource
	private IAuditMetadataService auditMetadataService;
	@Resource
	private IMetaDiffService metaDiffService;
	@Resource
	private IProjectInfoService projectInfoService;

	/**
	 * A user id per run, so the project map entry removed afterwards is only this test's.
	 */
	private final String user = "u" + uid;

	/** A project and user of its own, the current ones for the moment, as the version screens work on them. */
	private void ownProject() {
		// The user id, the static flag and the personal project are shared state, and leaveProject
		// undoes all three.
		System.setProperty("userId", user);
		ConstantsIdse.HAS_PROJECT_MANAGER = true;
		projectInfoService.initPersonalProjectId("P" + uid);
	}

	@After
	public void leaveProject() {
		ConstantsIdse.HAS_PROJECT_MANAGER = false;
		MdaEngineUtils.USER_PROJECTID_MAP.remove(user);
		System.clearProperty("userId");
	}

	/** A metadata draft made from the base (or from nothing, with a probe of the project). */
	private Audit draft(Audit base) throws Exception {
		if (base == null) {
			base = new Audit();
			// Without a base, a fresh Audit of type "3" on the test's project is the base of the
			// draft.
			base.setType("3");
			base.setProjectId("P" + uid);
		}
		return auditMetadataService.createDraft(auditMetadataService.createDraftAudit(base, null), null);
	}

	/** A first draft holding the metadata User(id, name) in a catalog of its own. */
	private Audit draftWithUser() throws Exception {
		Audit v1 = draft(null);
		metadataService.saveOrUpdate(metadata("用户", "User" + uid, newCatalog(v1.getMetadataVersion()).getId(), "id", "name"), v1);
		return v1;
	}

	/** The copy that the draft made from v1 holds of its one metadata, read as the screens read it. */
	private Metadata copyIn(Audit draft, Audit v1) {
		String id = metadataService.getMetadataAllList(v1).get(0).getId();
		// A copy keeps the sub id and ends with the draft's version, so sub id plus version is its
		// id in the draft.
		return metadataService.getMetadataById(MetadataVersionUtils.getSubId(id) + draft.getMetadataVersion(), draft);
	}

	/** The differences of the metadata screen between the two drafts, as "entity op field old>new" or "entity op name". */
	private List<String> compare(Audit cur, Audit target, String operation) {
		Map<String, Object> search = new HashMap<String, Object>();
		// The service reads these keys as spelled here. The url selects the metadata screen's
		// comparison.
		search.put("url", "com/gdtopway/mxml/idse/dataModel/metadata/MetadataManager.swf");
		search.put("curVerSion", cur.getMetadataVersion());
		search.put("targetVerSion", target.getMetadataVersion());
		search.put("curAudit", cur);
		search.put("targetAudit", target);
		search.put("projectId", "P" + uid);
		search.put("operation", Arrays.asList(operation));
		List<String> rows = new ArrayList<String>();
		for (MetaDiff d : metaDiffService.getMetaDiffsListByUserAandOperation(search)) {
			// A row without a field name is entity-level and shows the Chinese name instead of
			// old>new.
			rows.add(d.getEntityName() + " " + d.getOperation() + " "
					+ (d.getFieldName() == null ? d.getEntityCName() : d.getFieldName() + " " + d.getOldValue() + ">" + d.getNewValue()));
		}
		return rows;
	}

	@Test
	public void draftCarriesProjectAndVersionSoTheCompareSeesItsProperties() throws Exception {
		ownProject();
		Audit v1 = draftWithUser();
		Audit v2 = draft(v1);
		Metadata md = copyIn(v2, v1);
		// Length goes from 20 in v1 to 30 in v2, which the compare shows as "length 20>30".
		md.getProperties().get(0).setLength(30);
		metadataService.saveOrUpdate(md, v2);
		assertEquals(Arrays.asList("MetadataProperty U length 20>30"), compare(v2, v1, "U"));
	}

	@Test
	public void compareListsTheMetadataDeletedInTheNewVersion() throws Exception {
		ownProject();
		Audit v1 = draftWithUser();
		Audit v2 = draft(v1);
		// Deleting the copy in v2 shows as a D row against v1.
		metadataService.deleteBatch(Arrays.asList(copyIn(v2, v1)), v2);
		assertEquals(Arrays.asList("Metadata D 用户"), compare(v2, v1, "D"));
	}

	@Test
	public void submitsADraftHoldingMetadata() throws Exception {
		ownProject();
		Audit v1 = draftWithUser();
		assertEquals("success", metadataService.submitAll(v1));
		// The stored audit has status "1" after the submit.
		assertEquals("1", auditMetadataService.getAuditById(v1.getId()).getStatus());
	}

	@Test
	public void deletingADraftRemovesItsMetadataAndCatalogs() throws Exception {
		ownProject();
		Audit v1 = draft(null);
		Catalog c = newCatalog(v1.getMetadataVersion());
		Metadata md = metadataService.saveOrUpdate(metadata("用户", "User" + uid, c.getId(), "id"), v1);
		assertEquals("success", auditMetadataService.deleteVersionByAudits(Arrays.asList(v1)));
		// Deleting the draft removes both its metadata and its catalog.
		assertNull(metadataService.getMetadataById(md.getId(), v1));
		assertNull(catalogService.getCatalogById(c.getId()));
	}

	/** The flags and values that page generation and the maintenance screens read come back as stored. */
	@Test
	public void storesThePropertyValuesTheScreensRead() throws Exception {
		ownProject();
		Audit v1 = draft(null);
		Metadata md = metadata("部门", "Dept" + uid, newCatalog(v1.getMetadataVersion()).getId(), "parentId");
		MetadataProperty p = md.getProperties().get(0);
		p.setIsParentProperty(true);
		p.setEncodingType(EncodingType.CATEGORY);
		p.setDescription("上级");
		md = metadataService.saveOrUpdate(md, v1);
		p = metadataService.getMetadataById(md.getId(), v1).getProperties().get(0);
		assertEquals(Arrays.<Object> asList(true, EncodingType.CATEGORY, "上级"),
				Arrays.<Object> asList(p.getIsParentProperty(), p.getEncodingType(), p.getDescription()));
	}

	private int vdmCount(Metadata md) {
		// Counts the data views held in the VERSION_WHOLE manager for this metadata.
		return MdaEngineUtils.getEngine().getVdmManager(ConstantsIdse.VERSION_WHOLE).findByMetadata(md).size();
	}

	/** SaveOrUpdate writes entity and attributes, the physical model and data view follow; deleteBatch removes them. */
	@Test
	@Transactional // getPdmByMetadata: the program calls it only inside its transactional services
	public void maintainsMetadata() throws Exception {
		Audit audit = audit("00001");
		Catalog c = newCatalog("00001");
		String pkg = c.getId();
		Metadata md = metadataService.saveOrUpdate(metadata("用户", "User" + uid, pkg, "id", "userName"), audit);
		// Flushed so the reads below see the rows written in this transaction.
		em.flush();
		Metadata back = metadataService.getMetadataById(md.getId(), audit);
		assertEquals("User" + uid, back.getEnDisplayName());
		// Property codes are numbered in order, starting at P-001.
		assertEquals(Arrays.asList("P-001", "P-002"), Arrays.asList(back.getProperties().get(0).getCode(), back.getProperties().get(1).getCode()));
		assertEquals(1, metadataService.getMetadataListByPackage(c.getLayerOrder(), "00001").size());
		assertEquals(1, metadataService.getMetadataListByPackageId("00001", pkg).size());
		assertEquals(1, metadataService.getMetadataListByPackages("00001", pkg).size());
		assertEquals(1, metadataService.getMetadataListByLikePackage(c.getLayerOrder(), "00001").size());
		assertEquals(1, metadataService.getMetadataByIds(audit, md.getId()).size());
		Pdm pdm = pdmService.getPdmByMetadata(back, ConstantsIdse.TMP_METADATA_AUDIT);
		assertNotNull(pdm);
		assertEquals(2, pdm.getProperties().size());
		assertEquals(1, vdmCount(back));

		// Deleting the package's metadata also removes their physical model and data view.
		metadataService.deleteBatch(metadataService.getMetadataListByPackage(c.getLayerOrder(), "00001"), audit);
		em.flush();
		assertTrue(metadataService.getMetadataListByPackage(c.getLayerOrder(), "00001").isEmpty());
		assertNull(pdmService.getPdmByMetadata(back, ConstantsIdse.TMP_METADATA_AUDIT));
		assertEquals(0, vdmCount(back));
	}

	private void assertRejected(Metadata md, Audit audit, String message) {
		try {
			metadataService.saveOrUpdate(md, audit);
			fail("saved " + md.getEnDisplayName());
		} catch (FrameworkException e) {
			assertTrue(e.getMessage(), e.getMessage().contains(message));
		}
	}

	@Test
	public void rejectsBadAndDuplicateNames() throws Exception {
		Audit audit = audit("00001");
		String pkg = newCatalog("00001").getId();
		metadataService.saveOrUpdate(metadata("订单", "Order" + uid, pkg, "id"), audit);
		// A second entity with the same English name is refused, even with a different Chinese
		// name.
		assertRejected(metadata("订单2", "Order" + uid, pkg), audit, "元数据：Order" + uid + "已存在，保存失败");
		assertRejected(metadata("订单", "订单", pkg), audit, "英文名有中文或特殊字符");
		// "O" plus 30 digits is 31 characters, one over the limit of 30.
		assertRejected(metadata("订单", "O123456789012345678901234567890", pkg), audit, "英文名长度大于30位");
		// A hyphen in a property's English name is refused with the same message as for the
		// entity.
		assertRejected(metadata("订单", "Ord" + uid, pkg, "a-b"), audit, "英文名有中文或特殊字符");
		// An empty Chinese name is refused.
		assertRejected(metadata("", "Ord" + uid, pkg), audit, "中文名为空");
	}

	/** Updating renames the physical model; copies get _copy, _copy1; the package search sorts by code. */
	@Test
	@Transactional // getPdmByMetadata, as in maintainsMetadata
	public void updatesCopiesAndSorts() throws Exception {
		Audit audit = audit("00001");
		Catalog c = newCatalog("00001");
		String pkg = c.getId();
		Metadata second = metadata("乙", "B" + uid, pkg, "id");
		// Fixed codes make the sort known: B, with DO002, is saved first yet must come last.
		second.setCode("DO002");
		metadataService.saveOrUpdate(second, audit);
		Metadata first = metadata("甲", "A" + uid, pkg, "id");
		first.setCode("DO001");
		metadataService.saveOrUpdate(first, audit);
		em.flush();

		Metadata loaded = metadataService.getMetadataById(first.getId(), audit);
		loaded.setEnDisplayName("Renamed" + uid);
		loaded.getProperties().get(0).setEnDisplayName("code");
		metadataService.saveOrUpdate(loaded, audit);
		em.flush();
		Metadata back = metadataService.getMetadataById(first.getId(), audit);
		assertEquals("Renamed" + uid, back.getEnDisplayName());
		assertEquals("code", back.getProperties().get(0).getEnDisplayName());
		assertTrue(pdmService.getPdmByMetadata(back, ConstantsIdse.TMP_METADATA_AUDIT).getTableName().toUpperCase().contains("RENAMED"));

		// Two copies of the same entity: the first gets _copy, and the second takes another name.
		List<Metadata> copies = metadataService.copyMetadatas(Arrays.asList(back), audit, true);
		metadataService.copyMetadatas(Arrays.asList(back), audit, true);
		em.flush();
		assertEquals("Renamed" + uid + "_copy", copies.get(0).getEnDisplayName());
		List<Metadata> all = metadataService.getMetadataListByPackageSearch(c.getLayerOrder(), audit);
		// 2 originals plus 2 copies is 4.
		assertEquals(4, all.size());
		assertEquals("B" + uid, all.get(3).getEnDisplayName());
		assertTrue(all.get(0).getEnDisplayName().startsWith("Renamed" + uid));
	}

	/** A draft that takes the number of a deleted draft copies the business domains of its base all the same. */
	@Test
	public void draftAfterADeletedDraftCopiesTheDomains() throws Exception {
		ownProject();
		Audit v1 = draft(null);
		domain("d", null, "P" + uid, v1.getMetadataVersion());
		// A draft is made from v1 and deleted. The draft made next takes its number and must still
		// copy v1's domain.
		assertEquals("success", auditMetadataService.deleteVersionByAudits(Arrays.asList(draft(v1))));
		assertEquals(1, businessDomainService.getBusinessDomainListByCode("d" + uid, draft(v1).getMetadataVersion()).size());
	}

	/** A draft copies a tree of business domains as a tree: the copy of a child stands under the copy of its parent. */
	@Test
	public void draftCopiesTheDomainTree() throws Exception {
		ownProject();
		Audit v1 = draft(null);
		domain("c", domain("r", null, "P" + uid, v1.getMetadataVersion()).getId(), "P" + uid, v1.getMetadataVersion());
		String v2 = draft(v1).getMetadataVersion();
		BusinessDomain root = businessDomainService.getBusinessDomainListByCode("r" + uid, v2).get(0);
		BusinessDomain child = businessDomainService.getBusinessDomainListByCode("c" + uid, v2).get(0);
		// The child's copy points to the root's copy as parent, and its layer order starts with
		// the root's.
		assertEquals(root.getId() + " true", child.getPid() + " " + child.getLayerOrder().startsWith(root.getLayerOrder()));
	}

	/** Saves Dept(id) and User(deptId) in the draft, deptId a foreign key to Dept's id; returns Dept. */
	private Metadata deptReferredByUser(Audit draft) throws Exception {
		String pkg = newCatalog(draft.getMetadataVersion()).getId();
		Metadata dept = metadataService.saveOrUpdate(metadata("部门", "Dept" + uid, pkg, "id"), draft);
		Metadata user = metadata("用户", "User" + uid, pkg, "deptId");
		user.getProperties().get(0).setForeignPropId(dept.getProperties().get(0).getId());
		metadataService.saveOrUpdate(user, draft);
		return dept;
	}

	/** Passes the audit as the review screen does. */
	private void publish(Audit audit) throws Exception {
		// Status "2" is set before finishAudit, as the review screen passes it.
		audit.setStatus("2");
		auditMetadataService.finishAudit(audit, false);
	}

	/** The impact list of a version that a data model refers to names the metadata joined to one changed in the next draft. */
	@Test
	@SuppressWarnings("unchecked")
	public void impactListNamesTheMetadataJoinedToAChangedOne() throws Exception {
		ownProject();
		Audit v1 = draft(null);
		Metadata dept = deptReferredByUser(v1);
		publish(v1);
		Audit ldm = new Audit();
		ldm.setType("4");
		ldm.setProjectId("P" + uid);
		// A draft of type "4" based on v1 is published, so v1 is referred to by it.
		publish(auditMetadataService.createDraft(auditMetadataService.createDraftAudit(ldm, v1), null));
		Audit v2 = draft(v1);
		// Dept's copy in v2 is addressed by its sub id followed by v2's version.
		dept = metadataService.getMetadataById(MetadataVersionUtils.getSubId(dept.getId()) + v2.getMetadataVersion(), v2);
		dept.getProperties().get(0).setLength(30);
		metadataService.saveOrUpdate(dept, v2);
		compare(v2, v1, "U");
		List<AffectAnalyseVo> list = (List<AffectAnalyseVo>) metaDiffService.getMetadataAffectAnalyseList(v1).get("list");
		// Only User, joined to Dept by its foreign key, is named, as "用户(User…)".
		assertEquals(1, list.size());
		assertEquals("用户(User" + uid + ")", list.get(0).getAffectEntityNames());
	}

	/**
	 * The draft carries the property relations and foreign keys, joining its own properties (the version ends the ids):
	 * the compare lists no relation as deleted.
	 */
	@Test
	public void draftCarriesThePropertyRelations() throws Exception {
		ownProject();
		Audit v1 = draft(null);
		deptReferredByUser(v1);
		Audit v2 = draft(v1);
		// No relation or foreign key is listed as deleted between v1 and v2.
		assertEquals(Collections.emptyList(), compare(v2, v1, "D"));
		List<String> versions = new ArrayList<String>();
		for (MetadataProRelate r : MetadataService.getMetadataProRelateManager(v2.getMetadataVersion()).findAll()) {
			versions.add(r.getSource().getVersion());
			versions.add(r.getTarget().getVersion());
		}
		for (Metadata md : metadataService.getMetadataAllList(v2)) {
			for (MetadataProperty p : md.getProperties()) {
				if (p.getForeignPropId() != null) {
					versions.add(MetadataVersionUtils.getVersionFromId(p.getForeignPropId()));
				}
			}
		}
		// All five versions collected from the relations and foreign keys are v2's, and none
		// points back to v1.
		assertEquals(Collections.nCopies(5, v2.getMetadataVersion()), versions);
	}

	/** A property's precision is stored: the physical model made from the stored metadata takes it. */
	@Test
	public void storesThePrecisionThatThePhysicalModelTakes() throws Exception {
		ownProject();
		Audit v1 = draft(null);
		Metadata md = metadata("金额", "Amount" + uid, newCatalog(v1.getMetadataVersion()).getId(), "amt");
		md.getProperties().get(0).setDataType(DataType.DOUBLE);
		md.getProperties().get(0).setPrecision(2);
		// The entity is reloaded from the store before the model is made, so the precision comes
		// from what was stored.
		md = metadataService.getMetadataById(metadataService.saveOrUpdate(md, v1).getId(), v1);
		Pdm pdm = pdmService.createPdmByMetadata(Arrays.asList(md), v1.getMetadataVersion()).get(0);
		assertEquals(Integer.valueOf(2), pdm.getProperties().get(0).getPrecision());
	}

	/** The physical models and views are rebuilt from the master metadata of the version, which the catalogs' numbering selects. */
	@Test
	public void rebuildsThePhysicalModelsAndViewsOfTheMasterMetadata() throws Exception {
		ownProject();
		Audit v1 = draft(null);
		Metadata md = metadataService.saveOrUpdate(metadata("用户", "User" + uid, newCatalog(v1.getMetadataVersion()).getId(), "id"), v1);
		metadataService.createPdmAndVdm(v1.getMetadataVersion());
		// After the rebuild the entity has exactly one data view.
		assertEquals(1, vdmCount(md));
	}
}
