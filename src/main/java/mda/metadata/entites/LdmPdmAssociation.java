/*
 * Maps table dm_ldm_pdm_association, linking one Metadata record through column F_LDM to one Pdm.
 * Each row carries a mapping type, discriminator column details, a foreign key name and an owned
 * list of LdmPdmPropertyAssociation rows. The named queries look rows up by the linked metadata
 * id, by the pdm id, or by metadata id together with a fixed mapping type, always within one
 * version and projectId. Both links cascade only refresh, so saving an association never saves the
 * Metadata or Pdm it points to. The property list cascades all operations and deletes orphans.
 */
package mda.metadata.entites;

import java.util.LinkedList;
import java.util.List;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.OneToMany;
import javax.persistence.Table;

import mda.metadata.enums.MappingType;

/**
 * 逻辑模型与物理模型的关系
 */
@Entity
@Table(name = "dm_ldm_pdm_association")
@NamedQueries({
        // findByLdm and findByMetadata select the same rows and differ only in the parameter name,
        // ldmId versus metadataId. The last query compares mappingType with the literal 8 instead
        // of a parameter, so callers bind only metadataId, version and projectId.
        @NamedQuery(name = "LdmPdmAssociation.findByLdm", query = "FROM LdmPdmAssociation lpa " +
                "WHERE lpa.metadata.id = :ldmId " +
                "AND lpa.version = :version AND lpa.projectId = :projectId"),
        @NamedQuery(name = "LdmPdmAssociation.findByMetadata", query = "SELECT lpa FROM LdmPdmAssociation lpa " +
                "WHERE lpa.metadata.id = :metadataId " +
                "AND lpa.version = :version AND lpa.projectId = :projectId"),
        @NamedQuery(name = "LdmPdmAssociation.findByPdm", query = "FROM LdmPdmAssociation lpa " +
                "WHERE lpa.pdm.id = :pdmId " +
                "AND lpa.version = :version AND lpa.projectId = :projectId"),
        @NamedQuery(name = "LdmPdmAssociation.findByLdmAndMappingType",
                query = "SELECT lpa FROM LdmPdmAssociation lpa " +
                        "WHERE lpa.metadata.id = :metadataId " +
                        "AND lpa.version = :version AND lpa.projectId = :projectId and lpa.mappingType =8")
})
public class LdmPdmAssociation extends BaseMetadata {
    /**
     * 映射类型
     */
    @Column(name = "F_MAPPINGTYPE")
    private MappingType mappingType;
    /**
     * LDM
     */
    @ManyToOne(fetch = FetchType.EAGER)
    @JoinColumn(name = "F_LDM")
    @org.hibernate.annotations.Cascade(org.hibernate.annotations.CascadeType.REFRESH)
    private Metadata metadata;
    // Loaded lazily, unlike metadata, so reading the Pdm's fields after the session has closed can
    // fail to initialise the proxy.
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "F_PDM")
    @org.hibernate.annotations.Cascade(org.hibernate.annotations.CascadeType.REFRESH)
    private Pdm pdm;
    /**
     * 鉴别类
     */
    @Column(name = "F_DISCRIMINATOR_COLUMN_NAME")
    private String discriminatorColumnName;
    /**
     * 鉴别类型
     */
    @Column(name = "F_DISCRIMINATOR_COLUMN_TYPE")
    private String discriminatorColumnType;
    /**
     * 鉴别器值
     */
    @Column(name = "F_DISCRIMINATOR_VALUE")
    private String discriminatorValue;
    /**
     * 外键
     */
    @Column(name = "F_FOREIGNKEY")
    private String foreignKey;



    /**
     * 子关系
     */
    @OneToMany(fetch = FetchType.LAZY, mappedBy = "owner")
    @org.hibernate.annotations.Cascade({org.hibernate.annotations.CascadeType.ALL, org.hibernate.annotations.CascadeType.DELETE_ORPHAN})
    private List<LdmPdmPropertyAssociation> properties = new LinkedList<LdmPdmPropertyAssociation>();

    public MappingType getMappingType() {
        return mappingType;
    }

    public void setMappingType(MappingType mappingType) {
        this.mappingType = mappingType;
    }

    public Metadata getMetadata() {
        return metadata;
    }

    public void setMetadata(Metadata metadata) {
        this.metadata = metadata;
    }

    public Pdm getPdm() {
        return pdm;
    }

    public void setPdm(Pdm pdm) {
        this.pdm = pdm;
    }

    public String getDiscriminatorColumnName() {
        return discriminatorColumnName;
    }

    public void setDiscriminatorColumnName(String discriminatorColumnName) {
        this.discriminatorColumnName = discriminatorColumnName;
    }

    public String getDiscriminatorColumnType() {
        return discriminatorColumnType;
    }

    public void setDiscriminatorColumnType(String discriminatorColumnType) {
        this.discriminatorColumnType = discriminatorColumnType;
    }

    public String getDiscriminatorValue() {
        return discriminatorValue;
    }

    public void setDiscriminatorValue(String discriminatorValue) {
        this.discriminatorValue = discriminatorValue;
    }

    public String getForeignKey() {
        return foreignKey;
    }

    public void setForeignKey(String foreignKey) {
        this.foreignKey = foreignKey;
    }



    public List<LdmPdmPropertyAssociation> getProperties() {
        return properties;
    }

    public void setProperties(List<LdmPdmPropertyAssociation> properties) {
        this.properties = properties;
    }

    /**
     * 取得ldm的id
     *
     * @return ldm的id
     */
    public String getLdmId() {
        // Derived on each call from the linked metadata rather than kept in a field of its own,
        // and null while no Metadata is set.
        if (metadata != null)
            return metadata.getId();
        else
            return null;
    }

    /**
     * 空方法,不做任何处理
     *
     * @param ldmId
     */
    public void setLdmId(String ldmId) {

    }

    // Equality compares ids only; the mapping type, both links and the child rows are ignored.
    public boolean equals(Object obj) {
        if (obj == null)
            return false;
        if (!(obj instanceof LdmPdmAssociation))
            return false;
        LdmPdmAssociation temp = (LdmPdmAssociation) obj;
        return temp.getId().equals(this.getId());
    }
}
