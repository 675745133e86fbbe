/*
 * Keeps a package's ER diagram in step with its metadata for one version.
 * getOrCreateMetadataRelattion loads the metadata found for the package name, fetches the stored
 * ER diagram or starts an empty one, and parses the diagram's XML. It drops nodes whose uuid
 * matches no metadata sub-id and appends nodes, with their fields, for metadata not yet drawn. It
 * then runs the same prune-and-append pass over relation lines, keyed by source entity and source
 * property. The rebuilt XML is written into the diagram object and returned; this class does not
 * store it. Static helpers obtain version-specific managers from the shared engine.
 */
package design.metadata.service.impl;

import design.audit.utils.MetadataVersionUtils;
import design.metadata.service.IMetadataRelationService;
import design.util.MdaEngineUtils;

import framework.base.domain.Diagram;
import framework.base.service.IDiagramSerivce;
import framework.right.utils.AccountHelper;

import java.io.BufferedReader;
import java.io.StringReader;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import mda.metadata.Engine;
import mda.metadata.entites.Metadata;
import mda.metadata.entites.MetadataProRelate;
import mda.metadata.entites.MetadataProperty;
import mda.metadata.managers.MetadataManager;
import mda.metadata.managers.MetadataProRelateManager;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;
import org.xml.sax.SAXException;

/**
 * 元数据关联关系查询
 *
 */
@Service
public class MetadataRelationService implements IMetadataRelationService {

    /**
     * Injection is optional, but getOrCreateDiagram calls this field unconditionally, so the bean
     * must be present for the main method to run.
     */
    @Autowired(required = false)
    @Qualifier("diagramService")
    private IDiagramSerivce diagramService;

    public static MetadataManager getMetadataManagerLatest() {
        Engine engine = MdaEngineUtils.getEngine();
        MetadataManager manager = engine.getMetadataManager();
        return manager;
    }

    public static MetadataManager getMetadataManager(String version) {
        Engine engine = MdaEngineUtils.getEngine();
        return engine.getMetadataManager(version);
    }

    public static MetadataProRelateManager getMetadataProRelateManager(String version) {
        Engine engine = MdaEngineUtils.getEngine();
        return engine.getMetadataProRelateManager(version);
    }

    @Override
    public Diagram getOrCreateMetadataRelattion(String packageName, String version) throws DocumentException {
        List<Metadata> list = getMetadataManager(version).findByLikePackageName(packageName);
        Set<String> packageIds = new HashSet<>();
        // Seeded with "0", so relations filed under that package name are fetched along with those
        // of every loaded metadata package.
        packageIds.add("0");
        // Keys are sub-ids, the same form stored in the node uuid attributes, so diagram nodes can
        // be matched to metadata.
        Map<String, Metadata> idMapMetadata = getIdMapMetadata(list);
        Set<String> exsitSet = new HashSet<>();
        Diagram diagram = getOrCreateDiagram(packageName, version);
        Element root = getDiagramElement(diagram.getDiagramStr());
        Element nodeRoot = root.element("nodes");
        List<Element> nodes = nodeRoot.elements("node");
        int length = nodes.size();
        // 移除已不存在的元数据节点
        for (int i = 0; i < length; i++) {
            Element node = nodes.get(i);
            if (!idMapMetadata.containsKey(node.attributeValue("uuid"))) {
                // Stepping i and length back after a removal makes the next pass examine the
                // element that shifted into slot i, so no node is skipped.
                nodes.remove(i);
                i--;
                length--;
            } else {
                // Remembered so that the following loop adds only metadata that is not already
                // drawn.
                exsitSet.add(node.attributeValue("uuid"));
            }
        }
        int j = 0;
        for (Metadata md : list) {
            // Every metadata package is collected, whether drawn or not, for the relation query
            // below.
            packageIds.add(md.getPackageName());
            if (!exsitSet.contains(MetadataVersionUtils.getSubId(md.getId()))) {
                Element newNode = nodeRoot.addElement("node");
                newNode.addAttribute("uid", MetadataVersionUtils.getSubId(md.getId()));
                newNode.addAttribute("uuid", MetadataVersionUtils.getSubId(md.getId()));
                // New nodes are staggered diagonally after the kept ones. With 3 kept nodes, the
                // first new node gets x = y = (0 + 3) * 10 + 50 = 80 and the next gets 90. The
                // arithmetic runs before + "" turns the result into text.
                newNode.addAttribute("x", (j + exsitSet.size()) * 10 + 50 + "");
                newNode.addAttribute("y", (j + exsitSet.size()) * 10 + 50 + "");
                newNode.addAttribute("name", md.getName());
                newNode.addAttribute("nameEn", md.getEnDisplayName());
                // Each property becomes a field child carrying its sub-id, primary-key flag, name
                // and English name as attribute text.
                for (MetadataProperty mp : md.getProperties()) {
                    Element newField = newNode.addElement("field");
                    newField.addAttribute("id", MetadataVersionUtils.getSubId(mp.getId()));
                    newField.addAttribute("isPk", mp.getIsPrimaryKey() + "");
                    newField.addAttribute("name", mp.getName());
                    newField.addAttribute("nameEn", mp.getEnDisplayName());
                }
                j++;
            }
        }
        List<MetadataProRelate> relationList = getMetadataProRelateManager(version).findByPackageNames(Arrays.asList(packageIds.toArray(new String[0])));
        Map<String, MetadataProRelate> idMapMetadataProRelate = getIdMapMetadataProRelate(relationList);
        Set<String> exsitRelateSet = new HashSet<>();
        Element lineRoot = root.element("lines");
        List<Element> lines = lineRoot.elements("line");
        int length1 = lines.size();
        // 移除已不存在的关联连线
        for (int i = 0; i < length1; i++) {
            Element line = lines.get(i);
            // A line's key is startEntity plus "&&" plus startProperty, both stored as sub-ids, the
            // key built in getIdMapMetadataProRelate.
            if (!idMapMetadataProRelate.containsKey(line.attributeValue("startEntity") + "&&" + line.attributeValue("startProperty"))) {
                // Same index step-back as in the node loop, so no line is skipped after a removal.
                lines.remove(i);
                i--;
                length1--;
            } else {
                exsitRelateSet.add(line.attributeValue("startEntity") + "&&" + line.attributeValue("startProperty"));
            }
        }
        for (MetadataProRelate md : relationList) {
            // A line is added only when no kept line has the same source entity and source
            // property. An existing line whose end entity or end property now differs is therefore
            // left as drawn.
            if (!exsitRelateSet.contains(MetadataVersionUtils.getSubId(md.getSourceMetadata()) + "&&" + MetadataVersionUtils.getSubId(md.getSource().getId()))) {
                Element newNode = lineRoot.addElement("line");
                newNode.addAttribute("uid", MetadataVersionUtils.getSubId(md.getId()));
                // Fixed display attributes shared by every generated line.
                newNode.addAttribute("diagramLineType", "line");
                newNode.addAttribute("lineType", "1");
                newNode.addAttribute("lineStyle", "1");
                newNode.addAttribute("arrowType", "1");
                newNode.addAttribute("direction", "1");
                newNode.addAttribute("conerType", "N");
                newNode.addAttribute("canvasType", "3");
                newNode.addAttribute("relateType", "2");
                newNode.addAttribute("startEntity", MetadataVersionUtils.getSubId(md.getSourceMetadata()));
                newNode.addAttribute("endEntity", MetadataVersionUtils.getSubId(md.getTargetMetadata()));
                newNode.addAttribute("startProperty", MetadataVersionUtils.getSubId(md.getSource().getId()));
                newNode.addAttribute("endProperty", MetadataVersionUtils.getSubId(md.getTarget().getId()));
            }
        }

        // Serialising the edited root is what carries the pruning and the additions into the
        // diagram string; nothing is persisted here.
        diagram.setDiagramStr(root.asXML());
        return diagram;
    }

