/*
 * Base for mapped metadata entities that copies each value given through its setters into a
 * transient fields map, kept alongside the persisted columns. The properties list is a
 * parent-to-child relation whose children keep their own fields maps, and setProperties links
 * those maps into this one under "properties". The primary-key property is found by scanning the
 * properties and is cached on first use. Equality depends only on the id.
 */
package mda.metadata.entites;

import design.category.domain.Catalog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.ManyToMany;
import javax.persistence.MappedSuperclass;
import javax.persistence.OneToMany;
import javax.persistence.OrderBy;
import javax.persistence.Transient;

import org.hibernate.annotations.Cache;
import org.hibernate.annotations.CacheConcurrencyStrategy;
import org.hibernate.annotations.Cascade;
import org.hibernate.annotations.Fetch;
import org.hibernate.annotations.FetchMode;

@MappedSuperclass
/** 
 * 元数据
 * 
 */
public  class SuperMetadata<PROP extends SuperMetadataProperty<? extends SuperMetadata<PROP>>> extends BaseMetadata  {
		
	private static final long serialVersionUID = 7781505045630991676L;
	public static final String  TABLENAME="DM_METADATA";
	public static final String  TABLEDESC="元数据";
	@Column(name="ENDISPLAYNAME")
	private String enDisplayName;
	
	@Column(name="ISMASTERDATA",columnDefinition="char(1)")
	private Boolean isMasterData;
    
	/**
	 * Field initializers run before this body, so fields already exists when setId records the id
	 * in it.
	 */
	public SuperMetadata(String id) {
		this.setId(id);
	}

	public SuperMetadata() {
	}

	/**
	 * Holds only what the setters wrote: defaults such as isCdc = FALSE and values assigned other
	 * than through these setters are absent. The getters never read from it.
	 */
	@Transient
	private Map<String, Object> fields = new HashMap<String, Object>();

	private Boolean enabled;
	
	/**
	 * Only REFRESH cascades, so saving or deleting metadata never saves or deletes catalogs. Rows
	 * of DM_CATALOG_BUSINESS link BUSINESS_ID, this entity, to CATALOG_ID.
	 */
	@ManyToMany(cascade = CascadeType.REFRESH, fetch = FetchType.LAZY)
	@JoinTable(name = "DM_CATALOG_BUSINESS", inverseJoinColumns = @JoinColumn(name = "CATALOG_ID"), joinColumns = @JoinColumn(name = "BUSINESS_ID"))
	private Set<Catalog> catalogs = new HashSet<Catalog>();
	
	/** 是否为cdc表 */
	private Boolean isCdc=Boolean.FALSE;
	
	/**主键属性*/
	@Transient
	private PROP primaryKeyProp;
	
	/**
	 * There is no break, so the last property flagged as primary key wins. Once found, the result
	 * is kept even if properties later change; when none is flagged, the scan repeats on every
	 * call. Each flag is unboxed, so a null isPrimaryKey throws NullPointerException.
	 */
	public PROP getPrimaryKeyProp() {
		if (primaryKeyProp == null) {
			List<PROP> props = getProperties();
			for (PROP prop:props) {
				if (prop.getIsPrimaryKey()) {
					primaryKeyProp = prop;
				}
			}
		}
		return primaryKeyProp;
	}

	public String getEnDisplayName() {
		return enDisplayName;
	}

	public void setEnDisplayName(String enDisplayName) {
		this.enDisplayName = enDisplayName;
		fields.put("enDisplayName", enDisplayName);
	}
	
	public Boolean getIsMasterData() {
		return isMasterData;
	}

	public void setIsMasterData(Boolean isMasterData) {
		this.isMasterData = isMasterData;
		fields.put("isMasterData", isMasterData);
	}

	public Set<Catalog> getCatalogs() {
		return catalogs;
	}

	public void setCatalogs(Set<Catalog> catalogs) {
		this.catalogs = catalogs;
		fields.put("catalogs", catalogs);
	}
	
	public Boolean getEnabled() {
		return enabled;
	}

	public void setEnabled(Boolean enabled) {
		this.enabled = enabled;
		fields.put("enabled", enabled);
	}
	
	public void setName(String name) {
		super.setName(name);
		fields.put("name", name);
	}

	public void setCode(String code) {
		super.setCode(code);
		fields.put("code", code);
	}

	public void setDescription(String description) {
		super.setDescription(description);
		fields.put("description", description);
	}

	
	public void setPackageName(String packageName) {
		super.setPackageName(packageName);
		fields.put("packageName", packageName);
	}
	
	public Boolean getIsCdc() {
		return isCdc;
	}

	public void setIsCdc(Boolean isCdc) {
		this.isCdc = isCdc;
		fields.put("isCdc", isCdc);
	}

	public void setProjectId(String projectId) {
		super.setProjectId(projectId);
		fields.put("projectId", projectId);
	}
	
	public void setVersion(String version) {
		super.setVersion(version);
		fields.put("version", version);
	}	

	public void setId(String id) {
		super.setId(id);
		fields.put("id", id);
	}
	
	/**
	 * FetchMode.JOIN makes Hibernate load the list with its owner by outer join, overriding LAZY.
	 * Children are deleted when removed from the list or when the owner is deleted.
	 */
	@OneToMany(fetch = FetchType.LAZY, mappedBy = "owner")
	@Cascade({ org.hibernate.annotations.CascadeType.ALL, org.hibernate.annotations.CascadeType.DELETE_ORPHAN })
	@Fetch(FetchMode.JOIN)
	@OrderBy("code")
	@Cache(usage = CacheConcurrencyStrategy.READ_WRITE)
	private List<PROP> properties = new ArrayList<PROP>();

	public List<PROP> getProperties() {
		return properties;
	}
	
	/**
	 * Stores each child's own fields map, not a copy, so later setter calls on a child show up
	 * here; items added later through getProperties do not. A null list throws
	 * NullPointerException in the loop.
	 */
	public void setProperties(List<PROP> properties) {
		this.properties = properties;
		List<Map<String, Object>> mapList = new ArrayList<Map<String, Object>>();
		for (PROP prop : properties) {
			mapList.add(prop.getFields());
		}
		fields.put("properties", mapList);

	}

	@Override
	public boolean equals(Object obj) {
		if (obj == null)
			return false;
		if (!(obj instanceof SuperMetadata))
			return false;
		SuperMetadata temp = (SuperMetadata) obj;
		String id = temp.getId();
		// A null id on the argument yields false, so unsaved objects never equal anything,
		// including themselves.
		if (id != null)
			return temp.getId().equals(this.getId());
		else
			return false;

	}

	public Map<String, Object> getFields() {
		return fields;
	}

	public void setFields(Map<String, Object> fields) {
		this.fields = fields;
	}
}
