/*
 * Maps table dm_metadata_pro_analyze, recording a link from a source MetadataProperty to a target
 * MetadataProperty plus plain string columns for the source metadata, the target metadata and an
 * owner. Both property links are fetched eagerly and cascade only refresh. setId also writes the
 * id into name, and equality compares ids only.
 */
package mda.metadata.entites;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

/**
 * 元数据属性和元数据属性关系
 */
@Entity
@Table(name = "dm_metadata_pro_analyze")
public class MetadataProAnalyze extends BaseMetadata {
    private String owner;

    @Column(name = "SOURCEMETADATA")
    private String sourceMetadata;
    @Column(name = "TARGETMETADATA")
    private String targetMetadata;

    /**
     * Loading a row also loads both properties, and saving a row never saves them, since refresh
     * is the only cascade.
     */
    @ManyToOne(fetch = FetchType.EAGER, cascade = { javax.persistence.CascadeType.REFRESH })
    @JoinColumn(name = "SOURCE")
    private MetadataProperty source;

    @ManyToOne(fetch = FetchType.EAGER, cascade = { javax.persistence.CascadeType.REFRESH })
    @JoinColumn(name = "TARGET")
    private MetadataProperty target;

    /**
     * Keeps name equal to id, so after this call both hold the same value.
     */
    public void setId(String id) {
        super.setId(id);
        super.setName(id);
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
        if (!(obj instanceof MetadataProAnalyze))
            return false;
        MetadataProAnalyze temp = (MetadataProAnalyze) obj;
        return temp.getId().equals(this.getId());
    }
}
