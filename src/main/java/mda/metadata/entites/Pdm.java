/*
 * JPA entity in table dm_pdm describing a physical table built from a Metadata record: table and
 * cdc_ table names, key generation, persisted columns (PdmProperty) and constraints, and generated
 * DDL text. updatePdmByMetadata resets the entity from a Metadata, deriving names through
 * PdmConfiguration and clearing all DDL, then adds one PdmProperty per metadata property through
 * addPdmPropertyByMetadata. Each list of key, foreign-key and index DDL statements is stored in
 * one text column joined by "^^" and split again on read, so a statement must not contain "^^".
 * Indexes, views and the primary-property list are transient and stay in memory only.
 */
package mda.metadata.entites;

import design.category.domain.Catalog;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.ManyToMany;
import javax.persistence.ManyToOne;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.OneToMany;
import javax.persistence.OrderBy;
import javax.persistence.Table;
import javax.persistence.Transient;

import mda.metadata.configuration.PdmConfiguration;
import mda.metadata.enums.GenerationPolicy;
import mda.metadata.enums.MetadataType;
import mda.metadata.enums.PdmType;

import org.hibernate.annotations.Cache;
import org.hibernate.annotations.CacheConcurrencyStrategy;
import org.hibernate.annotations.Cascade;
import org.hibernate.annotations.Fetch;
import org.hibernate.annotations.FetchMode;

@Entity
@Table(name = "dm_pdm")
@NamedQueries({
        // Each named query filters on version and projectId as well as its key;
        // Pdm.findByPdmPropertyId selects PdmProperty rows, not Pdm, so callers get PdmProperty
        // results.
        @NamedQuery(name = "Pdm.findByMetadata", query = "SELECT t FROM Pdm t WHERE t.metadata.id = :metadataId AND t.version = :version AND t.projectId = :projectId"),
        @NamedQuery(name = "Pdm.findByPdmPropertyId", query = "FROM PdmProperty t where t.id = :id AND t.version = :version AND t.projectId = :projectId"),
        @NamedQuery(name = "Pdm.findByTableName", query = "FROM Pdm pdm WHERE pdm.tableName = :tableName AND pdm.version = :version AND pdm.projectId = :projectId") })
@Cache(usage = CacheConcurrencyStrategy.READ_WRITE)
public class Pdm extends BaseMetadata {
	
	@Column(name = "BUSINESSDOMAIN")
	private String businessDomain;

	// 类型
	@Column(name = "CATEGORY")
	private String category;

	@Column(name = "TABLENAME")
	private String tableName;

	@Column(name = "CDCTABLENAME")
	private String cdcTableName;

	// Stored by enum constant name, so renaming a GenerationPolicy constant leaves existing rows
	// unreadable; the same holds for metadataType and type below.
	@Enumerated(EnumType.STRING)
	@Column(name = "GENERATIONPOLICY")
	private GenerationPolicy generationPolicy;
	
	@Column(name = "SEQUENCENAME")
	private String sequenceName;
	
	@Column(name = "CDCSEQUENCENAME")
	private String cdcSequenceName;

	// Columns owned by this table, ordered by code when loaded. With ALL and DELETE_ORPHAN, saving
	// the Pdm saves its properties, and a property removed from this list is deleted on flush;
	// getProperties may rewrite this list itself.
	@OneToMany(fetch = FetchType.LAZY, mappedBy = "owner")
	@Cascade({ org.hibernate.annotations.CascadeType.ALL,
			org.hibernate.annotations.CascadeType.DELETE_ORPHAN })
	@Fetch(FetchMode.JOIN)
	@OrderBy("code")
	@Cache(usage = CacheConcurrencyStrategy.READ_WRITE)
	private List<PdmProperty> properties = new LinkedList<PdmProperty>();

    // Filled only by addPdmPropertyByMetadata; getPrimaryProperties recomputes from properties
    // instead of returning this field.
    @Transient
    private List<PdmProperty> primaryProperties = new LinkedList<PdmProperty>();

	// Same ALL and DELETE_ORPHAN cascade as properties, but with no declared load order.
	@OneToMany(fetch = FetchType.LAZY, mappedBy = "owner")
    @Cascade({ org.hibernate.annotations.CascadeType.ALL,
            org.hibernate.annotations.CascadeType.DELETE_ORPHAN })
	private List<PdmConstraint> constraints = new LinkedList<PdmConstraint>();

