/*
 * Inserts code reference rows straight into code_ref_code through JdbcTemplate, then reads them
 * through the code-ref service by id, by search text and as a tree by parent id. The three rows
 * form a chain: a table, its child and that child's own child. Their ids come from
 * System.nanoTime().
 */
package design.metadata;

import static org.junit.Assert.*;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;

import design.metadata.domain.CodeRef;
import design.metadata.service.ICodeRefService;

/** Code reference tables (rows that come from outside the program) read back as a tree. */
@RunWith(SpringJUnit4ClassRunner.class)
@ContextConfiguration("classpath:applicationContext.xml")
public class CodeRefServiceTest {

	@Resource
	private ICodeRefService codeRefService;
	@Resource
	private JdbcTemplate jdbcTemplate;

	/**
	 * The test uses pid 0 for the top-level table row, and each other row's pid holds its parent's
	 * id.
	 */
	private void row(long id, long pid, String name) {
		jdbcTemplate.update("insert into code_ref_code (id, pid, name) values (?, ?, ?)", id, pid, name);
	}

	@Test
	public void looksUpCodeTablesAsTree() {
		// base is the id of the table, base+1 the id of its child and base+2 the id of the
		// grandchild. The table's name also contains base, so searching for base matches only this
		// table.
		long base = System.nanoTime();
		String name = "性别" + base;
		row(base, 0, name);
		row(base + 1, base, "男");
		row(base + 2, base + 1, "男-子项");

		assertEquals(name, codeRefService.getCodeRefById(base).getName());

		Map<String, Object> search = new HashMap<String, Object>();
		search.put("searchText", String.valueOf(base));
		List<CodeRef> tables = codeRefService.getCodeRefParentList(search);
		assertEquals(1, tables.size());
		assertEquals(name, tables.get(0).getName());

		Map<String, Object> byParent = new HashMap<String, Object>();
		byParent.put("pid", String.valueOf(base));
		// When asked with the table's id as pid, the service returns a single root, the table
		// itself with id base. That root holds base+1, which in turn holds base+2.
		List<CodeRef> tree = codeRefService.getCodeRefListByParent(byParent);
		assertEquals(1, tree.size());
		assertEquals(Long.valueOf(base), tree.get(0).getId());
		assertEquals(1, tree.get(0).getChildren().size());
		assertEquals("男-子项", tree.get(0).getChildren().get(0).getChildren().get(0).getName());
	}
}
