/*
 * Persists a storing model as a kind of Ldm in T_STORING_MODEL. It adds two lazily loaded
 * relationship lists whose rows are saved and deleted together with the model. It also declares
 * four named JPQL queries, most of them scoped by project and version, and compares instances by
 * id.
 */
package mda.metadata.entites;

import java.util.LinkedList;
import java.util.List;

import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.OneToMany;
import javax.persistence.Table;

import org.hibernate.annotations.Cascade;
import org.hibernate.annotations.CascadeType;

/**
 * 存储模型
 */
@Entity
@Table(name = "T_STORING_MODEL")
@NamedQueries({
		// The first query returns property rows, not models: it joins each model to its properties
		// and keeps those whose metadataProperty id matches within the given project and version.
		// findLdmBySourceId works the other way round from findBySourceId: its subquery reads the
		// sourceId of the model whose id is ldmId. So if model A has sourceId B, passing A returns
		// B.
		@NamedQuery(name = "StoringModel.findPropertyByMetadataPropertyId", query = "SELECT p FROM StoringModel sm join sm.properties p "
				+ " WHERE  p.metadataProperty.id = :metadataPropertyId AND sm.version = :version AND sm.projectId = :projectId"),
		@NamedQuery(name = "StoringModel.findBySourceId", query = "FROM StoringModel t WHERE t.sourceId = :sourceId AND t.version = :version AND t.projectId = :projectId"),
		@NamedQuery(name = "StoringModel.findLdmBySourceId", query = "FROM StoringModel t WHERE t.id in (" +
				"select f.sourceId FROM StoringModel f where f.id=:ldmId)"),
		@NamedQuery(name = "StoringModel.findByProjectId", query="FROM StoringModel t where t.projectId = :projectId and t.version = :version") })
public class StoringModel extends Ldm {

	@OneToMany(fetch = FetchType.LAZY, mappedBy = "storingModel")
	@Cascade({ CascadeType.ALL,CascadeType.DELETE_ORPHAN })
	private List<MetadataRelationship> metadataRelationships = new LinkedList<MetadataRelationship>();

	// OWNER is neither inserted nor updated from this side, so adding an item to this list does
	// not set its OWNER. Each MetadataProRelate row must carry the owner id itself to be found
	// here.
	@OneToMany(fetch = FetchType.LAZY)
	@JoinColumn(name = "OWNER", insertable = false, updatable = false)
	@Cascade({ CascadeType.ALL,CascadeType.DELETE_ORPHAN })
	private List<MetadataProRelate> propertyRelationships = new LinkedList<MetadataProRelate>();

	public List<MetadataRelationship> getMetadataRelationships() {
		return metadataRelationships;
	}

	public void setMetadataRelationships(
			List<MetadataRelationship> metadataRelationships) {
		this.metadataRelationships = metadataRelationships;
	}

	public List<MetadataProRelate> getPropertyRelationships() {
		return propertyRelationships;
	}

	public void setPropertyRelationships(
			List<MetadataProRelate> propertyRelationships) {
		this.propertyRelationships = propertyRelationships;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == null)
			return false;
		if (!(obj instanceof StoringModel))
			return false;
		StoringModel temp = (StoringModel) obj;
		// An argument without an id never matches, so a model with a null id is unequal even to
		// itself.
		return temp.getId() != null && temp.getId().equals(this.getId());

	}

}
