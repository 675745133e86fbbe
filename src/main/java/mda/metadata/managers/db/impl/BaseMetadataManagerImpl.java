/*
 * Generic JPA and Hibernate data access for one metadata entity class, scoped to the engine's
 * project and to one five-digit version fixed at construction. Most finders and deletes build JPQL
 * from the entity's simple class name and filter by that version and project. Saving fills in a
 * missing version or project, runs the onBeforeSave hook, then updates or inserts. The rebuild
 * methods copy the current version's rows into a new version in two passes, firing the engine's
 * before- and after-rebuild events so subclasses can adjust the copies. They then fetch the new
 * version's manager from the Engine by reflection.
 */
package mda.metadata.managers.db.impl;

import design.ConstantsIdse;

import framework.common.dao.IBaseDAO;
import framework.common.dao.impl.AbstractBaseDAO;
import framework.common.tools.map.ExtHashMap;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.persistence.EntityManager;
import javax.persistence.EntityTransaction;
import javax.persistence.NoResultException;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;

import mda.metadata.Engine;
import mda.metadata.entites.BaseMetadata;
import mda.metadata.helpers.QueryHelper;
import mda.metadata.helpers.RebuildHelper;
import mda.metadata.managers.BaseMetadataManager;
import mda.metadata.utils.VersionUtils;

import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.lang.StringUtils;
import org.hibernate.Session;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;

/**
 * 
 * 元数据管理类基类
 * 
 */

public abstract class BaseMetadataManagerImpl<T extends BaseMetadata> extends AbstractBaseDAO<T, String> implements BaseMetadataManager<T> {

	private static final Logger LOGGER = LoggerFactory.getLogger(BaseMetadataManagerImpl.class);

	private Engine engine;
	private Class<T> clazz;
	/**
	 * Zero-padded to five digits. It is used as the version filter and is the suffix that rebuilt
	 * ids end in.
	 */
	private String version;

	/**
	 * 新生成管理器对象时,忽略copy的属性
	 */
	private static final String[] IGNORE_COPY_PROPERTY_NAMES = {"id", "version", "properties", "metadataRelationships",
			"propertyRelationships", "ldms", "primaryProperties", "constraints", "vdms"};

	protected static final String[] IGNORE_PROPERTY_FIELD_NAMES = {"id", "version", "owner",
			"sqlDataType"};

	public BaseMetadataManagerImpl(String version, Engine engine, Class<T> clazz) {
		this.clazz = clazz;
		this.engine = engine;
		// The version must parse as an integer, otherwise NumberFormatException is thrown. "3"
		// becomes "00003", and values longer than five digits keep all their digits.
		this.version = String.format("%05d", new Integer(version));
		// Gives the base DAO the engine's entity manager, so inherited operations and the queries
		// built here work through the same manager.
		this.setEntityManager(engine.getEntityManager());
	}

	@Override
	@PersistenceContext(unitName = "default")
	public void setEntityManager(EntityManager entityManager) {
		super.setEntityManager(entityManager);
	}

	@Override
	public List<T> findAll() {
		// The JPQL entity name is clazz.getSimpleName(), so the mapped entity name must equal the
		// simple class name.
		Query query = engine.getEntityManager()
				.createQuery("FROM " + clazz.getSimpleName() + " t where t.version = :version AND t.projectId = :projectId");

		query.setParameter("projectId", getEngine().getProjectId());
		query.setParameter("version", this.getVersion());
		List<T> list = query.getResultList();

		// Logs only when there are results; an empty list is returned silently.
		if (list != null && list.size() > 0 && LOGGER.isInfoEnabled()) {
			LOGGER.info("method findAll return list's size: " + list.size());
		}

		return list;
	}

	@Override
	public T findById(String id) {

		return (T) this.get(id);
	}

	@Override
	public List<T> findByIds(String... id) {

		return this.get(id);
	}

