/*
 * Drives the data-permission service through save, lookup, update and removal, and counts rows in
 * its two tables directly with JdbcTemplate. A random project id scopes every row and every count
 * to this test, since nothing cleans the tables. permission() builds an entry keyed by identifying
 * number and table, with one child per field name. Entries that share an identifying number form
 * one group.
 */
package mda.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import javax.annotation.Resource;

import mda.metadata.entites.DataPermission;
import mda.metadata.entites.DataPermissionPro;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;

/** Data-permission groups of a project with their field rows: save, list, check, replace and remove. */
@RunWith(SpringJUnit4ClassRunner.class)
@ContextConfiguration("classpath:applicationContext.xml")
public class DataPermissionServiceTest {

	/**
	 * The id is at least 1,000,000. JUnit makes a new instance for each test method, so each test
	 * gets its own project.
	 */
	private final Long project = 1000000L + new Random().nextInt(1000000000);

	@Resource
	private IDataPermissionService dataPermissionService;

	@Resource
	private JdbcTemplate jdbcTemplate;

	private DataPermission permission(long identifying, String table, String... fields) {
		DataPermission p = new DataPermission();
		p.setIdentifying(identifying);
		p.setName("group" + identifying);
		p.setProject(project);
		p.setTableName(table);
		List<DataPermissionPro> children = new ArrayList<DataPermissionPro>();
		for (String field : fields) {
			DataPermissionPro pro = new DataPermissionPro();
			pro.setFieldName(field);
			children.add(pro);
		}
		p.setChildren(children);
		return p;
	}

	private int count(String table) {
		// The table name is concatenated into the SQL, so only the fixed table names below are
		// passed; the project is bound as a parameter.
		return jdbcTemplate.queryForInt("select count(*) from " + table + " where project = ?", project);
	}

	@Test
	public void keepsGroupsWithTheirFields() throws Exception {
		// Two entries have identifying 1 and three fields between them; the third has identifying
		// 2 and no fields. That gives three permission rows and three field rows.
		dataPermissionService.save(new ArrayList<DataPermission>(Arrays.asList(permission(1, "t_a", "f1", "f2"), permission(1, "t_b", "f3"),
				permission(2, "t_c"))));
		assertEquals(3, count("DM_VDM_DATAPERMISSION"));
		assertEquals(3, count("DM_VDM_DATAPERMISSION_PRO"));

		// Three rows give two results here, the same as the number of distinct identifying
		// numbers.
		assertEquals(2, dataPermissionService.getDataPermission(project).size());
		// With no table and no fields, permission(1, null) only acts as a lookup key of
		// identifying number and project; both rows of group 1 come back.
		List<DataPermission> group1 = dataPermissionService.getCheckDataPermission(permission(1, null));
		assertEquals(2, group1.size());
		DataPermissionPro pro = group1.get(0).getChildren().get(0);
		// Each stored child carries its parent entry's id, identifying number and project.
		assertEquals(group1.get(0).getId(), pro.getParentId());
		assertEquals(Long.valueOf(1), pro.getIdentifying());
		assertEquals(project, pro.getProject());
		// The result is false for 1, which is in use, and true for 3, which is not.
		assertFalse(dataPermissionService.checkIdentifyingIsExist(1L, project));
		assertTrue(dataPermissionService.checkIdentifyingIsExist(3L, project));
	}

	@Test
	public void replacesAndRemovesAGroup() throws Exception {
		dataPermissionService.save(new ArrayList<DataPermission>(Arrays.asList(permission(1, "t_a", "f1", "f2"), permission(2, "t_c", "f9"))));

		// Group 1's rows (t_a with f1 and f2) are replaced by a single t_x row with g1. Group 2 is
		// untouched, which leaves two rows in each table.
		dataPermissionService.update(new ArrayList<DataPermission>(Arrays.asList(permission(1, "t_x", "g1"))), permission(1, null));
		assertEquals(2, count("DM_VDM_DATAPERMISSION"));
		assertEquals(2, count("DM_VDM_DATAPERMISSION_PRO"));
		List<DataPermission> group1 = dataPermissionService.getCheckDataPermission(permission(1, null));
		assertEquals("t_x", group1.get(0).getTableName());
		assertEquals("g1", group1.get(0).getChildren().get(0).getFieldName());

		// Removing group 1 by its lookup key leaves only group 2's row and its field f9.
		assertTrue(dataPermissionService.removeByDataPermission(Arrays.asList(permission(1, null))));
		assertEquals(1, count("DM_VDM_DATAPERMISSION"));
		assertEquals(1, count("DM_VDM_DATAPERMISSION_PRO"));
	}
}
