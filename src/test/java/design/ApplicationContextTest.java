package design;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import javax.annotation.Resource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;

import design.project.domain.ProjectInfo;
import design.project.service.IProjectInfoService;

/** The context of applicationContext.xml starts on MariaDB, and an entity is written and read through its own service. */
@RunWith(SpringJUnit4ClassRunner.class)
@ContextConfiguration("classpath:applicationContext.xml")
public class ApplicationContextTest {

	@Resource
	private IProjectInfoService projectInfoService;

	@Test
	public void storesAndReadsAnEntity() throws Exception {
		ProjectInfo p = new ProjectInfo();
		p.setName("context test");
		String id = projectInfoService.saveOrUpdateProject(p).getId();
		assertNotNull(id);
		assertEquals("context test", projectInfoService.getProjectInfoById(id).getName());
	}
}
