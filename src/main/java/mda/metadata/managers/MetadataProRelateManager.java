/*
 * Declares lookups of MetadataProRelate records; the source-property and target-and-source lookups
 * return one record, the metadata and owner lookups a list.
 */
package mda.metadata.managers;

import java.util.List;

import mda.metadata.entites.MetadataProRelate;

public interface MetadataProRelateManager extends
		BaseMetadataManager<MetadataProRelate> {

	MetadataProRelate findMetadataProRelateBySourcePro(String sourceProId);

	List<MetadataProRelate> findMetadataProRelateByMetadata(String metadataId);

	List<MetadataProRelate> findMetadataProRelateByOwner(String ownerId);

	MetadataProRelate findMetadataProRelateByTargetAndSource(String targetId,
			String sourceId);
}
