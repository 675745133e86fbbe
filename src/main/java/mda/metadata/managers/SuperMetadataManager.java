/*
 * Adds to the base contract what the Metadata and MetadataHis managers share: internal and
 * external listings, property lookup by id, package-name and English-name searches, and logical
 * removal, typed by the entity and its property class.
 */
package mda.metadata.managers;

import java.util.List;

import mda.metadata.entites.SuperMetadata;
import mda.metadata.entites.SuperMetadataProperty;

public interface SuperMetadataManager<T extends SuperMetadata, PROP extends SuperMetadataProperty>
        extends BaseMetadataManager<T> {

    List<T> findAllInternals();

    List<T> findAllExternals();

    PROP findPropertyById(String ldmPropertyId);

    List<T> findByEnNames(String... enNames);

    List<T> findByPackageId(String... ids);

    List<T> findByLikePackageName(String packageName);

    List<T> findByPackageName(String packageName, String projectId);

    List<T> findByLikePackageName(String packageName, String projectId);

    List<T> findByLikePackageNames(String... packageNames);

    /**
     * Here the project id comes first, ahead of the varargs package names.
     */
    List<T> findByLikePackageNames(String projectId, String... packageNames);

    List<T> findNeedEncodingByLikePackageName(String packageName);

    T removeLogical(T t);
}
