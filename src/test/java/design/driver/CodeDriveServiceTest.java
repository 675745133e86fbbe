/*
 * Checks code-set bindings on a metadata property. First a new metadata with a single string
 * property is saved. Then a binding to that property's id is saved through the code-drive service,
 * listed by property id, updated and deleted. The listed binding must carry the property's name,
 * even though the test set only the property's id.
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
import design.driver.code.domain.CodeDrive;
import design.driver.code.service.ICodeDriveService;
import design.metadata.service.IMetadataService;
import mda.metadata.entites.Metadata;
import mda.metadata.entites.MetadataProperty;
import mda.metadata.enums.DataType;

/** Code sets bound to a metadata property: save, list by property, update and delete. */
@RunWith(SpringJUnit4ClassRunner.class)
@ContextConfiguration("classpath:applicationContext.xml")
public class CodeDriveServiceTest {

	@Resource
	private ICodeDriveService codeDriveService;

	@Resource
	private IMetadataService metadataService;

	/** A property "sex" of a metadata of its own, saved through saveOrUpdate. */
	private String newProperty() throws Exception {
		// The English display name takes sixteen hex digits of a random UUID, so each call saves a
		// metadata with a name of its own.
		Metadata md = new Metadata();
		md.setName("人");
		md.setEnDisplayName("cd" + UUID.randomUUID().toString().replace("-", "").substring(0, 16));
		MetadataProperty mp = new MetadataProperty();
		mp.setName("sex");
		mp.setEnDisplayName("sex");
		mp.setDataType(DataType.STRING);
		mp.setLength(1);
		mp.setOwner(md);
		md.getProperties().add(mp);
		// Returns the id that the save assigned to the metadata's first and only property.
		return metadataService.saveOrUpdate(md, new Audit("1", "00001")).getProperties().get(0).getId();
	}

	@Test
	public void savesUpdatesAndDeletesABinding() throws Exception {
		String propId = newProperty();
		CodeDrive cd = new CodeDrive();
		// Only the id is set on this property object. Its name is expected to be filled in when
		// the binding is listed.
		cd.setMetadataProperty(new MetadataProperty());
		cd.getMetadataProperty().setId(propId);
		cd.setCodeId("SEX");
		cd.setTypeFlag("0");
		cd.setIsMultiLevel("0");
		String id = codeDriveService.save(cd).getId();
		List<CodeDrive> list = codeDriveService.getListByMetadataProId(propId);
		assertEquals(1, list.size());
		assertEquals("sex", list.get(0).getMetadataProperty().getName());

		cd = codeDriveService.getCodeDrive(id);
		cd.setCodeValue("M");
		codeDriveService.update(cd);
		assertEquals("M", codeDriveService.getCodeDrive(id).getCodeValue());
		// delete must return a collection holding one element. After that, the property must have
		// no bindings left.
		assertEquals(1, codeDriveService.delete(id).size());
		assertTrue(codeDriveService.getListByMetadataProId(propId).isEmpty());
	}
}
