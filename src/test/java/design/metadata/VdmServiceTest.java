/*
 * Tests the data-view service on metadata stored through the support class. Storing metadata in
 * version "00001" also yields a view, found with VdmService.getVdmManager(...).findByMetadata, and
 * a physical model, found with pdmService.getPdmByMetadata. The tests then change those objects
 * through the service and read them back. Nearly every call gets the TMP audit as its version
 * context, and the uid suffix keeps names apart between runs. The tests marked @Transactional run
 * inside the test transaction. The other tests call the services without one.
 */
package design.metadata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.springframework.transaction.annotation.Transactional;

import com.alibaba.druid.pool.DruidDataSource;

import design.ConstantsIdse;
import design.audit.domain.Audit;
import design.audit.domain.Lock;
import design.audit.service.ILockService;
import design.metadata.domain.DataSourceSet;
import design.metadata.service.impl.PdmService;
import design.metadata.service.impl.VdmService;
import framework.basic.dao.IAttachmentDAO;
import framework.basic.domain.Attachment;
import framework.basic.service.ILOBService;
import framework.common.exception.FrameworkException;
import mda.metadata.entites.ConsumingModel;
import mda.metadata.entites.ExpressionNode;
import mda.metadata.entites.LdmProperty;
import mda.metadata.entites.Metadata;
import mda.metadata.entites.MetadataProperty;
import mda.metadata.entites.Pdm;
import mda.metadata.entites.PdmProperty;
import mda.metadata.entites.Vdm;
import mda.metadata.entites.VdmProperty;
import mda.metadata.enums.VdmType;
import mda.metadata.managers.VdmManager;
import mda.observer.Subject;
import mda.observer.data.MetadataSubjectData;
import mda.compare.domain.CompareResult;
import mda.compare.enums.CompareType;
import org.apache.tools.zip.ZipFile;

/** Data views: maintenance and filters, generated maintenance pages, the version workflow. */
public class VdmServiceTest extends PdmVdmTestSupport {

	/**
	 * Audit passed as the version argument to most service calls, so the views are read and
	 * written under the temporary metadata version.
	 */
	private static final Audit TMP = ConstantsIdse.TMP_METADATA_AUDIT;
	/**
	 * Used as both the entity name and the entity key when the generated page attachments are
	 * listed at the pages test.
	 */
	private static final String META = Metadata.class.getName();

	/**
	 * Gives the lock that submitAll takes, and checks that auditNotPass releases it.
	 */
	@Resource
	private ILockService lockService;
	/**
	 * attachmentDAO lists the generated page attachments and lobService below reads their bytes,
	 * so page content is checked as stored and not only as files.
	 */
	@Resource
	private IAttachmentDAO attachmentDAO;
	@Resource
	private ILOBService lobService;
	/**
	 * Its URL and credentials let getSqlResult query the same database the tests run on.
	 */
	@Resource(name = "dataSource")
	private DruidDataSource dataSource;

	/**
	 * An empty varargs array is passed as null, not as an empty list, so calls without filters
	 * send the service no filter list.
	 */
	private Vdm savedView(Metadata md, ExpressionNode... nodes) throws FrameworkException {
		return vdmService.saveDataView(Vdm.createVdmByMetadata(md), nodes.length == 0 ? null : Arrays.asList(nodes), TMP);
	}

