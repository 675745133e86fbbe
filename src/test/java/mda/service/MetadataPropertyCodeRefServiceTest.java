/*
 * Takes one code-set link through save, read, update and delete, using a metadata property from
 * the shared test views. The shared views are fetched before each test and dropped once after the
 * class. Each step reads the link back by the id assigned at save, so every assertion checks what
 * was stored, not the local object.
 */
package mda.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import javax.annotation.Resource;

import mda.dao.MdaTestViews;
import mda.metadata.entites.MetadataProperty;
import mda.metadata.entites.MetadataPropertyCodeRef;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.context.ApplicationContext;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;

/** A metadata property linked to a code set: saved, read, changed and deleted. */
@RunWith(SpringJUnit4ClassRunner.class)
@ContextConfiguration("classpath:applicationContext.xml")
public class MetadataPropertyCodeRefServiceTest {

	private MdaTestViews v;

	@Resource
	private IMetadataPropertyCodeRefService metadataPropertyCodeRefService;

	@Resource
	private ApplicationContext context;

	@Before
	public void makeViews() throws Exception {
		// Views shared across the class are reused here instead of being rebuilt.
		v = MdaTestViews.shared(context);
	}

	@AfterClass
	public static void dropViews() throws Exception {
		MdaTestViews.dropShared();
	}

	@Test
	public void linksAPropertyToACodeSet() throws Exception {
		// The second property of the first metadata in the views; the test needs that property to
		// exist.
		MetadataProperty property = v.metadata.get(0).getProperties().get(1);
		MetadataPropertyCodeRef ref = new MetadataPropertyCodeRef();
		ref.setMetadataProperty(property);
		ref.setCodeId("CODE_SEX");
		// save returns the stored link, which carries its generated id.
		String id = metadataPropertyCodeRefService.save(ref).getId();
		assertNotNull(id);

		MetadataPropertyCodeRef read = metadataPropertyCodeRefService.getMetadataPropertyCodeRef(id);
		assertEquals("CODE_SEX", read.getCodeId());
		assertEquals(property.getId(), read.getMetadataProperty().getId());
		// The instance that was read back is changed and passed to update, then read again to
		// confirm the change.
		read.setCodeId("CODE_AREA");
		metadataPropertyCodeRefService.update(read);
		assertEquals("CODE_AREA", metadataPropertyCodeRefService.getMetadataPropertyCodeRef(id).getCodeId());

		// delete takes several ids. Given one real id and one unknown id, it returns a list of one
		// entry, and the link can no longer be read.
		assertEquals(1, metadataPropertyCodeRefService.delete(id, "no-such-id").size());
		assertNull(metadataPropertyCodeRefService.getMetadataPropertyCodeRef(id));
	}
}
