/*
 * Checks that a catalog's quality-check strategies first appear as unsaved defaults, one for each
 * metadata, and become stored rows once saved. The test creates a catalog and one metadata linked
 * to it, with the package name set to the catalog id. It then reads the strategies by package name
 * before and after saving a changed strategy, and finally reads them by the metadata's English
 * display name.
 */
package design.driver;

import static org.junit.Assert.*;

import java.util.List;
import java.util.UUID;

import javax.annotation.Resource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;

import design.audit.domain.Audit;
import design.category.domain.Catalog;
import design.category.service.ICatalogService;
import design.driver.qc.domain.QcStrategy;
import design.driver.qc.service.IQcStrategyService;
import design.metadata.service.IMetadataService;
import design.util.MdaEngineUtils;
import mda.metadata.entites.Metadata;
import mda.metadata.enums.UsageEnum;

/** Quality-check strategies merged with the engine's metadata of a catalog. */
@RunWith(SpringJUnit4ClassRunner.class)
@ContextConfiguration("classpath:applicationContext.xml")
public class QcStrategyServiceTest {

	@Resource
	private IQcStrategyService qcStrategyService;

	@Resource
	private ICatalogService catalogService;

	@Resource
	private IMetadataService metadataService;

	/**
	 * Twelve hex digits of a random UUID make the catalog code and the display name unique to this
	 * test instance.
	 */
	private final String sfx = UUID.randomUUID().toString().replace("-", "").substring(0, 12);

	@Test
	public void givesDefaultsThenTheStoredStrategy() throws Exception {
		Catalog c = new Catalog();
		c.setCode("C" + sfx);
		c.setName("qc");
		c.setVersion("00001");
		c.setUsage(UsageEnum.MASTER);
		c = catalogService.saveCatalog(c);
		Metadata md = new Metadata();
		md.setName("m");
		md.setEnDisplayName("EN" + sfx);
		md.setPackageName(c.getId());
		md.setProjectId(MdaEngineUtils.getPersonalProjectId());
		md.getCatalogs().add(c);
		md = metadataService.saveOrUpdate(md, new Audit("1", "00001"));

		List<QcStrategy> list = qcStrategyService.getQcStrategyListByPackageName(c.getId());
		assertEquals(1, list.size());
		QcStrategy s = list.get(0);
		// Before any save, the strategy's id has the "new:" prefix and all three checks default to
		// true.
		assertTrue(s.getId().startsWith("new:"));
		assertEquals(md.getId(), s.getMetadata().getId());
		assertTrue(s.getCheckUnique() && s.getCheckNotNull() && s.getCheckCode());
		s.setCheckUnique(false);
		// Saving with checkUnique turned off must replace the default. The next read must return a
		// stored id without the prefix, with the flag false and with the same metadata.
		qcStrategyService.save(s);

		list = qcStrategyService.getQcStrategyListByPackageName(c.getId());
		assertEquals(1, list.size());
		assertFalse(list.get(0).getId().startsWith("new:"));
		assertFalse(list.get(0).getCheckUnique());
		assertEquals(md.getId(), list.get(0).getMetadata().getId());
		// A lookup by the English display name must return the same stored strategy.
		list = qcStrategyService.getQcStrategyListByNames("EN" + sfx);
		assertEquals(1, list.size());
		assertFalse(list.get(0).getCheckUnique());
	}
}
