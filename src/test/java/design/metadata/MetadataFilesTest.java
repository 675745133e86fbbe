/*
 * Tests the metadata service's file exports and imports, using the helpers and fields inherited
 * from MetadataTestBase. Each export writes a file under projectDir/tmp. The XML and Excel exports
 * return the file's name, which tmp() turns into a file to read back; the Informatica export
 * returns "true" and writes backend.xml. The import takes the bytes of an exported XML file, and
 * importMetadatasExist tells whether the target package already holds those entries.
 */
package design.metadata;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.junit.Test;

import design.audit.domain.Audit;
import design.category.domain.Catalog;
import framework.common.exception.FrameworkException;
import jxl.Cell;
import jxl.Workbook;
import mda.metadata.entites.Metadata;
import mda.metadata.enums.DataType;

public class MetadataFilesTest extends MetadataTestBase {

	/**
	 * Builds one unsaved metadata with two properties, id and userName, where id becomes an
	 * integer primary key of length 10. The result is wrapped in a mutable list.
	 */
	private List<Metadata> userMetadata(String pkg) {
		Metadata md = metadata("用户", "User" + uid, pkg, "id", "userName");
		md.getProperties().get(0).setIsPrimaryKey(true);
		md.getProperties().get(0).setDataType(DataType.INTEGER);
		md.getProperties().get(0).setLength(10);
		return new ArrayList<Metadata>(Arrays.asList(md));
	}

	/**
	 * Resolves a file name returned by an export against the tmp folder under projectDir.
	 */
	private File tmp(String name) {
		return new File(projectDir, "tmp/" + name);
	}

	/** XML, Excel (jxl), Excel from the shipped template and Informatica XML land under PROJECT_PATH/tmp. */
	@Test
	public void exportsMetadataFiles() throws Exception {
		List<Metadata> list = userMetadata("pk" + uid);
		String xml = metadataService.exportMetadatas(list);
		// The XML export returns only a file name, md followed by digits and .xml, not a path.
		assertTrue(xml.matches("md\\d+\\.xml"));
		assertTrue(FileUtils.readFileToString(tmp(xml), "UTF-8").contains("<enDisplayName>User" + uid + "</enDisplayName>"));

		Workbook jxl = Workbook.getWorkbook(tmp(metadataService.exportMetadatasXls(list)));
		assertEquals("用户", jxl.getSheet(0).getName());
		// Each column is found by its header title. The row below the header holds the first
		// property (key, integer) and the row after that holds the second property.
		Cell pkTitle = jxl.getSheet(0).findCell("是否主键");
		assertEquals("是", jxl.getSheet(0).getCell(pkTitle.getColumn(), pkTitle.getRow() + 1).getContents());
		assertEquals("整型", jxl.getSheet(0).getCell(jxl.getSheet(0).findCell("数据类型").getColumn(), pkTitle.getRow() + 1).getContents());
		assertEquals("否", jxl.getSheet(0).getCell(pkTitle.getColumn(), pkTitle.getRow() + 2).getContents());

		// A copy of the shipped template is put into tmp before the new-format export runs. The
		// checks read the workbook's second sheet, which has the entity name at row index 31, one
		// row per property after it and End of Tables at index 38.
		FileUtils.copyFile(new File("src/main/webapp/tmp/metadataTemplate.xls"), tmp("metadataTemplate.xls"));
		Sheet sheet = WorkbookFactory.create(tmp(metadataService.exportMetadatasNewXls(list))).getSheetAt(1);
		assertEquals("User" + uid, sheet.getRow(31).getCell(0).getStringCellValue());
		// The integer key of length 10 is written as int(10) with PK, and userName is written as
		// varchar(20).
		assertEquals("int(10)", sheet.getRow(32).getCell(4).getStringCellValue());
		assertEquals("PK", sheet.getRow(32).getCell(5).getStringCellValue());
		assertEquals("varchar(20)", sheet.getRow(33).getCell(4).getStringCellValue());
		assertEquals("End of Tables", sheet.getRow(38).getCell(0).getStringCellValue());

		// The Informatica ids are built from the English name in upper case. The landing table
		// gets an LC_ prefix, and its columns include DIST_ID.
		assertEquals("true", metadataService.exportMetadatasToInfomatica(list));
		String infa = FileUtils.readFileToString(tmp("backend.xml"), "UTF-8");
		assertTrue(infa, infa.contains("<addBaseObject id=\"BASE_OBJECT.USER" + uid.toUpperCase() + "\""));
		assertTrue(infa, infa.contains("<addLandingTable id=\"LANDING_TABLE.LC_USER" + uid.toUpperCase() + "\""));
		assertTrue(infa, infa.contains("id=\"COLUMN.LC_USER" + uid.toUpperCase() + "|DIST_ID\""));

		try {
			// An empty list must be refused with a FrameworkException.
			metadataService.exportMetadatas(new ArrayList<Metadata>());
			fail();
		} catch (FrameworkException e) {
			assertTrue(e.getMessage().contains("不能导出空数据"));
		}
	}

