/*
 * Spring repository that fetches QcStrategy entities with parameterised query strings, run through
 * the base class's SQL support helper. It filters either on the stored package name or on the
 * English display name of the linked metadata.
 */
package design.driver.qc.dao.impl;

import design.driver.qc.dao.IQcStrategyDAO;
import design.driver.qc.domain.QcStrategy;

import framework.common.dao.impl.AbstractBaseDAO;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import org.springframework.stereotype.Repository;

@Repository
public class QcStrategyDAO extends AbstractBaseDAO<QcStrategy, String> implements IQcStrategyDAO {

	/**
	 * Injects the "default" persistence unit's entity manager into the base class.
	 */
	@Override
	@PersistenceContext(unitName = "default")
	public void setEntityManager(EntityManager entityManager) {
		super.setEntityManager(entityManager);
	}

	@Override
	public List<QcStrategy> getQcStrategyListByPackageName(String packageName) {
		String queryString = "from QcStrategy where packageName = :packageName";

		Map<String, Object> map = new HashMap<String, Object>();
		map.put("packageName", packageName);

		return getSQLSupportDAO().findListByQueryString(queryString, map);
	}

	@Override
	public List<QcStrategy> getQcStrategyListByNames(String... names) {
		// Matches through the metadata association. The varargs array is wrapped as a list so it
		// binds to the IN parameter; for example, names "a" and "b" become [a, b].
		String queryString = "from QcStrategy t where t.metadata.enDisplayName in :names";

		Map<String, Object> map = new HashMap<String, Object>();
		map.put("names", Arrays.asList(names));

		return getSQLSupportDAO().findListByQueryString(queryString, map);
	}
}
