/*
 * Maps one row of dm_pdm_constraint to a constraint type, the table Pdm that owns it, an optional
 * foreign column, a list of key columns and a key-generation strategy. The key-column list uses
 * the dm_pdm_constr_index_pro link table, which PdmIndex also uses; each entity writes its own id
 * column next to PDM_PROPERTY_ID. Entities go into Hibernate's second-level cache with read-write
 * concurrency, and equality rests on the inherited id alone.
 */
package mda.metadata.entites;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.ManyToOne;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.OneToMany;
import javax.persistence.Table;

import mda.metadata.enums.ConstraintType;
import mda.metadata.enums.PkStrategy;

import org.hibernate.annotations.Cache;
import org.hibernate.annotations.CacheConcurrencyStrategy;
import org.hibernate.annotations.Cascade;
import org.hibernate.annotations.NotFound;
import org.hibernate.annotations.NotFoundAction;

@Entity
@Table(name = "dm_pdm_constraint")
@NamedQueries({
        // Bulk delete limited to one version and projectId: it removes every constraint whose
        // foreign column is a PdmProperty whose own foreignProperty.id equals :id in that same
        // version and project. As a single HQL statement it does not cascade to the associations
        // of the removed constraints.
        @NamedQuery(name = "PdmConstraint.deleteByForeignId", query = "DELETE FROM PdmConstraint pc "
                + " WHERE pc.version = :version and pc.projectId = :projectId   " + " AND pc.foreignProperty.id in (select pp.id from PdmProperty pp where pp.foreignProperty.id = :id and pp.version = :version and pp.projectId = :projectId) ") })
@Cache(usage = CacheConcurrencyStrategy.READ_WRITE)
public class PdmConstraint extends BaseMetadata {

    @Column(name = "CONSTRAINT_TYPE")
    private ConstraintType constraintType;

    // NotFound IGNORE loads a dangling FOREIGN_PROPERTY reference as null instead of throwing.
    // MERGE: a new constraint is merged before the properties of its table, so its column is merged with it.
    @ManyToOne(fetch = FetchType.EAGER, cascade = { CascadeType.REFRESH, CascadeType.MERGE })
    @JoinColumn(name = "FOREIGN_PROPERTY")
    @NotFound(action = NotFoundAction.IGNORE)
    private PdmProperty foreignProperty;

    // Cascade ALL covers every operation, delete included, so removing a constraint also removes
    // the PdmProperty rows in this list. With NotFound IGNORE, link rows that point to a missing
    // property are skipped.
    @OneToMany(fetch = FetchType.LAZY)
    @JoinTable(name = "dm_pdm_constr_index_pro", joinColumns = { @JoinColumn(name = "PDM_CONSTRAINT_ID", referencedColumnName = "ID") }, inverseJoinColumns = { @JoinColumn(name = "PDM_PROPERTY_ID",
        referencedColumnName = "ID") })
    @Cascade({ org.hibernate.annotations.CascadeType.ALL, org.hibernate.annotations.CascadeType.REFRESH })
    @NotFound(action = NotFoundAction.IGNORE)
    private List<PdmProperty> primaryProperties = new ArrayList<PdmProperty>(5);

    // Owner loads lazily and cascades only REFRESH. The owning Pdm must therefore already be
    // persistent before a constraint that references it is flushed.
    @ManyToOne(fetch = FetchType.LAZY, cascade = CascadeType.REFRESH)
    @JoinColumn(name = "OWNER")
    private Pdm owner;

    @Column(name = "PK_STRATEGY")
    private PkStrategy pkStrategy;

    public ConstraintType getConstraintType() {
        return constraintType;
    }

    public void setConstraintType(ConstraintType constraintType) {
        this.constraintType = constraintType;
    }

    public PdmProperty getForeignProperty() {
        return foreignProperty;
    }

    public void setForeignProperty(PdmProperty foreignProperty) {
        this.foreignProperty = foreignProperty;
    }

    public List<PdmProperty> getPrimaryProperties() {
        return primaryProperties;
    }

    public void setPrimaryProperties(List<PdmProperty> primaryProperties) {
        this.primaryProperties = primaryProperties;
    }

    public Pdm getOwner() {
        return owner;
    }

    public void setOwner(Pdm owner) {
        this.owner = owner;
    }

    public PkStrategy getPkStrategy() {
        return pkStrategy;
    }

    public void setPkStrategy(PkStrategy pkStrategy) {
        this.pkStrategy = pkStrategy;
    }

    // Two constraints are equal when their ids are equal, whatever their type, columns or owner.
    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }

        if (!(obj instanceof PdmConstraint)) {
            return false;
        }

        PdmConstraint temp = (PdmConstraint) obj;
        return temp.getId().equals(this.getId());
    }
}