	@Override
	public T findByName(String name) {

		Query query = engine.getEntityManager().createQuery(
				"FROM " + clazz.getSimpleName() + " t where t.name = :name AND t.version = :version AND t.projectId = :projectId");
		query.setParameter("name", name);
		query.setParameter("projectId", getEngine().getProjectId());
		query.setParameter("version", this.getVersion());
		query.setHint("org.hibernate.cacheable", true);
		T momel = null;
		try {

			// NoResultException is swallowed, so an unknown name yields null. Several rows with
			// the same name, version and project would instead make getSingleResult throw.
			momel = (T) query.getSingleResult();
		} catch (NoResultException e) {

		}

		return momel;
	}

	/**
	 * Does the same lookup as findByName through the Hibernate session behind the entity manager.
	 * If that session is closed, a temporary one is opened from its factory and closed in finally.
	 * Any exception, including IndexOutOfBoundsException from get(0) on an empty result, yields
	 * null. With several matches the first listed row is returned.
	 */
	public T findByName4Runing(String name) {

		Session session = (Session) engine.getEntityManager().getDelegate();
		boolean openedHere = false;
		if (!session.isOpen()) {

			session = session.getSessionFactory().openSession();
			openedHere = true;
		}

		org.hibernate.Query query = session.createQuery(
				"FROM " + clazz.getSimpleName() + " t where t.name = :name AND t.version = :version AND t.projectId = :projectId");

		query.setParameter("name", name);
		query.setParameter("projectId", getEngine().getProjectId());
		query.setParameter("version", this.getVersion());
		T momel = null;
		try {

			query.setCacheable(true);
			momel = (T) query.list().get(0);
		} catch (Exception e) {
		} finally {
			if (openedHere) {
				session.close();
			}
		}

		return momel;

	}

	@Override
	public List<T> findByPackageName(String packageName) {

		Query query = engine.getEntityManager().createQuery(
				"FROM " + clazz.getSimpleName() + " t where t.packageName = :packageName AND t.version = :version AND t.projectId = :projectId");
		query.setParameter("packageName", packageName);
		query.setParameter("projectId", getEngine().getProjectId());
		query.setParameter("version", this.getVersion());
		// The results are copied into a new ArrayList, so the caller gets its own list rather than
		// the provider's.
		return new ArrayList<T>(query.getResultList());
	}

	@Override
	public List<T> findByPackageNames(List<String> packageNames) {

		Query query = engine.getEntityManager().createQuery(
				"FROM " + clazz.getSimpleName() + " t where t.packageName in :packageNames AND t.version = :version AND t.projectId = :projectId");
		query.setParameter("packageNames", packageNames);
		query.setParameter("projectId", getEngine().getProjectId());
		query.setParameter("version", this.getVersion());
		return new ArrayList<T>(query.getResultList());
	}

	@Override
	public List<T> findByProjectId(String projectId) {

		// No version filter: rows of every version of the project are returned.
		Query query = engine.getEntityManager().createQuery("FROM " + clazz.getSimpleName() + " t where t.projectId = :projectId");
		query.setParameter("projectId", projectId);
		return query.getResultList();
	}

	@Override
	public Engine getEngine() {
		return engine;
	}

	@Override
	public T save(T model) {

		// Writes a static field, so the version of whichever manager saved last becomes the
		// process-wide current version.
		ConstantsIdse.currentVersion = this.version;

		// Only blank values are filled in; an entity already carrying another version or project
		// keeps it.
		if (StringUtils.isBlank(model.getVersion())) {
			model.setVersion(this.getVersion());
		}

		if (StringUtils.isBlank(model.getProjectId())) {
			model.setProjectId(getEngine().getProjectId());
		}

		this.onBeforeSave(model);
		// A non-null id means update, and null means insert; an empty-string id still goes to
		// update.
		if (model.getId() != null) {

			return super.update(model);
		}
		return super.save(model);
	}

	@Override
	public List<T> save(List<T> models) {

		List<T> result = new ArrayList<T>(models.size());
		for (int i = 0; i < models.size(); i++) {
			result.add(this.save(models.get(i)));

			// The condition is true at i = 0, 20, 40..., so the first flush follows the first
			// save. clear() detaches every managed entity, including ones saved earlier in the
			// loop.
			if (i % 20 == 0) {
				engine.getEntityManager().flush();
				engine.getEntityManager().clear();
			}
		}

		return result;
	}

