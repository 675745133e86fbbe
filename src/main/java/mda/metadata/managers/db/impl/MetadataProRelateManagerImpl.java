/*
 * Manages property relations that link a source and a target metadata property, with the owner and
 * the two metadata records kept as id strings. handleBeforeRebuildEvent points a copied relation
 * at the properties and ids of its own version. The finders read relations by source property,
 * metadata, owner or source-target pair, and three of the four also filter on this manager's
 * version and the engine's project.
 */
package mda.metadata.managers.db.impl;

import framework.common.tools.ext.ListUtils;

import java.util.List;

import javax.persistence.Query;

import mda.metadata.Engine;
import mda.metadata.entites.BaseMetadata;
import mda.metadata.entites.MetadataProRelate;
import mda.metadata.entites.MetadataProperty;
import mda.metadata.helpers.RebuildHelper;
import mda.metadata.managers.MetadataProRelateManager;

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
        // Reacts only to its own category, ignoring case. The copy is moved from the properties
        // and metadata of the old version to those of its own, which the metadata's rebuild made
        // before under the same ids with the new five-character version.
        if (category.equalsIgnoreCase(this.getClass().toString())) {
            MetadataProRelate relate = (MetadataProRelate) newBM;
            // The version is taken from the copy, and every rewritten reference uses it.
            String version = relate.getVersion();
            // getId is called on both source and target, so each must be set on the copy; a
            // rebuilt id with no matching property makes find return null.
            relate.setSource(getEngine().getEntityManager().find(MetadataProperty.class,
                    RebuildHelper.removeVersion(relate.getSource().getId()) + version));
            relate.setTarget(getEngine().getEntityManager().find(MetadataProperty.class,
                    RebuildHelper.removeVersion(relate.getTarget().getId()) + version));
            // Owner and metadata ids are strings, so they are rebuilt by text alone, with no
            // lookup.
            relate.setOwner(RebuildHelper.removeVersion(relate.getOwner()) + version);
            relate.setSourceMetadata(RebuildHelper.removeVersion(relate.getSourceMetadata()) + version);
            relate.setTargetMetadata(RebuildHelper.removeVersion(relate.getTargetMetadata()) + version);
        }
    }

    @Override
    public void handleAfterRebuildEvent(String category, BaseMetadata baseMetadata) {

    }

    @Override
    public MetadataProRelate findMetadataProRelateBySourcePro(String propertyId) {
        // Only the source parameter is bound here; the first element of the result list is
        // returned, cast to a relation.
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
        // getSingleResult throws NoResultException when no relation matches and
        // NonUniqueResultException when several do, so callers get an exception rather than null.
        MetadataProRelate obj = (MetadataProRelate) query.getSingleResult();
        return obj;
    }
}
