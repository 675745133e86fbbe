/*
 * Gives metadata a manager: the version, the engine and Metadata.class go to
 * SuperMetadataManagerImpl, typed with MetadataProperty for properties, and nothing is added.
 */
package mda.metadata.managers.db.impl;

import mda.metadata.Engine;
import mda.metadata.entites.Metadata;
import mda.metadata.entites.MetadataProperty;
import mda.metadata.managers.MetadataManager;

public class MetadataManagerImpl
        extends SuperMetadataManagerImpl<Metadata, MetadataProperty>
        implements MetadataManager {

    public MetadataManagerImpl(String version, Engine engine) {
        super(version, engine, Metadata.class);
    }

}