	@Test
	@Transactional // the screen sends back the view it read; here, the entity read stays in the session to be copied
	public void maintainsDataViewsAndTheirFilters() throws Exception {
		Metadata md = storedMetadata("00001", "View", "id", "title");
		ExpressionNode node = new ExpressionNode("title", "x", "=");
		// Saving fills each filter node: its owner becomes the view's id and its source the view's
		// name, as the next asserts check.
		Vdm vdm = savedView(md, node);
		assertNotNull(vdm.getLayerOrder());
		assertEquals(vdm.getId(), node.getOwner());
		assertEquals(vdm.getName(), node.getSource());
		Vdm read = vdmService.getVdmAndDiagramById(vdm.getId(), TMP);
		// The two properties are the "id" and "title" of the stored metadata.
		assertEquals(2, read.getProperties().size());
		assertEquals(node.getId(), read.getFilter().get(0).getId());

		read.setDisplayName("改名");
		assertEquals("改名", vdmService.updateVdm(read, TMP).getDisplayName());
		// Copying the same view twice in one call numbers the names: the first copy gets "_copy"
		// and the second "_copy1". The base is the metadata's English display name, which is also
		// the view's name.
		List<Vdm> copies = vdmService.copyVdms(Arrays.asList(read, read), TMP, true);
		assertEquals(md.getEnDisplayName() + "_copy", copies.get(0).getName());
		assertEquals(md.getEnDisplayName() + "_copy1", copies.get(1).getName());
		assertEquals(2, copies.get(1).getProperties().size());
		// With false the copy is returned unsaved, so its id stays null.
		assertNull(vdmService.copyVdms(Arrays.asList(read), TMP, false).get(0).getId());
		// Deleting the first copy leaves the view it was copied from readable.
		vdmService.deleteDataViews(TMP, copies.get(0).getId());
		assertNull(vdmService.getVdmByvdmId(copies.get(0).getId()));
		assertEquals(vdm.getName(), vdmService.getVdmByvdmId(vdm.getId()).getName());
	}

	@Test
	public void aReferencedViewGivesItsMetadataAndProperties() throws Exception {
		Vdm source = savedView(storedMetadata("00001", "Src", "id", "a", "b"));
		Vdm vdm = new Vdm();
		// Only the reference is set, so name, master metadata and properties must come from the
		// source view.
		vdm.setReference(source);
		vdm = vdmService.saveDataView(vdm, TMP);
		// The new view had no name. The expected name is the source's name followed by the literal
		// text "null".
		assertEquals(source.getName() + "null", vdm.getName());
		assertEquals(source.getMasterMetadata().getId(), vdm.getMasterMetadata().getId());
		// Three properties, id, a and b, are taken over from the referenced view.
		assertEquals(3, vdmService.getVdmByvdmId(vdm.getId()).getProperties().size());
		Vdm plain = new Vdm();
		plain.setName("plain" + uid);
		// A reference to a view with no id is dropped on save, and the saved view has no
		// reference.
		plain.setReference(new Vdm());
		assertNull(vdmService.saveDataView(plain, TMP).getReference());
	}

	@Test
	@SuppressWarnings("unchecked")
	public void looksUpViewsAndRunsTheirQueries() throws Exception {
		Metadata md = storedMetadata("00001", "Look", "id");
		Vdm vdm = VdmService.getVdmManager("00001").findByMetadata(md).get(0);
		List<Map<String, Object>> rows = vdmService.getTmpVdmsListByPackageNameAndTypes(null, TMP, Arrays.asList("ATOM"));
		boolean found = false;
		for (Map<String, Object> row : rows) {
			// Other views may be listed too, so a match anywhere in the rows is enough. Each row
			// is a map with "id" and "type" keys.
			found |= vdm.getId().equals(row.get("id")) && "ATOM".equals(row.get("type"));
		}
		assertTrue(found);
		assertEquals(vdm.getId(), vdmService.getVdmByPackageNames(Arrays.asList(md.getPackageName()), TMP).get(0).getId());

		// Type "2" with the MySQL driver and the pool's credentials points the query at the test
		// database itself.
		DataSourceSet ds = new DataSourceSet();
		ds.setType("2");
		ds.setDriveName("com.mysql.jdbc.Driver");
		ds.setConnectUrl(dataSource.getUrl());
		ds.setUserName(dataSource.getUsername());
		ds.setPassword(dataSource.getPassword());
		// The SQL yields two rows, but the test expects one, since it passes 1L.
		vdm.setSelectSql("select 1 as n from dual union all select 2 from dual");
		assertEquals(1, vdmService.getSqlResult(vdm, 1L, ds).size());

		ConsumingModel cm = new ConsumingModel();
		cm.setEnDisplayName("consume" + uid);
		cm.setPackageName(md.getPackageName());
		// Each metadata property is wrapped in an LdmProperty. The metadata has only "id", so the
		// consumed view ends up with one property.
		for (MetadataProperty mp : md.getProperties()) {
			LdmProperty lp = new LdmProperty();
			lp.setMetadataProperty(mp);
			cm.getProperties().add(lp);
		}
		// The map sends the metadata's package to "other" + uid, and the created view takes the
		// mapped package.
		Vdm consumed = vdmService.createVdmByConsumingModel(cm, 1L, TMP, Collections.singletonMap(md.getPackageName(), "other" + uid));
		assertEquals(VdmType.FROM_CONSUMING_MODEL, consumed.getType());
		assertEquals("other" + uid, consumed.getPackageName());
		assertEquals(md.getId(), consumed.getMasterMetadata().getId());
		assertEquals(1, consumed.getProperties().size());
	}