	@Override
	public List<T> findByVersion(String version) {

		Query query = engine.getEntityManager().createQuery(
				"FROM " + clazz.getSimpleName() + " t WHERE t.projectId = :projectId AND t.version = :version");
		query.setParameter("projectId", getEngine().getProjectId());

		// Unlike findAll, this uses the caller's version passed through VersionUtils.format rather
		// than this manager's version.
		query.setParameter("version", VersionUtils.format(version));

		return query.getResultList();
	}

	@Override
	public List<T> findByProjectIdAndVersion(String projectId, String version) {

		Query query = getEngine().getEntityManager().createQuery(
				"FROM " + clazz.getSimpleName() + " t WHERE t.projectId = :projectId AND t.version = :version");
		query.setParameter("projectId", projectId);
		query.setParameter("version", VersionUtils.format(version));

		return query.getResultList();
	}

	private List<T> findByVersionAndIds(String version, List<String> ids) {

		Query query = getEngine().getEntityManager().createQuery(
				"FROM " + clazz.getSimpleName() + " t WHERE t.projectId = :projectId AND t.version = :version AND t.id IN (:ids)");
		query.setParameter("projectId", getEngine().getProjectId());

		query.setParameter("version", VersionUtils.format(version));

		query.setParameter("ids", ids);

		return query.getResultList();
	}

	private List<T> findByVersionAndPackageNames(String version, List<String> packageNames) {

		Query query = getEngine().getEntityManager().createQuery(
				"FROM " + clazz.getSimpleName() + " t WHERE t.projectId = :projectId AND t.version = :version AND t.packageName IN (:packageNames)");
		query.setParameter("projectId", getEngine().getProjectId());

		query.setParameter("version", VersionUtils.format(version));

		query.setParameter("packageNames", packageNames);

		return query.getResultList();
	}

	/**
	 * Loads every metadata row of this version through QueryHelper, then clears the context so the
	 * loaded objects are detached. Within its own transaction it nulls each id, sets newVersion
	 * unformatted, and merges each row, flushing every 20. It returns this manager, not one for
	 * newVersion.
	 */
	@Deprecated
	protected <E extends BaseMetadataManager<T>> E rebuildAllManagers(String newVersion) {

		EntityManager entityMgr = this.getEngine().getEntityManager();
		EntityTransaction tx = entityMgr.getTransaction();

		List<BaseMetadata> bms = QueryHelper.findAllByVersion(this.getVersion(), this.getEngine());
		entityMgr.clear();
		tx.begin();
		for (int i = 0; i < bms.size(); i++) {
			BaseMetadata bm = bms.get(i);
			bm.setId(null);
			bm.setVersion(newVersion);
			entityMgr.merge(bm);

			if (i % 20 == 0) {
				entityMgr.flush();
			}
		}

		tx.commit();

		return (E) this;

	}

	@Deprecated
	@Override
	public <E extends BaseMetadataManager<T>> E rebuild(String newVersion) {

		// Copies all rows of the current version with reference processing forced on.
		List<T> bms = this.findByVersion(getVersion());
		EntityManager entityMgr = getEngine().getEntityManager();

		insertNewVersionBaseMetadatas(bms, newVersion, entityMgr, Boolean.TRUE);

		return buildNewManager(newVersion);

	}

	/**
	 * 依据指定的ID重建下一版本
	 * 
	 * @param <E>
	 * @param newVersion
	 * @param ids
	 * @return E
	 */
	@Deprecated
	@Override
	public <E extends BaseMetadataManager<T>> E rebuild(String newVersion, List<String> ids) {

		// Only the rows whose ids are in the list and that belong to the current version and
		// project are copied.
		List<T> bms = this.findByVersionAndIds(getVersion(), ids);
		EntityManager entityMgr = getEngine().getEntityManager();
		insertNewVersionBaseMetadatas(bms, newVersion, entityMgr, Boolean.TRUE);

		return this.buildNewManager(newVersion);
	}

	@Override
	public <E extends BaseMetadataManager<T>> E rebuild(String newVersion, Boolean isProcessReference) {
		List<T> bms = this.findByVersion(getVersion());
		EntityManager entityMgr = getEngine().getEntityManager();
		insertNewVersionBaseMetadatas(bms, newVersion, entityMgr, isProcessReference);

		return buildNewManager(newVersion);
	}

