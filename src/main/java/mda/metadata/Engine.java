/*
 * Defines the access point for one metadata engine. It offers getters for its managers, each also
 * offered with a project ID, plus an EntityManager and two SQL DAOs. It also keeps named listener
 * registrations, and each fire method takes the arguments of the matching listener's handler after
 * its engine ID.
 */
package mda.metadata;

import framework.common.dao.extend.ISQLSupportDAO;

import javax.persistence.EntityManager;

import mda.metadata.entites.BaseMetadata;
import mda.metadata.enums.EngineType;
import mda.metadata.managers.ExpressionManager;
import mda.metadata.managers.LdmPdmAssociationManager;
import mda.metadata.managers.MetadataManager;
import mda.metadata.managers.MetadataProAnalyzeManager;
import mda.metadata.managers.MetadataProRelateManager;
import mda.metadata.managers.PdmManager;
import mda.metadata.managers.VdmManager;
import mda.metadata.sql4map.ISqlSupport4MapDAO;

public interface Engine {

    public LdmPdmAssociationManager getLdmPdmAssociationManager();

    public PdmManager getPdmManager();

    public VdmManager getVdmManager();

    public MetadataManager getMetadataManager();

    public MetadataProRelateManager getMetadataProRelateManager();

    public ExpressionManager getExpressionManager();

    public LdmPdmAssociationManager getLdmPdmAssociationManager(String projectId);

    public PdmManager getPdmManager(String projectId);

    public VdmManager getVdmManager(String projectId);

    public MetadataManager getMetadataManager(String projectId);

    public ExpressionManager getExpressionManager(String projectId);

    public MetadataProRelateManager getMetadataProRelateManager(String projectId);

    public EntityManager getEntityManager();

    public String getProjectId();

    /**
     * Each on method takes a name and any number of listeners of one event type, so a call with
     * none compiles.
     */
    public void onAddEvent(String name, AddEventListener... listeners);

    public void onRemoveEvent(String name, RemoveEventListener... listeners);

    public void onUpdateEvent(String name, UpdateEventListener... listeners);

    public void onLoadEvent(String name, LoadEventListener... listeners);

    public void onBeforeRebuildEvent(String name, BeforeRebuildEventListener... listeners);

    public void onAfterRebuildEvent(String name, AfterRebuildEventListener... listeners);

    /**
     * For example, fireUpdateEvent passes old and new metadata in the same order in which
     * handleUpdateEvent receives original and new metadata.
     */
    public void fireAddEvent(String name, BaseMetadata metadata);

    public void fireRemoveEvent(String name, BaseMetadata metadata);

    public void fireUpdateEvent(String name, BaseMetadata oldMetadata, BaseMetadata metadata);

    public void fireLoadEvent(String name);

    public void fireBeforeRebuildEvent(String name, BaseMetadata originalMetadata, BaseMetadata metadata, Boolean forceOriginalModelUpdate);

    public void fireAfterRebuildEvent(String name, BaseMetadata metadata);

    public String getPath();

    /**
     * Deprecated along with getType, yet both stay part of the contract every implementation must
     * provide.
     */
    @Deprecated
    public String getVersion();

    @Deprecated
    public EngineType getType();

    /**
     * Two SQL helpers are offered: ISQLSupportDAO from the framework and ISqlSupport4MapDAO from
     * this package's sql4map subpackage.
     */
    public ISQLSupportDAO getSqlSupportDAO();
    
    public ISqlSupport4MapDAO getSqlSupport4MapDAO();
    
    public MetadataProAnalyzeManager getMetadataProAnalyzeManager();
    
    public MetadataProAnalyzeManager getMetadataProAnalyzeManager(String projectId);
}
