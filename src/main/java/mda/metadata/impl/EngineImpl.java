/*
 * Serves one project's metadata managers, each cached per kind and per version, and sends change
 * events to listeners registered by category. The no-argument manager getters first ask the
 * database, through the Audit entity, which version to use, then call the versioned getter. On a
 * cache miss that getter builds a manager and registers it as both a before-rebuild and an
 * after-rebuild listener, under its class's toString() string. Rebuild events therefore reach the
 * managers themselves: before a rebuild they are filtered by version, and after it only one
 * listener is called.
 */
package mda.metadata.impl;

import framework.common.dao.extend.ISQLSupportDAO;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;

import mda.metadata.AddEventListener;
import mda.metadata.AfterRebuildEventListener;
import mda.metadata.BeforeRebuildEventListener;
import mda.metadata.Engine;
import mda.metadata.LoadEventListener;
import mda.metadata.RemoveEventListener;
import mda.metadata.UpdateEventListener;
import mda.metadata.entites.BaseMetadata;
import mda.metadata.entites.ExpressionNode;
import mda.metadata.entites.LdmPdmAssociation;
import mda.metadata.entites.Metadata;
import mda.metadata.entites.Pdm;
import mda.metadata.entites.Vdm;
import mda.metadata.enums.EngineType;
import mda.metadata.managers.BaseMetadataManager;
import mda.metadata.managers.ExpressionManager;
import mda.metadata.managers.LdmPdmAssociationManager;
import mda.metadata.managers.MetadataManager;
import mda.metadata.managers.MetadataProAnalyzeManager;
import mda.metadata.managers.MetadataProRelateManager;
import mda.metadata.managers.PdmManager;
import mda.metadata.managers.VdmManager;
import mda.metadata.managers.db.impl.ExpressionManagerImpl;
import mda.metadata.managers.db.impl.LdmPdmAssociationManagerImpl;
import mda.metadata.managers.db.impl.MetadataManagerImpl;
import mda.metadata.managers.db.impl.MetadataProAnalyzeManagerImpl;
import mda.metadata.managers.db.impl.MetadataProRelateManagerImpl;
import mda.metadata.managers.db.impl.PdmManagerImpl;
import mda.metadata.managers.db.impl.VdmManagerImpl;
import mda.metadata.sql4map.ISqlSupport4MapDAO;
import mda.metadata.utils.VersionUtils;

