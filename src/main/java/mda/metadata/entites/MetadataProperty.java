/*
 * Maps table dm_metadata_pro as a SuperMetadataProperty tied to its Metadata through column OWNER,
 * cached read-write and usable as an IBaseUIModel.
 */
package mda.metadata.entites;

import framework.web.ui.model.IBaseUIModel;

import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import org.hibernate.annotations.Cache;
import org.hibernate.annotations.CacheConcurrencyStrategy;

/**
 *         <p/>
 *         数据属性
 *         <p/>
 */
@Entity
@Table(name = "dm_metadata_pro")
@Cache(usage = CacheConcurrencyStrategy.READ_WRITE)
public class MetadataProperty extends SuperMetadataProperty<Metadata> implements IBaseUIModel {
    @ManyToOne
    @JoinColumn(name = "OWNER")
    private Metadata owner;


    public Metadata getOwner() {
        return owner;
    }

    public void setOwner(Metadata owner) {
        // Besides the reference, the owner's id is written into the fields map under "owner"; a
        // null owner leaves any earlier entry there unchanged.
        this.owner = owner;
        if (owner != null)
            this.getFields().put("owner", owner.getId());
    }
}
