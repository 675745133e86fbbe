/*
 * Adds, for any Ldm subtype, a lookup of the models tied to a given Metadata.
 */
package mda.metadata.managers;

import java.util.List;

import mda.metadata.entites.Ldm;
import mda.metadata.entites.Metadata;

public interface LdmManager<T extends Ldm> extends BaseMetadataManager<T> {

    List<T> findByMetadata(Metadata metadata);

}
