/*
 * Stores and queries physical table models (Pdm) with their columns, constraints and indexes, and
 * scopes nearly every query to the engine's project id and this manager's version. Lookups run
 * named or inline JPQL through the engine's EntityManager. One native SQL query finds a table tied
 * to two given tables through foreign-key columns. Rebuilding a Pdm into a new version needs two
 * calls in order: the before-rebuild handler copies columns, primary columns and constraints onto
 * the new Pdm, then the after-rebuild handler re-points their references to ids of that version.
 * Removals delegate to the base class and then bulk-delete column rows.
 */
package mda.metadata.managers.db.impl;

import design.metadata.domain.DataSourceSet;

import framework.common.tools.ext.ListUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.persistence.Query;

import mda.metadata.Engine;
import mda.metadata.entites.BaseMetadata;
import mda.metadata.entites.Ldm;
import mda.metadata.entites.LdmProperty;
import mda.metadata.entites.Metadata;
import mda.metadata.entites.MetadataProperty;
import mda.metadata.entites.Pdm;
import mda.metadata.entites.PdmConstraint;
import mda.metadata.entites.PdmIndex;
import mda.metadata.entites.PdmProperty;
import mda.metadata.entites.StoringModel;
import mda.metadata.entites.Vdm;
import mda.metadata.helpers.Handler;
import mda.metadata.helpers.RebuildHelper;
import mda.metadata.managers.LdmPdmAssociationManager;
import mda.metadata.managers.PdmManager;
import mda.metadata.utils.VersionUtils;

