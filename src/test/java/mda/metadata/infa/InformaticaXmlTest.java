package mda.metadata.infa;

import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import design.metadata.BaseMetadataUtils;

/** J10: the Informatica change list that MetadataService's export builds is written as its XML. */
public class InformaticaXmlTest {

	@Test
	public void writesTheChangeListAsInformaticaXml() {
		ChangeList list = new ChangeList("http://java.sun.com", "http://www.w3.org/2001/XMLSchema-instance",
				"siperian-changelist.xsd", "http://java.sun.com java.xsd", "2024-01-01T00:00:00", "Export", "9.1.0.0.0.0.77876",
				"creation", "true", "orcl-CMX_TEST", "2.2");
		AddBaseObject base = new AddBaseObject();
		base.setId("BASE_OBJECT.ORDERS");
		base.setTableName("ORDERS");
		AddBaseObjectColumn column = new AddBaseObjectColumn();
		column.setId("COLUMN.ORDERS|ID");
		column.setColumnName("ID");
		ColumnType type = new ColumnType();
		type.setTypeName("VARCHAR");
		type.setLength("20");
		column.setColumnType(type);
		AddLandingTable landing = new AddLandingTable();
		landing.setId("LANDING_TABLE." + AddLandingTable.LANDING_PREFIX + "ORDERS");
		AddLandingTableColumn landingColumn = new AddLandingTableColumn();
		landingColumn.setId("COLUMN.L_ORDERS|ID");
		landingColumn.setColumnType(type);
		landing.getColumns().add(landingColumn);
		Changes changes = new Changes();
		List<Object> bases = new ArrayList<Object>(), columns = new ArrayList<Object>(), landings = new ArrayList<Object>();
		bases.add(base);
		columns.add(column);
		landings.add(landing);
		changes.setAddBaseObjectList(bases);
		changes.setAddBaseObjectColumnList(columns);
		changes.setAddLandingTableColumnList(landings);
		list.setChanges(changes);

		String xml = BaseMetadataUtils.toInformaticaXml(list);
		assertTrue(xml, xml.startsWith("<changeList xmlns:java=\"http://java.sun.com\""));
		assertTrue(xml, xml.contains("hubVersion=\"9.1.0.0.0.0.77876\""));
		assertTrue(xml, xml.contains("<changes>\n    <addBaseObject id=\"BASE_OBJECT.ORDERS\">"));
		assertTrue(xml, xml.contains("<addBaseObjectColumn id=\"COLUMN.ORDERS|ID\">"));
		assertTrue(xml, xml.contains("<columnType typeName=\"VARCHAR\" length=\"20\"/>"));
		assertTrue(xml, xml.contains("<addLandingTable id=\"LANDING_TABLE.L_ORDERS\">"));
		assertTrue(xml, xml.contains("<addLandingTableColumn id=\"COLUMN.L_ORDERS|ID\">"));
	}
}
