package mda.metadata.configuration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

import mda.metadata.entites.Metadata;
import mda.metadata.entites.MetadataProperty;
import mda.metadata.entites.Pdm;
import mda.metadata.entites.PdmProperty;
import mda.metadata.entites.Vdm;
import mda.metadata.enums.DataType;
import mda.metadata.enums.GenerationPolicy;
import mda.metadata.enums.VdmType;
import mda.metadata.utils.StringConvertUtils;

/** J13: physical and view models and their names are derived from a metadata. */
public class NameDerivationTest {

	private Metadata metadata() {
		Metadata md = new Metadata("M1");
		md.setName("订单明细");
		md.setEnDisplayName("orderItem");
		md.setVersion("00001");
		MetadataProperty mp = new MetadataProperty();
		mp.setName("单价");
		mp.setEnDisplayName("unitPrice");
		mp.setDataType(DataType.DOUBLE);
		mp.setLength(10);
		mp.setPrecision(2);
		md.getProperties().add(mp);
		return md;
	}

	@Test
	public void derivesAPdmAndAVdmFromAMetadata() {
		assertEquals("projectName", PdmConfiguration.getInstance().transformName("projectName"));
		assertEquals("FORM_PROJECT_NAME", PdmConfiguration.getFormInstance().transformTableName("projectName"));
		assertEquals("dataOwner", PdmConfiguration.getFormInstance().transformName("dataOwner"));

		Metadata md = metadata();
		Pdm pdm = new Pdm();
		pdm.updatePdmByMetadata(md, PdmConfiguration.getFormInstance());
		assertEquals("FORM_ORDER_ITEM", pdm.getTableName());
		assertEquals("cdc_FORM_ORDER_ITEM", pdm.getCdcTableName());
		assertEquals(GenerationPolicy.UUID, pdm.getGenerationPolicy());
		assertSame(md, pdm.getMetadata());
		PdmProperty pp = pdm.getProperties().get(0);
		assertEquals("UNIT_PRICE", pp.getFieldName());
		assertEquals("NUMBER", pp.getPropertyDataType());
		assertEquals(Integer.valueOf(10), pp.getSize());
		assertSame(pdm, pp.getOwner());
		assertEquals("orderItem", new Pdm() {
			{
				updatePdmByMetadata(metadata(), null);
			}
		}.getTableName());

		Vdm vdm = Vdm.createVdmByMetadata(md);
		assertEquals("orderItem", vdm.getName());
		assertEquals("订单明细", vdm.getDisplayName());
		assertEquals(VdmType.ATOM, vdm.getType());
		assertSame(md, vdm.getMasterMetadata());
		assertEquals("unitPrice", vdm.getProperties().get(0).getName());
		assertSame(vdm, vdm.getProperties().get(0).getOwner());
	}

	@Test
	public void convertsBetweenDatabaseAndJavaWords() {
		assertEquals("userName", StringConvertUtils.dbWordToJavaWord("T_USER_NAME"));
		assertEquals("orderId", StringConvertUtils.dbWordToJavaWord("ORDER_ID"));
		assertEquals("user_name", StringConvertUtils.javaWordToDbWord("userName"));
		assertEquals("abc", StringConvertUtils.javaWordToDbWord("ABC"));
	}
}
