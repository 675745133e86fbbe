/*
 * Declares lookups of MetadataProAnalyze records by owner id, by source or target id, and by the
 * source or target metadata id; each of the five returns a list.
 */
package mda.metadata.managers;

import java.util.List;

import mda.metadata.entites.MetadataProAnalyze;

public interface MetadataProAnalyzeManager extends
        BaseMetadataManager<MetadataProAnalyze> {

    List<MetadataProAnalyze> findMetadataProAnalyzeByOwner(String ownerId);

    List<MetadataProAnalyze> findMetadataProAnalyzeBySource(String sourceId);

    List<MetadataProAnalyze> findMetadataProAnalyzeByTarget(String targetId);

    List<MetadataProAnalyze> findMetadataProAnalyzeBySourceMetadata(
            String sourceMetadataId);

    List<MetadataProAnalyze> findMetadataProAnalyzeByTargetMetadata(
            String targetMetadataId);
}