	@Override
	public <E extends BaseMetadataManager<T>> E rebuild(String newVersion, List<String> ids, Boolean isProcessReference) {
		List<T> bms = this.findByVersionAndIds(getVersion(), ids);
		EntityManager entityMgr = getEngine().getEntityManager();
		insertNewVersionBaseMetadatas(bms, newVersion, entityMgr, isProcessReference);

		return this.buildNewManager(newVersion);
	}

	@Override
	public <E extends BaseMetadataManager<T>> E rebuildByPackageNames(String newVersion, List<String> packageNames, Boolean isProcessReference) {

		// Copies the current version's rows whose package name is in the list.
		List<T> bms = this.findByVersionAndPackageNames(getVersion(), packageNames);
		EntityManager entityMgr = getEngine().getEntityManager();
		insertNewVersionBaseMetadatas(bms, newVersion, entityMgr, isProcessReference);

		return this.buildNewManager(newVersion);
	}

	/**
	 * The new version is formatted first, because it becomes both the version field and the id
	 * suffix.
	 */
	private void insertNewVersionBaseMetadatas(List<T> baseMetadatas, String newVersion, EntityManager entityMgr, Boolean isProcessReference) {

		newVersion = VersionUtils.format(newVersion);

		List<T> newMetadatas = new ArrayList<T>(baseMetadatas.size());
		int count = 0;
		for (int i = 0; i < baseMetadatas.size(); i++) {

			T bm = baseMetadatas.get(i);
			T newBm = (T) RebuildHelper.newInstance(bm.getClass());
			// Properties in IGNORE_COPY_PROPERTY_NAMES (id, version and the relationship
			// collections) keep whatever the new instance starts with; relationship collections
			// are left to the rebuild event handlers.
			BeanUtils.copyProperties(bm, newBm, IGNORE_COPY_PROPERTY_NAMES);

			// Swaps the id's last five characters for the new version: "ORDER00001" with new
			// version "00002" becomes "ORDER00002". Ids must end in their five-digit version.
			String id = bm.getId().substring(0, bm.getId().length() - 5) + newVersion;
			newBm.setId(id);
			newBm.setVersion(newVersion);

			if (LOGGER.isDebugEnabled()) {
				LOGGER.debug("rebuild entity class = {}", newBm);
				LOGGER.debug("rebuild entity id = {}", newBm.getId());
			}

			// Fires before merging, so whatever a handler sets on newBm is saved by this merge.
			// The category is this manager's class string, which subclass handlers compare
			// against.
			getEngine().fireBeforeRebuildEvent(this.getClass().toString(), bm, newBm, isProcessReference);

			// The managed copy that merge returns is discarded; newBm stays unmanaged. This is why
			// the second pass must merge again to save later changes.
			entityMgr.merge(newBm);

			if (i % 20 == 0) {
				entityMgr.flush();
			}

			newMetadatas.add(newBm);
			count++;
		}

		// 第二遍:触发重建后事件并再次merge

		for (int i = 0; i < newMetadatas.size(); i++) {
			T bm = newMetadatas.get(i);
			// The after-rebuild event fires only once every copy in the list has gone through the
			// first merge.
			getEngine().fireAfterRebuildEvent(this.getClass().toString(), bm);

			// Saves the changes the after-rebuild handlers made to the unmanaged copy.
			entityMgr.merge(bm);

			if (i % 20 == 0) {
				entityMgr.flush();
			}

		}

		LOGGER.info("rebuild version {}, size = {}", newVersion, count);
	}

	private <E extends BaseMetadataManager<T>> E buildNewManager(String version) {

		try {
			// The Engine method name is derived from the entity class: AnalyzingModel gives
			// getAnalyzingModelManager(String), called with the new version.
			Method method = getEngine().getClass().getMethod("get" + this.clazz.getSimpleName() + "Manager", String.class);
			return (E) method.invoke(getEngine(), version);
		} catch (SecurityException e) {
			LOGGER.error(e.getMessage(), e);
		} catch (NoSuchMethodException e) {
			LOGGER.error(e.getMessage(), e);
		} catch (IllegalArgumentException e) {
			LOGGER.error(e.getMessage(), e);
		} catch (IllegalAccessException e) {
			LOGGER.error(e.getMessage(), e);
		} catch (InvocationTargetException e) {
			LOGGER.error(e.getMessage(), e);
		}

		// Reached only after a reflection failure has been logged, so callers of rebuild can
		// receive null.
		return null;
	}

