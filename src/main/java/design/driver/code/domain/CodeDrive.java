/*
 * JPA entity mapped to table dmx_code_drive, holding one code entry (code id, value, description)
 * attached to a metadata property. The type flag separates rows pulled in by code synchronization
 * from the rest, and the DAO's regular-list query keeps only those flagged '0'. Every field is
 * reached through plain getters and setters with no checks.
 */
package design.driver.code.domain;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import mda.metadata.entites.MetadataProperty;

import org.hibernate.annotations.Cascade;
import org.hibernate.annotations.CascadeType;
import org.hibernate.annotations.GenericGenerator;

@Entity
@Table(name = "dmx_code_drive")
public class CodeDrive implements Serializable {

    private static final long serialVersionUID = -4688901577591731784L;

    @Id
    @GenericGenerator(name = "system-uuid", strategy = "framework.basic.generators.UUIDGenerator")
    @GeneratedValue(generator = "system-uuid", strategy = GenerationType.IDENTITY)
    @Column(name = "ID")
    private String id; // 主键

    /**
     * Loaded eagerly together with the entry. Only the Hibernate REFRESH cascade is declared, so
     * these annotations carry no save or delete on to the property. Both DAO queries filter on
     * this association's id.
     */
    @ManyToOne(fetch = FetchType.EAGER)
    @Cascade({ CascadeType.REFRESH })
    private MetadataProperty metadataProperty; // 外键
    private String typeFlag;// 标识是否代码同步中获取的关联数据 0.不是，1.是
    private String isMultiLevel;
    private String codeId;
    private String codeValue;
    private String codeDescription;
    
    

    public String getIsMultiLevel() {
		return isMultiLevel;
	}

	public void setIsMultiLevel(String isMultiLevel) {
		this.isMultiLevel = isMultiLevel;
	}

	public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public MetadataProperty getMetadataProperty() {
        return metadataProperty;
    }

    public void setMetadataProperty(MetadataProperty metadataProperty) {
        this.metadataProperty = metadataProperty;
    }

    public String getCodeId() {
        return codeId;
    }

    public String getTypeFlag() {
        return typeFlag;
    }

    public void setTypeFlag(String typeFlag) {
        this.typeFlag = typeFlag;
    }

    public void setCodeId(String codeId) {
        this.codeId = codeId;
    }

    public String getCodeValue() {
        return codeValue;
    }

    public void setCodeValue(String codeValue) {
        this.codeValue = codeValue;
    }

    public String getCodeDescription() {
        return codeDescription;
    }

    public void setCodeDescription(String codeDescription) {
        this.codeDescription = codeDescription;
    }

}
