/*
 * Stores and queries ExpressionNode metadata, including the nodes that form model filters. Lookups
 * go through named queries; the list by owner is scoped to the engine's project and this manager's
 * version. The load and rebuild event handlers here do nothing, so rebuilt expression nodes are
 * saved exactly as the inherited property copy leaves them.
 */
package mda.metadata.managers.db.impl;

import java.util.List;

import javax.persistence.NoResultException;

import mda.metadata.Engine;
import mda.metadata.entites.BaseMetadata;
import mda.metadata.entites.ExpressionNode;
import mda.metadata.entites.MetadataProperty;
import mda.metadata.managers.ExpressionManager;

import org.hibernate.Query;
import org.hibernate.Session;

public class ExpressionManagerImpl extends BaseMetadataManagerImpl<ExpressionNode> implements ExpressionManager {

    /**
     * The clazz argument plays no part; the manager is always built for ExpressionNode.
     */
    public ExpressionManagerImpl(String version, Engine engine, Class<ExpressionNode> clazz) {

        super(version, engine, ExpressionNode.class);
    }

    public ExpressionManagerImpl(String version, Engine engine) {

        super(version, engine, ExpressionNode.class);
    }

    @Override
    public List<ExpressionNode> getExpressionNodeList(String owner) {
        Session session = (Session) this.getEngine().getEntityManager().getDelegate();

        // When the delegate session is closed a new one is opened, and it is closed after the query runs.
        boolean openedHere = false;
        if (!session.isOpen()) {

            session = session.getSessionFactory().openSession();
            openedHere = true;
        }

        // The named query gets owner, project and this manager's five-digit version, and its
        // result is cacheable.
        Query query = session.getNamedQuery("expressionNodeDAO.getExpressionNodeList");
        query.setParameter("owner", owner);
        query.setParameter("projectId", this.getEngine().getProjectId());
        query.setParameter("version", this.getVersion());
        try {
            query.setCacheable(true);
        } catch (NoResultException e) {
            return null;
        }

        try {
            // Returns the matching nodes, or an empty list when none match.
            return query.list();
        } finally {
            if (openedHere) {
                session.close();
            }
        }
    }

    @Override
    public List<ExpressionNode> getExpressionNodeListByLdm(String ldmId, String auditId) {
        // The ldmId is bound to the query's vdmId parameter.
        List<ExpressionNode> codeRefList = getEngine().getEntityManager()
                .createNamedQuery("expressionNodeDAO.getExpressionNodeListByVdm")
                .setParameter("vdmId", ldmId).getResultList();
        return codeRefList;
    }

    @Override
    public void deleteExpressionNodeByIds(List<String> ids) {

        // Bulk delete through a named query: it needs an active transaction and does not update
        // entities already loaded in the persistence context.
        getEngine().getEntityManager()
                .createNamedQuery("expressionNodeDAO.deleteExpressionNodeByIds")
                .setParameter("ids", ids).executeUpdate();
    }

    @Override
    public void handleLoadEvent(String category) {

    }

    @Override
    public void handleBeforeRebuildEvent(String category, BaseMetadata oldBM, BaseMetadata newBM,
                                         Boolean isProcessReference) {

    }

    @Override
    public void handleAfterRebuildEvent(String category, BaseMetadata baseMetadata) {

    }

    public MetadataProperty findMetadataPropertyById(String id) {

        javax.persistence.Query query = getEngine().getEntityManager().createNamedQuery("MetadataProperty.findPropertyById");
        query.setParameter("id", id);
        // Unlike findByName, a missing id is not turned into null: getSingleResult throws
        // NoResultException.
        return (MetadataProperty) query.getSingleResult();
    }

}
