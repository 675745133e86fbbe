/*
 * Callback that Engine.onLoadEvent accepts; it receives only the engine ID.
 */
package mda.metadata;

public interface LoadEventListener {
    public void handleLoadEvent(String engineId);
}
