/*
 * Saves concept metadata with string properties through the metadata manager of a random project.
 * It reads the metadata back by id, English name and catalog path, updates and removes it, and
 * shows that logical removal hides it from both name and catalog searches. The class is
 * @Transactional, so each test's writes roll back afterwards. flush pushes pending writes out
 * before the catalog queries run.
 */
package mda.metadata.managers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import javax.annotation.Resource;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;
import org.springframework.transaction.annotation.Transactional;

import design.category.domain.Catalog;
import design.category.service.ICatalogService;
import mda.metadata.EngineFactory;
import mda.metadata.entites.Metadata;
import mda.metadata.entites.MetadataProperty;
import mda.metadata.enums.DataType;
import mda.metadata.enums.UsageEnum;

/**
 * Concept metadata stored, read, updated and removed through the metamodel-driven SQL. The engine makes its managers,
 * not Spring: they write in the transaction of the service that calls them, here the test's.
 */
@RunWith(SpringJUnit4ClassRunner.class)
@ContextConfiguration("classpath:applicationContext.xml")
@Transactional
public class MetadataManagerTest {

	@Resource
	private EngineFactory mdaEngineFactory;
	@Resource
	private ICatalogService catalogService;

	private MetadataManager mm;
	/**
	 * A random suffix keeps the English names unique, so lookups by name find only this test's
	 * rows.
	 */
	private String sfx = UUID.randomUUID().toString().substring(0, 8);

	@Before
	public void manager() throws Exception {
		// The manager is for version "1" of project P plus the suffix; the metadata saved through
		// it carry version 00001.
		mm = mdaEngineFactory.getEngine("P" + sfx).getMetadataManager("1");
	}

	private Metadata metadata(String en, String... props) {
		Metadata md = new Metadata();
		md.setName("订单" + en);
		md.setEnDisplayName(en);
		md.setEnabled(true);
		md.setVersion("00001");
		md.setProjectId("P" + sfx);
		for (String p : props) {
			MetadataProperty mp = new MetadataProperty();
			mp.setEnDisplayName(p);
			mp.setDataType(DataType.STRING);
			mp.setLength(20);
			md.getProperties().add(mp);
		}
		return md;
	}

	@Test
	public void storesLoadsUpdatesAndRemovesMetadata() throws Exception {
		Metadata md = mm.save(metadata("ORDERS" + sfx, "ID", "NO"));
		// The id is 37 characters and ends in the five-digit version 00001, leaving 32 characters
		// before it.
		assertEquals(37, md.getId().length());
		assertTrue(md.getId().endsWith("00001"));
		mm.save(metadata("ITEMS" + sfx));
		List<Metadata> found = mm.findByEnNames("ORDERS" + sfx, "ITEMS" + sfx);
		assertEquals(2, found.size());
		Metadata loaded = mm.findById(md.getId());
		assertEquals("订单ORDERS" + sfx, loaded.getName());
		assertEquals(2, loaded.getProperties().size());
		// The length comes back as the Integer 20 set on each string property.
		assertEquals(Integer.valueOf(20), loaded.getProperties().get(0).getLength());
		assertTrue(loaded.getEnabled());

		loaded.setName("改名");
		loaded.getProperties().remove(1);
		// Removing the second property from the list and updating deletes it from storage, so the
		// reload finds one property.
		mm.update(loaded);
		loaded = mm.findByEnNames("ORDERS" + sfx).get(0);
		assertEquals("改名", loaded.getName());
		assertEquals(1, loaded.getProperties().size());

		mm.remove(loaded);
		assertNull(mm.findById(md.getId()));
	}

	@Test
	public void findsMetadataByCatalogAndRemovesItLogically() throws Exception {
		Metadata md = mm.save(metadata("ORDERS" + sfx, "ID"));
		Catalog c = new Catalog();
		c.setCode("C" + sfx);
		c.setName("目录");
		c.setUsage(UsageEnum.MASTER);
		c = catalogService.saveCatalog(c);
		// Links the metadata to the catalog through the intermediate table; the flush after it
		// makes the link visible to the package queries.
		catalogService.saveIntermediateTable(c, md.getId());
		mm.flush();
		// The catalog's layer order serves as the package name in the lookups below.
		String pkg = c.getLayerOrder();
		assertEquals(md, mm.findByPackageName(pkg).get(0));
		// A second argument narrows the result: "ORDERS" keeps the metadata, while "ITEMS" drops
		// it.
		assertEquals(1, mm.findByPackageName(pkg, "ORDERS").size());
		assertEquals(0, mm.findByPackageName(pkg, "ITEMS").size());
		assertEquals(1, mm.findByLikePackageName(pkg).size());
		assertEquals(1, mm.findByLikePackageName(pkg, UsageEnum.MASTER.toString()).size());
		assertEquals(1, mm.findByPackageId(c.getId()).size());
		assertEquals(md.getId(), mm.findByPackageNames(Arrays.asList(pkg)).get(0).getId());

		Metadata same = metadata("ORDERS" + sfx);
		// Returns false when a metadata with the same projectId and version already uses that
		// enDisplayName, and true for an unused name.
		assertFalse(mm.testField(same, "enDisplayName", new String[] { "projectId", "version" }));
		assertTrue(mm.testField(metadata("OTHER" + sfx), "enDisplayName", new String[] { "projectId", "version" }));

		// After logical removal neither the name search nor the catalog search returns the
		// metadata.
		mm.removeLogical(md);
		mm.flush();
		assertEquals(0, mm.findByEnNames("ORDERS" + sfx).size());
		assertEquals(0, mm.findByPackageName(pkg).size());
	}
}
