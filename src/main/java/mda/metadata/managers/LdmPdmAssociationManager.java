/*
 * Declares the manager for LdmPdmAssociation records, with lookups and removals by the Ldm or by
 * the Pdm side, and also listens for add events as an AddEventListener.
 */
package mda.metadata.managers;

import java.util.List;

import mda.metadata.AddEventListener;
import mda.metadata.entites.Ldm;
import mda.metadata.entites.LdmPdmAssociation;
import mda.metadata.entites.Metadata;
import mda.metadata.entites.Pdm;

/**
 * AssociationManager
 */
public interface LdmPdmAssociationManager extends BaseMetadataManager<LdmPdmAssociation>,AddEventListener {

    /**
     * Takes the metadata's id as a String, unlike the Metadata-typed lookups.
     */
    List<LdmPdmAssociation> findByMetadata(String metaDataId);

    List<LdmPdmAssociation> findByLdm(Ldm ldm);

    List<LdmPdmAssociation> findByPdm(Pdm pdm);

     void removeByLdm(Ldm foreignConceptParent2);

     void removeByPdm(Pdm destTable);

     List<LdmPdmAssociation> findByLdmAndMappingType(Metadata meta);
}
