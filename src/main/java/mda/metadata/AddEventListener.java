/*
 * Callback that Engine.onAddEvent accepts; it receives an engine ID and the added metadata.
 */
package mda.metadata;

import mda.metadata.entites.BaseMetadata;

public interface AddEventListener {
    public void handleAddEvent(String engineId, BaseMetadata metadata);
}
