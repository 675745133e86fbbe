/*
 * Maps table dm_ldm_pdm_prop_association, pairing one MetadataProperty with one PdmProperty under
 * a mapping type and a free-text mapping rule. Each row is a child of an LdmPdmAssociation through
 * owner. All three links are fetched eagerly and cascade only refresh. The owner field is the side
 * that writes F_OWNER, so a child added to its association's property list also needs setOwner
 * before it is linked.
 */
package mda.metadata.entites;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import mda.metadata.enums.MappingType;

/**
 * LDM与PDM的字段关系
 */
@Entity
@Table(name = "dm_ldm_pdm_prop_association")
public class LdmPdmPropertyAssociation extends BaseMetadata {
    /**
     * 映射类型
     */
    @Column(name = "F_MAPPINGTYPE")
    private MappingType mappingType;
    /**
     * 逻辑属性
     */
    @ManyToOne(fetch = FetchType.EAGER, cascade = javax.persistence.CascadeType.REFRESH)
    @JoinColumn(name = "F_LDM_PROPERTY")
    private MetadataProperty metadataProperty;
    /**
     * 物理属性
     */
    @ManyToOne(fetch = FetchType.EAGER, cascade = javax.persistence.CascadeType.REFRESH)
    @JoinColumn(name = "F_PDM_PROPERTY")
    private PdmProperty pdmProperty;
    /**
     * 映射规则
     */
    @Column(name = "F_MAPPINGRULE")
    private String mappingRule;
    /**
     * LDM与PDM的关系
     */
    @ManyToOne(fetch = FetchType.EAGER, cascade = javax.persistence.CascadeType.REFRESH)
    @JoinColumn(name = "F_OWNER")
    private LdmPdmAssociation owner;

    /**
     * Copies the id into name as well, so both hold the same value right after this call.
     */
    public void setId(String id) {
        super.setId(id);
        super.setName(id);
    }

    public MappingType getMappingType() {
        return mappingType;
    }

    public void setMappingType(MappingType mappingType) {
        this.mappingType = mappingType;
    }

    public MetadataProperty getMetadataProperty() {
        return metadataProperty;
    }

    public void setMetadataProperty(MetadataProperty metadataProperty) {
        this.metadataProperty = metadataProperty;
    }

    public PdmProperty getPdmProperty() {
        return pdmProperty;
    }

    public void setPdmProperty(PdmProperty pdmProperty) {
        this.pdmProperty = pdmProperty;
    }

    public String getMappingRule() {
        return mappingRule;
    }

    public void setMappingRule(String mappingRule) {
        this.mappingRule = mappingRule;
    }

    public LdmPdmAssociation getOwner() {
        return owner;
    }

    public void setOwner(LdmPdmAssociation owner) {
        this.owner = owner;
    }

    /**
     * Compared on id only, the same value that setId also wrote into name.
     */
    public boolean equals(Object obj) {
        if (obj == null)
            return false;
        if (!(obj instanceof LdmPdmPropertyAssociation))
            return false;
        LdmPdmPropertyAssociation temp = (LdmPdmPropertyAssociation) obj;
        return temp.getId().equals(this.getId());
    }
}
