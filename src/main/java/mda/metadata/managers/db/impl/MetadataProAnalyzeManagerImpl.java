package mda.metadata.managers.db.impl;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.Query;

import mda.metadata.Engine;
import mda.metadata.entites.BaseMetadata;
import mda.metadata.entites.Metadata;
import mda.metadata.entites.MetadataProAnalyze;
import mda.metadata.entites.MetadataProperty;
import mda.metadata.helpers.Handler;
import mda.metadata.helpers.RebuildHelper;
import mda.metadata.managers.MetadataProAnalyzeManager;

/**
 * Manager for property analysis records, with lookups by owner, source or target, each limited to
 * the current project and version.
 */
public class MetadataProAnalyzeManagerImpl<T extends MetadataProAnalyze>
        extends BaseMetadataManagerImpl<MetadataProAnalyze> implements MetadataProAnalyzeManager {

    public MetadataProAnalyzeManagerImpl(String version, Engine engine) {
        super(version, engine, MetadataProAnalyze.class);
    }

    @Override
    public void handleLoadEvent(String category) {

    }

    @Override
    public void handleBeforeRebuildEvent(String category, BaseMetadata oldBM, BaseMetadata newBM, Boolean isProcessReference) {
        // The category must match this class's toString, ignoring case; the arguments are then
        // cast to metadata, not analysis records.
        if (category.equalsIgnoreCase(this.getClass().toString())) {
            Metadata metadata = (Metadata) oldBM;
            Metadata newMetadata = (Metadata) newBM;
            // Snapshot of the old properties so the handler can add copies to the new metadata
            // while the helper iterates.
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
    public List<MetadataProAnalyze> findMetadataProAnalyzeByOwner(String owner) {
        // Leading and trailing spaces in the query fragments keep the clauses separated once
        // concatenated.
        Query query = getEngine().getEntityManager()
                .createQuery("  FROM MetadataProAnalyze ship "
                        + " WHERE ship.owner = :owner    "
                        + "AND ship.version = :version"
                        + " AND ship.projectId = :projectId");
        query.setParameter("owner", owner);
        query.setParameter("projectId", getEngine().getProjectId());
        query.setParameter("version", getVersion());
        return query.getResultList();
    }

    @Override
    public List<MetadataProAnalyze> findMetadataProAnalyzeBySource(String source) {
        Query query = getEngine().getEntityManager()
                .createQuery("  FROM MetadataProAnalyze ship "
                        + " WHERE ship.source.id = :sourceId    "
                        + "AND ship.version = :version"
                        + " AND ship.projectId = :projectId");
        query.setParameter("sourceId", source);
        query.setParameter("projectId", getEngine().getProjectId());
        query.setParameter("version", getVersion());
        return query.getResultList();
    }

    @Override
    public List<MetadataProAnalyze> findMetadataProAnalyzeBySourceMetadata(String source) {
        Query query = getEngine().getEntityManager()
                .createQuery("  FROM MetadataProAnalyze ship "
                        + " WHERE ship.sourceMetadata = :sourceId    "
                        + "AND ship.version = :version"
                        + " AND ship.projectId = :projectId");
        query.setParameter("sourceId", source);
        query.setParameter("projectId", getEngine().getProjectId());
        query.setParameter("version", getVersion());
        return query.getResultList();
    }

    @Override
    public List<MetadataProAnalyze> findMetadataProAnalyzeByTarget(String target) {
        Query query = getEngine().getEntityManager()
                .createQuery("  FROM MetadataProAnalyze ship "
                        + " WHERE ship.target.id = :sourceId    "
                        + "AND ship.version = :version"
                        + " AND ship.projectId = :projectId");
        query.setParameter("sourceId", target);
        query.setParameter("projectId", getEngine().getProjectId());
        query.setParameter("version", getVersion());
        return query.getResultList();
    }

    @Override
    public List<MetadataProAnalyze> findMetadataProAnalyzeByTargetMetadata(String target) {
        Query query = getEngine().getEntityManager()
                .createQuery("  FROM MetadataProAnalyze ship "
                        + " WHERE ship.targetMetadata = :sourceId    "
                        + "AND ship.version = :version"
                        + " AND ship.projectId = :projectId");
        query.setParameter("sourceId", target);
        query.setParameter("projectId", getEngine().getProjectId());
        query.setParameter("version", getVersion());
        return query.getResultList();
    }
    

}
