package design;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import javax.annotation.Resource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;

import design.project.dao.IProjectInfoDAO;
import design.project.domain.ProjectInfo;

/** The context of applicationContext.xml starts on MariaDB, and an entity is written and read through its own DAO. */
@RunWith(SpringJUnit4ClassRunner.class)
@ContextConfiguration("classpath:applicationContext.xml")
public class ApplicationContextTest {

	@Resource
	private IProjectInfoDAO projectInfoDAO;

	@Test
	public void storesAndReadsAnEntity() {
		ProjectInfo p = new ProjectInfo();
		p.setName("context test");
		String id = projectInfoDAO.save(p).getId();
		assertNotNull(id);
		assertEquals("context test", projectInfoDAO.get(id).getName());
	}
}
