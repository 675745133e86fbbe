/*
 * Callback that Engine.onUpdateEvent accepts; it receives an engine ID with the original and
 * updated metadata.
 */
package mda.metadata;

import mda.metadata.entites.BaseMetadata;

public interface UpdateEventListener {
    public void handleUpdateEvent(String engineId, BaseMetadata originalMetadata, BaseMetadata metadata);
}
