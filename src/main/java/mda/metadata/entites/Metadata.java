/*
 * Maps table dm_metadata as the concrete SuperMetadata whose properties are MetadataProperty, kept
 * in a read-write second-level cache.
 */
package mda.metadata.entites;

import javax.persistence.Cacheable;
import javax.persistence.Entity;
import javax.persistence.NamedQueries;
import javax.persistence.Table;

import org.hibernate.annotations.Cache;
import org.hibernate.annotations.CacheConcurrencyStrategy;

/**
 * 数据模型（概念实体）
 */
@Entity
@Table(name = "dm_metadata")
@Cacheable
@Cache(usage = CacheConcurrencyStrategy.READ_WRITE)
@NamedQueries(value = {})
public class Metadata extends SuperMetadata<MetadataProperty> {
    public static final String TABLENAME = "DM_METADATA";

    public static final String TABLEDESC = "元数据";

    public Metadata() {
        super();
    }

    // Builds an instance carrying only an id, with every other field left at its default.
    public Metadata(String id) {
        this.setId(id);
    }
}