	public boolean testField(T entity, String targetField) {

		// No condition fields: uniqueness is checked on targetField alone.
		return testField(entity, targetField, null);
	}

	/**
	 * 
	 * 
	 * 判断某一字段是否唯一
	 *
	 * @param entity
	 * @param targetField
	 * @param conditionFields
	 * @return
	 */
	@Override
	public boolean testField(T entity, String targetField, String[] conditionFields) {
		// Fetches rows matching targetField's value plus each condition field's value, then
		// de-duplicates them by id. The result is true when nothing matches. It is also true when
		// exactly one row matches and the entity's id is non-null, not "0", and equal to that
		// row's id, meaning the match is the entity itself. Every other case is false: with a null
		// id and one other row with the same name, the result is false. Reflection exceptions are
		// printed and also give false.
		boolean rs = false;
		try {
			Map<String, Object> params = new ExtHashMap();
			params.put(targetField, PropertyUtils.getProperty(entity, targetField));

			if (conditionFields != null) {
				for (String field : conditionFields) {
					params.put(field, PropertyUtils.getProperty(entity, field));
				}
			}

			List<T> list = this.listSimpleCondition(params, new IBaseDAO.Order[0]);

			Map<Object, T> map = new HashMap<Object, T>();

			if (list != null && list.size() > 0) {

				for (T t : list) {

					map.put(framework.common.tools.ext.BeanUtils.getProperty(t, "id"), t);
				}

			}

			list = new ArrayList<T>();
			for (Object t : map.keySet()) {

				list.add(map.get(t));
			}

			if (list.size() > 0) {

				if (list.size() == 1 && framework.common.tools.ext.BeanUtils.getProperty(entity, "id") != null) {

					if (!org.apache.commons.beanutils.BeanUtils.getProperty(entity, "id").toString().equals("0")) {
						if (org.apache.commons.beanutils.BeanUtils.getProperty(list.get(0), "id")
								.equals(org.apache.commons.beanutils.BeanUtils.getProperty(entity, "id"))) {
							rs = true;
						} else {
							rs = false;
						}
					} else {
						rs = false;
					}
				} else {
					rs = false;
				}
			} else {
				rs = true;
			}
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}

		return rs;
	}

	/**
	 * Empty hook that save(T) calls after version and project are filled in and before the update
	 * or insert; subclasses override it.
	 */
	public void onBeforeSave(T entity) {
	}

	@Override
	public String getVersion() {
		return version;
	}

	protected Class<T> getEntityClass() {

		return clazz;
	}

	@Override
	public T remove(T entity) {

		return super.remove(entity);
	}

	@Override
	public List<T> remove(List<T> list) {

		return super.remove(list);
	}

	@Override
	public void removeByPackageName(String packageName) {
		// A bulk JPQL delete runs in the database without updating entities already loaded in the
		// persistence context. Like any executeUpdate, it needs an active transaction.
		Query query = getEngine().getEntityManager()
				.createQuery("Delete " + clazz.getSimpleName() + " t WHERE t.packageName = :packageName AND t.version = :version AND t.projectId = :projectId");
		query.setParameter("packageName", packageName);
		query.setParameter("projectId", getEngine().getProjectId());
		query.setParameter("version", getVersion());
		query.executeUpdate();
	}
	
	@Override
	public void removeAll() {
		// Deletes only this project's rows at this manager's version; other versions remain.
		Query query = getEngine().getEntityManager()
				.createQuery("Delete " + clazz.getSimpleName() + " t WHERE t.version = :version AND t.projectId = :projectId");
		query.setParameter("projectId", getEngine().getProjectId());
		query.setParameter("version", getVersion());
		query.executeUpdate();
	}
}
