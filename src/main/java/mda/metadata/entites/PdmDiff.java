/*
 * Holds the table-level result of comparing two physical models: deleted, added and modified Pdm
 * entries, with each map keyed by table name. A modified table is stored twice, once for the
 * source side and once for the dist side. Column-level changes are kept in a separate
 * PdmPropertyDiff, which the caller sets.
 */
package mda.metadata.entites;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

@Deprecated
public class PdmDiff {

    // Map<TABLE_NAME, Pdm>
    private Map<String, Pdm> tableDeletedToMapping = new Hashtable<String, Pdm>();

    /**
     * The source and dist maps use the same table-name keys, so the two sides of a modified table
     * can be paired by name.
     */
    private Map<String, Pdm> tableModifiedToDistMapping = new Hashtable<String, Pdm>();

    private Map<String, Pdm> tableModifiedToSourceMapping = new Hashtable<String, Pdm>();

    private Map<String, Pdm> tableAddedToMapping = new Hashtable<String, Pdm>();

    private PdmPropertyDiff pdmPropertyDiff;

    public Pdm getDeletedTablesByTableName(String tableName) {
        return tableDeletedToMapping.get(tableName);
    }

    /**
     * Reads only the dist-side map. The source-side copy of a modified table can be reached only
     * through getAllSourceModifiedPdm.
     */
    public Pdm getModifiedTablesByTableName(String tableName) {
        return tableModifiedToDistMapping.get(tableName);
    }

    public Pdm getAddedTablesByTableName(String tableName) {
        return tableAddedToMapping.get(tableName);
    }

    /**
     * The key is getTableName(). A second Pdm with the same name replaces the first, and a null
     * name or Pdm throws NullPointerException from Hashtable.
     */
    public void addDeletedPdm(Pdm pdm) {
        tableDeletedToMapping.put(pdm.getTableName(), pdm);
    }

    public void addAddedPdm(Collection<Pdm> pdms) {
        for (Pdm pdm : pdms) {
            addAddedPdm(pdm);
        }
    }

    /**
     * Returns a new list, so callers can change it without touching the map. Its order follows
     * Hashtable iteration, not insertion.
     */
    public List<Pdm> getAllDeletedPdm() {
        List<Pdm> result = new ArrayList<Pdm>(tableDeletedToMapping.values());
        return result;
    }

    public List<Pdm> getAllAddedPdm() {
        List<Pdm> result = new ArrayList<Pdm>(tableAddedToMapping.values());
        return result;
    }

    public List<Pdm> getAllDistModifiedPdm() {
        List<Pdm> result = new LinkedList<Pdm>(tableModifiedToDistMapping.values());
        return result;
    }

    public List<Pdm> getAllSourceModifiedPdm() {
        List<Pdm> result = new LinkedList<Pdm>(tableModifiedToSourceMapping.values());
        return result;
    }

    public void addAddedPdm(Pdm pdm) {
        tableAddedToMapping.put(pdm.getTableName(), pdm);
    }

    public void addSourceModifiedPdm(Pdm pdm) {
        tableModifiedToSourceMapping.put(pdm.getTableName(), pdm);
    }

    public void addDistModifiedPdm(Pdm pdm) {
        tableModifiedToDistMapping.put(pdm.getTableName(), pdm);
    }

    public PdmPropertyDiff getPdmPropertyDiff() {
        return pdmPropertyDiff;
    }

    public void setPdmPropertyDiff(PdmPropertyDiff pdmPropertyDiff) {
        this.pdmPropertyDiff = pdmPropertyDiff;
    }
}
