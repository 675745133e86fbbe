/*
 * Maps table dm_ldm_property, one attribute of an Ldm that points to a MetadataProperty and
 * records an owner display name. The inherited code attribute is remapped to column F_CODE. owner
 * is loaded lazily and holds the F_OWNER key that Ldm.properties is mapped by, so setting it is
 * what attaches the property to its Ldm. Persisting or merging a property cascades to that Ldm.
 */
package mda.metadata.entites;

import javax.persistence.AttributeOverride;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

/**
 * <p/>
 * 逻辑数据模型属性
 * <p/>
 */
@Entity
@Table(name = "dm_ldm_property")
@AttributeOverride(name = "code", column = @Column(name = "F_CODE"))
public class LdmProperty extends BaseMetadata {
    /**
     * 基础属性
     */
    @ManyToOne(fetch = FetchType.EAGER, cascade = javax.persistence.CascadeType.REFRESH)
    @JoinColumn(name = "F_METADATA_PROPERTY")
    private MetadataProperty metadataProperty;
    /**
     * 拥有者
     */
    @ManyToOne(fetch = FetchType.LAZY, cascade = { javax.persistence.CascadeType.MERGE, javax.persistence.CascadeType.PERSIST,javax.persistence.CascadeType.REFRESH})
    @JoinColumn(name = "F_OWNER")
    private Ldm owner;
    /**
     * 拥有者显示名
     */
    @Column(name = "F_OWNERALIAS")
    private String ownerAlias;

    public MetadataProperty getMetadataProperty() {
        return metadataProperty;
    }

    public void setMetadataProperty(MetadataProperty metadataProperty) {
        this.metadataProperty = metadataProperty;
    }

    public Ldm getOwner() {
        return owner;
    }

    public void setOwner(Ldm owner) {
        this.owner = owner;
    }

    public String getOwnerAlias() {
        return ownerAlias;
    }

    public void setOwnerAlias(String ownerAlias) {
        this.ownerAlias = ownerAlias;
    }

    /**
     * Equal when ids match; the owner and the referenced MetadataProperty play no part.
     */
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (!(obj instanceof LdmProperty))
            return false;
        LdmProperty temp = (LdmProperty) obj;
        return temp.getId().equals(this.getId());
    }
}
