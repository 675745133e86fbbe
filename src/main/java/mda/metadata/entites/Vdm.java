/*
 * Persists a data model built over one or more Metadata records, with its columns held as
 * VdmProperty rows and links to parent, referenced and child models, catalogs and source metadata.
 * createVdmByMetadata turns a single Metadata into a draft model, calling
 * VdmProperty.createByMetadataProperty once per metadata property so that each new property points
 * back to the model. getSources and getProperties drop repeated entries by object identity on each
 * read, rewriting the mapped list in place. getBusinessProp caches its pick from that cleaned
 * property list in a transient field. Equality is by id only.
 */
package mda.metadata.entites;

import design.category.domain.Catalog;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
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

import mda.common.tools.UuidUtil;
import mda.metadata.enums.EngineState;
import mda.metadata.enums.VdmStatus;
import mda.metadata.enums.VdmType;

import org.hibernate.annotations.Cache;
import org.hibernate.annotations.CacheConcurrencyStrategy;
import org.hibernate.annotations.Cascade;
import org.hibernate.annotations.CascadeType;
import org.hibernate.annotations.Fetch;
import org.hibernate.annotations.FetchMode;

/**
 *
 * @see mda.metadata.entites
 * @designation 数据模型
 */
@Entity
@Table(name = "dm_vdm")
@NamedQueries({@NamedQuery(name = "Vdm.findAll", query = "from Vdm")})
@Cache(usage = CacheConcurrencyStrategy.READ_WRITE)
public class Vdm extends BaseMetadata
{
    // Static and not final, so an assignment anywhere changes the value seen through every
    // instance; static fields are not mapped as columns in any case.
    @Transient
    public static String ENGINESTATE = EngineState.NORMALMODEL.toString();
    
    @Transient
    public final static String PREORDER = "4";
    
    @Transient
    public final static String MAIN_PREORDER = "91";
    
    // Builds an unsaved draft model that mirrors the given metadata: a fresh id from UuidUtil, the
    // metadata as both master and sole source, its catalogs, project and description, and one
    // VdmProperty per metadata property in the order the metadata returns them. Names are crossed
    // over: the model's display name takes the metadata's name, and its name takes the metadata's
    // English display name.
    public static Vdm createVdmByMetadata(Metadata metadata)
    {
        Vdm vdm = new Vdm();
        vdm.setId(UuidUtil.getUuid());
        // The package name must be set before the property loop, because each VdmProperty copies
        // its package name from this Vdm when it is created.
        vdm.setPackageName(metadata.getPackageName());
        vdm.setMasterMetadata(metadata);
        // On a new instance getSources returns this object's own empty LinkedList, so the metadata
        // lands in the list that is persisted through the dm_metadata_vdm join table.
        vdm.getSources().add(metadata);
        vdm.setCode(metadata.getCode());
        vdm.setDisplayName(metadata.getName());
        vdm.setName(metadata.getEnDisplayName());
        // All four flags start true here, while a Vdm made any other way starts with all four
        // false from the field defaults.
        vdm.setIsStorable(true);
        vdm.setIsConsumer(true);
        vdm.setIsDynamic(true);
        vdm.setIsStructure(true);
        vdm.setType(VdmType.ATOM);
        vdm.setDescription(metadata.getDescription());
        vdm.setCatalogs(metadata.getCatalogs());
        vdm.setVersion(metadata.getVersion());
        vdm.setProjectId(metadata.getProjectId());
        vdm.setStatus(VdmStatus.DRAFT);
        // This assignment overrides the version copied from the metadata a few lines above, so
        // every model built here starts at "00001".
        vdm.setVersion("00001");
        List<VdmProperty> vpList = new ArrayList<VdmProperty>();
        for (MetadataProperty mp : metadata.getProperties())
        {
            // The dataVersion of this Vdm is still null at this point, so each property created
            // here also gets a null dataVersion.
            VdmProperty vp = VdmProperty.createByMetadataProperty(mp, vdm);
            vpList.add(vp);
        }
        vdm.setProperties(vpList);
        return vdm;
    }
    
    @Column(name = "DISPLAYNAME")
    private String displayName;
    
    @Transient
    private String category;
    
    // Stored as a one-character column; the FALSE default means a freshly constructed Vdm holds no
    // null here.
    @Column(name = "IS_STORABLE", columnDefinition = "char(1)")
    private Boolean isStorable = Boolean.FALSE;
    
