package design.metadata;

import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.List;

import javax.annotation.Resource;

import org.junit.Test;
import org.springframework.transaction.annotation.Transactional;

import design.ConstantsIdse;
import design.audit.domain.Audit;
import design.metadata.service.IPdmService;
import design.util.MdaEngineUtils;
import framework.common.exception.FrameworkException;
import mda.metadata.entites.Metadata;
import mda.metadata.entites.Pdm;

public class MetadataServiceTest extends MetadataTestBase {

	@Resource
	private IPdmService pdmService;

	private int vdmCount(Metadata md) {
		return MdaEngineUtils.getEngine().getVdmManager(ConstantsIdse.VERSION_WHOLE).findByMetadata(md).size();
	}

	/** SaveOrUpdate writes entity and attributes, the physical model and data view follow; deleteBatch removes them. */
	@Test
	@Transactional
	public void maintainsMetadata() throws Exception {
		Audit audit = audit("00001");
		String pkg = newCatalog("00001");
		Metadata md = metadataService.saveOrUpdate(metadata("用户", "User" + uid, pkg, "id", "userName"), audit);
		em.flush();
		Metadata back = metadataService.getMetadataById(md.getId(), audit);
		assertEquals("User" + uid, back.getEnDisplayName());
		assertEquals(Arrays.asList("P-001", "P-002"), Arrays.asList(back.getProperties().get(0).getCode(), back.getProperties().get(1).getCode()));
		assertEquals(1, metadataService.getMetadataListByPackage(pkg, "00001").size());
		assertEquals(1, metadataService.getMetadataListByPackageId("00001", pkg).size());
		assertEquals(1, metadataService.getMetadataListByPackages("00001", pkg).size());
		assertEquals(1, metadataService.getMetadataListByLikePackage(pkg.substring(0, 6), "00001").size());
		assertEquals(1, metadataService.getMetadataByIds(audit, md.getId()).size());
		Pdm pdm = pdmService.getPdmByMetadata(back, ConstantsIdse.TMP_METADATA_AUDIT);
		assertNotNull(pdm);
		assertEquals(2, pdm.getProperties().size());
		assertEquals(1, vdmCount(back));

		metadataService.deleteBatch(metadataService.getMetadataListByPackage(pkg, "00001"), audit);
		em.flush();
		assertTrue(metadataService.getMetadataListByPackage(pkg, "00001").isEmpty());
		assertNull(pdmService.getPdmByMetadata(back, ConstantsIdse.TMP_METADATA_AUDIT));
		assertEquals(0, vdmCount(back));
	}

	private void assertRejected(Metadata md, Audit audit, String message) {
		try {
			metadataService.saveOrUpdate(md, audit);
			fail("saved " + md.getEnDisplayName());
		} catch (FrameworkException e) {
			assertTrue(e.getMessage(), e.getMessage().contains(message));
		}
	}

	@Test
	@Transactional
	public void rejectsBadAndDuplicateNames() throws Exception {
		Audit audit = audit("00001");
		String pkg = newCatalog("00001");
		metadataService.saveOrUpdate(metadata("订单", "Order" + uid, pkg, "id"), audit);
		em.flush();
		assertRejected(metadata("订单2", "Order" + uid, pkg), audit, "元数据：Order" + uid + "已存在，保存失败");
		assertRejected(metadata("订单", "订单", pkg), audit, "英文名有中文或特殊字符");
		assertRejected(metadata("订单", "O123456789012345678901234567890", pkg), audit, "英文名长度大于30位");
		assertRejected(metadata("订单", "Ord" + uid, pkg, "a-b"), audit, "英文名有中文或特殊字符");
		assertRejected(metadata("", "Ord" + uid, pkg), audit, "中文名为空");
	}

	/** Updating renames the physical model; copies get _copy, _copy1; the package search sorts by code. */
	@Test
	@Transactional
	public void updatesCopiesAndSorts() throws Exception {
		Audit audit = audit("00001");
		String pkg = newCatalog("00001");
		Metadata second = metadata("乙", "B" + uid, pkg, "id");
		second.setCode("DO002");
		metadataService.saveOrUpdate(second, audit);
		Metadata first = metadata("甲", "A" + uid, pkg, "id");
		first.setCode("DO001");
		metadataService.saveOrUpdate(first, audit);
		em.flush();

		Metadata loaded = metadataService.getMetadataById(first.getId(), audit);
		loaded.setEnDisplayName("Renamed" + uid);
		loaded.getProperties().get(0).setEnDisplayName("code");
		metadataService.saveOrUpdate(loaded, audit);
		em.flush();
		Metadata back = metadataService.getMetadataById(first.getId(), audit);
		assertEquals("Renamed" + uid, back.getEnDisplayName());
		assertEquals("code", back.getProperties().get(0).getEnDisplayName());
		assertTrue(pdmService.getPdmByMetadata(back, ConstantsIdse.TMP_METADATA_AUDIT).getTableName().toUpperCase().contains("RENAMED"));

		List<Metadata> copies = metadataService.copyMetadatas(Arrays.asList(back), audit, true);
		metadataService.copyMetadatas(Arrays.asList(back), audit, true);
		em.flush();
		assertEquals("Renamed" + uid + "_copy", copies.get(0).getEnDisplayName());
		List<Metadata> all = metadataService.getMetadataListByPackageSearch(pkg, audit);
		assertEquals(4, all.size());
		assertEquals("B" + uid, all.get(3).getEnDisplayName());
		assertTrue(all.get(0).getEnDisplayName().startsWith("Renamed" + uid));
	}
}