	@Test
	@Transactional // the program calls these cascades only inside its transactional services
	public void followsChangesOfTheirPhysicalModel() throws Exception {
		Metadata md = storedMetadata("00001", "Casc", "id", "a", "b");
		Pdm pdm = pdmService.createPdmByMetadata(Arrays.asList(md), "00001").get(0);
		Vdm vdm = VdmService.getVdmManager("00001").findByMetadata(md).get(0);
		PdmProperty key = null, a = null;
		// Field names come back upper-cased, so "ID" and "A" select the key column and column a.
		for (PdmProperty pp : pdm.getProperties()) {
			key = "ID".equals(pp.getFieldName()) ? pp : key;
			a = "A".equals(pp.getFieldName()) ? pp : a;
		}
		// When the chosen fields leave out the key, validateId returns the key property. Choosing
		// the key gives an empty list.
		assertEquals(Arrays.asList(key), vdmService.validateId(pdm.getId(), Arrays.asList(a.getId()), TMP));
		assertTrue(vdmService.validateId(pdm.getId(), Arrays.asList(key.getId()), TMP).isEmpty());
		key.setIsNotNull(true);
		Map<String, Object> check = new HashMap<String, Object>();
		check.put("pdmId", pdm.getId());
		check.put("fieldsId", Arrays.asList(a.getId()));
		// Once the key is marked not null, a check whose field list leaves out ID gives one
		// message: the table name followed by ".ID不能为空".
		assertEquals(Arrays.asList(pdm.getTableName() + ".ID不能为空"), vdmService.validateNotNullRestriction(Arrays.asList(check), TMP));

		Map<String, List<String>> changes = new HashMap<String, List<String>>();
		// Removed property names are recorded in changes under the view's name. The view's name
		// for the column is lower-case "a".
		vdmService.deleteVdmProperties(Arrays.asList(pdm), new HashSet<PdmProperty>(Arrays.asList(a)), changes, TMP);
		assertEquals(Arrays.asList("a"), changes.get(vdm.getName()));
		assertEquals(2, vdmService.getVdmByvdmId(vdm.getId()).getProperties().size());
		// Both a and the key are added, but the count goes from 2 to 3, not 4. The key already in
		// the view is not added again.
		vdmService.addVdmProperties(pdm, Arrays.asList(a, key), changes, TMP);
		assertEquals(3, vdmService.getVdmByvdmId(vdm.getId()).getProperties().size());

		// Keys are ids: the physical model's id maps to the view's new display name, and a
		// property's id maps to that property's new alias.
		Map<String, Map<String, String>> names = new HashMap<String, Map<String, String>>();
		names.put(pdm.getId(), Collections.singletonMap("displayName", "新视图名"));
		names.put(a.getId(), Collections.singletonMap("alias", "aa"));
		Vdm renamed = vdmService.modifyVdmName(pdm, names, TMP).get(0);
		assertEquals("新视图名", renamed.getDisplayName());
		for (VdmProperty vp : renamed.getProperties()) {
			// Only a is renamed. Every other property keeps an alias equal to its name.
			assertEquals("a".equals(vp.getName()) ? "aa" : vp.getName(), vp.getAlias());
		}
		vdmService.deleteByPdmCascade(pdm, TMP);
		assertNull(vdmService.getVdmByvdmId(vdm.getId()));
		// Running the recreation twice leaves one view with three properties, so a repeat call
		// does not duplicate views. The map key "p" is not inspected by the asserts.
		vdmService.reCreateVdmByLdmIds(Collections.singletonMap("p", Arrays.asList(md.getId())), TMP, null);
		vdmService.reCreateVdmByLdmIds(Collections.singletonMap("p", Arrays.asList(md.getId())), TMP, null);
		assertEquals(3, VdmService.getVdmManager("00001").findByMetadata(md).get(0).getProperties().size());
		assertEquals(1, VdmService.getVdmManager("00001").findByMetadata(md).size());
	}