import org.apache.commons.lang.StringUtils;
import org.hibernate.Hibernate;
import org.hibernate.Session;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PdmManagerImpl<T extends Pdm> extends BaseMetadataManagerImpl<Pdm>
        implements PdmManager {

    private static final Logger LOGGER = LoggerFactory.getLogger(PdmManagerImpl.class);
    /**
     * Association manager between Ldm and Pdm, taken from the engine once at construction.
     */
    private LdmPdmAssociationManager lpaMgr;

    /**
     * The version given here is what getVersion() returns, and nearly every query below binds it,
     * so one instance only sees one version of the model.
     */
    public PdmManagerImpl(String version, Engine engine) {
        super(version, engine, Pdm.class);
        lpaMgr = engine.getLdmPdmAssociationManager();
    }

    @Override
    public Pdm save(Pdm model) {

        // The key is the model's id followed by VersionUtils.format of this manager's version;
        // when an entity already exists under that key it is returned unchanged and the passed
        // model is neither saved nor merged.
        Pdm findPdm = findById(model.getId() + VersionUtils.format(getVersion()));

        if (findPdm != null)
            return findPdm;
        else
            return super.save(model);
    }

    /**
     * Public and static, so every instance and version shares it; whenever it holds any entry,
     * findListByMetadata filters it in memory instead of querying the database.
     */
    public static Map<String, Pdm> pdmAllMap = new HashMap<String, Pdm>();

    @Override
    public List<Pdm> findByPackageName(String packageName) {
        // Matches on the layerOrder of the joined catalogs; the query has no DISTINCT, so a Pdm
        // joined to several matching catalogs comes back once per match.
        final Query q = getEngine()
                .getEntityManager()
                .createQuery("SELECT t FROM Pdm t join t.catalogs c WHERE c.layerOrder = :packageName AND t.version = :version AND t.projectId = :projectId");
        q.setParameter("packageName", packageName);
        q.setParameter("projectId", getEngine().getProjectId());
        q.setParameter("version", getVersion());
        List<Pdm> pdmList = q.getResultList();
        return pdmList;
    }

    @Override
    public List<Pdm> findByLikePackageName(String packageName) {
        final Query q = getEngine()
                .getEntityManager()
                .createQuery("SELECT t FROM Pdm t join t.catalogs c WHERE c.layerOrder like :packageName AND t.version = :version AND t.projectId = :projectId");
        // Only a trailing % is appended, so this is a prefix match: "a.b" finds layerOrder "a.b",
        // "a.b.c" and also "a.bx"; a % or _ inside packageName acts as a wildcard too.
        q.setParameter("packageName", packageName + "%");
        q.setParameter("projectId", getEngine().getProjectId());
        q.setParameter("version", getVersion());
        List<Pdm> pdmList = q.getResultList();
        return pdmList;
    }

    @Override
    public Pdm findByMetadata(Metadata metadata) {
        final Query query = getEngine().getEntityManager().createNamedQuery("Pdm.findByMetadata");
        query.setParameter("metadataId", metadata.getId());
        query.setParameter("projectId", getEngine().getProjectId());
        query.setParameter("version", this.getVersion());

        // Only the first row of the result is used; the query supplies the ordering, if any.
        Pdm pdm = (Pdm) ListUtils.getFristObjectInList(query.getResultList());

        // Hibernate.initialize loads the lazy associations now, so callers can walk the metadata,
        // each constraint's primary columns and each index's columns after the session that loaded
        // them is gone.
        if (pdm != null) {
            Hibernate.initialize(pdm.getMetadata());
            Hibernate.initialize(pdm.getConstraints());
            for (PdmConstraint pdmConstraint : pdm.getConstraints()) {
                Hibernate.initialize(pdmConstraint.getPrimaryProperties());
            }
            Hibernate.initialize(pdm.getIndexs());
            for (PdmIndex pdmIndex : pdm.getIndexs()) {
                Hibernate.initialize(pdmIndex.getProperties());
            }
            return pdm;
        }

        return pdm;
    }

    @Override
    public PdmProperty findByPdmPropertyId(String id) {
        final Query query = getEngine().getEntityManager().createNamedQuery("Pdm.findByPdmPropertyId");
        query.setParameter("id", id);
        query.setParameter("projectId", getEngine().getProjectId());
        query.setParameter("version", this.getVersion());
        // getSingleResult throws NoResultException when no column matches and
        // NonUniqueResultException when more than one does; neither is caught here.
        return (PdmProperty) query.getSingleResult();
    }

    @Override
    public List<Pdm> findByStoringModel(StoringModel storingModel) {
        final Query query = getEngine().getEntityManager().createNamedQuery("Pdm.findByStoringModel");
        query.setParameter("storingModelId", storingModel.getId());
        query.setParameter("projectId", getEngine().getProjectId());
        query.setParameter("version", this.getVersion());
        return query.getResultList();
    }

    @Override
    public List<PdmProperty> findPdmPropertyByLdmProperty(LdmProperty ldmProperty) {
        final Query query = getEngine().getEntityManager().createNamedQuery("PdmProperty.findPdmPropertyByLdmPropertyId");
        query.setParameter("ldmPropertyId", ldmProperty.getId());
        query.setParameter("projectId", getEngine().getProjectId());
        query.setParameter("version", getVersion());
        return query.getResultList();
    }

    @Override
    public List<PdmProperty> findPdmPropertyByPdmId(String pdmId) {
        final Query query = getEngine().getEntityManager().createNamedQuery("PdmProperty.findByPdmId");
        query.setParameter("pdmId", pdmId);
        query.setParameter("projectId", getEngine().getProjectId());
        query.setParameter("version", getVersion());
        return query.getResultList();
    }

    /**
     * Load events need no work for this manager.
     */
    @Override
    public void handleLoadEvent(String category) {

    }

    @Override
    public List<PdmProperty> findByForeignId(String foreignId) {
        final Query query = getEngine().getEntityManager().createNamedQuery("PdmProperty.findByForeignId");
        query.setParameter("id", foreignId);
        query.setParameter("projectId", getEngine().getProjectId());
        query.setParameter("version", getVersion());
        return query.getResultList();
    }

    @Override
    public void deletePdmContraintByForeignPropertyId(String foreignPropertyId) {

        final Query query = getEngine().getEntityManager().createNamedQuery("PdmConstraint.deleteByForeignId");
        query.setParameter("id", foreignPropertyId);
        query.setParameter("projectId", getEngine().getProjectId());
        query.setParameter("version", getVersion());
        // A bulk delete bypasses the persistence context, so constraint entities already loaded in
        // this EntityManager stay in memory after their rows are gone.
        query.executeUpdate();

    }

    /**
     * Looks for the table tpdm that links pdm and pdm1 through foreign keys, read as a union of
     * two cases, each pairing rows that share a table id but have different source ids. In the
     * first, two different tables own foreign-key columns that point at columns of the same table,
     * and that target table is the result. In the second, a table owning more than one foreign-key
     * column has constraints whose foreign column in turn points at columns of the two source
     * tables, and that owning table is the result.
     */
    @Override
    public Pdm findRelationTableByPdms(Pdm pdm, Pdm pdm1) {

        String sql = "select distinct tpdm.* from (     " +
                "\t\t\tselect distinct x.sourceid1, x2.sourceid2, x.f_id     " +
                "\t\t\t  from (select dm_pdm_property1.f_owner as sourceid1, dm_pdm1.*     " +
                "\t\t\t          from dm_pdm_property dm_pdm_property1,     " +
                "\t\t\t               dm_pdm_property dm_pdm_property2,     " +
                "\t\t\t               dm_pdm          dm_pdm1     " +
                "\t\t\t         where dm_pdm_property1.f_foreign_property is not null     " +
                "\t\t\t           and dm_pdm_property1.f_foreign_property = dm_pdm_property2.f_id     " +
                "\t\t\t           and dm_pdm_property2.f_owner = dm_pdm1.f_id) x,     " +
                "\t\t\t       (select dm_pdm_property1.f_owner as sourceid2, dm_pdm1.*     " +
                "\t\t\t          from dm_pdm_property dm_pdm_property1,     " +
                "\t\t\t               dm_pdm_property dm_pdm_property2,     " +
                "\t\t\t               dm_pdm          dm_pdm1     " +
                "\t\t\t         where dm_pdm_property1.f_foreign_property is not null     " +
                "\t\t\t           and dm_pdm_property1.f_foreign_property = dm_pdm_property2.f_id     " +
                "\t\t\t           and dm_pdm_property2.f_owner = dm_pdm1.f_id) x2     " +
                "\t\t\t where x.f_id = x2.f_id     " +
                "\t\t\t   and x.sourceid1 != x2.sourceid2     " +
                "\t\t\tunion all     " +
                "\t\t\tselect distinct x.sourceid1, xx.sourceid2, x.f_id     " +
                "\t\t\t  from (select t2.f_id as sourceid1, t.*     " +
                "\t\t\t          from dm_pdm            t2,     " +
                "\t\t\t               dm_pdm            t,     " +
                "\t\t\t               dm_pdm_constraint c,     " +
                "\t\t\t               dm_pdm_property   dm_pdm_property2,     " +
                "\t\t\t               dm_pdm_property   dm_pdm_property3     " +
                "\t\t\t         where t.f_id in     " +
                "\t\t\t               (select dm_pdm_property1.f_owner     " +
                "\t\t\t                  from dm_pdm_property dm_pdm_property1     " +
                "\t\t\t                 where dm_pdm_property1.f_foreign_property is not null     " +
                "\t\t\t                 group by dm_pdm_property1.f_owner     " +
                "\t\t\t                having count(dm_pdm_property1.f_owner) > 1)     " +
                "\t\t\t           and t.f_id = c.f_owner     " +
                "\t\t\t           and c.f_foreign_property = dm_pdm_property2.f_id     " +
                "\t\t\t           and dm_pdm_property2.f_foreign_property = dm_pdm_property3.f_id     " +
                "\t\t\t           and dm_pdm_property3.f_owner = t2.f_id) x,     " +
                "\t\t\t       (select t2.f_id as sourceid2, t.*     " +
                "\t\t\t          from dm_pdm            t2,     " +
                "\t\t\t               dm_pdm            t,     " +
                "\t\t\t               dm_pdm_constraint c,     " +
                "\t\t\t               dm_pdm_property   dm_pdm_property2,     " +
                "\t\t\t               dm_pdm_property   dm_pdm_property3     " +
                "\t\t\t         where t.f_id in     " +
                "\t\t\t               (select dm_pdm_property1.f_owner     " +
                "\t\t\t                  from dm_pdm_property dm_pdm_property1     " +
                "\t\t\t                 where dm_pdm_property1.f_foreign_property is not null     " +
                "\t\t\t                 group by dm_pdm_property1.f_owner     " +
                "\t\t\t                having count(dm_pdm_property1.f_owner) > 1)     " +
                "\t\t\t           and t.f_id = c.f_owner     " +
                "\t\t\t           and c.f_foreign_property = dm_pdm_property2.f_id     " +
                "\t\t\t           and dm_pdm_property2.f_foreign_property = dm_pdm_property3.f_id     " +
                "\t\t\t           and dm_pdm_property3.f_owner = t2.f_id) xx     " +
                "\t\t\t where x.f_id = xx.f_id     " +
                "\t\t\t   and x.sourceid1 != xx.sourceid2     " +
                "\t\t\t   )xxx,dm_pdm tpdm     " +
                "\t\t\t   where xxx.f_id = tpdm.f_id and xxx.sourceid1 = :sourceid1 and xxx.sourceid2 = :sourceid2 and tpdm.f_version = :version and tpdm.f_projectid = :projectId";

        // Mapped straight onto Pdm, so the outer select over tpdm.* has to return every column Pdm
        // maps.
        Query query = getEngine().getEntityManager().createNativeQuery(sql, Pdm.class);
        query.setParameter("sourceid1", pdm.getId());
        query.setParameter("sourceid2", pdm1.getId());
        query.setParameter("projectId", getEngine().getProjectId());
        // Version and project filter only the resulting table tpdm; the inner subqueries match
        // source tables and columns of any version or project.
        query.setParameter("version", getVersion());

        List resultList = query.getResultList();
        // Without ORDER BY, which row comes first when several match is up to the database; no
        // match gives null.
        return resultList != null && !resultList.isEmpty() ? (Pdm) resultList.get(0) : null;
    }

    @Override
    public List<Pdm> findByTableName(String tableName) {
        Query query = getEngine().getEntityManager().createNamedQuery("Pdm.findByTableName");
        query.setParameter("tableName", tableName);
        query.setParameter("projectId", getEngine().getProjectId());
        query.setParameter("version", this.getVersion());
        return query.getResultList();
    }

    @Override
    public void updatePropertyForeignId(String foreignId) {
        // A bulk update; Pdm and PdmProperty entities already loaded are not refreshed by it.
        Query query = getEngine().getEntityManager().createNamedQuery("PdmProperty.updatePropertyForeignId");
        query.setParameter("foreignId", foreignId);
        query.setParameter("projectId", getEngine().getProjectId());
        query.setParameter("version", this.getVersion());
        query.executeUpdate();
    }

    @Override
    public Pdm findIntermediatePdmByLdm(Ldm ldm1, Ldm ldm2) {
        Query query = getEngine().getEntityManager().createNamedQuery("Pdm.findIntermediatePdmByLdm");
        query.setParameter("ldmId1", ldm1.getId());
        query.setParameter("ldmId2", ldm2.getId());
        query.setParameter("projectId", getEngine().getProjectId());
        query.setParameter("version", this.getVersion());
        // getSingleResult throws when no intermediate table or more than one is found, so callers
        // get an exception rather than null.
        return (Pdm) query.getSingleResult();
    }

    @Override
    public void handleBeforeRebuildEvent(String category, BaseMetadata oldBM, BaseMetadata newBM, Boolean isProcessReference) {
        // Class.toString gives "class " plus the full class name, so category must equal "class
        // mda.metadata.managers.db.impl.PdmManagerImpl", ignoring case, or the whole event is
        // skipped.
        if (category.equalsIgnoreCase(this.getClass().toString())) {
            final Pdm oldPdm = (Pdm) oldBM;
            final Pdm newPdm = (Pdm) newBM;

            // The helper receives a snapshot of the old columns, independent of the old Pdm's own
            // collection; for each copy, the handler sets the new Pdm as owner and appends it to
            // the new Pdm's columns.
            List<PdmProperty> newProperties = new ArrayList<PdmProperty>(oldPdm.getProperties());
            LOGGER.debug("rebuild pdm property size = {}", newProperties.size());
            RebuildHelper.copyProperties(newPdm, newProperties, IGNORE_PROPERTY_FIELD_NAMES, new Handler<Pdm, PdmProperty>() {

                @Override
                public void process(Pdm parent, PdmProperty child) {
                    child.setOwner(parent);
                    parent.getProperties().add(child);
                }
            });
            // Primary columns are a separate collection and are copied on their own pass, so a
            // column in both lists yields two copies, one per list.
            List<PdmProperty> primaryProperties = new ArrayList<PdmProperty>(oldPdm.getPrimaryProperties());
            LOGGER.debug("rebuild pdm primary property size = {}", primaryProperties.size());
            RebuildHelper.copyProperties(newPdm, primaryProperties, IGNORE_PROPERTY_FIELD_NAMES,
                    new Handler<Pdm, PdmProperty>() {
                        @Override
                        public void process(Pdm parent, PdmProperty child) {
                            child.setOwner(parent);
                            parent.getPrimaryProperties().add(child);
                        }
                    });
            // Constraints are copied with their references still pointing at old-version ids;
            // handleAfterRebuildEvent resolves those later.
            List<PdmConstraint> constraints = new ArrayList<PdmConstraint>(oldPdm.getConstraints());
            LOGGER.debug("rebuild pdm constraint size = {}", constraints.size());
            RebuildHelper.copyProperties(newPdm, constraints, IGNORE_PROPERTY_FIELD_NAMES,
                    new Handler<Pdm, PdmConstraint>() {
                        @Override
                        public void process(Pdm parent, PdmConstraint child) {
                            child.setOwner(parent);
                            parent.getConstraints().add(child);
                        }
                    });
            // Only an explicit TRUE detaches views; null or false leave them. Iterating a copy
            // lets each Vdm be removed from the old Pdm's collection without changing the list
            // being walked, so the old Pdm ends with no Vdms.
            if (Boolean.TRUE.equals(isProcessReference)) {
                List<Vdm> vdms = new ArrayList<Vdm>(oldPdm.getVdms());
                for (int i = 0; i < vdms.size(); i++) {
                    Vdm vdm = vdms.get(i);
                    oldPdm.getVdms().remove(vdm);
                }
            }
        }
    }

    @Override
    public void onBeforeSave(Pdm entity) {
        // Base processing first; then each column, constraint and index with a blank projectId or
        // packageName (null, empty or whitespace, per StringUtils.isBlank) takes the owning Pdm's
        // value, while non-blank values are kept.
        super.onBeforeSave(entity);
        // A null collection is skipped rather than treated as empty.
        if (entity.getProperties() != null) {
            for (PdmProperty lp : entity.getProperties()) {
                if (StringUtils.isBlank(lp.getProjectId()))
                    lp.setProjectId(entity.getProjectId());
                if (StringUtils.isBlank(lp.getPackageName()))
                    lp.setPackageName(entity.getPackageName());
            }
        }
        if (entity.getConstraints() != null) {
            for (PdmConstraint lp : entity.getConstraints()) {
                if (StringUtils.isBlank(lp.getProjectId()))
                    lp.setProjectId(entity.getProjectId());
                if (StringUtils.isBlank(lp.getPackageName()))
                    lp.setPackageName(entity.getPackageName());
            }
        }
        if (entity.getIndexs() != null) {
            for (PdmIndex lp : entity.getIndexs()) {
                if (StringUtils.isBlank(lp.getProjectId()))
                    lp.setProjectId(entity.getProjectId());
                if (StringUtils.isBlank(lp.getPackageName()))
                    lp.setPackageName(entity.getPackageName());
            }
        }
    }

    @Override
    public void handleAfterRebuildEvent(String category, BaseMetadata  baseMetadata) {
        // Unlike the before-rebuild handler, this match is case-sensitive, so a category that
        // differs from getClass().toString() only in case is ignored here.
        if (this.getClass().toString().equals(category)) {
            Pdm pdm = (Pdm) baseMetadata;
            List<PdmProperty> properties = pdm.getProperties();
            // The copies of the table's columns by id, for its constraints: the merge of this Pdm takes
            // these over, and would meet a found copy as a second representation of the same column.
            Map<String, PdmProperty> copies = new HashMap<String, PdmProperty>();
            for (int i = 0; i < properties.size(); i++) {
                PdmProperty property = properties.get(i);
                // Keyed by the column's current id; the constraint loop below finds a column only
                // when its rebuilt id equals one of these keys.
                copies.put(property.getId(), property);
                if (property.getConstraint() != null) {
                    String constraintId = property.getConstraint().getId();
                    // The old id with its version removed by RebuildHelper.removeVersion, then the
                    // Pdm's new version appended, names the matching constraint of the new
                    // version; EntityManager.find returns null when no such row exists, which
                    // clears the reference.
                    constraintId = RebuildHelper.removeVersion(constraintId) + pdm.getVersion();
                    PdmConstraint constraint = getEngine().getEntityManager().find(PdmConstraint.class, constraintId);
                    property.setConstraint(constraint);
                    if (LOGGER.isDebugEnabled()) {
                        LOGGER.debug("rebuild pdm property's constraint id = {}", constraintId);
                        LOGGER.debug("rebuild pdm property's constraint constraint = {}", constraint);
                    }
                }
                if (property.getForeignProperty() != null) {
                    String foreignId = property.getForeignProperty().getId();
                    foreignId = RebuildHelper.removeVersion(foreignId) + pdm.getVersion();
                    // Unlike constraint links, foreign columns are looked up in the database,
                    // because they usually belong to another table; a foreign column missing in
                    // the new version leaves null.
                    PdmProperty foreignProperty = getEngine().getEntityManager().find(PdmProperty.class, foreignId);
                    property.setForeignProperty(foreignProperty);
                    if (LOGGER.isDebugEnabled()) {
                        LOGGER.debug("rebuild pdm property's foreign property id = {}", foreignId);
                        LOGGER.debug("rebuild pdm property's foreign property = {}", property.getForeignProperty());
                    }
                }
            }
            List<PdmConstraint> constraints = pdm.getConstraints();
            for (int i = 0; i < constraints.size(); i++) {
                PdmConstraint constraint = constraints.get(i);
                if (constraint.getForeignProperty() != null) {
                    String foreignId = constraint.getForeignProperty().getId();
                    foreignId = RebuildHelper.removeVersion(foreignId) + pdm.getVersion();
                    // Resolved only against this Pdm's own columns; a foreign id that matches none
                    // of them sets the constraint's foreign column to null.
                    PdmProperty foreignProperty = copies.get(foreignId);
                    constraint.setForeignProperty(foreignProperty);
                    if (LOGGER.isDebugEnabled()) {
                        LOGGER.debug("rebuild pdm's constraint foreign property id = {}", foreignId);
                    }
                }
                // The copied constraint still shares the source's list of columns: it gets one of its own.
                List<PdmProperty> primaryProperties = new ArrayList<PdmProperty>();
                for (PdmProperty primaryProperty : constraint.getPrimaryProperties()) {
                    // Each primary column is mapped to its new-version copy the same way; an id
                    // with no copy adds a null entry, so the list keeps its original length and
                    // order.
                    primaryProperties.add(copies.get(RebuildHelper.removeVersion(primaryProperty.getId()) + pdm.getVersion()));
                }
                constraint.setPrimaryProperties(primaryProperties);
            }
        }
    }

    @Override
    public Pdm findByMetadata(Metadata metadata, String dataSourceType) {
        final Query query = getEngine()
                .getEntityManager()
                .createQuery("select t FROM Pdm t  WHERE t.dataSourceType = :dataSourceType and t.metadata.id =:metadataId and t.version = :version and t.projectId = :projectId");
        query.setParameter("projectId", getEngine().getProjectId());
        query.setParameter("version", getVersion());
        query.setParameter("metadataId", metadata.getId());
        query.setParameter("dataSourceType", dataSourceType);
        // Takes the first match, or null when none; the query has no ORDER BY, so with several
        // matches which one returns is not fixed.
        List<Pdm> pdmList = query.getResultList();
        if (pdmList != null && pdmList.size() > 0)
            return pdmList.get(0);
        else
            return null;
    }

    @Override
    public List<Pdm> findListByMetadata(Metadata metadata) {
        List<Pdm> pdmList = new ArrayList<Pdm>();
        // This branch ignores version and project: it returns every cached Pdm whose metadata id
        // equals the given one.
        if (pdmAllMap != null && pdmAllMap.size() > 0) {

            for (String pdmId : pdmAllMap.keySet()) {
                if (pdmAllMap.get(pdmId).getMetadata().getId().equals(metadata.getId())) {
                    pdmList.add(pdmAllMap.get(pdmId));
                }
            }
        } else {

            // If the delegate session is already closed, a new session is opened for the query
            // and closed afterwards. The query is marked cacheable so Hibernate's query cache can
            // serve repeat calls.
            Session session = (org.hibernate.Session) getEngine().getEntityManager().getDelegate();
            // Holds only a session this method opened, so the finally block closes that one and
            // never the EntityManager's delegate.
            Session opened = null;
            if (!session.isOpen())
                session = opened = session.getSessionFactory().openSession();

            try {
            org.hibernate.Query query = session
                    .createQuery("select t FROM Pdm t  WHERE t.metadata.id =:metadataId and t.version = :version and t.projectId = :projectId");
            query.setCacheable(true);
            query.setParameter("projectId", getEngine().getProjectId());
            query.setParameter("version", getVersion());
            query.setParameter("metadataId", metadata.getId());
            pdmList = query.list();
            } finally {
                if (opened != null)
                    opened.close();
            }
        }
        // The result is never null: no match gives a new empty list.
        if (pdmList != null && pdmList.size() > 0)
            return pdmList;
        else
            return new ArrayList<Pdm>();
    }

    @Override
    public PdmProperty findPdmPropertyByMetadataProperty(MetadataProperty ldmProperty, DataSourceSet dataSourceSet) {
        return null;
    }

    @Override
    public List<Pdm> findByDatasourceSetId(String datasourceSetId) {

        // Filters only by data source set; Pdms of every version and project with that set are
        // returned.
        final Query q = getEngine()
                .getEntityManager()
                .createQuery("select t FROM Pdm t  WHERE t.dataSourceSet=:dataSourceSetId");
        q.setParameter("dataSourceSetId", datasourceSetId);
        List<Pdm> pdmList = q.getResultList();
        return pdmList;
    }

    @Override
    public void removeByPackageName(String packageName) {
        // PdmProperty rows are removed by a separate bulk delete after the Pdm delete. Bulk JPQL
        // deletes skip cascades.
        super.removeByPackageName(packageName);

        // Matches columns by their own packageName; onBeforeSave copies the owning Pdm's package
        // onto columns with a blank package, so columns saved through this manager are caught by
        // their table's package.
        final Query q = getEngine()
                .getEntityManager()
                .createQuery("Delete PdmProperty t WHERE t.packageName = :packageName AND t.version = :version AND t.projectId = :projectId");
        q.setParameter("packageName", packageName);
        q.setParameter("projectId", getEngine().getProjectId());
        q.setParameter("version", getVersion());
        q.executeUpdate();
    }

    @Override
    public void removeAll() {
        // Base removal runs first, then the column rows go in a bulk delete.
        super.removeAll();
        // Deletes the PdmProperty rows of this project and version.
        final Query q = getEngine()
                .getEntityManager()
                .createQuery("Delete PdmProperty t WHERE t.version = :version AND t.projectId = :projectId");
        q.setParameter("projectId", getEngine().getProjectId());
        q.setParameter("version", getVersion());
        q.executeUpdate();
    }
}
