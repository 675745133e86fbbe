/*
 * JPA entity in table dm_metadata_rela recording a typed relationship from a source Metadata to a
 * target Metadata, optionally tied to a StoringModel. Both endpoints load eagerly with the
 * relationship, while the storing model loads lazily. REFRESH is the only cascade, so saving or
 * deleting a relationship never persists or removes the linked records. Identity is the id alone,
 * which setId also copies into the name.
 */
package mda.metadata.entites;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import mda.metadata.enums.Relationship;

@Entity
@Table(name = "dm_metadata_rela")
public class MetadataRelationship extends BaseMetadata {

    @Column(name = "F_RELATIONSHIP")
    private Relationship relationship;

    @ManyToOne(fetch = FetchType.EAGER, cascade = CascadeType.REFRESH)
    @JoinColumn(name = "F_SOURCE")
    private Metadata source;

    @ManyToOne(fetch = FetchType.EAGER, cascade = CascadeType.REFRESH)
    @JoinColumn(name = "F_TARGET")
    private Metadata target;
    
    @ManyToOne(fetch = FetchType.LAZY, cascade = CascadeType.REFRESH)
    @JoinColumn(name = "F_STORING_MODEL")
    private StoringModel storingModel;

    /**
     * Keeps name equal to id: each call overwrites any name set earlier, so a different name must
     * be set after the id, not before.
     */
    @Override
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

	public Metadata getSource() {
		return source;
	}

	public void setSource(Metadata source) {
		this.source = source;
	}

	public Metadata getTarget() {
		return target;
	}

	public void setTarget(Metadata target) {
		this.target = target;
	}

	public StoringModel getStoringModel() {
		return storingModel;
	}

	public void setStoringModel(StoringModel storingModel) {
		this.storingModel = storingModel;
	}
	
	@Override
    public boolean equals(Object obj) {
        if(obj == null) {
            return false;
        }
        if(!(obj instanceof MetadataRelationship)) {
            return false;
        }
        // Two separately loaded instances for the same row compare equal, and the other object's
        // id must be non-null before this comparison.
        MetadataRelationship temp = (MetadataRelationship)obj;
        return temp.getId().equals(this.getId());
    }
}
