/*
 * Persists one column of a data model in dm_vdm_property. The row is linked through owner to the
 * Vdm whose properties list maps it, and through source to the MetadataProperty it was copied
 * from. Vdm.createVdmByMetadata calls createByMetadataProperty once per metadata property, and
 * that method fills in defaults for joins, encryption and display. Equality is by id, and only
 * between instances that carry ids.
 */
package mda.metadata.entites;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import mda.metadata.enums.DataEncryptionFunction;
import mda.metadata.enums.DataEncryptionLevel;
import mda.metadata.enums.DataType;
import mda.metadata.enums.JoinType;
import mda.metadata.enums.VdmPropertyType;

import org.hibernate.annotations.Cache;
import org.hibernate.annotations.CacheConcurrencyStrategy;
import org.hibernate.annotations.Cascade;
import org.hibernate.annotations.CascadeType;
import org.hibernate.annotations.Fetch;
import org.hibernate.annotations.FetchMode;

/**
 *
 * @see mda.metadata.entites
 * @designation 逻辑模型字段
 */

@Entity
@Table(name = "dm_vdm_property")
@Cache(usage = CacheConcurrencyStrategy.READ_WRITE)
public class VdmProperty extends BaseMetadata
{
    
    /**
     * Reads the package name and dataVersion from the given Vdm, so those must be set on it first.
     * Everything else comes from the metadata property or from fixed defaults: inner join, no
     * encryption with F_DES preselected as the function, shown in lists, not the business
     * property. The alias equals the English display name, the same value as name.
     */
    public static VdmProperty createByMetadataProperty(MetadataProperty metadataProperty, Vdm vdm)
    {
        VdmProperty vp = new VdmProperty();
        vp.setPackageName(vdm.getPackageName());
        vp.setOwner(vdm);
        vp.setCode(metadataProperty.getCode());
        vp.setName(metadataProperty.getEnDisplayName());
        vp.setDisplayName(metadataProperty.getName());
        vp.setProjectId(metadataProperty.getProjectId());
        vp.setDescription(metadataProperty.getDescription());
        vp.setVersion(metadataProperty.getVersion());
        vp.setJoinType(JoinType.INNER_JOIN);
        vp.setSource(metadataProperty);
        vp.setDataEncryptionLevel(DataEncryptionLevel.UN_ENCRYPT);
        vp.setDataEncryptionFunction(DataEncryptionFunction.F_DES);
        vp.setAlias(metadataProperty.getEnDisplayName());
        vp.setIsDisplayList(Boolean.TRUE);
        vp.setIsBusinessProperty(Boolean.FALSE);
        vp.setDataVersion(vdm.getDataVersion());
        
        // "1".equals tolerates a missing or null entry. Anything but the exact string "1", such as
        // null or "true", gives a NORMAL property shown on forms, while "1" gives a BASIC property
        // hidden from forms.
        if ("1".equals(metadataProperty.getFields().get("isExtendProperty")))
        {
            vp.setType(VdmPropertyType.BASIC);
            vp.setIsDisplayForm(Boolean.FALSE);
        }
        else
        {
            vp.setType(VdmPropertyType.NORMAL);
            vp.setIsDisplayForm(Boolean.TRUE);
        }
        return vp;
    }
    
    private String displayName;
    
    /**
     * Owning side of Vdm.properties: the OWNER column is written from this field, so a property
     * added to a Vdm's list without setOwner is not linked to that Vdm.
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "OWNER")
    @Cascade({ CascadeType.REFRESH })
    private Vdm owner;
    
    @Column(name = "ALIAS")
    private String alias;
    
    @Enumerated(EnumType.STRING)
    private VdmPropertyType type;
    
    @Column(name = "JOINTYPE")
    private JoinType joinType;
    
    @ManyToOne(fetch = FetchType.LAZY)
    @Cascade({ CascadeType.REFRESH })
    @JoinColumn(name = "METADATA_PROPERTY")
    @Fetch(value = FetchMode.JOIN)
    @Cache(usage = CacheConcurrencyStrategy.READ_WRITE)
    private MetadataProperty source;
    
    @Column(name = "IS_TRANSIENT", columnDefinition = "char(1)")
    private Boolean isTransient = Boolean.FALSE;
    
    @Column(name = "DATA_TYPE_FOR_TRANSIENT")
    private DataType dataTypeForTransient;
    
    @Column(name = "DATA_ENCRYPT_LEVEL")
    @Enumerated(EnumType.STRING)
    private DataEncryptionLevel dataEncryptionLevel;
    
    @Column(name = "DATA_ENCRYPTION_FUNCTION")
    @Enumerated(EnumType.STRING)
    private DataEncryptionFunction dataEncryptionFunction;
    
    /**
     * These three flags have no default and stay null unless set, as the factory above does.
     */
    private Boolean isDisplayForm;
    
