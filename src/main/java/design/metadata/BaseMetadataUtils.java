/*
 * Turns metadata objects into XML text and prepares metadata objects to be stored as new records.
 * toXml writes a collection in XStream's default form with Hibernate support. toInformaticaXml
 * writes one change-list style object with short element names, attributes and unwrapped lists.
 * Each call builds its own XStream instance, so the methods share no state and can be called in
 * any order.
 */
package design.metadata;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.hibernate.converter.HibernatePersistentCollectionConverter;
import com.thoughtworks.xstream.hibernate.converter.HibernateProxyConverter;
import com.thoughtworks.xstream.hibernate.mapper.HibernateMapper;
import com.thoughtworks.xstream.io.xml.DomDriver;
import com.thoughtworks.xstream.mapper.MapperWrapper;

import java.util.Collection;

import mda.common.tools.UuidUtil;
import mda.metadata.entites.BaseMetadata;
import mda.metadata.infa.AddBaseObject;
import mda.metadata.infa.AddBaseObjectColumn;
import mda.metadata.infa.AddLandingTable;
import mda.metadata.infa.AddLandingTableColumn;
import mda.metadata.infa.ChangeList;
import mda.metadata.infa.Changes;
import mda.metadata.infa.ColumnType;
import mda.metadata.managers.BaseMetadataManager;

public class BaseMetadataUtils {
	
    /**
     * Serializes with XStream defaults, so element names are fully qualified class names and
     * repeated objects are written as references. Hibernate's proxies and collections of loaded
     * entities are written as the entities and plain collections they stand for, which the import reads.
     */
    public static <M extends BaseMetadata> String toXml(Collection<M> values) {
        // The anonymous subclass wraps XStream's mapper in HibernateMapper, so Hibernate
        // collection and proxy classes are named as the plain types they replace. The collection
        // converter below receives this wrapped mapper through getMapper().
        XStream stream = new XStream(new DomDriver("UTF-8")) {
            protected MapperWrapper wrapMapper(MapperWrapper next) {
                return new HibernateMapper(next);
            }
        };
        stream.registerConverter(new HibernateProxyConverter());
        stream.registerConverter(new HibernatePersistentCollectionConverter(stream.getMapper()));
        return stream.toXML(values);
    }

    /**
     * Gives the object a fresh identity inside the given package: a new UUID, a cleared version,
     * and the project id taken from the manager's engine. All other fields are left as they are,
     * so the object keeps its content but loses its previous id and version.
     */
    public static <M extends BaseMetadata> void newObj(M baseMetadata, String packageName, BaseMetadataManager bmm) {
        baseMetadata.setId(UuidUtil.getUuid());
        baseMetadata.setVersion(null);
        baseMetadata.setPackageName(packageName);
        baseMetadata.setProjectId(bmm.getEngine().getProjectId());
    }

    /**
     * 导出组件xml信息
     */
    public static<M extends BaseMetadata> String toInformaticaXml(M m){
    	XStream stream = new XStream(new DomDriver("UTF-8"));
    	// With references turned off, an object reached twice is written out in full each time, so
    	// the output carries no XStream reference attributes.
    	stream.setMode(XStream.NO_REFERENCES);
    	
    	stream.useAttributeFor(AddBaseObject.class, "id");
    	stream.alias("addBaseObjectColumn", AddBaseObjectColumn.class);
    	stream.alias("addBaseObject", AddBaseObject.class);
    	stream.alias("addLandingTable", AddLandingTable.class);
    	stream.alias("addLandingTableColumn", AddLandingTableColumn.class);
    	stream.alias("changes", Changes.class);
    	stream.alias("changeList", ChangeList.class);
    	
    	// These field aliases contain a colon, so once the fields are made attributes below, the
    	// ChangeList fields come out as namespace and schema attributes.
    	stream.aliasField("xmlns:java", ChangeList.class,"xmlnsjava");
    	stream.aliasField("xmlns:xsi", ChangeList.class,"xmlnsXsi");
    	stream.aliasField("xsi:noNamespaceSchemaLocation", ChangeList.class,"xsiNoNamespaceSchemaLocation");
    	stream.aliasField("xsi:schemaLocation", ChangeList.class,"xsiSchemaLocation");
    	
    	stream.useAttributeFor(ChangeList.class, "xmlnsjava");
    	stream.useAttributeFor(ChangeList.class, "xmlnsXsi");
    	stream.useAttributeFor(ChangeList.class, "xsiNoNamespaceSchemaLocation");
    	stream.useAttributeFor(ChangeList.class, "xsiSchemaLocation");
    	stream.useAttributeFor(ChangeList.class, "creationDate");
    	stream.useAttributeFor(ChangeList.class, "description");
    	stream.useAttributeFor(ChangeList.class, "hubVersion");
    	stream.useAttributeFor(ChangeList.class, "listType");
    	stream.useAttributeFor(ChangeList.class, "lockRequired");
    	stream.useAttributeFor(ChangeList.class, "name");
    	stream.useAttributeFor(ChangeList.class, "version");
    	
    	stream.useAttributeFor(AddBaseObjectColumn.class, "id");
    	
    	stream.useAttributeFor(ColumnType.class, "length");
    	stream.useAttributeFor(ColumnType.class, "precision");
    	stream.useAttributeFor(ColumnType.class, "scale");
    	stream.useAttributeFor(ColumnType.class, "typeName");
    	
    	// Implicit collections write each list item directly inside the changes element, with no
    	// wrapper element named after the list field.
    	stream.addImplicitCollection(Changes.class, "addBaseObjectList");
    	stream.addImplicitCollection(Changes.class, "addBaseObjectColumnList");
    	stream.addImplicitCollection(Changes.class, "addLandingTableColumnList");
    	
    	stream.useAttributeFor(AddLandingTable.class, "id");
    	stream.useAttributeFor(AddLandingTableColumn.class, "id");
    	
    	// All aliases and attribute rules must be registered before this call, because
    	// registrations made afterwards would not shape this output.
    	return stream.toXML(m);
    }
}