    private Map<String, MetadataProRelate> getIdMapMetadataProRelate(List<MetadataProRelate> list) {
        Map<String, MetadataProRelate> idMapMetadata = new HashMap<>();
        for (MetadataProRelate m : list) {
            // Relations that share a source entity and source property collapse to one entry, the
            // last one in list order.
            idMapMetadata.put(MetadataVersionUtils.getSubId(m.getSourceMetadata()) + "&&" + MetadataVersionUtils.getSubId(m.getSource().getId()), m);
        }
        return idMapMetadata;
    }

    private Map<String, Metadata> getIdMapMetadata(List<Metadata> list) {
        Map<String, Metadata> idMapMetadata = new HashMap<>();
        for (Metadata m : list) {
            // Metadata with equal sub-ids collapse to the last one in the list.
            idMapMetadata.put(MetadataVersionUtils.getSubId(m.getId()), m);
        }
        return idMapMetadata;
    }

    private Diagram getOrCreateDiagram(String packageName, String version) {
        // Looked up by package name, the fixed order name "ER" and the version.
        Diagram diagram = diagramService.getDiagramByOrderForDataModeling(packageName, "ER", version);
        if (diagram == null) {
            diagram = new Diagram();
            diagram.setVersion(version);
            diagram.setOrderId(packageName);
            diagram.setOrderName("ER");
            diagram.setRecordDate(new Date());
            diagram.setVersion(version);
            // A new diagram records the account id from the current user view.
            diagram.setRecorder(AccountHelper.getUserView().getAccountId());
            // Starts with empty nodes and lines containers, so the element lookups in the caller
            // find both.
            diagram.setDiagramStr("<er><nodes> </nodes><lines> </lines></er>");
        }
        return diagram;
    }

    private Element getDiagramElement(String diagramStr) throws DocumentException {
        SAXReader saxReader = new SAXReader();
        try {
            // External general entities, external parameter entities and external DTD loading are
            // switched off before parsing. If the parser rejects a feature, the whole call fails
            // as a DocumentException.
            saxReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            saxReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            saxReader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        } catch (SAXException e) {
            throw new DocumentException(e);
        }
        Document document = null;
        String xmlStr = diagramStr;
        // String.valueOf turns a null diagram string into the text "null", which read rejects with
        // a DocumentException.
        document = saxReader.read(new BufferedReader(new StringReader(String.valueOf(xmlStr))));
        return document.getRootElement();
    }
}
