/*
 * Builds a small business-domain tree with no test transaction, so every save commits, and walks
 * it through the service. The test covers saving a child under a parent, refusing a duplicate
 * code, lookups by code, by id and data type and by layer, a rename, the subject tree, and the
 * deletes. A random suffix on every code, project, version and scheme keeps rows from other runs
 * out of the counts.
 */
package design.category;

import static org.junit.Assert.*;

import java.util.*;

import javax.annotation.Resource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;

import design.category.domain.BusinessDomain;
import design.category.service.IBusinessDomainService;
import design.category.service.ISubjectTreeService;
import design.category.vo.SubjectVO;

/** The business-domain tree through bean businessDomainService: save, queries, the subject tree and the purge of a version. */
@RunWith(SpringJUnit4ClassRunner.class)
@ContextConfiguration("classpath:applicationContext.xml")
public class BusinessDomainServiceTest {

	@Resource
	private IBusinessDomainService businessDomainService;

	/**
	 * The same bean as businessDomainService, injected again through its subject-tree interface.
	 */
	@Resource(name = "businessDomainService")
	private ISubjectTreeService domainTree;

	private final String sfx = UUID.randomUUID().toString().substring(0, 8);

	/**
	 * Every domain shares this suffix's project, version and scheme and has data type "1"; only
	 * the code and the parent differ.
	 */
	private BusinessDomain domain(String code, String pid) throws Exception {
		BusinessDomain d = new BusinessDomain();
		d.setCode(code + sfx);
		d.setName("N" + code);
		d.setProject("P" + sfx);
		d.setVersion("V" + sfx);
		d.setCatalogScheme("S" + sfx);
		d.setDataType("1");
		d.setPid(pid);
		return businessDomainService.saveBusinessDomain(d);
	}

	@Test
	public void maintainsAndQueriesTheDomainTree() throws Exception {
		BusinessDomain root = domain("D1", null);
		BusinessDomain child = domain("D2", root.getId());
		// A child's layer order starts with its parent's, so a prefix match on the layer finds a
		// subtree.
		assertTrue(child.getLayerOrder().startsWith(root.getLayerOrder()));
		BusinessDomain dup = new BusinessDomain();
		dup.setCode("D1" + sfx);
		dup.setVersion("V" + sfx);
		// Another domain with the same code and version is refused with null, so the code lookup
		// still finds one.
		assertNull(businessDomainService.saveBusinessDomain(dup));
		assertEquals(1, businessDomainService.getBusinessDomainListByCode("D1" + sfx, "V" + sfx).size());
		Map<String, Object> t = new HashMap<String, Object>();
		t.put("id", child.getId());
		t.put("dataTypes", "1");
		assertEquals(child.getId(), businessDomainService.getBusinessDomainByIdType(t).getId());
		Map<String, Object> h = new HashMap<String, Object>();
		// The root's layer with isSelf "false" returns the descendants without the root, here just
		// the child.
		h.put("catalogLayer", root.getLayerOrder());
		h.put("isSelf", "false");
		List<BusinessDomain> sub = businessDomainService.getListByParams4HQL(h);
		assertEquals(1, sub.size());
		assertEquals(child.getId(), sub.get(0).getId());
		root.setName("renamed");
		assertEquals("renamed", businessDomainService.saveBusinessDomain(root).getName());
		List<SubjectVO> vos = domainTree.getSubjectVoList("P" + sfx, "S" + sfx, "V" + sfx);
		assertEquals(2, vos.size());
		assertEquals("BusinessDomain", vos.get(0).getClassType());
		assertEquals("1", vos.get(0).getDataType());

		// After the child is deleted by id, only the root is listed; deleting that id again
		// through the list form still returns "success".
		assertEquals("success", businessDomainService.deleteBusinessDomainById(child.getId()));
		Map<String, Object> q = new HashMap<String, Object>();
		q.put("project", "P" + sfx);
		q.put("version", "V" + sfx);
		assertEquals(1, businessDomainService.getBusinessDomainList(q).size());
		assertEquals("success", businessDomainService.deleteBusinessDomainByIds(Arrays.asList(child.getId()), "1"));
		assertNull(businessDomainService.getBusinessDomainById(child.getId()));
		// Purging by the version string removes the root as well.
		assertEquals("success", businessDomainService.deleteBusinessDomainByAuditId("V" + sfx));
		assertNull(businessDomainService.getBusinessDomainById(root.getId()));
	}

	@Test
	public void listsTheDomainsOfSeveralCodes() throws Exception {
		domain("D1", null);
		domain("D2", null);
		domain("D3", null);
		Map<String, Object> q = new HashMap<String, Object>();
		q.put("version", "V" + sfx);
		// The codes key takes a list that is matched together with the version, so two of the
		// three domains come back.
		q.put("codes", Arrays.asList("D1" + sfx, "D2" + sfx));
		assertEquals(2, businessDomainService.getBusinessDomainList(q).size());
	}
}
