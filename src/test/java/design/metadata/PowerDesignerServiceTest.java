/*
 * Tests the import of PowerDesigner .pdm files, using the test resource user.pdm. reflectDesigner
 * parses the bytes into a map holding the metadata list under "metadatas", primary-key names keyed
 * as "TABLE@@COLUMN" under "mapPk", and the foreign-key relations under "relations". saveTableInfo
 * then stores the parsed metadata in the audit's version. The composite-key test edits the XML
 * text before parsing it, and bytes that are no model end in an IOException.
 */
package design.metadata;

import static org.junit.Assert.*;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.apache.commons.io.IOUtils;
import org.junit.Test;

import design.audit.domain.Audit;
import design.metadata.service.IPowerDesignerService;
import design.metadata.service.impl.PowerDesignerService;
import mda.metadata.entites.Metadata;
import mda.metadata.entites.MetadataProperty;
import mda.metadata.enums.DataType;

public class PowerDesignerServiceTest extends MetadataTestBase {

	@Resource
	private IPowerDesignerService powerDesignerService;

	/** A .pdm file is parsed into metadata (tables, columns, primary keys, references) and saved. */
	@Test
	@SuppressWarnings("unchecked")
	public void importsPdmFile() throws Exception {
		Audit audit = audit("00001");
		String pkg = newCatalog("00001").getId();
		// The resource is read from the classpath beside this class.
		byte[] pdm = IOUtils.toByteArray(getClass().getResourceAsStream("user.pdm"));
		// The catalog id becomes the package of every parsed metadata, as the last assertion of
		// this test checks.
		Map<String, Object> map = powerDesignerService.reflectDesigner(pdm, audit, pkg);

		List<Metadata> mds = (List<Metadata>) map.get("metadatas");
		assertEquals(2, mds.size());
		Metadata user = mds.get(0);
		// The table name serves as both names, and the codes DO001 and DO002 follow the order of
		// the tables.
		assertEquals(Arrays.asList("T_USER", "T_USER", "DO001"), Arrays.asList(user.getName(), user.getEnDisplayName(), user.getCode()));
		assertEquals("DO002", mds.get(1).getCode());
		MetadataProperty id = user.getProperties().get(0), name = user.getProperties().get(1), email = user.getProperties().get(2);
		assertEquals(DataType.INTEGER, id.getDataType());
		assertEquals(Integer.valueOf(10), id.getLength());
		assertTrue(id.getIsPrimaryKey() && id.getIsNotNull());
		assertEquals(DataType.STRING, name.getDataType());
		assertEquals(Integer.valueOf(50), name.getLength());
		assertFalse(name.getIsPrimaryKey());
		// the alternate key AK_EMAIL is no primary key; the comment names the column
		assertFalse(email.getIsPrimaryKey());
		assertEquals("邮箱", email.getName());
		// The key name is found by table and column joined with "@@".
		assertEquals("PK_USER", ((Map<String, Object>) map.get("mapPk")).get("T_USER@@ID"));
		// The first relation is T_ROLE.USER_ID referring to T_USER.ID.
		Map<String, Object> fk = ((List<Map<String, Object>>) map.get("relations")).get(0);
		assertEquals(Arrays.asList("T_ROLE", "USER_ID", "T_USER", "ID"),
				Arrays.asList(fk.get("TABLE_NAME"), fk.get("COLUMN_NAME"), fk.get("R_TABLE_NAME"), fk.get("R_COLUMN_NAME")));

		((PowerDesignerService) powerDesignerService).saveTableInfo(mds, audit);
		// The stored metadata is looked up by the parsed object's id and keeps its code, its three
		// columns and its package.
		Metadata stored = metadataService.getMetadataById(user.getId(), audit);
		assertEquals("DO001", stored.getCode());
		assertEquals(3, stored.getProperties().size());
		assertEquals(pkg, stored.getPackageName());
	}

	/** Every column of a composite primary key is flagged. */
	@Test
	@SuppressWarnings("unchecked")
	public void flagsEveryColumnOfACompositeKey() throws Exception {
		// Adds column o12 to the key that listed only o11, which makes the key of the second table
		// span two columns.
		String model = IOUtils.toString(getClass().getResourceAsStream("user.pdm"), "UTF-8")
				.replace("<o:Column Ref=\"o11\"/></c:Key.Columns>", "<o:Column Ref=\"o11\"/><o:Column Ref=\"o12\"/></c:Key.Columns>");
		// A fresh catalog, so that this parse shares nothing with the other tests.
		Map<String, Object> map = powerDesignerService.reflectDesigner(model.getBytes("UTF-8"), audit("00001"), newCatalog("00001").getId());
		List<MetadataProperty> role = ((List<Metadata>) map.get("metadatas")).get(1).getProperties();
		assertTrue(role.get(0).getIsPrimaryKey() && role.get(1).getIsPrimaryKey());
	}

	@Test(expected = IOException.class)
	public void unreadableFileIsRefused() throws Exception {
		// The package is a bare string here, since the failure is expected from parsing the bytes.
		powerDesignerService.reflectDesigner("not a model".getBytes("UTF-8"), audit("00001"), "pk" + uid);
	}
}
