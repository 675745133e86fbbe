/*
 * Gives history metadata a manager: the version, the engine and MetadataHis.class go to
 * SuperMetadataManagerImpl, typed with MetadataPropertyHis for properties, and nothing is added.
 */
package mda.metadata.managers.db.impl;

import mda.metadata.Engine;
import mda.metadata.entites.MetadataHis;
import mda.metadata.entites.MetadataPropertyHis;
import mda.metadata.managers.MetadataHisManager;

public class MetadataHisManagerImpl
        extends SuperMetadataManagerImpl<MetadataHis, MetadataPropertyHis>
        implements MetadataHisManager {

    public MetadataHisManagerImpl(String version, Engine engine) {
        super(version, engine, MetadataHis.class);
    }

    
}
