/*
 * Drives the catalog service on the Spring context with no test transaction, so every save
 * commits. A random suffix on each code, project, version and scheme keeps the catalogs of each
 * test and each run apart. The tests cover the layer-order rule and moving a child under another
 * parent. They also compare deleting by id, which disables the catalog, with deleting by a list,
 * which removes it. Other tests read the tree as subject VOs through the second interface of the
 * same bean, and link a metadata id to catalogs, read back with a native query.
 */
package design.category;

import static org.junit.Assert.*;

import java.util.*;

import javax.annotation.Resource;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;

import design.category.domain.Catalog;
import design.category.service.ICatalogService;
import design.category.service.ISubjectTreeService;
import design.category.vo.SubjectVO;
import mda.metadata.enums.UsageEnum;

/** The catalog tree through bean catalogService: save, move, queries, the subject tree, metadata links and the purge of a version. */
@RunWith(SpringJUnit4ClassRunner.class)
@ContextConfiguration("classpath:applicationContext.xml")
public class CatalogServiceTest {

	@Resource
	private ICatalogService catalogService;

	/**
	 * The same bean as catalogService, injected again through its subject-tree interface.
	 */
	@Resource(name = "catalogService")
	private ISubjectTreeService catalogTree;

	@PersistenceContext(unitName = "default")
	private EntityManager em;

	private final String sfx = UUID.randomUUID().toString().substring(0, 8);

	private Catalog catalog(String code, String pid) throws Exception {
		Catalog c = new Catalog();
		c.setCode(code + sfx);
		c.setName("N" + code);
		c.setProject("P" + sfx);
		c.setVersion("V" + sfx);
		c.setCatalogScheme("S" + sfx);
		c.setUsage(UsageEnum.MASTER);
		c.setPid(pid);
		return catalogService.saveCatalog(c);
	}

	@Test
	public void maintainsTheTree() throws Exception {
		Catalog root = catalog("C1", null);
		Catalog child = catalog("C2", root.getId());
		assertNotNull(root.getId());
		assertTrue(child.getLayerOrder().startsWith(root.getLayerOrder()));
		// Each level adds eight characters to the layer order, so a root of length n gives its
		// child length n + 8.
		assertEquals(root.getLayerOrder().length() + 8, child.getLayerOrder().length());
		Catalog dup = new Catalog();
		dup.setCode("C1" + sfx);
		dup.setVersion("V" + sfx);
		// A second catalog with the same code and version is refused with null.
		assertNull(catalogService.saveCatalog(dup));
		Catalog other = catalog("C3", null);
		child.setPid(other.getId());
		// Saving with a new pid moves the child, and its layer order is rebuilt under the new
		// parent.
		child = catalogService.saveCatalog(child);
		assertTrue(child.getLayerOrder().startsWith(other.getLayerOrder()));
		child.setName("renamed");
		// updateCatalog changes the name but leaves the layer order as it was.
		assertEquals(child.getLayerOrder(), catalogService.updateCatalog(child).getLayerOrder());
		assertEquals("renamed", catalogService.getCatalogById(child.getId()).getName());
		assertEquals("success", catalogService.deleteCatalogById(child.getId()));
		// Deleting by id keeps the row with enabled false, and the list by project and version
		// then counts two of the three catalogs.
		assertFalse(catalogService.getCatalogById(child.getId()).getEnabled());
		Map<String, Object> q = new HashMap<String, Object>();
		q.put("project", "P" + sfx);
		q.put("version", "V" + sfx);
		assertEquals(2, catalogService.getCatalogList(q).size());
		// Deleting by a list, with the scheme, removes the row, so the lookup returns null.
		assertEquals("success", catalogService.deleteCatalogByIds(Arrays.asList(root.getId()), "S" + sfx));
		assertNull(catalogService.getCatalogById(root.getId()));
	}

	@Test
	public void queriesAndServesTheTree() throws Exception {
		Catalog root = catalog("C1", null);
		Catalog child = catalog("C2", root.getId());
		Map<String, Object> q = new HashMap<String, Object>();
		q.put("project", "P" + sfx);
		q.put("version", "V" + sfx);
		List<Catalog> list = catalogService.getCatalogList(q);
		// The list comes back with the root first, then the child.
		assertEquals(Arrays.asList(root.getId(), child.getId()), Arrays.asList(list.get(0).getId(), list.get(1).getId()));
		Map<String, Object> h = new HashMap<String, Object>();
		h.put("catalogLayer", root.getLayerOrder());
		h.put("isSelf", "false");
		assertEquals(1, catalogService.getListByParams4HQL(h).size());
		h.put("keyword", "C2");
		assertEquals(child.getId(), catalogService.getListByParams4HQL(h).get(0).getId());
		Map<String, Object> t = new HashMap<String, Object>();
		t.put("id", root.getId());
		// Lookup by id also needs the scheme to match; a different scheme gives null.
		t.put("catalogScheme", "X");
		assertNull(catalogService.getCatalogByIdType(t));
		t.put("catalogScheme", "S" + sfx);
		assertNotNull(catalogService.getCatalogByIdType(t));
		assertEquals(1, catalogService.getCatalogListByCode("C2" + sfx, "V" + sfx).size());
		Map<String, Object> c = new HashMap<String, Object>();
		c.put("name", "NC2");
		c.put("remark", "none");
		// Catalogs committed by earlier runs also carry the name NC2, so only a lower bound holds.
		assertTrue(catalogService.getCatalogListByConditions(c).size() >= 1);

		// This form takes a usage too; the child's VO carries its parent id, the usage as prop1,
		// the project and its layer order.
		List<SubjectVO> vos = catalogTree.getSubjectVoList("P" + sfx, "S" + sfx, "V" + sfx, "MASTER");
		assertEquals(2, vos.size());
		SubjectVO vo = vos.get(1);
		assertEquals(child.getId(), vo.getId());
		assertEquals(root.getId(), vo.getPid());
		assertEquals("Catalog", vo.getClassType());
		assertEquals("MASTER", vo.getProp1());
		assertEquals("P" + sfx, vo.getProjectId());
		assertEquals(child.getLayerOrder(), vo.getLayerOrder());
	}

	@Test
	public void listsTheCatalogsOfSeveralCodes() throws Exception {
		catalog("C1", null);
		catalog("C2", null);
		catalog("C3", null);
		Map<String, Object> q = new HashMap<String, Object>();
		q.put("version", "V" + sfx);
		q.put("codes", Arrays.asList("C1" + sfx, "C2" + sfx));
		assertEquals(2, catalogService.getCatalogList(q).size());
	}

	@Test
	public void linksMetadataToOneCatalogAndPurgesAVersion() throws Exception {
		Catalog a = catalog("C1", null);
		Catalog b = catalog("C2", null);
		String m = "M" + sfx;
		catalogService.saveIntermediateTable(a, m);
		// Saving the same link twice, then to b, leaves a single row for this metadata id that
		// points to b.
		catalogService.saveIntermediateTable(a, m);
		catalogService.saveIntermediateTable(b, m);
		List<?> rows = em.createNativeQuery("select catalog_id from dm_catalog_business where business_id = :m").setParameter("m", m).getResultList();
		assertEquals(Arrays.asList(b.getId()), rows);
		// Purging by the version string removes this version's catalogs.
		assertEquals("success", catalogService.deleteCatalogByAuditId("V" + sfx));
		assertNull(catalogService.getCatalogById(a.getId()));
	}
}
