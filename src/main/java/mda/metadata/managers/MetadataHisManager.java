/*
 * Binds the shared metadata manager contract to MetadataHis and its property type
 * MetadataPropertyHis.
 */
package mda.metadata.managers;

import mda.metadata.entites.MetadataHis;
import mda.metadata.entites.MetadataPropertyHis;

public interface MetadataHisManager extends SuperMetadataManager<MetadataHis, MetadataPropertyHis> {

  
}
