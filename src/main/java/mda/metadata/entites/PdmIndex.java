/*
 * Maps one row of dm_pdm_index to an index type, the owning table Pdm and the columns the index
 * covers. The columns are linked through dm_pdm_constr_index_pro under PDM_INDEX_ID, the same link
 * table PdmConstraint fills under its own id column. Entities can be cached in the second-level
 * cache with read-write concurrency.
 */
package mda.metadata.entites;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.Cacheable;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Table;

import mda.metadata.enums.IndexType;

import org.hibernate.annotations.Cache;
import org.hibernate.annotations.CacheConcurrencyStrategy;
import org.hibernate.annotations.Cascade;
import org.hibernate.annotations.CascadeType;
import org.hibernate.annotations.NotFound;
import org.hibernate.annotations.NotFoundAction;

@Entity
@Table(name = "dm_pdm_index")
@Cacheable
@Cache(usage = CacheConcurrencyStrategy.READ_WRITE)
public class PdmIndex extends BaseMetadata {
    private static final long serialVersionUID = -3269174002603110969L;

    @Column(name = "INDEX_TYPE")
    private IndexType indexType;

    /**
     * Cascade ALL plus REFRESH applies every operation, delete included, to these PdmProperty
     * rows, so deleting an index also deletes its columns.
     */
    @OneToMany(fetch = FetchType.LAZY)
    @JoinTable(name = "dm_pdm_constr_index_pro", joinColumns = { @JoinColumn(name = "PDM_INDEX_ID", referencedColumnName = "ID") }, inverseJoinColumns = { @JoinColumn(name = "PDM_PROPERTY_ID", referencedColumnName = "ID") })
    @Cascade({ CascadeType.ALL, CascadeType.REFRESH })
    @NotFound(action = NotFoundAction.IGNORE)
    private List<PdmProperty> properties = new ArrayList<PdmProperty>();

    /**
     * The owner loads eagerly with each index, whereas PdmConstraint loads its owner lazily.
     */
    @ManyToOne(fetch = FetchType.EAGER, cascade = javax.persistence.CascadeType.REFRESH)
    @JoinColumn(name = "OWNER")
    private Pdm owner;

    public Pdm getOwner() {
        return owner;
    }

    public void setOwner(Pdm owner) {
        this.owner = owner;
    }

    public List<PdmProperty> getProperties() {
        return properties;
    }

    public void setProperties(List<PdmProperty> properties) {
        this.properties = properties;
    }

    public IndexType getIndexType() {
        return indexType;
    }

    public void setIndexType(IndexType indexType) {
        this.indexType = indexType;
    }

    /**
     * Equality depends on id alone. An index whose own id is null equals no object, not even the
     * same instance, until it has been given an id.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }

        if (!(obj instanceof PdmIndex)) {
            return false;
        }

        PdmIndex temp = (PdmIndex) obj;
        return this.getId() != null && this.getId().equals(temp.getId());
    }

}
