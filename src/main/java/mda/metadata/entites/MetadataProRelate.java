/*
 * Maps table dm_metadata_pro_rela, a typed Relationship from a source MetadataProperty to a target
 * MetadataProperty. Each row also stores string columns for the source metadata, the target
 * metadata and an owner, and rows are kept in a read-write second-level cache. The named queries
 * find relations by source and target property ids plus relationship, by source property id alone,
 * by sourceMetadata, or by owner. Every query except findBySource also filters on version and
 * projectId. setId mirrors the id into name, and equality compares ids only.
 */
package mda.metadata.entites;

import javax.persistence.Cacheable;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;

import mda.metadata.enums.Relationship;

import org.hibernate.annotations.Cache;
import org.hibernate.annotations.CacheConcurrencyStrategy;

/**
 * 逻辑文件属性关系
 */
@Entity
@Table(name = "dm_metadata_pro_rela")
@NamedQueries({
        // findByMetadata binds its parameter named propId to sourceMetadata, so callers pass the
        // source metadata string under that name. findBySource has no version or projectId filter
        // and can return rows from every version and project.
        @NamedQuery(name = "MetadataProRelate.findByMetadataPropertyAndRelationShip",
                query = "  FROM MetadataProRelate ship  " +
                        "WHERE ship.source.id = :sourceId " +
                        "AND ship.target.id = :targetId    " +
                        "AND ship.relationship = :relationship    " +
                        "AND ship.version = :version AND ship.projectId = :projectId"),
        @NamedQuery(name = "MetadataProRelate.findBySource",
                query = "from MetadataProRelate t where t.source.id = :source"),
        @NamedQuery(name = "MetadataProRelate.findByMetadata",
                query = "  FROM MetadataProRelate ship  " +
                        "WHERE ship.sourceMetadata = :propId " +
                        "   " +
                        "AND ship.version = :version AND ship.projectId = :projectId"),
        @NamedQuery(name = "MetadataProRelate.findByOwner",
                query = "  FROM MetadataProRelate ship  " +
                        "WHERE ship.owner = :owner " +
                        " " +
                        "AND ship.version = :version AND ship.projectId = :projectId")
})
@Cacheable
@Cache(usage = CacheConcurrencyStrategy.READ_WRITE)
public class MetadataProRelate extends BaseMetadata {
    // No @Column is given here, so the provider's default column name for this field applies;
    // findByOwner compares against it.
    private String owner;

    @Column(name = "RELATIONSHIP")
    private Relationship relationship;
    @Column(name = "SOURCEMETADATA")
    private String sourceMetadata;
    @Column(name = "TARGETMETADATA")
    private String targetMetadata;

    // Both ends are fetched eagerly, so each relation the named queries return brings its source
    // and target properties with it; only refresh cascades to them.
    @ManyToOne(fetch = FetchType.EAGER, cascade = { javax.persistence.CascadeType.REFRESH })
    @JoinColumn(name = "SOURCE")
    private MetadataProperty source;

    @ManyToOne(fetch = FetchType.EAGER, cascade = { javax.persistence.CascadeType.REFRESH })
    @JoinColumn(name = "TARGET")
    private MetadataProperty target;

    // Name is set from the id too, so a relation's name and id are the same value right after this
    // call.
    public void setId(String id) {
        super.setId(id);
        super.setName(id);
    }

    public Relationship getRelationship() {
        return relationship;
    }

    public void setRelationship(Relationship relationship) {
        this.relationship = relationship;
    }

    public MetadataProperty getSource() {
        return source;
    }

    public void setSource(MetadataProperty source) {
        this.source = source;
    }

    public MetadataProperty getTarget() {
        return target;
    }

    public void setTarget(MetadataProperty target) {
        this.target = target;
    }

    public String getSourceMetadata() {
        return sourceMetadata;
    }

    public void setSourceMetadata(String sourceMetadata) {
        this.sourceMetadata = sourceMetadata;
    }

    public String getTargetMetadata() {
        return targetMetadata;
    }

    public void setTargetMetadata(String targetMetadata) {
        this.targetMetadata = targetMetadata;
    }

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public boolean equals(Object obj) {
        if (obj == null)
            return false;
        if (!(obj instanceof MetadataProRelate))
            return false;
        MetadataProRelate temp = (MetadataProRelate) obj;
        return temp.getId().equals(this.getId());
    }
}
