package mda.vo;

import static org.junit.Assert.assertEquals;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.Collections;

import org.junit.Test;

import framework.web.ui.UIComponents;
import freemarker.template.Configuration;
import freemarker.template.Template;
import mda.metadata.entites.Metadata;
import mda.metadata.entites.MetadataProperty;
import mda.metadata.enums.DataType;
import mda.metadata.enums.VdmType;

/** J15: the view objects that VdmService's code generation builds and hands to FreeMarker. */
public class VdmVO4FreeMarkerTest {

	@Test
	public void exposesAViewToAFreeMarkerTemplate() throws Exception {
		Metadata md = new Metadata("M1");
		md.setCode("DO001");
		MetadataProperty mp = new MetadataProperty();
		mp.setEnDisplayName("ORDER_ID");
		mp.setCode("P1");
		mp.setDataType(DataType.STRING);
		mp.setIsPrimaryKey(true);

		VdmVO4FreeMarker vo = (VdmVO4FreeMarker) UIComponents.transform(VdmVO4FreeMarker.class, md);
		vo.setType(VdmType.ATOM);
		vo.setEnDisplayName("T_ORDER_ITEM");
		VdmPropertyVO4FreeMarker prop = (VdmPropertyVO4FreeMarker) UIComponents.transform(VdmPropertyVO4FreeMarker.class, mp);
		prop.setIsDisplayForm(true);
		assertEquals("true", prop.getIsPrimaryKey());
		vo.setPrimaryKeyProp(prop);
		vo.setProperties(Collections.singletonList(prop));
		vo.setFormPropSize(1);

		Template t = new Template("t", new StringReader("${mainEntity.nameJavaType}|${mainEntity.code}|${mainEntity.type}|"
				+ "<#list mainEntity.properties as p>${p.enDisplayName}:${p.code}<#if p.isDisplayForm> form</#if></#list>|"
				+ "${mainEntity.primaryKeyProp.enDisplayName}|${mainEntity.formPropSize}"), new Configuration());
		StringWriter out = new StringWriter();
		t.process(Collections.singletonMap("mainEntity", vo), out);
		assertEquals("orderItem|DO001|ATOM|ORDER_ID:P1 form|ORDER_ID|1", out.toString());
	}
}