	@SuppressWarnings("unchecked")
	private void notifyChange(CompareResult<Metadata> change, CompareResult<MetadataProperty>... props) throws FrameworkException {
		MetadataSubjectData data = new MetadataSubjectData();
		data.setMetadataCompareResult(change);
		data.setPropertyCompareResults(Arrays.asList(props));
		((Subject<MetadataSubjectData>) (Object) metadataService).notify(data);
	}

	@Test
	@Transactional // getPdmByMetadata: the program calls it only inside its transactional services
	@SuppressWarnings("unchecked")
	public void physicalModelsAndViewsFollowMetadataChanges() throws Exception {
		Metadata md = storedMetadata("00001", "Obs", "id", "a");
		VdmManager vm = VdmService.getVdmManager("00001");
		assertEquals(2, pdmService.getPdmByMetadata(md, TMP).getProperties().size());
		assertEquals(md.getEnDisplayName(), vm.findByMetadata(md).get(0).getName());

		md.setName("新名");
		CompareResult<Metadata> renamed = new CompareResult<Metadata>(md, md, CompareType.MODIFY);
		renamed.getModifyProperties().add("name");
		// A MODIFY result that names "name" as changed, together with a DELETE result for the
		// second property (a).
		notifyChange(renamed, new CompareResult<MetadataProperty>(null, md.getProperties().get(1), CompareType.DELETE));
		// Flushing and clearing makes the reads below come from the database and not from entities
		// held in the session.
		em.flush();
		em.clear();
		Pdm pdm = pdmService.getPdmByMetadata(md, TMP);
		assertEquals("新名", pdm.getName());
		// The physical model lost column a, and kept one of its two properties.
		assertEquals(1, pdm.getProperties().size());
		assertEquals("新名", vm.findByMetadata(md).get(0).getDisplayName());
		assertEquals(1, vm.findByMetadata(md).get(0).getProperties().size());

		// A DELETE of the metadata itself removes both its physical model and its view.
		notifyChange(new CompareResult<Metadata>(null, md, CompareType.DELETE));
		assertNull(pdmService.getPdmByMetadata(md, TMP));
		assertTrue(vm.findByMetadata(md).isEmpty());
	}

