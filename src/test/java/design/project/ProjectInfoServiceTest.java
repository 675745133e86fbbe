/*
 * Runs the project service inside the Spring context from applicationContext.xml. A project saved
 * under a random name is read back by id, found in the full list, in a name search and in the
 * project tree, then renamed and deleted. A second test expects the delete to throw once an audit
 * row points at the project. A third stores a per-user project id under the userId system property
 * and reads it back with the static project-management flag off and then on.
 */
package design.project;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Collections;
import java.util.List;
import java.util.UUID;

import javax.annotation.Resource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;

import design.ConstantsIdse;
import design.audit.domain.Audit;
import design.audit.service.IAuditMetadataService;
import design.category.service.ISubjectTreeService;
import design.category.vo.SubjectVO;
import design.project.domain.ProjectInfo;
import design.project.service.IProjectInfoService;
import design.util.MdaEngineUtils;
import framework.common.exception.FrameworkException;

/** Projects (save, find, list, the project tree, delete) and the current project of a user. */
@RunWith(SpringJUnit4ClassRunner.class)
@ContextConfiguration("classpath:applicationContext.xml")
public class ProjectInfoServiceTest {

	@Resource
	private IProjectInfoService projectInfoService;
	@Resource
	private IAuditMetadataService auditMetadataService;
	/**
	 * The same project service bean, seen through its subject-tree interface, so the tree nodes
	 * checked below come from it.
	 */
	@Resource(name = "projectInfoService")
	private ISubjectTreeService projectTree;

	/**
	 * JUnit makes a new instance for each test method, so each test gets its own random name and
	 * never meets rows from other runs.
	 */
	private final String name = "project-" + UUID.randomUUID();

	/**
	 * Only the name is set; the returned project carries the generated id that every test relies
	 * on.
	 */
	private ProjectInfo project() throws FrameworkException {
		ProjectInfo p = new ProjectInfo();
		p.setName(name);
		return projectInfoService.saveOrUpdateProject(p);
	}

	/**
	 * Linear scan by id; an empty list gives false.
	 */
	private static boolean hasId(List<ProjectInfo> list, String id) {
		for (ProjectInfo p : list) {
			if (id.equals(p.getId())) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void savesFindsListsAndDeletesAProject() throws Exception {
		ProjectInfo p = project();
		assertNotNull(p.getId());
		assertEquals(name, projectInfoService.getProjectInfoById(p.getId()).getName());
		assertTrue(hasId(projectInfoService.getProjectInfoList(null), p.getId()));
		assertTrue(hasId(projectInfoService.getProjectInfoListByName(
				Collections.<String, Object>singletonMap("name", name.substring(3))), p.getId()));
		p.setName(name + "!");
		assertEquals(name + "!", projectInfoService.saveOrUpdateProject(p).getName());

		SubjectVO node = null;
		// With all three arguments null the whole tree comes back; the loop keeps the node whose
		// id is the project's.
		for (SubjectVO vo : projectTree.getSubjectVoList(null, null, null)) {
			if (p.getId().equals(vo.getId())) {
				node = vo;
			}
		}
		assertEquals(p.getId(), node.getProjectId());
		assertEquals("../../topui/images/icon/domain.png", node.getIcon());

		projectInfoService.deleteProjectInfo(p.getId());
		// After the delete, a lookup by id returns null rather than throwing.
		assertNull(projectInfoService.getProjectInfoById(p.getId()));
	}

	@Test(expected = FrameworkException.class)
	public void keepsAProjectWithAPublishedVersion() throws Exception {
		ProjectInfo p = project();
		Audit a = new Audit();
		a.setType("4");
		a.setStatus("2");
		a.setProjectId(p.getId());
		// The audit is tied to the project by its id, and the expected FrameworkException comes
		// with the delete that follows.
		auditMetadataService.saveAudit(a);
		projectInfoService.deleteProjectInfo(p.getId());
	}

	@Test
	public void keepsTheCurrentProjectPerUserWithProjectManagement() {
		String user = "u-" + name;
		System.setProperty("userId", user);
		try {
			projectInfoService.initPersonalProjectId("P-" + name);
			// With HAS_PROJECT_MANAGER false (the value the finally block restores), "1" comes
			// back although a project id was stored.
			assertEquals("1", MdaEngineUtils.getPersonalProjectId());
			ConstantsIdse.HAS_PROJECT_MANAGER = true;
			assertEquals("P-" + name, MdaEngineUtils.getPersonalProjectId());
		} finally {
			// The flag and USER_PROJECTID_MAP are static and shared by every test in the JVM, so
			// they are reset even when an assertion fails.
			ConstantsIdse.HAS_PROJECT_MANAGER = false;
			MdaEngineUtils.USER_PROJECTID_MAP.remove(user);
			System.clearProperty("userId");
		}
	}
}
