/*
 * Maps table dm_metadata_pro_code_ref, linking one MetadataProperty to a code id stored in column
 * NAME. Unlike the other entities here it extends no base class and declares its own string id.
 */
package mda.metadata.entites;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import org.hibernate.annotations.GenericGenerator;

/**
 * 数据属性与代码集的关系
 */
@Entity
@Table(name="dm_metadata_pro_code_ref")
public class MetadataPropertyCodeRef implements Serializable {
    private static final long serialVersionUID = -4688901577591731784L;
    /**
     * The id comes from the uuid generator named in the annotation, not from a database
     * identity.
     */
    @Id
	@GenericGenerator(name = "system-uuid", strategy = "framework.basic.generators.UUIDGenerator")
	@GeneratedValue(generator = "system-uuid", strategy = GenerationType.IDENTITY)
	@Column(name = "ID")
	private String id;
    /**
     * Fetched eagerly with refresh as the only cascade, so saving a reference never saves the
     * property.
     */
    @ManyToOne(fetch = FetchType.EAGER)
    @JoinColumn(name = "F_METADATAPROPERTY")
    @org.hibernate.annotations.Cascade(org.hibernate.annotations.CascadeType.REFRESH)
    private MetadataProperty metadataProperty;
    /**
     * The field is codeId but the column is NAME, so native SQL must use NAME while HQL uses
     * codeId.
     */
    @Column(name = "NAME")
    private String codeId;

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

    public void setCodeId(String codeId) {
        this.codeId = codeId;
    }
}
