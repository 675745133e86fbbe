/*
 * Declares the Pdm manager: Pdm lookups by metadata, storing model, table name, package name or
 * data-source set id, plus queries and updates on PdmProperty rows such as foreign-id links and
 * constraint removal by foreign property id.
 */
package mda.metadata.managers;

import design.metadata.domain.DataSourceSet;

import java.util.List;

import mda.metadata.entites.Ldm;
import mda.metadata.entites.LdmProperty;
import mda.metadata.entites.Metadata;
import mda.metadata.entites.MetadataProperty;
import mda.metadata.entites.Pdm;
import mda.metadata.entites.PdmProperty;
import mda.metadata.entites.StoringModel;

public interface PdmManager extends BaseMetadataManager<Pdm> {

    Pdm findByMetadata(Metadata metadata);

    /**
     * Overload of the lookup above that also takes a version string.
     */
    Pdm findByMetadata(Metadata metadata, String version);

    List<Pdm> findByStoringModel(StoringModel storingModel);

    PdmProperty findByPdmPropertyId(String pdmPropertyId);

    Pdm findRelationTableByPdms(Pdm foreignConceptParent2, Pdm foreignConceptChild2);

    List<Pdm> findByTableName(String tableName);

    List<PdmProperty> findByForeignId(String foreignId);

    void updatePropertyForeignId(String pdmPropertyId);

    List<PdmProperty> findPdmPropertyByLdmProperty(LdmProperty ldmProperty);

    PdmProperty findPdmPropertyByMetadataProperty(MetadataProperty property,
                                                  DataSourceSet defaultDataSet);

    List<PdmProperty> findPdmPropertyByPdmId(String pdmId);

    /**
     * Takes two Ldm arguments, source first and target second.
     */
    Pdm findIntermediatePdmByLdm(Ldm source, Ldm target);

    void deletePdmContraintByForeignPropertyId(String propertyId);

    List<Pdm> findByLikePackageName(String packageName);

    List<Pdm> findByDatasourceSetId(String datasourceSetId);

    /**
     * Returns all matches as a list, whereas findByMetadata returns one Pdm.
     */
    List<Pdm> findListByMetadata(Metadata metadata);
}
