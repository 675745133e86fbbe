/*
 * Maps table dm_metadata_his as the SuperMetadata counterpart of Metadata whose properties are
 * MetadataPropertyHis; unlike Metadata it declares no second-level cache.
 */
package mda.metadata.entites;

import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "dm_metadata_his")
public class MetadataHis  extends SuperMetadata<MetadataPropertyHis> {
	public static final String TABLENAME = "dm_metadata_his";

	public static final String TABLEDESC = "元数据";
	
	  public MetadataHis() {
	        super();
	    }

	    public MetadataHis(String id) {
	        this.setId(id);
	    }

}
