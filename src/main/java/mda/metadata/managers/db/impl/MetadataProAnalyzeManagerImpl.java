/*
 * Manages property analysis records, scoped to this manager's version and the engine's project.
 * Each record may link a source and a target metadata property, and it names its owner and the two
 * metadata records by id string. On a rebuild, handleBeforeRebuildEvent points a copied record at
 * the properties and ids of the copy's own version; the load and after-rebuild hooks do nothing.
 * Five finders each filter on one field plus the version and the project.
 */
package mda.metadata.managers.db.impl;

import java.util.List;

import javax.persistence.Query;

import mda.metadata.Engine;
import mda.metadata.entites.BaseMetadata;
import mda.metadata.entites.MetadataProAnalyze;
import mda.metadata.entites.MetadataProperty;
import mda.metadata.helpers.RebuildHelper;
import mda.metadata.managers.MetadataProAnalyzeManager;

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
        // Reacts only to its own category, ignoring case. As for property relations, the copy is
        // moved onto the properties and metadata of its own version, which the metadata's rebuild
        // made before under the same ids with the new five-character version.
        if (category.equalsIgnoreCase(this.getClass().toString())) {
            MetadataProAnalyze analyze = (MetadataProAnalyze) newBM;
            // The version comes from the new copy, so every reference rewritten below ends up in
            // that version.
            String version = analyze.getVersion();
            // Source and target may be absent; a null one stays null and is not looked up.
            if (analyze.getSource() != null) {
                // find returns null when no property has the rebuilt id, and that clears the
                // source.
                analyze.setSource(getEngine().getEntityManager().find(MetadataProperty.class,
                        RebuildHelper.removeVersion(analyze.getSource().getId()) + version));
            }
            if (analyze.getTarget() != null) {
                analyze.setTarget(getEngine().getEntityManager().find(MetadataProperty.class,
                        RebuildHelper.removeVersion(analyze.getTarget().getId()) + version));
            }
            // Owner and the two metadata fields are plain id strings, so they are rewritten
            // directly, with no entity lookup.
            analyze.setOwner(RebuildHelper.removeVersion(analyze.getOwner()) + version);
            analyze.setSourceMetadata(RebuildHelper.removeVersion(analyze.getSourceMetadata()) + version);
            analyze.setTargetMetadata(RebuildHelper.removeVersion(analyze.getTargetMetadata()) + version);
        }
    }

    @Override
    public void handleAfterRebuildEvent(String category, BaseMetadata baseMetadata) {

    }

    @Override
    public List<MetadataProAnalyze> findMetadataProAnalyzeByOwner(String owner) {
        // Matches on the owner id string, the same field the rebuild rewrites.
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
        // source.id goes through the association to the property's id, whereas the sourceMetadata
        // finder below compares a plain id column.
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
        // The parameter is named sourceId but holds the target id, which is matched against
        // target.id.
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
        // Matches the plain targetMetadata id column; the parameter keeps the name sourceId.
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
