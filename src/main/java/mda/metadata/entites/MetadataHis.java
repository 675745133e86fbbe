package mda.metadata.entites;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.OneToMany;
import javax.persistence.Table;

import org.hibernate.annotations.Fetch;
import org.hibernate.annotations.FetchMode;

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

	    /**
	     * Joined fetch loads the history properties along with the owner; removing one from the
	     * list deletes it as an orphan.
	     */
	    @OneToMany(fetch = FetchType.LAZY, mappedBy = "owner")
	    @org.hibernate.annotations.Cascade({org.hibernate.annotations.CascadeType.ALL, org.hibernate.annotations.CascadeType.DELETE_ORPHAN})
	    @Fetch(FetchMode.JOIN)
	    private List<MetadataPropertyHis> properties = new ArrayList<MetadataPropertyHis>();

	    @Override
	    public List<MetadataPropertyHis> getProperties() {
	        return properties;
	    }

	    @Override
	    public void setProperties(List<MetadataPropertyHis> properties) {
	        this.properties = properties;
	    }
}
