/*
 * Callback that Engine.onRemoveEvent accepts; it receives an engine ID and the removed metadata.
 */
package mda.metadata;

import mda.metadata.entites.BaseMetadata;

public interface RemoveEventListener {
    public void handleRemoveEvent(String engineId, BaseMetadata metadata);
}
