/*
 * Declares the StoringModel manager: LDM operations plus lookups from metadata properties to LDM
 * properties, relations and package names, and it listens for add and before-rebuild events.
 */
package mda.metadata.managers;

import java.util.List;

import mda.metadata.AddEventListener;
import mda.metadata.BeforeRebuildEventListener;
import mda.metadata.entites.LdmProperty;
import mda.metadata.entites.MetadataProRelate;
import mda.metadata.entites.MetadataProperty;
import mda.metadata.entites.StoringModel;
import mda.metadata.enums.Relationship;

public interface StoringModelManager extends LdmManager<StoringModel>, AddEventListener,
    BeforeRebuildEventListener {

  List<LdmProperty> findLdmPropertyByMetadataProperty(MetadataProperty metadataProperty);

  /**
   * Takes a source and a target MetadataProperty plus a Relationship value and returns a single
   * relation.
   */
  MetadataProRelate findMetadataProRelateByMetadataPropertyAndRelationShip(MetadataProperty source,
      MetadataProperty target, Relationship value);

  List<String> findPackageNameByMetadataId(String metadataId);

  List<StoringModel> findBySourceId(String resourceId);

  List<StoringModel> findByLdmId(String ldmId);

  @Override
  List<StoringModel> findByProjectId(String projectId);
  
}
