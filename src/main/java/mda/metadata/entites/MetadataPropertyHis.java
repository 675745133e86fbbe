/*
 * JPA entity in table dm_metadata_pro_his that ties the shared property fields of
 * SuperMetadataProperty to MetadataHis, storing its owning MetadataHis through the OWNER
 * foreign-key column.
 */
package mda.metadata.entites;

import framework.web.ui.model.IBaseUIModel;

import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

@Entity
@Table(name = "dm_metadata_pro_his")
public class MetadataPropertyHis extends SuperMetadataProperty<MetadataHis>
		implements IBaseUIModel {

	@ManyToOne
	@JoinColumn(name = "OWNER")
	private MetadataHis owner;

	@Override
	public MetadataHis getOwner() {
		return this.owner;
	}

	@Override
	public void setOwner(MetadataHis owner) {
		this.owner = owner;
	}

}