    private Boolean isDisplayList;
    
    private Boolean isBusinessProperty;
    private String dataVersion;
    
    public VdmProperty()
    {
        
    }
    
    public String getDisplayName()
    {
        return displayName;
    }
    
    public String getDataVersion()
    {
        return dataVersion;
    }
    
    public void setDataVersion(String dataVersion)
    {
        this.dataVersion = dataVersion;
    }
    
    public void setDisplayName(String displayName)
    {
        this.displayName = displayName;
    }
    
    public DataEncryptionLevel getDataEncryptionLevel()
    {
        return dataEncryptionLevel;
    }
    
    public void setDataEncryptionLevel(DataEncryptionLevel dataEncryptionLevel)
    {
        this.dataEncryptionLevel = dataEncryptionLevel;
    }
    
    public DataEncryptionFunction getDataEncryptionFunction()
    {
        return dataEncryptionFunction;
    }
    
    public void setDataEncryptionFunction(DataEncryptionFunction dataEncryptionFunction)
    {
        this.dataEncryptionFunction = dataEncryptionFunction;
    }
    
    public DataType getDataTypeForTransient()
    {
        return dataTypeForTransient;
    }
    
    public void setDataTypeForTransient(DataType dataTypeForTransient)
    {
        this.dataTypeForTransient = dataTypeForTransient;
    }
    
    public Boolean getIsTransient()
    {
        return isTransient;
    }
    
    public void setIsTransient(Boolean isTransient)
    {
        this.isTransient = isTransient;
    }
    
    public Vdm getOwner()
    {
        return owner;
    }
    
    public void setOwner(Vdm owner)
    {
        this.owner = owner;
    }
    
    public String getAlias()
    {
        return alias;
    }
    
    public void setAlias(String alias)
    {
        this.alias = alias;
    }
    
    public JoinType getJoinType()
    {
        return joinType;
    }
    
    public void setJoinType(JoinType joinType)
    {
        this.joinType = joinType;
    }
    
    /**
     * Returns false unless both objects carry a non-null id, so an unsaved instance is not equal
     * even to itself. When both ids are present, only the ids are compared.
     */
    @Override
    public boolean equals(Object obj)
    {
        if (obj == null)
        {
            return false;
        }
        if (!(obj instanceof VdmProperty))
        {
            return false;
        }
        VdmProperty temp = (VdmProperty) obj;
        if (temp.getId() == null || this.getId() == null)
        {
            return false;
        }
        else
        {
            return temp.getId().equals(this.getId());
        }
    }
    
    public MetadataProperty getSource()
    {
        return source;
    }
    
    public void setSource(MetadataProperty source)
    {
        this.source = source;
    }
    
    public Boolean getIsDisplayForm()
    {
        return isDisplayForm;
    }
    
    public void setIsDisplayForm(Boolean isDisplayForm)
    {
        this.isDisplayForm = isDisplayForm;
    }
    
    public Boolean getIsDisplayList()
    {
        return isDisplayList;
    }
    
    public void setIsDisplayList(Boolean isDisplayList)
    {
        this.isDisplayList = isDisplayList;
    }
    
    public Boolean getIsBusinessProperty()
    {
        return isBusinessProperty;
    }
    
    public VdmPropertyType getType()
    {
        return type;
    }
    
    public void setType(VdmPropertyType type)
    {
        this.type = type;
    }
    
    public void setIsBusinessProperty(Boolean isBusinessProperty)
    {
        this.isBusinessProperty = isBusinessProperty;
    }
}