	@Transient
	private List<PdmIndex> indexs = new LinkedList<PdmIndex>();

	@Column(name = "TABLEDDL")
	private String tableDdl;
	
	@Column(name = "MODIFIEDTABLEDDL")
	private String modifiedTableDdl;

	@Column(name = "SEQUENCEDDL")
	private String sequenceDdl;
	
	@Column(name = "MODIFIEDSEQUENCEDDL")
	private String modifiedSequenceDdl;
	
	@Column(name = "CDCTABLEDDL")
	private String cdcTableDdl;
	
	@Column(name = "CDCSEQUENCEDDL")
	private String cdcSequenceDdl;
	
    @Transient
    private List<Vdm> vdms = new LinkedList<Vdm>();

    // Each of the nine *Ddls columns holds a statement list joined by "^^"; the field is written
    // and read only through the List-typed accessors below.
    @Column(name = "PRIMARYKEY_DDLS")
    private String primaryKeyDdls;
    
    @Column(name = "MODIFIED_PRIMARYKE_DDLS")
    private String modifiedPrimaryKeyDdls;
    
    @Column(name = "FOREIGNKEY_DDLS")
    private String foreignKeyDdls;
    
    @Column(name = "MODIFIED_FOREIGNKEY_DDLS")
    private String modifiedForeignKeyDdls;
    
    @Column(name = "INDEX_DDLS")
    private String indexDdls;
    
    @Column(name = "MODIFIED_INDEX_DDLS")
    private String modifiedIndexDdls;
    
    @Column(name = "CDC_PRIMARYKEY_DDLS")
    private String cdcPrimaryKeyDdls;
    
    @Column(name = "CDC_FOREIGNKEY_DDLS")
    private String cdcForeignKeyDdls;
    
    @Column(name = "CDC_INDEX_DDLS")
    private String cdcIndexDdls;

    // New instances start at false; a row loaded with a null column can still yield null here.
    @Column(name = "ISINTERMEDIATE")
    private Boolean isIntermediate = false;
    
    @Enumerated(EnumType.STRING)
    @Column(name = "METADATA_TYPE")
    private MetadataType metadataType;

    @Column(name = "SOURCELDMID")
    private String sourceLdmId;
    
    // Lazy with a JOIN fetch hint; only REFRESH cascades, so the Metadata must already be
    // persisted when this Pdm is saved.
    @ManyToOne(fetch = FetchType.LAZY, cascade = javax.persistence.CascadeType.REFRESH)
    @JoinColumn(name = "METADATA")
    @Fetch(FetchMode.JOIN)
    private Metadata metadata;
    
    // Join table rows pair BUSINESS_ID (this Pdm) with CATALOG_ID; REFRESH is the only cascade, so
    // catalogs are not created or deleted through this set.
    @ManyToMany(cascade = javax.persistence.CascadeType.REFRESH, fetch = FetchType.LAZY)
    @JoinTable(name = "DM_CATALOG_BUSINESS", inverseJoinColumns = @JoinColumn(name = "CATALOG_ID"), joinColumns = @JoinColumn(name = "BUSINESS_ID"))
    private Set<Catalog> catalogs = new HashSet<Catalog>();
	
    //数据类型集
    private String dataSourceSet;
    
    // Like dataSourceSet above, this field and dataSourceType have no @Column, so they map to
    // columns named by the provider's default rule for the field name.
    private Boolean isOutSide;
    
    private String dataSourceType;
	
	@Enumerated(EnumType.STRING)
	@Column(name = "TYPE")
	private PdmType type;
		
	public PdmType getType() {
		return type;
	}

	public void setType(PdmType type) {
		this.type = type;
	}

	public Metadata getMetadata() {
        return metadata;
    }

    public void setMetadata(Metadata metadata) {
        this.metadata = metadata;
    }

    public Boolean getIsIntermediate() {
		return isIntermediate;
	}

	public void setIsIntermediate(Boolean isIntermediate) {
		this.isIntermediate = isIntermediate;
	}

	public Set<Catalog> getCatalogs() {
		return catalogs;
	}

	public void setCatalogs(Set<Catalog> catalogs) {
		this.catalogs = catalogs;
	}

	public String getBusinessDomain() {
		return businessDomain;
	}

	public void setBusinessDomain(String businessDomain) {
		this.businessDomain = businessDomain;
	}
	public String getDataSourceSet() {
		return dataSourceSet;
	}

