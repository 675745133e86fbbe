/*
 * Maps table dm_ldm, holding display names, a business domain, a category and an owned list of
 * LdmProperty rows. getId() is overridden to return sourceId, so equality, hashing and every
 * caller of getId() see the source id rather than the id kept by BaseMetadata. The property list
 * is mapped by LdmProperty.owner and cascades all operations with orphan deletion, so removing an
 * element from the list deletes that row on flush.
 */
package mda.metadata.entites;

import java.util.LinkedList;
import java.util.List;

import javax.persistence.Column;
import javax.persistence.DiscriminatorColumn;
import javax.persistence.DiscriminatorType;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.OneToMany;
import javax.persistence.Table;

import org.hibernate.annotations.Cascade;
import org.hibernate.annotations.CascadeType;

/**
* L-DM 实体对象
*/
@Entity
@Table(name = "dm_ldm")
@DiscriminatorColumn(name = "DISCRIMINATOR", discriminatorType = DiscriminatorType.STRING, length = 20)
public class Ldm extends BaseMetadata {
    /**
     * 显示名
     */
    @Column(name = "F_DISPLAYNAME")
    private String displayName;
    /**
     * 英文显示名
     */
    @Column(name = "F_ENDISPLAYNAME")
    private String enDisplayName;
    /**
     * 业务域
     */
    @Column(name = "F_BUSINESSDOMAIN")
    private String businessDomain;
    /**
     * 信息类
     */
    @Column(name = "F_CATEGORY")
    private String category;
    /**
     * 原始Id
     */
    @Column(name = "F_SOURCEID")
    private String sourceId;

    public Ldm() {
        super();
    }

    /**
     * 最外层Id为业务的原始id
     */
    @Override
    public String getId() {
        // Until setSourceId is called this returns null, which makes equals and hashCode fall back
        // to object identity.
        return sourceId;
    }

    public void setSourceId(String sourceId) {
        this.sourceId = sourceId;
    }

    /**
     * Each LdmProperty must have its owner set to this Ldm, because the owner side holds the
     * foreign key; adding to this list alone writes no link.
     */
    @OneToMany(fetch = FetchType.LAZY, mappedBy = "owner")
    @Cascade({CascadeType.ALL, CascadeType.DELETE_ORPHAN})
    private List<LdmProperty> properties = new LinkedList<LdmProperty>();

    public String getBusinessDomain() {
        return businessDomain;
    }

    public void setBusinessDomain(String businessDomain) {
        this.businessDomain = businessDomain;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public List<LdmProperty> getProperties() {
        return properties;
    }

    public void setProperties(List<LdmProperty> properties) {
        this.properties = properties;
    }

    public String getEnDisplayName() {
        return enDisplayName;
    }

    public void setEnDisplayName(String enDisplayName) {
        this.enDisplayName = enDisplayName;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public boolean equals(Object obj) {
        if (obj == null)
            return false;
        if (!(obj instanceof Ldm))
            return false;
        Ldm temp = (Ldm) obj;
        String id = this.getId();
        // With a null id only the same instance is equal, so two fresh Ldm objects without a
        // sourceId differ; with an id such as "A", any Ldm whose getId() returns "A" is equal.
        return id == null ? temp == this : id.equals(temp.getId());
    }

    public int hashCode() {
        String id = this.getId();
        // Mirrors equals: the id's hash when an id is set, otherwise the identity hash, so equal
        // objects always hash alike.
        return id == null ? System.identityHashCode(this) : id.hashCode();
    }
}