import org.apache.commons.lang.StringUtils;
import org.hibernate.Query;
import org.hibernate.Session;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EngineImpl implements Engine {
	private static final Logger LOGGER = LoggerFactory.getLogger(EngineImpl.class);

	/**
	 * When true, version lookups take the highest audited version, otherwise the lowest; see
	 * getVersionFromDBAndClassName.
	 */
	private boolean isDefaultMaxVersion = false;
	private String path;
	private String projectId;
	private ISQLSupportDAO sqlSupportDAO;
	private ISqlSupport4MapDAO sqlSupport4MapDAO;
	/**
	 * Holds the manager last returned by getMetadataManager(String), while the map below is the
	 * real cache; the other single-manager fields follow the same pattern.
	 */
	private MetadataManager metadataManager;
	private ExpressionManager expressionManager;
	private MetadataProRelateManager metadataPropertyRelationShipManager;
	private MetadataProAnalyzeManager metadataProAnalyzeManager;
	private PdmManager pdmManager;
	private VdmManager vdmManager;
	private LdmPdmAssociationManager ldmPdmAssociationManager;
	private EntityManager entityManager;
	private EntityManagerFactory entityManagerFactory;
	private String vdmVersion;
	/**
	 * Manager caches are keyed by projectId followed directly by the formatted version, so project
	 * "p1" with formatted version v gives the key "p1" + v.
	 */
	private Map<String, MetadataManager> metadataManagers = new Hashtable<String, MetadataManager>();
	private Map<String, MetadataProRelateManager> metadataPropertyRelationShipManagers = new Hashtable<String, MetadataProRelateManager>();
	private Map<String, MetadataProAnalyzeManager> metadataProAnalyzeManagers = new Hashtable<String, MetadataProAnalyzeManager>();
	private Map<String, LdmPdmAssociationManager> ldmPdmAssociationManagers = new Hashtable<String, LdmPdmAssociationManager>();
	private Map<String, PdmManager> pdmManagers = new Hashtable<String, PdmManager>();
	private Map<String, VdmManager> vdmManagers = new Hashtable<String, VdmManager>();
	private Map<String, ExpressionManager> expressionManagers = new Hashtable<String, ExpressionManager>();
	/**
	 * Listener lists keyed by category string; registration order is dispatch order, and nothing
	 * is ever removed.
	 */
	private Map<String, List<AddEventListener>> addEventListeners = new Hashtable<String, List<AddEventListener>>();
	private Map<String, List<UpdateEventListener>> updateEventListeners = new Hashtable<String, List<UpdateEventListener>>();
	private Map<String, List<RemoveEventListener>> removeEventListeners = new Hashtable<String, List<RemoveEventListener>>();
	private Map<String, List<LoadEventListener>> loadEventListeners = new Hashtable<String, List<LoadEventListener>>();
	private Map<String, List<BeforeRebuildEventListener>> beforeRebuildEventListeners = new Hashtable<String, List<BeforeRebuildEventListener>>();
	private Map<String, List<AfterRebuildEventListener>> afterRebuildEventListeners = new Hashtable<String, List<AfterRebuildEventListener>>();

	/**
	 * Leaves the entity manager factory and the SQL DAO null; only the five-argument constructor
	 * sets them.
	 */
	public EngineImpl(boolean isDefaultMaxVersion, String projectId, EntityManager entityManager) throws IOException {
		this.isDefaultMaxVersion = isDefaultMaxVersion;
		this.projectId = projectId;
		this.entityManager = entityManager;
	}

	public EngineImpl(boolean isDefaultMaxVersion, String projectId, EntityManager entityManager,
			EntityManagerFactory entityManagerFactory, ISQLSupportDAO sqlSupportDAO) throws IOException {
		this.isDefaultMaxVersion = isDefaultMaxVersion;
		this.projectId = projectId;
		this.entityManager = entityManager;
		this.entityManagerFactory = entityManagerFactory;
		this.sqlSupportDAO = sqlSupportDAO;
	}

	/**
	 * The Metadata, MetadataProRelate and MetadataProAnalyze managers all take their version from
	 * the type "3" Audit rows.
	 */
	@Override
	public MetadataManager getMetadataManager() {
		String maxVersion = getVersionFromDBAndClassName(Metadata.class);
		return getMetadataManager(maxVersion);
	}

	@Override
	public MetadataProRelateManager getMetadataProRelateManager() {
		String maxVersion = getVersionFromDBAndClassName(Metadata.class);
		return getMetadataProRelateManager(maxVersion);
	}
	@Override
	public MetadataProAnalyzeManager getMetadataProAnalyzeManager(){
		String maxVersion = getVersionFromDBAndClassName(Metadata.class);
		return getMetadataProAnalyzeManager(maxVersion);
	}
	
	@Override
	public PdmManager getPdmManager() {
		String maxVersion = getVersionFromDBAndClassName(Pdm.class);
		return getPdmManager(maxVersion);
	}

	/**
	 * A pinned vdmVersion, when non-empty, skips the database lookup entirely.
	 */
	@Override
	public VdmManager getVdmManager() {
		String version = "";
		if (StringUtils.isNotEmpty(vdmVersion)) {
			version = vdmVersion;
		} else {
			version = getVersionFromDBAndClassName(Vdm.class);
		}
		return getVdmManager(version);
	}

	@Override
	public LdmPdmAssociationManager getLdmPdmAssociationManager() {
		String maxVersion = getVersionFromDBAndClassName(LdmPdmAssociation.class);
		return getLdmPdmAssociationManager(maxVersion);
	}

	/**
	 * The delegate is cast to a Hibernate Session, so the entity manager must be Hibernate-backed
	 * or a ClassCastException follows; a null entity manager throws NullPointerException here.
	 */
	@Override
	public EntityManager getEntityManager() {
		Session session = (Session) entityManager.getDelegate();
		return entityManager;
	}

	/**
	 * Maps the class's simple name to an Audit type code: "Metadata" gives "3", "Ldm" gives "4",
	 * "Pdm" gives "6", and anything else, including Vdm, ExpressionNode and LdmPdmAssociation,
	 * gives "7". It then counts this project's Audit rows with that type and status '2'. With no
	 * rows it falls back to "00001"; otherwise it takes the maximum metadataVersion when
	 * isDefaultMaxVersion is true and the minimum when it is false.
	 */
	private <T extends BaseMetadata> String getVersionFromDBAndClassName(Class<T> clazz) {

		String version = null;
		String type = "7";
		if (clazz.getSimpleName().equals("Metadata")) {
			type = "3";
		} else if (clazz.getSimpleName().equals("Ldm")) {
			type = "4";
		} else if (clazz.getSimpleName().equals("Pdm")) {
			type = "6";
		} else {
			type = "7";
		}
		if (getEntityManager() != null) {
			Session session = (Session) getEntityManager().getDelegate();
			// A closed session cannot run queries, so a new one is opened from the same session
			// factory.
			if (!session.isOpen()) {
				session = session.getSessionFactory().openSession();
			}
			Query query = session
					.createQuery("SELECT COUNT(fi.metadataVersion) FROM Audit fi "
							+ "WHERE fi.type= :type and fi.status='2' and  fi.projectId = :projectId");
			query.setParameter("type", type);
			query.setParameter("projectId", getProjectId());
			query.setCacheable(true);
			// COUNT may come back as BigDecimal, Integer or (HQL) Long depending on the dialect.
			Object countValue = query.list().get(0);
			Long count = 0L;
			// Any other result type, or null, leaves count at 0 and so selects the "00001"
			// fallback.
			if (countValue != null && countValue instanceof BigDecimal) {
				count = ((BigDecimal) countValue).longValue();
			} else if (countValue != null && (countValue instanceof Integer || countValue instanceof Long)) {
				count = Long.parseLong(countValue.toString());
			}
			if (count != null && count > 0) {
				String hql = "SELECT MAX(fi.metadataVersion) FROM Audit fi "
						+ "WHERE fi.type= :type and fi.status='2' and  fi.projectId = :projectId";
				// Example: rows with versions "00003" and "00007" give "00007" when
				// isDefaultMaxVersion is true and "00003" when it is false.
				if (!isDefaultMaxVersion) {
					hql = "SELECT MIN(fi.metadataVersion) FROM Audit fi "
							+ "WHERE fi.type= :type and fi.status='2' and  fi.projectId = :projectId";
				}
				Query versionQuery = session.createQuery(hql);
				versionQuery.setParameter("type", type);
				versionQuery.setParameter("projectId", getProjectId());
				versionQuery.setCacheable(true);
				version = (String) versionQuery.list().get(0);
			} else {
				version = "00001";
			}
		}
		// Drops leading zeros: "00001" becomes "1" and "00007" becomes "7"; a value that is not a
		// whole number throws NumberFormatException.
		version = (new Integer(version)).toString();
		return version;
	}

	@Override
	public String getProjectId() {
		return projectId;
	}

	/**
	 * Every versioned getter follows this pattern: format the version, then return the cached
	 * manager for projectId plus version. On a miss it builds one, registers it as a
	 * before-rebuild and after-rebuild listener under getClass().toString() (the text "class "
	 * plus the full class name), and caches it. Registration happens only on a miss, so each new
	 * manager is registered once, and code firing rebuild events for these managers must use that
	 * same category string.
	 */
	@Override
	public LdmPdmAssociationManager getLdmPdmAssociationManager(String version) {
		version = VersionUtils.format(version);
		ldmPdmAssociationManager = ldmPdmAssociationManagers.get(projectId + version);
		if (ldmPdmAssociationManager != null) {
			return ldmPdmAssociationManager;
		}
		ldmPdmAssociationManager = new LdmPdmAssociationManagerImpl<>(version, this);
		onBeforeRebuildEvent(ldmPdmAssociationManager.getClass().toString(), ldmPdmAssociationManager);
		onAfterRebuildEvent(ldmPdmAssociationManager.getClass().toString(), ldmPdmAssociationManager);
		ldmPdmAssociationManagers.put(projectId + version, ldmPdmAssociationManager);
		return ldmPdmAssociationManager;
	}

	@Override
	public PdmManager getPdmManager(String version) {
		version = VersionUtils.format(version);
		pdmManager = pdmManagers.get(projectId + version);
		if (pdmManager != null) {
			return pdmManager;
		}
		pdmManager = new PdmManagerImpl<>(version, this);
		onBeforeRebuildEvent(pdmManager.getClass().toString(), pdmManager);
		onAfterRebuildEvent(pdmManager.getClass().toString(), pdmManager);
		pdmManagers.put(projectId + version, pdmManager);
		return pdmManager;
	}

	@Override
	public VdmManager getVdmManager(String version) {
		version = VersionUtils.format(version);
		vdmManager = vdmManagers.get(projectId + version);
		if (vdmManager != null) {
			return vdmManager;
		}
		vdmManager = new VdmManagerImpl(version, this);
		onBeforeRebuildEvent(vdmManager.getClass().toString(), vdmManager);
		onAfterRebuildEvent(vdmManager.getClass().toString(), vdmManager);
		vdmManagers.put(projectId + version, vdmManager);
		return vdmManager;
	}

	@Override
	public MetadataManager getMetadataManager(String version) {
		version = VersionUtils.format(version);
		metadataManager = metadataManagers.get(projectId + version);
		if (metadataManager != null) {
			return metadataManager;
		}
		metadataManager = new MetadataManagerImpl(version, this);
		onBeforeRebuildEvent(metadataManager.getClass().toString(), metadataManager);
		onAfterRebuildEvent(metadataManager.getClass().toString(), metadataManager);
		metadataManagers.put(projectId + version, metadataManager);
		return metadataManager;
	}

	/**
	 * Each registration method appends to its matching registry through onEvent; registering the
	 * same listener twice makes it run twice.
	 */
	@Override
	public void onAddEvent(String category, AddEventListener... listeners) {
		onEvent(addEventListeners, category, listeners);
	}

	@Override
	public void onRemoveEvent(String category, RemoveEventListener... listeners) {
		onEvent(removeEventListeners, category, listeners);
	}

	@Override
	public void onUpdateEvent(String category, UpdateEventListener... listeners) {
		onEvent(updateEventListeners, category, listeners);
	}

	@Override
	public void onLoadEvent(String category, LoadEventListener... listeners) {
		onEvent(loadEventListeners, category, listeners);
	}

	@Override
	public void onBeforeRebuildEvent(String category, BeforeRebuildEventListener... listeners) {
		onEvent(beforeRebuildEventListeners, category, listeners);
	}

	@Override
	public void onAfterRebuildEvent(String category, AfterRebuildEventListener... listeners) {
		onEvent(afterRebuildEventListeners, category, listeners);
	}

	/**
	 * Listeners run synchronously in registration order; an exception from one propagates and the
	 * remaining listeners are skipped.
	 */
	@Override
	public void fireAddEvent(String category, BaseMetadata metadata) {
		LOGGER.info("Fire added event, category {} ", category);
		// Without a list for the category the event is only logged, while a registered but empty
		// list returns silently.
		List<AddEventListener> list = addEventListeners.get(category);
		if (list == null) {
			LOGGER.info("No listeners.");
			return;
		}
		for (AddEventListener listener : list) {
			listener.handleAddEvent(category, metadata);
		}

	}

	@Override
	public void fireRemoveEvent(String category, BaseMetadata metadata) {
		LOGGER.info("Fire remove event, category {}", category);
		List<RemoveEventListener> list = removeEventListeners.get(category);
		if (list == null) {
			LOGGER.info("No listeners.");
			return;
		}
		for (RemoveEventListener listener : list) {
			listener.handleRemoveEvent(category, metadata);
		}

	}

	@Override
	public void fireUpdateEvent(String category, BaseMetadata beforeUpdate, BaseMetadata afterUpdate) {
		LOGGER.info("Fire updated event. category {}", category);
		List<UpdateEventListener> list = updateEventListeners.get(category);
		if (list == null) {
			LOGGER.info("No listeners.");
			return;
		}
		for (UpdateEventListener listener : list) {
			listener.handleUpdateEvent(category, beforeUpdate, afterUpdate);
		}

	}

	@Override
	public void fireLoadEvent(String category) {
		LOGGER.info("Fire load event. category {}", category);
		List<LoadEventListener> list = loadEventListeners.get(category);
		if (list == null) {
			LOGGER.info("No listeners.");
			return;
		}
		for (LoadEventListener listener : list) {
			listener.handleLoadEvent(category);
		}
	}

	/**
	 * Every listener in this registry is cast to BaseMetadataManager, so anything else registered
	 * under a before-rebuild category causes a ClassCastException. With managers for versions "3"
	 * and "4" registered, an oldBM at version "4" reaches only the second, and an unmatched
	 * version reaches none.
	 */
	@Override
	public void fireBeforeRebuildEvent(String category, BaseMetadata oldBM, BaseMetadata newBM, Boolean isProcessReference) {
		LOGGER.info("Fire rebuild event. category {}", category);
		List<BeforeRebuildEventListener> list = beforeRebuildEventListeners.get(category);

		if (list == null) {
			LOGGER.info("No listeners.");
			return;
		}
		for (BeforeRebuildEventListener listener : list) {
			// only managers of the old metadata's version handle the event
			if (((BaseMetadataManager) listener).getVersion().equals(oldBM.getVersion())) {
				listener.handleBeforeRebuildEvent(category, oldBM, newBM, isProcessReference);
			}
		}
	}

	/**
	 * The break ends the loop after the first listener, so only the earliest-registered listener
	 * for the category receives the event; for manager categories, that is the manager built
	 * first.
	 */
	@Override
	public void fireAfterRebuildEvent(String categroy, BaseMetadata baseMetadata) {
		LOGGER.info("Fire after rebuild event. categroy {}", categroy);
		List<AfterRebuildEventListener> list = afterRebuildEventListeners.get(categroy);
		if (list == null) {
			LOGGER.info("No listeners.");
			return;
		}
		for (AfterRebuildEventListener listener : list) {
			listener.handleAfterRebuildEvent(categroy, baseMetadata);
			break;
		}
	}

	@Override
	public String getPath() {
		return path;
	}

	/**
	 * Creates the category's list on its first registration and appends the given listeners in
	 * argument order; a call with no listeners still creates an empty list.
	 */
	private <T> void onEvent(Map<String, List<T>> map, String category, T... listeners) {
		List<T> list = map.get(category);
		if (list == null) {
			list = new ArrayList<T>();
			map.put(category, list);
		}
		for (T listener : listeners) {
			list.add(listener);
		}
	}

	@Deprecated
	@Override
	public String getVersion() {
		return null;
	}

	@Deprecated
	@Override
	public EngineType getType() {
		return EngineType.DATABASE;
	}

	/**
	 * Affects only version lookups made after the call; managers already cached under the earlier
	 * choice stay in their maps.
	 */
	public void setDefaultMaxVersion(boolean isDefaultMaxVersion) {
		this.isDefaultMaxVersion = isDefaultMaxVersion;
	}

	public boolean isDefaultMaxVersion() {
		return isDefaultMaxVersion;
	}

	public String getVdmVersion() {
		return vdmVersion;
	}

	/**
	 * The factory sets this right after construction; a later change affects only subsequent
	 * getVdmManager() calls.
	 */
	public void setVdmVersion(String vdmVersion) {
		this.vdmVersion = vdmVersion;
	}

	/**
	 * ExpressionNode has no type code of its own, so its version comes from the type "7" Audit
	 * rows.
	 */
	@Override
	public ExpressionManager getExpressionManager() {
		String maxVersion = getVersionFromDBAndClassName(ExpressionNode.class);
		return getExpressionManager(maxVersion);
	}

	@Override
	public ExpressionManager getExpressionManager(String version) {
		version = VersionUtils.format(version);
		expressionManager = expressionManagers.get(projectId + version);
		if (expressionManager != null) {
			return expressionManager;
		}
		expressionManager = new ExpressionManagerImpl(version, this);
		onBeforeRebuildEvent(expressionManager.getClass().toString(), expressionManager);
		onAfterRebuildEvent(expressionManager.getClass().toString(), expressionManager);
		expressionManagers.put(projectId + version, expressionManager);
		return expressionManager;
	}

	@Override
	public MetadataProRelateManager getMetadataProRelateManager(String version) {
		version = VersionUtils.format(version);
		metadataPropertyRelationShipManager = metadataPropertyRelationShipManagers.get(projectId + version);
		if (metadataPropertyRelationShipManager != null) {
			return metadataPropertyRelationShipManager;
		}
		metadataPropertyRelationShipManager = new MetadataProRelateManagerImpl<>(version,
				this);
		onBeforeRebuildEvent(metadataPropertyRelationShipManager.getClass().toString(), metadataPropertyRelationShipManager);
		onAfterRebuildEvent(metadataPropertyRelationShipManager.getClass().toString(), metadataPropertyRelationShipManager);
		metadataPropertyRelationShipManagers.put(projectId + version, metadataPropertyRelationShipManager);
		return metadataPropertyRelationShipManager;
	}
	@Override
	public MetadataProAnalyzeManager getMetadataProAnalyzeManager(String version){
		version = VersionUtils.format(version);
		metadataProAnalyzeManager = metadataProAnalyzeManagers.get(projectId + version);
		if (metadataProAnalyzeManager != null) {
			return metadataProAnalyzeManager;
		}
		metadataProAnalyzeManager = new MetadataProAnalyzeManagerImpl<>(version,
				this);
		onBeforeRebuildEvent(metadataProAnalyzeManager.getClass().toString(), metadataProAnalyzeManager);
		onAfterRebuildEvent(metadataProAnalyzeManager.getClass().toString(), metadataProAnalyzeManager);
		metadataProAnalyzeManagers.put(projectId + version, metadataProAnalyzeManager);
		return metadataProAnalyzeManager;
	}
	@Override
	public ISQLSupportDAO getSqlSupportDAO() {
		return sqlSupportDAO;
	}

	@Override
	public ISqlSupport4MapDAO getSqlSupport4MapDAO() {
		return sqlSupport4MapDAO;
	}

	public void setSqlSupport4MapDAO(ISqlSupport4MapDAO sqlSupport4MapDAO) {
		this.sqlSupport4MapDAO = sqlSupport4MapDAO;
	}

}
