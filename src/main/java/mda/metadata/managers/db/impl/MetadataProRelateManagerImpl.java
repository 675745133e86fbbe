package mda.metadata.managers.db.impl;

import framework.common.tools.ext.ListUtils;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.Query;

import mda.metadata.Engine;
import mda.metadata.entites.BaseMetadata;
import mda.metadata.entites.Metadata;
import mda.metadata.entites.MetadataProRelate;
import mda.metadata.entites.MetadataProperty;
import mda.metadata.helpers.Handler;
import mda.metadata.helpers.RebuildHelper;
import mda.metadata.managers.MetadataProRelateManager;

/**
 * Manager for property relationships, with lookups by source property, metadata, owner, or source
 * and target pair.
 */
public class MetadataProRelateManagerImpl<T extends MetadataProRelate>
        extends BaseMetadataManagerImpl<MetadataProRelate> implements MetadataProRelateManager {

    public MetadataProRelateManagerImpl(String version, Engine engine) {
        super(version, engine, MetadataProRelate.class);
    }

    @Override
    public void handleLoadEvent(String category) {

    }

    @Override
    public void handleBeforeRebuildEvent(String category, BaseMetadata oldBM, BaseMetadata newBM, Boolean isProcessReference) {
        // Reacts only to its own category, ignoring case; the arguments are cast to metadata, not
        // relationship records.
        if (category.equalsIgnoreCase(this.getClass().toString())) {
            Metadata metadata = (Metadata) oldBM;
            Metadata newMetadata = (Metadata) newBM;
            // Snapshot of old properties; each copy is re-owned by the new metadata and added to
            // it.
            List<MetadataProperty> newProperties = new ArrayList<MetadataProperty>(metadata.getProperties());
            RebuildHelper.copyProperties(newMetadata, newProperties, IGNORE_PROPERTY_FIELD_NAMES, new Handler<Metadata, MetadataProperty>() {
                @Override
                public void process(Metadata parent, MetadataProperty child) {
                    child.setOwner(parent);
                    parent.getProperties().add(child);
                }
            });
        }
    }

    @Override
    public void handleAfterRebuildEvent(String category, BaseMetadata baseMetadata) {

    }

    @Override
    public MetadataProRelate findMetadataProRelateBySourcePro(String propertyId) {
        // This lookup is not limited by project or version and keeps only the first match of the
        // result list.
        Query query = getEngine().getEntityManager()
                .createNamedQuery("MetadataProRelate.findBySource")
                .setParameter("source", propertyId);
        return (MetadataProRelate) ListUtils.getFristObjectInList(query.getResultList());
    }

    @Override
    public List<MetadataProRelate> findMetadataProRelateByMetadata(String metadataId) {
        Query query = getEngine().getEntityManager()
                .createNamedQuery("MetadataProRelate.findByMetadata")
                .setParameter("propId", metadataId);
        query.setParameter("projectId", getEngine().getProjectId());
        query.setParameter("version", getVersion());
        List<MetadataProRelate> list = query.getResultList();

        return list;
    }

    @Override
    public List<MetadataProRelate> findMetadataProRelateByOwner(String metadataId) {
        Query query = getEngine().getEntityManager()
                .createNamedQuery("MetadataProRelate.findByOwner")
                .setParameter("owner", metadataId);
        query.setParameter("projectId", getEngine().getProjectId());
        query.setParameter("version", getVersion());
        List<MetadataProRelate> list = query.getResultList();

        return list;
    }

    @Override
    public MetadataProRelate findMetadataProRelateByTargetAndSource(String sourceId, String targetId) {
        Query query = getEngine().getEntityManager()
                .createQuery("  FROM MetadataProRelate ship "
                        + " WHERE ship.source.id = :sourceId "
                        + "AND ship.target.id = :targetId    "
                        + "AND ship.version = :version"
                        + " AND ship.projectId = :projectId");
        query.setParameter("sourceId", sourceId);
        query.setParameter("targetId", targetId);
        query.setParameter("projectId", getEngine().getProjectId());
        query.setParameter("version", getVersion());
        // getSingleResult throws when there is no match or more than one match, rather than
        // returning null.
        MetadataProRelate obj = (MetadataProRelate) query.getSingleResult();
        return obj;
    }
}