	/** Exported XML imports into another package; a second import updates instead of adding. */
	@Test
	public void importsExportedXml() throws Exception {
		Audit audit = audit("00001");
		Catalog c1 = newCatalog("00001");
		metadataService.saveOrUpdate(userMetadata(c1.getId()).get(0), audit);
		// The stored metadata of package c1 is read back, so the exported XML carries stored ids.
		// The import into c2 must still create a new id.
		List<Metadata> source = metadataService.getMetadataListByPackage(c1.getLayerOrder(), "00001");
		byte[] xml = Files.readAllBytes(tmp(metadataService.exportMetadatas(source)).toPath());

		Catalog c2 = newCatalog("00001");
		String pkg2 = c2.getId();
		// importMetadatasExist reports false before the first import and true after it. The second
		// import must update rather than add, leaving one metadata with two properties in c2 and
		// c1 unchanged.
		assertFalse(metadataService.importMetadatasExist(xml, audit, pkg2));
		metadataService.importMetadatas(xml, audit, pkg2);
		assertTrue(metadataService.importMetadatasExist(xml, audit, pkg2));
		metadataService.importMetadatas(xml, audit, pkg2);
		List<Metadata> imported = metadataService.getMetadataListByPackage(c2.getLayerOrder(), "00001");
		assertEquals(1, imported.size());
		assertEquals("User" + uid, imported.get(0).getEnDisplayName());
		assertEquals(2, imported.get(0).getProperties().size());
		assertNotEquals(source.get(0).getId(), imported.get(0).getId());
		assertEquals(1, metadataService.getMetadataListByPackage(c1.getLayerOrder(), "00001").size());

		try {
			// XML that names java.io.File instead of metadata types must be rejected with a
			// format-error FrameworkException.
			metadataService.importMetadatas("<list><java.io.File/></list>".getBytes("UTF-8"), audit, pkg2);
			fail();
		} catch (FrameworkException e) {
			assertTrue(e.getMessage().contains("导入的文件格式错误"));
		}
	}

	/** The Excel export of stored metadata shows their key and not-null flags (read back as "1") as 是. */
	@Test
	public void exportsTheFlagsOfStoredMetadata() throws Exception {
		Catalog c = newCatalog("00001");
		Metadata md = userMetadata(c.getId()).get(0);
		// Only the first property gets the not-null flag, so both 是 values are read from the first
		// data row.
		md.getProperties().get(0).setIsNotNull(true);
		metadataService.saveOrUpdate(md, audit("00001"));
		jxl.Sheet sheet = Workbook.getWorkbook(tmp(metadataService.exportMetadatasXls(metadataService.getMetadataListByPackageId("00001", c.getId())))).getSheet(0);
		Cell pk = sheet.findCell("是否主键");
		Cell notNull = sheet.findCell("是否非空");
		assertEquals("是 是", sheet.getCell(pk.getColumn(), pk.getRow() + 1).getContents() + " " + sheet.getCell(notNull.getColumn(), notNull.getRow() + 1).getContents());
	}
}