	@Test
	public void generatesMaintenancePagesAsAttachments() throws Exception {
		// Places the ftl templates under WEB-INF/classes/ftl before pages are generated.
		ship("resources/ftl", "WEB-INF/classes/ftl");
		Metadata md = storedMetadata("00001", "Page", "id", "title");
		Vdm vdm = VdmService.getVdmManager("00001").findByMetadata(md).get(0);
		vdmService.recreateMaintainFile("00001", Arrays.asList(vdm));
		// Every generated file name is built from the lower-cased English display name.
		String javaWord = md.getEnDisplayName().toLowerCase();
		Map<String, String> pages = new HashMap<String, String>();
		for (Attachment att : attachmentDAO.getAttachmentListByEntity(META, META)) {
			// Each attachment's bytes are read as UTF-8 and kept under its file name, so the file
			// set and page text can be checked together.
			pages.put(att.getFileName(), new String(lobService.getByteByLOBFileId(att.getFileId()), "UTF-8"));
		}
		assertEquals(new HashSet<String>(Arrays.asList(javaWord + "-indexg.js", javaWord + "-indexg.jsp", javaWord + "-bpm-indexg.jsp",
				javaWord + "-updateg.jsp", "select-" + javaWord + "g.jsp")), pages.keySet());
		String index = pages.get(javaWord + "-indexg.jsp");
		// The index page must list the title property as a column, and name the entity by its
		// English display name.
		assertTrue(index, index.contains("<th>属性title</th>") && index.contains("entityName: \"" + md.getEnDisplayName() + "\""));
		String update = pages.get(javaWord + "-updateg.jsp");
		// The update page keeps the id in a hidden input and fills title from the model.
		assertTrue(update, update.contains("<input type=\"hidden\" name=\"id\"") && update.contains("name=\"title\" value=\"<%=val(model, \"title\")%>\""));

		List<Map<String, String>> codes = new ArrayList<Map<String, String>>();
		codes.add(Collections.singletonMap("name", "男\"1"));
		// The double quote in the code name must come out escaped in the JSON file.
		vdmService.recreateSelectJsonFile(codes, "sex" + uid);
		vdmService.generalFiles();
		// After both calls the select list lies under web/generate in projectDir, and the index
		// page there matches its attachment byte for byte.
		assertEquals("[{\"name\":\"男\\\"1\"}]", FileUtils.readFileToString(new File(projectDir, "web/generate/select-sex" + uid + ".json"), "UTF-8").trim());
		assertEquals(index, FileUtils.readFileToString(new File(projectDir, "web/generate/" + javaWord + "-indexg.jsp"), "UTF-8"));
		// createAndDownloadEntity returns the base name of a zip under tmp that holds the view's
		// generated pages.
		ZipFile zip = new ZipFile(new File(projectDir, "tmp/" + vdmService.createAndDownloadEntity(Arrays.asList(vdm.getId())) + ".zip"));
		assertNotNull(zip.getEntry(javaWord + "-updateg.jsp"));
		zip.close();
	}

	/**
	 * A view draft of the published base version copies its views, which stand under no subject there, and its business
	 * domains, also in the version of a draft deleted before it.
	 */
	@Test
	public void draftsTheViewsOfAVersionWithoutSubjects() throws Exception {
		Metadata md = storedMetadata("00001", "Base", "id");
		domain("D", null, "1", "00001");
		Audit base = null;
		// Of the listed audits, the one of version "00001" is kept. If several match, the last one
		// wins.
		for (Audit a : auditService.getAuditList("7", Arrays.asList("2"), "1")) {
			base = "00001".equals(a.getMetadataVersion()) ? a : base;
		}
		// A draft is created and deleted at once, so the draft below follows a deleted one.
		auditService.deleteVersionByAudits(Arrays.asList(auditService.createDraft(auditService.createDraftAudit(base, null), null)));
		Audit draft = auditService.createDraft(auditService.createDraftAudit(base, null), null);
		try {
			assertEquals(1, VdmService.getVdmManager(draft.getMetadataVersion()).findByMetadata(md).size());
		} finally {
			// Removes the draft version even when the assert fails.
			auditService.deleteVersionByAudits(Arrays.asList(draft));
		}
	}

