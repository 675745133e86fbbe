/*
 * Hands out Engine instances, by default or by project ID; the Long overload is deprecated.
 */
package mda.metadata;

public interface EngineFactory {

    public Engine getEngine();

    @Deprecated
    public Engine getEngine(Long projectId);

    public Engine getEngine(String projectId);

}