    @Column(name = "IS_CONSUMER", columnDefinition = "char(1)")
    private Boolean isConsumer = Boolean.FALSE;
    
    // The main metadata this model was generated from. Only REFRESH cascades, so saving or
    // deleting the Vdm neither saves nor deletes the metadata.
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "MASTER_METADATA")
    @Cascade({CascadeType.REFRESH})
    @Fetch(value = FetchMode.JOIN)
    @Cache(usage = CacheConcurrencyStrategy.READ_WRITE)
    private Metadata masterMetadata;
    
    @Column(name = "IS_DYNAMIC", columnDefinition = "char(1)")
    private Boolean isDynamic = Boolean.FALSE;
    
    // Vdm属性的引入,使用属性,该表是主表,other 是子表
    
    @Column(name = "IS_STRUCTURE", columnDefinition = "char(1)")
    private Boolean isStructure = Boolean.FALSE;// 是否有层次维度字段
    
    // Many-to-many through dm_metadata_vdm, with VDM_ID pointing at this model and METADATA_ID at
    // the metadata. It is read through getSources, which drops repeated references before
    // returning.
    @ManyToMany(fetch = FetchType.LAZY)
    @JoinTable(name = "dm_metadata_vdm", joinColumns =
    { @JoinColumn(name = "VDM_ID", referencedColumnName = "ID")}, inverseJoinColumns =
    { @JoinColumn(name = "METADATA_ID", referencedColumnName = "ID")})
    @Cascade({CascadeType.REFRESH})
    @Fetch(value = FetchMode.JOIN)
    private List<Metadata> sources = new LinkedList<Metadata>();
    
    @Enumerated(EnumType.STRING)
    @Column(name = "TYPE")
    private VdmType type;
    
    private String layout;
    
    private String unitIds;
    private String unitNames;
    private String process;
    private String processName;
    
    @Enumerated(EnumType.STRING)
    private VdmStatus status;
    private String gridConfigJson;
    private String formConfigJson;
    private String subFormConfigJson;

    // Inverse side of VdmProperty.owner, so a property is linked only when its owner is set.
    // Cascade ALL with DELETE_ORPHAN makes saving the Vdm save its properties, and removing one
    // from this list delete its row. Rows load eagerly, sorted by code.
    @OneToMany(fetch = FetchType.EAGER, mappedBy = "owner")
    @Cascade(
         { org.hibernate.annotations.CascadeType.ALL, org.hibernate.annotations.CascadeType.DELETE_ORPHAN})
    @Fetch(value = FetchMode.JOIN)
    @OrderBy("code")
    @Cache(usage = CacheConcurrencyStrategy.READ_WRITE)
    private List<VdmProperty> properties = new LinkedList<VdmProperty>();
    
    @Transient
    private List<ExpressionNode> filter;
    
    @Column(name = "SELECTSQL")
    private String selectSql;
    
    @Column(name = "MODIFIEDSELECTSQL")
    private String modifiedSelectSql;
    
    // variable for change data capture
    @Transient
    private String cdcSelectSql;
    
    @Transient
    private String modifedCdcSelectSql;
    
    @Column(name = "layerOrder")
    private String layerOrder;
    
    // 对于物化视图,使用parent指向公共的VDM子对象,其外层VDM信息为额外信息(过滤、问题、简述信息等)
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "PARENT_ID")
    @Fetch(value = FetchMode.JOIN)
    private Vdm parent;
    
    // A second self-reference stored in referenceId, independent of parent and childrens.
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "referenceId")
    @Fetch(value = FetchMode.JOIN)
    private Vdm reference;
    
    // Inverse of parent: it holds the models whose PARENT_ID points at this one, so changing this
    // set alone does not change any PARENT_ID.
    @OneToMany(fetch = FetchType.LAZY, mappedBy = "parent")
    @Fetch(value = FetchMode.JOIN)
    private Set<Vdm> childrens = new HashSet<Vdm>();
    
    // variable for datalineage
    private String dataVersion;
    
    /**
     * 目录
     */
    @ManyToMany(cascade = javax.persistence.CascadeType.REFRESH, fetch = FetchType.LAZY)
    @JoinTable(name = "DM_CATALOG_BUSINESS", inverseJoinColumns = @JoinColumn(name = "CATALOG_ID"), joinColumns = @JoinColumn(name = "BUSINESS_ID"))
    private Set<Catalog> catalogs = new HashSet<Catalog>();
    
    /**
     * 业务属性
     */
    @Transient
    private VdmProperty businessProp;
    
    // Not persisted and not filled anywhere in this class; every instance starts with an empty
    // list.
    @Transient
    private List<VdmProperty> basicProperties = new ArrayList<VdmProperty>();
    
    public Vdm()
    {
        
    }
    
    // Picks the property flagged as the business property. The loop has no break, so when several
    // are flagged the last one in list order wins. With none flagged the first property is used,
    // and with no properties the result stays null. Once non-null the result is cached and never
    // recomputed, so later edits to the list or the flags do not show on this instance.
    public VdmProperty getBusinessProp()
    {
        if (businessProp == null)
        {
            for (VdmProperty relateVp : this.getProperties())
            {
                if (relateVp.getIsBusinessProperty())
                {
                    this.businessProp = relateVp;
                }
            }
            // Example: properties [a, b] with neither flagged gives a; with both flagged the loop
            // gives b.
            if (businessProp == null && this.getProperties().size() > 0)
            {
                this.businessProp = this.getProperties().get(0);
            }
        }
        return businessProp;
    }
    
    public Set<Catalog> getCatalogs()
    {
        return catalogs;
    }
    
    public void setCatalogs(Set<Catalog> catalogs)
    {
        this.catalogs = catalogs;
    }
    
    public String getLayerOrder()
    {
        return layerOrder;
    }
    
    public void setLayerOrder(String layerOrder)
    {
        this.layerOrder = layerOrder;
    }
    
    public String getDataVersion()
    {
        return dataVersion;
    }
    
    public void setDataVersion(String dataVersion)
    {
        this.dataVersion = dataVersion;
    }
    
    public String getDisplayName()
    {
        return displayName;
    }
    
    public void setDisplayName(String displayName)
    {
        this.displayName = displayName;
    }
    
    public String getCategory()
    {
        return category;
    }
    
    public void setCategory(String category)
    {
        this.category = category;
    }
    
    public Boolean getIsStorable()
    {
        return isStorable;
    }
    
    public void setIsStorable(Boolean isStorable)
    {
        this.isStorable = isStorable;
    }
    
    public Vdm getReference()
    {
        return reference;
    }
    
    public void setReference(Vdm reference)
    {
        this.reference = reference;
    }
    
    public Boolean getIsDynamic()
    {
        return isDynamic;
    }
    
    public void setIsDynamic(Boolean isDynamic)
    {
        this.isDynamic = isDynamic;
    }
    
    // Drops repeated Metadata references and keeps the first occurrence of each, so [m1, m2, m1]
    // becomes [m1, m2]. It returns the mapped list itself rather than the copy, so a caller's
    // changes reach the persisted collection. A null or empty list is returned unchanged.
    public List<Metadata> getSources()
    {
        List<Metadata> l = new ArrayList<Metadata>();
        if (sources != null && sources.size() > 0)
        {
            for (int i = 0; i < sources.size(); i++)
            {
                if (!containsSame(l, sources.get(i)))
                {
                    l.add(sources.get(i));
                }
            }
            // Refilling in place, instead of assigning the copy, keeps the same collection object
            // that Hibernate tracks for this mapping.
            sources.clear();
            sources.addAll(l);
            return sources;
        }
        return sources;
    }
    
    // Compares with ==, so two distinct objects with the same id both count as different, and
    // equals is never consulted. Each call scans the whole list, which makes the deduplication
    // quadratic in the list's size.
    private static <T> boolean containsSame(Collection<T> values, T item)
    {
        for (T value : values)
        {
            if (value == item)
            {
                return true;
            }
        }
        return false;
    }
    
    public void setSources(List<Metadata> sources)
    {
        this.sources = sources;
    }
    
    public VdmType getType()
    {
        return type;
    }
    
    public void setType(VdmType type)
    {
        this.type = type;
    }
    
    // Returns the mapped list as it is, without the deduplication that getProperties performs.
    public List<VdmProperty> getThisProperties()
    {
        return this.properties;
    }
    
    // Applies the same identity-based deduplication as getSources to the properties, refilling the
    // mapped list in place and returning it. Only references that appear more than once are
    // removed; distinct objects with equal ids all stay.
    public List<VdmProperty> getProperties()
    {
        List<VdmProperty> l = new ArrayList<VdmProperty>();
        if (properties != null && properties.size() > 0)
        {
            for (int i = 0; i < properties.size(); i++)
            {
                if (!containsSame(l, properties.get(i)))
                {
                    l.add(properties.get(i));
                }
            }
            properties.clear();
            properties.addAll(l);
            return properties;
        }
        return properties;
    }
    
    public void setProperties(List<VdmProperty> properties)
    {
        this.properties = properties;
    }
    
    public List<ExpressionNode> getFilter()
    {
        return filter;
    }
    
    public void setFilter(List<ExpressionNode> filter)
    {
        this.filter = filter;
    }
    
    public String getSelectSql()
    {
        return selectSql;
    }
    
    public void setSelectSql(String selectSql)
    {
        this.selectSql = selectSql;
    }
    
    public String getModifiedSelectSql()
    {
        return modifiedSelectSql;
    }
    
    public void setModifiedSelectSql(String modifiedSelectSql)
    {
        this.modifiedSelectSql = modifiedSelectSql;
    }
    
    public String getCdcSelectSql()
    {
        return cdcSelectSql;
    }
    
    public void setCdcSelectSql(String cdcSelectSql)
    {
        this.cdcSelectSql = cdcSelectSql;
    }
    
    public String getModifedCdcSelectSql()
    {
        return modifedCdcSelectSql;
    }
    
    public void setModifedCdcSelectSql(String modifedCdcSelectSql)
    {
        this.modifedCdcSelectSql = modifedCdcSelectSql;
    }
    
    // Two Vdm objects are equal when their ids are equal, whatever their other fields hold; null
    // or an object of another type is never equal.
    @Override
    public boolean equals(Object obj)
    {
        if (obj == null)
        {
            return false;
        }
        if (!(obj instanceof Vdm))
        {
            return false;
        }
        Vdm temp = (Vdm) obj;
        return temp.getId().equals(this.getId());
    }
    
    public Boolean getIsConsumer()
    {
        return isConsumer;
    }
    
    public void setIsConsumer(Boolean isConsumer)
    {
        this.isConsumer = isConsumer;
    }
    
    public Metadata getMasterMetadata()
    {
        return masterMetadata;
    }
    
    public void setMasterMetadata(Metadata masterMetadata)
    {
        this.masterMetadata = masterMetadata;
    }
    
    public Boolean getIsStructure()
    {
        return isStructure;
    }
    
    public void setIsStructure(Boolean isStructure)
    {
        this.isStructure = isStructure;
    }
    
    public Set<Vdm> getChildrens()
    {
        return childrens;
    }
    
    public void setChildrens(Set<Vdm> childrens)
    {
        this.childrens = childrens;
    }
    
    public void setParent(Vdm parent)
    {
        this.parent = parent;
    }
    
    public Vdm getParent()
    {
        return parent;
    }
    
    public String getLayout()
    {
        return layout;
    }
    
    public void setLayout(String layout)
    {
        this.layout = layout;
    }
    
    public String getUnitIds()
    {
        return unitIds;
    }
    
    public void setUnitIds(String unitIds)
    {
        this.unitIds = unitIds;
    }
    
    public String getUnitNames()
    {
        return unitNames;
    }
    
    public void setUnitNames(String unitNames)
    {
        this.unitNames = unitNames;
    }
    
    public VdmStatus getStatus()
    {
        return status;
    }
    
    public void setStatus(VdmStatus status)
    {
        this.status = status;
    }
    
    public List<VdmProperty> getBasicProperties()
    {
        return basicProperties;
    }
    
    public void setBasicProperties(List<VdmProperty> basicProperties)
    {
        this.basicProperties = basicProperties;
    }
    
    public String getProcess()
    {
        return process;
    }
    
    public void setProcess(String process)
    {
        this.process = process;
    }
    
    public String getProcessName()
    {
        return processName;
    }
    
    public void setProcessName(String processName)
    {
        this.processName = processName;
    }

	public String getGridConfigJson() {
		return gridConfigJson;
	}

	public void setGridConfigJson(String gridConfigJson) {
		this.gridConfigJson = gridConfigJson;
	}

	public String getFormConfigJson() {
		return formConfigJson;
	}

	public void setFormConfigJson(String formConfigJson) {
		this.formConfigJson = formConfigJson;
	}

	public String getSubFormConfigJson() {
		return subFormConfigJson;
	}

	public void setSubFormConfigJson(String subFormConfigJson) {
		this.subFormConfigJson = subFormConfigJson;
	}
}