	@Test
	@Transactional // the physical model is changed through the engine's manager, which takes the caller's transaction
	public void runsTheDataViewVersionWorkflow() throws Exception {
		// The views below map the physical models saved under this audit's version.
		Audit pdmAudit = savedAudit("6", "2", freeVersion());
		Metadata kept = storedMetadata(pdmAudit.getMetadataVersion(), "Kept", "id", "a");
		Metadata gone = storedMetadata(pdmAudit.getMetadataVersion(), "Gone", "id");
		for (Metadata md : Arrays.asList(kept, gone)) {
			Pdm pdm = new Pdm();
			// Each physical model is built straight from its metadata and saved into pdmAudit's
			// version.
			pdm.updatePdmByMetadata(md, null);
			pdmService.savePdm(Arrays.asList(pdm), pdmAudit);
		}
		Audit audit = savedAudit("7", "0", freeVersion());
		// A view version with nothing in it and no reference version is refused.
		assertEquals("数据视图版本为空版本，不能提交", vdmService.submitAll(audit));
		audit.setReferenceMetadataVersion(pdmAudit.getMetadataVersion());
		vdmService.mappingToDataView(audit, null);
		// Mapping twice still gives two views, one per physical model, so the mapping does not
		// duplicate.
		vdmService.mappingToDataView(audit, null);
		assertEquals(2, VdmService.getVdmManager(audit.getMetadataVersion()).findAll().size());
		assertEquals("success", vdmService.submitAll(audit));
		// A successful submit takes the "vdm" lock at audit-all level. While it is held, a second
		// submit is refused.
		assertNotNull(lockService.getLockByEntityAndLevel("vdm", "vdm", Lock.LOCK_LEVEL_AUDIT_ALL));
		assertEquals("数据视图已提交评审，不能再次提交", vdmService.submitAll(audit));
		// Rejecting the audit releases every "vdm" lock.
		vdmService.auditNotPass(audit);
		assertTrue(lockService.getLockByEntity("vdm", "vdm").isEmpty());

		// the views follow a new physical model version: a dropped column and a dropped model
		Audit newPdmAudit = savedAudit("6", "0", freeVersion());
		pdmService.copyVersion(pdmAudit, newPdmAudit, null);
		for (Pdm pdm : pdmService.getAllPdms(newPdmAudit)) {
			// The model of gone is deleted. Each other model loses its second property, so kept
			// drops column a.
			if (pdm.getName().equals(gone.getName())) {
				pdmService.deleteByIds(new String[] { pdm.getId() }, newPdmAudit);
			} else {
				pdm.getProperties().remove(1);
				PdmService.getPdmManager(newPdmAudit.getMetadataVersion()).update(pdm);
			}
		}
		// Flushing sends the manager's changes to the database before the compare reads them.
		em.flush();
		// The compare between the two physical-model versions drops the view of gone and the
		// column a from the remaining view.
		vdmService.modifyVdmCascadeByMetaDiff("1", pdmAudit, newPdmAudit, audit, null);
		List<Vdm> views = VdmService.getVdmManager(audit.getMetadataVersion()).findAll();
		assertEquals(1, views.size());
		assertEquals(1, views.get(0).getProperties().size());

		Audit copy = savedAudit("7", "0", freeVersion());
		vdmService.copyVersion(audit, copy, null);
		assertEquals(1, VdmService.getVdmManager(copy.getMetadataVersion()).findAll().size());
		try {
			// pdmAudit was saved with status "2", and deleteByAudits refuses it.
			vdmService.deleteByAudits(Arrays.asList(pdmAudit));
			fail("a published version can't be deleted");
		} catch (FrameworkException e) {
			assertEquals("只能删除草稿或审核不通过版本", e.getMessage());
		}
		// The copy has status "0", so it can be deleted. Its views and its audit row both go.
		assertEquals("success", vdmService.deleteByAudits(Arrays.asList(copy)));
		assertTrue(VdmService.getVdmManager(copy.getMetadataVersion()).findAll().isEmpty());
		assertNull(auditService.getAuditById(copy.getId()));
	}
}