	public void setDataSourceSet(String dataSourceSet) {
		this.dataSourceSet = dataSourceSet;
	}
	public Boolean getIsOutSide() {
		return isOutSide;
	}

	public void setIsOutSide(Boolean isOutSide) {
		this.isOutSide = isOutSide;
	}
	
	public String getDataSourceType() {
		return dataSourceType;
	}

	public void setDataSourceType(String dataSourceType) {
		this.dataSourceType = dataSourceType;
	}
	
	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getTableName() {
		return tableName;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	public String getCdcTableName() {
		return cdcTableName;
	}

	public void setCdcTableName(String cdcTableName) {
		this.cdcTableName = cdcTableName;
	}

	public GenerationPolicy getGenerationPolicy() {
		return generationPolicy;
	}

	public void setGenerationPolicy(GenerationPolicy generationPolicy) {
		this.generationPolicy = generationPolicy;
	}

	public String getSequenceName() {
		return sequenceName;
	}

	public void setSequenceName(String sequenceName) {
		this.sequenceName = sequenceName;
	}

	public String getCdcSequenceName() {
		return cdcSequenceName;
	}

	public void setCdcSequenceName(String cdcSequenceName) {
		this.cdcSequenceName = cdcSequenceName;
	}

	// Removes entries with a repeated field name on every call: entries are keyed by getFieldName
	// in a LinkedHashMap, where a later duplicate replaces the value but keeps the first key's
	// position. E.g. [a(id), b(name), c(id)] gives {id→c, name→b}, so the list becomes [c, b].
	// Only then is the managed list cleared and refilled, and with DELETE_ORPHAN the dropped entry
	// a is deleted on flush. A null or empty list is returned as is.
	public List<PdmProperty> getProperties() {
		Map<String, PdmProperty> l= new LinkedHashMap<String, PdmProperty>();
		if(properties!=null&&(properties.size()>0)){//判断fieldName是否重复
			for(int i=0;i<properties.size();i++){
				l.put(properties.get(i).getFieldName(), properties.get(i));
			}
			if(properties.size()!=l.size()){//重复去重
				properties.clear();
				properties.addAll(new ArrayList<PdmProperty>(l.values()));
			}
			return this.properties;
		}
		return this.properties;
	}

	// Returns the stored list as is, without the field-name check that getProperties applies.
	public List<PdmProperty> getThisProperties() {
		return this.properties;
	}
	
	public void setProperties(List<PdmProperty> properties) {
		this.properties = properties;
	}

    // Builds a new list on each call, keeping properties whose getIsPrimaryKey is true in list
    // order; edits to the returned list do not reach this entity.
    public List<PdmProperty> getPrimaryProperties() {
        List<PdmProperty> primaryProperties2 = new LinkedList<PdmProperty>();
        for(PdmProperty pdmProperty:this.properties){
            if(pdmProperty.getIsPrimaryKey()){
                primaryProperties2.add(pdmProperty);
            }
        }
		return primaryProperties2;
	}

	// Writes only the transient field; getPrimaryProperties keeps deriving its result from
	// properties.
	public void setPrimaryProperties(List<PdmProperty> primaryProperties) {
		this.primaryProperties = primaryProperties;
	}

	public List<PdmConstraint> getConstraints() {
		return constraints;
	}

	public void setConstraints(List<PdmConstraint> constraints) {
		this.constraints = constraints;
	}

	public String getTableDdl() {
		return tableDdl;
	}

	public void setTableDdl(String tableDdl) {
		this.tableDdl = tableDdl;
	}

	public String getModifiedTableDdl() {
		return modifiedTableDdl;
	}

	public void setModifiedTableDdl(String modifiedTableDdl) {
		this.modifiedTableDdl = modifiedTableDdl;
	}

	public String getSequenceDdl() {
		return sequenceDdl;
	}

	public void setSequenceDdl(String sequenceDdl) {
		this.sequenceDdl = sequenceDdl;
	}

	public String getModifiedSequenceDdl() {
		return modifiedSequenceDdl;
	}

	public void setModifiedSequenceDdl(String modifiedSequenceDdl) {
		this.modifiedSequenceDdl = modifiedSequenceDdl;
	}

	// Splits the stored text on the literal "^^", escaped because ^ is a regex anchor; null or ""
	// yields an empty list. E.g. "ALTER A^^ALTER B" gives [ALTER A, ALTER B]. Each call returns a
	// new list, so changes are kept only when passed back to the setter.
	public List<String> getPrimaryKeyDdls() {
		List<String> list=new ArrayList<String>();
		if((!"".equals(primaryKeyDdls))&&primaryKeyDdls!=null){
			String[] valueString = primaryKeyDdls.split("\\^\\^");
			for(int i=0;i<valueString.length;i++){
				list.add(valueString[i]);
			}
			return list;
		}
		return list;
	}

	// Puts "^^" between items and none after the last: [A, B] stores "A^^B", an empty list stores
	// "" rather than null, and the list itself must not be null.
	public void setPrimaryKeyDdls(List<String> primaryKeyDdls) {
		StringBuffer sb=new StringBuffer();
		for(int i=0;i<primaryKeyDdls.size();i++){
			sb.append(primaryKeyDdls.get(i));
			if(i<primaryKeyDdls.size()-1){
				sb.append("^^");
			}
		}
		this.primaryKeyDdls = sb.toString();
	}

	// Decodes modifiedPrimaryKeyDdls with the same "^^" split and empty rules as
	// getPrimaryKeyDdls.
	public List<String> getModifiedPrimaryKeyDdls() {
		List<String> list=new ArrayList<String>();
		if((!"".equals(modifiedPrimaryKeyDdls))&&modifiedPrimaryKeyDdls!=null){
			String[] valueString = modifiedPrimaryKeyDdls.split("\\^\\^");
			for(int i=0;i<valueString.length;i++){
				list.add(valueString[i]);
			}
			return list;
		}
		return list;
	}

	public void setModifiedPrimaryKeyDdls(List<String> modifiedPrimaryKeyDdls) {
		StringBuffer sb=new StringBuffer();
		for(int i=0;i<modifiedPrimaryKeyDdls.size();i++){
			sb.append(modifiedPrimaryKeyDdls.get(i));
			if(i<modifiedPrimaryKeyDdls.size()-1){
				sb.append("^^");
			}
		}
		this.modifiedPrimaryKeyDdls = sb.toString();
	}

	// Reads foreignKeyDdls; updatePdmByMetadata resets it to "" through the setter, which this
	// getter turns into an empty list.
	public List<String> getForeignKeyDdls() {
		List<String> list=new ArrayList<String>();
		if((!"".equals(foreignKeyDdls))&&foreignKeyDdls!=null){
			String[] valueString = foreignKeyDdls.split("\\^\\^");
			for(int i=0;i<valueString.length;i++){
				list.add(valueString[i]);
			}
			return list;
		}
		return list;
	}

	public void setForeignKeyDdls(List<String> foreignKeyDdls) {
		StringBuffer sb=new StringBuffer();
		for(int i=0;i<foreignKeyDdls.size();i++){
			sb.append(foreignKeyDdls.get(i));
			if(i<foreignKeyDdls.size()-1){
				sb.append("^^");
			}
		}
		this.foreignKeyDdls = sb.toString();
	}

	// Only accessor pair for modifiedForeignKeyDdls, with the same "^^" encoding; the setter must
	// be used to change the column.
	public List<String> getModifedForeignKeyDdls() {
		List<String> list=new ArrayList<String>();
		if((!"".equals(modifiedForeignKeyDdls))&&modifiedForeignKeyDdls!=null){
			String[] valueString = modifiedForeignKeyDdls.split("\\^\\^");
			for(int i=0;i<valueString.length;i++){
				list.add(valueString[i]);
			}
			return list;
		}
		return list;
	}

	public void setModifedForeignKeyDdls(List<String> modifiedForeignKeyDdls) {
		StringBuffer sb=new StringBuffer();
		for(int i=0;i<modifiedForeignKeyDdls.size();i++){
			sb.append(modifiedForeignKeyDdls.get(i));
			if(i<modifiedForeignKeyDdls.size()-1){
				sb.append("^^");
			}
		}
		this.modifiedForeignKeyDdls = sb.toString();
	}

	// An index DDL list with one statement stores no "^^", so the split returns that single
	// statement.
	public List<String> getIndexDdls() {
		List<String> list=new ArrayList<String>();
		if((!"".equals(indexDdls))&&indexDdls!=null){
			String[] valueString = indexDdls.split("\\^\\^");
			for(int i=0;i<valueString.length;i++){
				list.add(valueString[i]);
			}
			return list;
		}
		return list;
	}

	public void setIndexDdls(List<String> indexDdls) {
		StringBuffer sb=new StringBuffer();
		for(int i=0;i<indexDdls.size();i++){
			sb.append(indexDdls.get(i));
			if(i<indexDdls.size()-1){
				sb.append("^^");
			}
		}
		this.indexDdls = sb.toString();
	}

	public List<String> getModifiedIndexDdls() {
		List<String> list=new ArrayList<String>();
		if((!"".equals(modifiedIndexDdls))&&modifiedIndexDdls!=null){
			String[] valueString = modifiedIndexDdls.split("\\^\\^");
			for(int i=0;i<valueString.length;i++){
				list.add(valueString[i]);
			}
			return list;
		}
		return list;
	}

	public void setModifiedIndexDdls(List<String> modifiedIndexDdls) {
		StringBuffer sb=new StringBuffer();
		for(int i=0;i<modifiedIndexDdls.size();i++){
			sb.append(modifiedIndexDdls.get(i));
			if(i<modifiedIndexDdls.size()-1){
				sb.append("^^");
			}
		}
		this.modifiedIndexDdls = sb.toString();
	}

	// Transient, so index models set here are gone when the entity is reloaded.
	public List<PdmIndex> getIndexs() {
		return indexs;
	}

	public void setIndexs(List<PdmIndex> indexs) {
		this.indexs = indexs;
	}
	
	public String getCdcTableDdl() {
		return cdcTableDdl;
	}

	public void setCdcTableDdl(String cdcTableDdl) {
		this.cdcTableDdl = cdcTableDdl;
	}

	public String getCdcSequenceDdl() {
		return cdcSequenceDdl;
	}

	public void setCdcSequenceDdl(String cdcSequenceDdl) {
		this.cdcSequenceDdl = cdcSequenceDdl;
	}

	// The three cdc_ DDL lists use the same "^^" join and split as the base table lists.
	public List<String> getCdcPrimaryKeyDdls() {
		List<String> list=new ArrayList<String>();
		if((!"".equals(cdcPrimaryKeyDdls))&&cdcPrimaryKeyDdls!=null){
			String[] valueString = cdcPrimaryKeyDdls.split("\\^\\^");
			for(int i=0;i<valueString.length;i++){
				list.add(valueString[i]);
			}
			return list;
		}
		return list;
	}

	public void setCdcPrimaryKeyDdls(List<String> cdcPrimaryKeyDdls) {
		StringBuffer sb=new StringBuffer();
		for(int i=0;i<cdcPrimaryKeyDdls.size();i++){
			sb.append(cdcPrimaryKeyDdls.get(i));
			if(i<cdcPrimaryKeyDdls.size()-1){
				sb.append("^^");
			}
		}
		this.cdcPrimaryKeyDdls = sb.toString();
	}

	public List<String> getCdcForeignKeyDdls() {
		List<String> list=new ArrayList<String>();
		if((!"".equals(cdcForeignKeyDdls))&&cdcForeignKeyDdls!=null){
			String[] valueString = cdcForeignKeyDdls.split("\\^\\^");
			for(int i=0;i<valueString.length;i++){
				list.add(valueString[i]);
			}
			return list;
		}
		return list;
	}

	public void setCdcForeignKeyDdls(List<String> cdcForeignKeyDdls) {
		StringBuffer sb=new StringBuffer();
		for(int i=0;i<cdcForeignKeyDdls.size();i++){
			sb.append(cdcForeignKeyDdls.get(i));
			if(i<cdcForeignKeyDdls.size()-1){
				sb.append("^^");
			}
		}
		this.cdcForeignKeyDdls = sb.toString();
	}

	public List<String> getCdcIndexDdls() {
		List<String> list=new ArrayList<String>();
		if((!"".equals(cdcIndexDdls))&&cdcIndexDdls!=null){
			String[] valueString = cdcIndexDdls.split("\\^\\^");
			for(int i=0;i<valueString.length;i++){
				list.add(valueString[i]);
			}
			return list;
		}
		return list;
	}
	
	public String getSourceLdmId() {
        return sourceLdmId;
    }

    public void setSourceLdmId(String sourceLdmId) {
        this.sourceLdmId = sourceLdmId;
    }

    public MetadataType getMetadataType() {
        return metadataType;
    }

    public void setMetadataType(MetadataType metadataType) {
        this.metadataType = metadataType;
    }

    // Joins items with "^^" like the other list setters; an empty list stores "".
    public void setCdcIndexDdls(List<String> cdcIndexDdls) {
		StringBuffer sb=new StringBuffer();
		for(int i=0;i<cdcIndexDdls.size();i++){
			sb.append(cdcIndexDdls.get(i));
			if(i<cdcIndexDdls.size()-1){
				sb.append("^^");
			}
		}
		this.cdcIndexDdls = sb.toString();
	}
	
    public List<Vdm> getVdms() {
        return vdms;
    }

    public void setVdms(List<Vdm> vdms) {
        this.vdms = vdms;
    }
    
    // Rebuilds this table model from metadata; a null metadata leaves the entity unchanged, and a
    // null configuration falls back to PdmConfiguration.getInstance(). The table name comes from
    // transformTableName on the English display name, and the cdc table name adds a "cdc_" prefix,
    // so a table name t_order gives cdc_t_order. All DDL strings become null, each "^^" list
    // becomes "", generation policy resets to UUID and isOutSide to false.
    public void updatePdmByMetadata(Metadata metadata,PdmConfiguration pdmConfiguration){
		if(metadata==null) return;
		if(pdmConfiguration==null) pdmConfiguration=PdmConfiguration.getInstance();
		this.setCode(metadata.getCode());
		this.setProjectId(metadata.getProjectId());
		this.setMetadata(metadata);
		this.setMetadataType(metadataType);
		this.setName(metadata.getName());
		this.setPackageName(metadata.getPackageName());
		this.setDescription(metadata.getDescription());
		this.setTableName(pdmConfiguration.transformTableName(metadata.getEnDisplayName()));
		// Must run after setTableName, since it reads the newly set table name.
		this.setCdcTableName("cdc_"+this.getTableName());
		this.setCatalogs(metadata.getCatalogs());
		this.setTableDdl(null);
		this.setModifiedTableDdl(null);
		this.setSequenceDdl(null);
		this.setModifiedSequenceDdl(null);
		this.setPrimaryKeyDdls(new ArrayList<String>());
		this.setModifiedPrimaryKeyDdls(new ArrayList<String>());
		this.setForeignKeyDdls(new ArrayList<String>());
		this.setModifedForeignKeyDdls(new ArrayList<String>());
		this.setIndexDdls(new ArrayList<String>());
		this.setModifiedIndexDdls(new ArrayList<String>());
		this.setCdcTableDdl(null);
		this.setCdcSequenceDdl(null);
		this.setCdcPrimaryKeyDdls(new ArrayList<String>());
		this.setCdcForeignKeyDdls(new ArrayList<String>());
		this.setCdcIndexDdls(new ArrayList<String>());
		this.setGenerationPolicy(GenerationPolicy.UUID);
		this.setIsOutSide(false);
		// Existing entries in properties are not cleared first, so on a Pdm that already has
		// columns this appends a second set; getProperties later keeps one entry per field name.
		if (metadata.getProperties() != null) {
			for (MetadataProperty mp : metadata.getProperties()) {
				addPdmPropertyByMetadata(mp, pdmConfiguration);
			}
		}
		return;
	}
	
	// Builds the column from the metadata property through the PdmProperty constructor and sets
	// this Pdm as its owner before adding it, since owner holds the OWNER-side mapping that writes
	// the foreign key. Primary-key columns also go into the transient primaryProperties list.
	// Returns the new property so the caller can adjust it.
	public PdmProperty addPdmPropertyByMetadata(MetadataProperty mp,PdmConfiguration pdmConfiguration) {
		PdmProperty prop = new PdmProperty(mp,pdmConfiguration);
		prop.setOwner(this);
		properties.add(prop);
		if(prop.getIsPrimaryKey()){
		    primaryProperties.add(prop);
		}
		return prop;
	}
	
	// Equality is by id alone, so two Pdm objects loaded separately for the same row are equal;
	// the argument's id must be set before comparing.
	@Override
    public boolean equals(Object obj) {
        if(obj == null) {
            return false;
        }
        if(!(obj instanceof Pdm)) {
            return false;
        }
        Pdm temp = (Pdm)obj;
        return temp.getId().equals(this.getId());
    }
	
}
