package mda.observer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import javax.annotation.Resource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;
import org.springframework.transaction.annotation.Transactional;

import design.util.MdaEngineUtils;
import framework.common.exception.FrameworkException;
import mda.compare.domain.CompareResult;
import mda.compare.enums.CompareType;
import mda.compare.util.CompareDataUtils;
import mda.metadata.entites.Metadata;
import mda.metadata.entites.Pdm;
import mda.metadata.managers.PdmManager;
import mda.observer.data.MetadataSubjectData;

/** J12: metadata changes are compared and the metadata service notifies its dependants. */
@RunWith(SpringJUnit4ClassRunner.class)
@ContextConfiguration("classpath:applicationContext.xml")
@Transactional
public class MetadataChangeNotificationTest {

	@Resource(name = "metadataService")
	private Subject<MetadataSubjectData> metadataService;

	private static Metadata md(String id, String name) {
		Metadata md = new Metadata(id);
		md.setName(name);
		return md;
	}

	@Test
	public void comparesListsIntoNewDeletedAndModified() {
		List<CompareResult<Metadata>> rs = CompareDataUtils.generateCompareResultList(
				Arrays.asList(md("1", "b"), md("2", "x"), md("4", null)), Arrays.asList(md("1", "a"), md("2", "x"), md("3", "y"), md("4", null)),
				"id", Arrays.asList("name", "enDisplayName"));
		assertEquals(2, rs.size());
		for (CompareResult<Metadata> r : rs) {
			if (r.getCompareType() == CompareType.MODIFY) {
				assertEquals("1", r.getNewObj().getId());
				assertEquals("[name]", r.getModifyProperties().toString());
			} else {
				assertEquals(CompareType.DELETE, r.getCompareType());
				assertEquals("3", r.getOldObj().getId());
			}
		}
		assertEquals(CompareType.NEW, CompareDataUtils.generateCompareResultList(Arrays.asList(md("5", "z")),
				new ArrayList<Metadata>(), "id", Arrays.asList("name")).get(0).getCompareType());
	}

	@Test
	public void notifiesTheDependantsOfADeletedMetadata() throws Exception {
		Metadata md = md("M" + UUID.randomUUID().toString().substring(0, 8), "订单");
		PdmManager pm = MdaEngineUtils.getEngine().getPdmManager("1");
		Pdm pdm = new Pdm();
		pdm.setTableName("ORDERS");
		pdm.setMetadata(md);
		pm.save(pdm);
		pm.flush();
		final List<MetadataSubjectData> heard = new ArrayList<MetadataSubjectData>();
		Observer<MetadataSubjectData> listener = new Observer<MetadataSubjectData>() {
			public void modify(MetadataSubjectData data) throws FrameworkException {
				heard.add(data);
			}
		};
		MetadataSubjectData data = new MetadataSubjectData();
		data.setMetadataCompareResult(CompareDataUtils.generateCompareResultList(new ArrayList<Metadata>(), Arrays.asList(md),
				"id", Arrays.asList("name")).get(0));
		metadataService.attach(listener);
		try {
			metadataService.notify(data);
		} finally {
			metadataService.detach(listener);
		}
		assertTrue(heard.contains(data));
		pm.flush();
		assertNull(pm.findByMetadata(md));
	}
}
