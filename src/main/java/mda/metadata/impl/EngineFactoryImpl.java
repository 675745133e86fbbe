/*
 * Creates and keeps one Engine per project id, giving each new engine the persistence objects and
 * DAOs that this factory holds. getEngine looks the id up in a shared table and builds an engine
 * only when none is stored there. The public buildEngine methods always build, and they fail if
 * the id already has an engine. Engines receive the factory's dependencies at build time, so
 * setters called afterwards do not reach engines that already exist.
 */
package mda.metadata.impl;

import design.ConstantsIdse;
import design.util.MdaEngineUtils;

import framework.common.dao.extend.ISQLSupportDAO;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Map;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;

import mda.metadata.Constants;
import mda.metadata.Engine;
import mda.metadata.EngineFactory;
import mda.metadata.MdaException;
import mda.metadata.sql4map.ISqlSupport4MapDAO;

import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

public class EngineFactoryImpl implements EngineFactory, ApplicationContextAware {
	private String rootPath = "/temp/metadata/";
	private String releasePath = "release";
	private boolean isDefaultMaxVersion = false;
	private ISqlSupport4MapDAO sqlSupport4MapDAO;
	/**
	 * Engines keyed by project id; only buildEngine adds to this map, and nothing here ever
	 * removes an entry.
	 */
	private Map<String, Engine> projectEngines = new Hashtable<String, Engine>();
	private String vdmVersion;
	private EntityManager entityManager;
	private EntityManagerFactory entityManagerFactory;
	private ISQLSupportDAO sQLSupportDAO;

	public EngineFactoryImpl() {
	}

	public Engine buildEngine(String projectId) throws MdaException, IOException {
		return buildEngine(isDefaultMaxVersion, projectId, projectEngines);
	}

	/** The engine's managers and the design services look the beans up through these static holders. */
	public void setApplicationContext(ApplicationContext context) {
		ConstantsIdse.context = context;
		Constants.context = context;
	}

	public void setRootPath(String rootPath) {
		this.rootPath = rootPath;
	}

	/**
	 * A project id already in the map is refused with an MdaException, so a second build never
	 * replaces a live engine. The entity manager handed over is the field as it stands at this
	 * moment, which stays null until it is set or created through getEntityManager.
	 */
	private Engine buildEngine(boolean isDefaultMaxVersion, String projectId, Map<String, Engine> engines)
			throws MdaException, IOException {
		Engine engine = engines.get(projectId);
		if (engine != null) {
			throw new MdaException("构建" + projectId + "的Engine已存在");
		}
		engine = new EngineImpl(isDefaultMaxVersion, projectId, entityManager, entityManagerFactory, sQLSupportDAO);
		((EngineImpl) engine).setSqlSupport4MapDAO(sqlSupport4MapDAO);
		((EngineImpl) engine).setVdmVersion(vdmVersion);
		engines.put(projectId, engine);
		return engine;
	}

	/** Builds the project's engine on first use, so that every caller gets one on a fresh start. */
	@Override
	public synchronized Engine getEngine(String projectId) {
		// A null id yields null rather than an engine, and any build failure is rethrown unchecked
		// as IllegalStateException.
		if (projectId == null) {
			return null;
		}
		Engine engine = projectEngines.get(projectId);
		if (engine == null) {
			try {
				engine = buildEngine(projectId);
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}
		return engine;
	}

	@Override
	public Engine getEngine() {
		return getEngine(MdaEngineUtils.getPersonalProjectId());
	}

	public Engine buildEngine() throws Exception {
		return buildEngine(MdaEngineUtils.getPersonalProjectId());
	}

	@Deprecated
	@Override
	public Engine getEngine(Long version) {
		return null;
	}

	@Deprecated
	public Engine buildEngine(Long version) {
		return null;
	}

	public boolean getIsDefaultMaxVersion() {
		return isDefaultMaxVersion;
	}

	public void setIsDefaultMaxVersion(boolean isDefaultMaxVersion) {
		this.isDefaultMaxVersion = isDefaultMaxVersion;
	}

	/**
	 * Creates the entity manager lazily from the factory and keeps it, so later calls share one
	 * instance; returns null when neither is set.
	 */
	public EntityManager getEntityManager() {
		if (entityManager == null) {
			if (entityManagerFactory == null) {
				return null;
			}
			entityManager = entityManagerFactory.createEntityManager();
		}
		return entityManager;
	}

	public void setEntityManager(EntityManager entityManager) {
		this.entityManager = entityManager;
	}

	public void setEntityManagerFactory(EntityManagerFactory entityManagerFactory) {
		this.entityManagerFactory = entityManagerFactory;
	}

	public String getVdmVersion() {
		return vdmVersion;
	}

	public ISQLSupportDAO getSQLSupportDAO() {
		return sQLSupportDAO;
	}
	public void setSQLSupportDAO(ISQLSupportDAO sQLSupportDAO) {
		this.sQLSupportDAO = sQLSupportDAO;
	}

	public void setVdmVersion(String vdmVersion) {
		this.vdmVersion = vdmVersion;
	}

	public ISqlSupport4MapDAO getSqlSupport4MapDAO() {
		return sqlSupport4MapDAO;
	}

	public void setSqlSupport4MapDAO(ISqlSupport4MapDAO sqlSupport4MapDAO) {
		this.sqlSupport4MapDAO = sqlSupport4MapDAO;
	}

}
