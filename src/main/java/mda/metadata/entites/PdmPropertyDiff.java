/*
 * Groups column-level comparison results into deleted, added and modified lists, each keyed by the
 * id of the owning Pdm. Modified columns are kept separately for the source side and the dist
 * side. Each add method looks up the owner's current list and passes it to addProperty, which
 * creates the list on first use and stores it back. The getAll methods flatten one map into a new
 * list.
 */
package mda.metadata.entites;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

@Deprecated
public class PdmPropertyDiff {
    // Map<PDM ID, PdmProperties>
    private Map<String, List<PdmProperty>> fieldDeletedToMapping = new Hashtable<String, List<PdmProperty>>();

    private Map<String, List<PdmProperty>> fieldModifiedToSourceMaping = new Hashtable<String, List<PdmProperty>>();

    private Map<String, List<PdmProperty>> fieldAddedToMapping = new Hashtable<String, List<PdmProperty>>();

    private Map<String, List<PdmProperty>> fieldModifiedToDistMapping = new Hashtable<String, List<PdmProperty>>();

    /**
     * Returns the stored list itself, or null when the owner has no entries. Changes made to the
     * returned list show up in the diff.
     */
    public List<PdmProperty> getDeletedPropertiesByPdmId(String pdmId) {
        return fieldDeletedToMapping.get(pdmId);
    }

    public List<PdmProperty> getModifiedSourcePropertiesByPdmId(String pdmId) {
        return fieldModifiedToSourceMaping.get(pdmId);
    }

    public List<PdmProperty> getModifiedDistPropertiesByPdmId(String pdmId) {
        return fieldModifiedToDistMapping.get(pdmId);
    }

    public List<PdmProperty> getAddedPropertiesByPdmId(String pdmId) {
        return fieldAddedToMapping.get(pdmId);
    }

    public List<PdmProperty> getAllAddedProperties() {
        return getAllProperties(fieldAddedToMapping);
    }

    public List<PdmProperty> getAllModifiedSourceProperties() {
        return getAllProperties(fieldModifiedToSourceMaping);
    }

    public List<PdmProperty> getAllModifiedDistProperties() {
        return getAllProperties(fieldModifiedToDistMapping);
    }

    public List<PdmProperty> getAllDeletedProperties() {
        return getAllProperties(fieldDeletedToMapping);
    }

    /**
     * The capacity starts at the number of owners, not the number of columns. For example, p1 with
     * [a, b] and p2 with [c] give a new list of a, b and c, in Hashtable order, that shares the
     * PdmProperty objects.
     */
    private List<PdmProperty> getAllProperties(Map<String, List<PdmProperty>> args) {
        Collection<List<PdmProperty>> fields = args.values();
        List<PdmProperty> properties = new ArrayList<PdmProperty>(fields.size());
        for (List<PdmProperty> prop : fields) {
            properties.addAll(prop);
        }

        return properties;
    }

    public void addModifiedSourceProperty(PdmProperty property) {
        // The owner and its id must be non-null, because getOwner().getId() is the Hashtable key
        // and a null key throws NullPointerException.
        List<PdmProperty> modifiedProperties = getModifiedSourcePropertiesByPdmId(property.getOwner().getId());
        addProperty(property, modifiedProperties, fieldModifiedToSourceMaping);
    }

    public void addModifiedDistProperty(PdmProperty property) {
        List<PdmProperty> modifiedProperties = getModifiedDistPropertiesByPdmId(property.getOwner().getId());
        addProperty(property, modifiedProperties, fieldModifiedToDistMapping);
    }

    public void addDeletedProperty(PdmProperty property) {
        List<PdmProperty> deletedProperties = getDeletedPropertiesByPdmId(property.getOwner().getId());
        addProperty(property, deletedProperties, fieldDeletedToMapping);
    }

    public void addAddedProperty(Collection<PdmProperty> properties) {
        for (PdmProperty property : properties) {
            addAddedProperty(property);
        }
    }

    public void addAddedProperty(PdmProperty property) {
        List<PdmProperty> addedProperties = getAddedPropertiesByPdmId(property.getOwner().getId());
        addProperty(property, addedProperties, fieldAddedToMapping);
    }

    /**
     * The first call for owner p1 finds null, creates [a] and puts it. A second call finds that
     * same list, appends b to give [a, b] and puts it again under p1, which leaves the map
     * unchanged. Duplicates are not filtered.
     */
    private void addProperty(PdmProperty property, List<PdmProperty> properties, Map<String, List<PdmProperty>> args) {
        if (properties == null) {
            properties = new LinkedList<PdmProperty>();
        }
        properties.add(property);
        args.put(property.getOwner().getId(), properties);
    }
}
