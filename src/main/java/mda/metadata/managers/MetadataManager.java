/*
 * Binds the shared metadata manager contract to Metadata and MetadataProperty.
 */
package mda.metadata.managers;

import mda.metadata.entites.Metadata;
import mda.metadata.entites.MetadataProperty;

public interface MetadataManager extends SuperMetadataManager<Metadata, MetadataProperty> {
	
}
