/*
 * Callback receiving the engine ID, original and new metadata, and a forceOriginalModelUpdate
 * flag.
 */
package mda.metadata;

import mda.metadata.entites.BaseMetadata;

public interface RebuildEventListener {
    public void handleRebuildEvent(String engineId, BaseMetadata originalMetadata, BaseMetadata metadata, Boolean forceOriginalModelUpdate);
}
