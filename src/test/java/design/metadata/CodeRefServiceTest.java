package design.metadata;

import static org.junit.Assert.*;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import javax.annotation.Resource;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;
import org.springframework.transaction.annotation.Transactional;

import design.metadata.domain.CodeRef;
import design.metadata.service.ICodeRefService;

/** Code reference tables read back as a tree. */
@RunWith(SpringJUnit4ClassRunner.class)
@ContextConfiguration("classpath:applicationContext.xml")
public class CodeRefServiceTest {

	@Resource
	private ICodeRefService codeRefService;
	@PersistenceContext(unitName = "default")
	private EntityManager em;

	private CodeRef row(long id, long pid, String name) {
		CodeRef c = new CodeRef();
		c.setId(id);
		c.setPid(String.valueOf(pid));
		c.setName(name);
		em.persist(c);
		return c;
	}

	@Test
	@Transactional
	public void looksUpCodeTablesAsTree() {
		long base = 1000000L + new Random().nextInt(1000000000);
		String name = "性别" + base;
		row(base, 0, name);
		row(base + 1, base, "男");
		row(base + 2, base + 1, "男-子项");
		em.flush();
		em.clear();

		assertEquals(name, codeRefService.getCodeRefById(base).getName());

		Map<String, Object> search = new HashMap<String, Object>();
		search.put("searchText", String.valueOf(base));
		List<CodeRef> tables = codeRefService.getCodeRefParentList(search);
		assertEquals(1, tables.size());
		assertEquals(name, tables.get(0).getName());

		Map<String, Object> byParent = new HashMap<String, Object>();
		byParent.put("pid", String.valueOf(base));
		List<CodeRef> tree = codeRefService.getCodeRefListByParent(byParent);
		assertEquals(1, tree.size());
		assertEquals(Long.valueOf(base), tree.get(0).getId());
		assertEquals(1, tree.get(0).getChildren().size());
		assertEquals("男-子项", tree.get(0).getChildren().get(0).getChildren().get(0).getName());
	}
}
