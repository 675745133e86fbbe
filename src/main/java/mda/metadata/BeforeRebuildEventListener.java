/*
 * Callback that Engine.onBeforeRebuildEvent accepts; it receives the engine ID, original and new
 * metadata, and the forceOriginalModelUpdate flag.
 */
package mda.metadata;

import mda.metadata.entites.BaseMetadata;

public interface BeforeRebuildEventListener {
    public void handleBeforeRebuildEvent(String engineId, BaseMetadata originalMetadata, BaseMetadata metadata, Boolean forceOriginalModelUpdate);
}
