/*
 * Stores a table alias string together with one PdmProperty and one VdmProperty in
 * dm_pdm_property_alias. Both references load eagerly and cascade only REFRESH, so the properties
 * they point to must be persisted on their own before an alias that references them is flushed.
 */
package mda.metadata.entites;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import org.hibernate.annotations.Cache;
import org.hibernate.annotations.CacheConcurrencyStrategy;

@Entity
@Table(name = "dm_pdm_property_alias")
@Cache(usage = CacheConcurrencyStrategy.READ_WRITE)
public class PdmPropertyAlias extends BaseMetadata {
    @Column(name = "F_TABLEALIAS")
    private String tableAlias;

    @ManyToOne(fetch = FetchType.EAGER, cascade = CascadeType.REFRESH)
    @JoinColumn(name = "F_PDM_PROPERTY")
    private PdmProperty property;

    @ManyToOne(fetch = FetchType.EAGER, cascade = CascadeType.REFRESH)
    @JoinColumn(name = "F_VDM_PROPERTY")
    private VdmProperty vdmProperty;

    public String getTableAlias() {
        return tableAlias;
    }

    public void setTableAlias(String tableAlias) {
        this.tableAlias = tableAlias;
    }

    public PdmProperty getProperty() {
        return property;
    }

    public void setProperty(PdmProperty property) {
        this.property = property;
    }

    public VdmProperty getVdmProperty() {
        return vdmProperty;
    }

    public void setVdmProperty(VdmProperty vdmProperty) {
        this.vdmProperty = vdmProperty;
    }

    /**
     * Compares by id alone. Two aliases with the same alias text and the same properties but
     * different ids are unequal.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }

        if (!(obj instanceof PdmPropertyAlias)) {
            return false;
        }

        PdmPropertyAlias temp = (PdmPropertyAlias) obj;
        return temp.getId().equals(this.getId());
    }
}
