/*
 * Callback that Engine.onAfterRebuildEvent accepts; it receives an engine ID and the rebuilt
 * metadata.
 */
package mda.metadata;

import mda.metadata.entites.BaseMetadata;

public interface AfterRebuildEventListener {
    public void handleAfterRebuildEvent(String engineId, BaseMetadata metadata);
}
