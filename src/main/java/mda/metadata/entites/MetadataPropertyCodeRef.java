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
     * The id comes from the custom generator named in the annotation, not from a database
     * identity.
     */
    @Id
	@GenericGenerator(name = "system-uuid", strategy = "mda.metadata.generators.CustomIdGenerator")
	@GeneratedValue(generator = "system-uuid", strategy = GenerationType.IDENTITY)
	@Column(name = "ID")
	private String id;
    @ManyToOne(fetch = FetchType.EAGER)
    @JoinColumn(name = "F_METADATAPROPERTY")
    @org.hibernate.annotations.Cascade(org.hibernate.annotations.CascadeType.REFRESH)
    private MetadataProperty metadataProperty;
    /**
     * The NAME column holds the code id.
     */
    @Column(name = "NAME")
    private String codeId;
}
