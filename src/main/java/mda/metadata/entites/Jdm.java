/*
 * Maps table dm_jdm, extending BaseMetadata with a business domain, an information category, two
 * flags and eager many-to-one links to a source Vdm and a source Pdm. The flags start as false and
 * are declared as char(1) columns. Both links cascade persist, merge and refresh, so persisting or
 * merging a Jdm also persists or merges the Vdm or Pdm it points to. Equality is decided by id
 * alone.
 */
package mda.metadata.entites;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

/**
* J-DM 实体对象
*/
@Entity
@Table(name = "dm_jdm")
public class Jdm extends BaseMetadata {
    /**
     * 业务域
     */
    @Column(name = "F_BUSINESSDOMAIN")
    private String businessDomain;
    /**
     * 信息类
     */
    @Column(name = "F_CATEGORY")
    private String category;
    /**
     * On a new instance both flags read false rather than null until a setter changes them.
     */
    @Column(name = "F_ISFROMPDM", columnDefinition = "char(1)")
    private Boolean isFromPdm = false;
    @Column(name = "F_ISFROMVDM", columnDefinition = "char(1)")
    private Boolean isFromVdm = false;

    @ManyToOne(fetch = FetchType.EAGER, cascade = {CascadeType.PERSIST, CascadeType.MERGE, CascadeType.REFRESH})
    @JoinColumn(name = "F_SOURCE_VDM")
    private Vdm sourceVdm;
    @ManyToOne(fetch = FetchType.EAGER, cascade = {CascadeType.PERSIST, CascadeType.MERGE, CascadeType.REFRESH})
    @JoinColumn(name = "F_SOURCE_PDM")
    private Pdm sourcePdm;

    public Jdm() {
        super();
    }

    public String getBusinessDomain() {
        return businessDomain;
    }

    public void setBusinessDomain(String businessDomain) {
        this.businessDomain = businessDomain;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public Boolean getIsFromPdm() {
        return isFromPdm;
    }

    public void setIsFromPdm(Boolean isFromPdm) {
        this.isFromPdm = isFromPdm;
    }

    public Boolean getIsFromVdm() {
        return isFromVdm;
    }

    public void setIsFromVdm(Boolean isFromVdm) {
        this.isFromVdm = isFromVdm;
    }

    public Vdm getSourceVdm() {
        return sourceVdm;
    }

    public void setSourceVdm(Vdm sourceVdm) {
        this.sourceVdm = sourceVdm;
    }

    public Pdm getSourcePdm() {
        return sourcePdm;
    }

    public void setSourcePdm(Pdm sourcePdm) {
        this.sourcePdm = sourcePdm;
    }

    /**
     * Two Jdm objects are equal when their ids match; getId() is called on the argument first, and
     * no other field takes part.
     */
    public boolean equals(Object obj) {
        if (obj == null)
            return false;
        if (!(obj instanceof Jdm))
            return false;
        Jdm temp = (Jdm) obj;
        return temp.getId().equals(this.getId());
    }
}
