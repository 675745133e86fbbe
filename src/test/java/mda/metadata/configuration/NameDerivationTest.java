package mda.metadata.configuration;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import mda.metadata.entites.Metadata;
import mda.metadata.entites.Pdm;
import mda.metadata.utils.StringConvertUtils;

/** Table names derived from a metadata by the plain and the form configuration, and the words of database and Java names. */
public class NameDerivationTest {

	private static Pdm derived(PdmConfiguration config) {
		Metadata md = new Metadata("M1");
		md.setEnDisplayName("orderItem");
		Pdm pdm = new Pdm();
		pdm.updatePdmByMetadata(md, config);
		return pdm;
	}

	/** A model derived with no configuration builds the plain one first; the form one keeps its prefix, split and upper case. */
	@Test
	public void theFormConfigurationIsNotThePlainOne() {
		// With no configuration the table name is the English display name unchanged.
		assertEquals("orderItem", derived(null).getTableName());
		// The form configuration adds the FORM_ prefix, splits at each capital and upper-cases:
		// orderItem becomes FORM_ORDER_ITEM.
		assertEquals("FORM_ORDER_ITEM", derived(PdmConfiguration.getFormInstance()).getTableName());
	}

	@Test
	public void convertsBetweenDatabaseAndJavaWords() {
		// The leading T_ is dropped: T_USER_NAME becomes userName.
		assertEquals("userName", StringConvertUtils.dbWordToJavaWord("T_USER_NAME"));
		assertEquals("orderId", StringConvertUtils.dbWordToJavaWord("ORDER_ID"));
		assertEquals("user_name", StringConvertUtils.javaWordToDbWord("userName"));
		// An all-capital word is not split at each letter: ABC becomes abc, not a_b_c.
		assertEquals("abc", StringConvertUtils.javaWordToDbWord("ABC"));
	}
}
