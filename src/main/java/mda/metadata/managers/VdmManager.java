/*
 * Declares Vdm lookups by metadata, view name, type string, and package name filtered by VdmType
 * values, including a paginated form.
 */
package mda.metadata.managers;

import framework.common.dao.PaginationObject;
import framework.common.dao.PaginationParam;

import java.util.List;

import mda.metadata.entites.Metadata;
import mda.metadata.entites.Vdm;
import mda.metadata.enums.VdmType;

public interface VdmManager extends BaseMetadataManager<Vdm> {

    List<Vdm> findByMetadata(Metadata metadata);

    Vdm findByName4Runing(String viewname);

    List<Vdm> findByPackageNameAndVdmTypes(String packageName, List<VdmType> types);
    
    /**
     * Paginated form of the lookup above, also scoped by a project id.
     */
    PaginationObject<Vdm> findPaginObjByPackageNameAndVdmTypes(String packageName, List<VdmType> types,PaginationParam paginationParam,String projectId);
    
    List<Vdm> findByType(String type);
}
