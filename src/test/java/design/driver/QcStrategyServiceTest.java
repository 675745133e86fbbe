package design.driver;

import static org.junit.Assert.*;

import java.util.List;
import java.util.UUID;

import javax.annotation.Resource;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;
import org.springframework.transaction.annotation.Transactional;

import design.driver.qc.domain.QcStrategy;
import design.driver.qc.service.IQcStrategyService;

/** Quality-check strategies merged with the engine's metadata of a catalog. */
@RunWith(SpringJUnit4ClassRunner.class)
@ContextConfiguration("classpath:applicationContext.xml")
@Transactional
public class QcStrategyServiceTest {

	@Resource
	private IQcStrategyService qcStrategyService;


	@PersistenceContext(unitName = "default")
	private EntityManager em;

	private final String sfx = UUID.randomUUID().toString().replace("-", "").substring(0, 12);

	private void sql(String sql) {
		em.createNativeQuery(sql).setParameter("s", sfx).executeUpdate();
	}

	@Test
	public void givesDefaultsThenTheStoredStrategy() throws Exception {
		sql("insert into dm_catalog (id, enabled) values (concat('C', :s), 1)");
		sql("insert into dm_metadata (ID, NAME, ENDISPLAYNAME, PACKAGENAME, VERSION, PROJECTID, enabled) "
				+ "values (concat('M', :s), 'm', concat('EN', :s), concat('C', :s), '00001', '1', 1)");
		sql("insert into dm_catalog_business (catalog_id, business_id) values (concat('C', :s), concat('M', :s))");

		List<QcStrategy> list = qcStrategyService.getQcStrategyListByPackageName("C" + sfx);
		assertEquals(1, list.size());
		QcStrategy s = list.get(0);
		assertTrue(s.getId().startsWith("new:"));
		assertEquals("M" + sfx, s.getMetadata().getId());
		assertTrue(s.getCheckUnique() && s.getCheckNotNull() && s.getCheckCode());
		s.setCheckUnique(false);
		qcStrategyService.save(s);
		em.flush();
		em.clear();

		list = qcStrategyService.getQcStrategyListByPackageName("C" + sfx);
		assertEquals(1, list.size());
		assertFalse(list.get(0).getId().startsWith("new:"));
		assertFalse(list.get(0).getCheckUnique());
		assertEquals("M" + sfx, list.get(0).getMetadata().getId());
		list = qcStrategyService.getQcStrategyListByNames("EN" + sfx);
		assertEquals(1, list.size());
		assertFalse(list.get(0).getCheckUnique());
	}
}
