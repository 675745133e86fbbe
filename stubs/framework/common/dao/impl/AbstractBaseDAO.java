// Replaces a missing in-house framework class: the JPA base implementation of IBaseDAO.
package framework.common.dao.impl;

import framework.common.dao.IBaseDAO;
import framework.common.dao.extend.ISQLSupportDAO;
import framework.common.dao.extend.impl.SQLSupportDAO;
import framework.common.tools.query.builder.QueryBuilder;

import java.lang.reflect.Field;
import java.lang.reflect.Member;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.metamodel.Attribute;
import javax.persistence.metamodel.SingularAttribute;

import org.hibernate.Session;
import org.springframework.core.GenericTypeResolver;
import org.springframework.transaction.annotation.Transactional;

/**
 * The entity class is the first type argument bound in the subclass hierarchy. The EntityManager is
 * injected for unit "default" unless a subclass overrides setEntityManager. Every public method, the subclasses'
 * too, runs in a transaction of the context's transactionManager, or joins the caller's.
 */
@Transactional
public abstract class AbstractBaseDAO<T, ID> implements IBaseDAO<T, ID> {

	private final Class<T> entityClass;

	private EntityManager entityManager;

	private ISQLSupportDAO sqlSupportDAO;

	@SuppressWarnings("unchecked")
	public AbstractBaseDAO() {
		Class<?>[] args = GenericTypeResolver.resolveTypeArguments(getClass(), AbstractBaseDAO.class);
		this.entityClass = (Class<T>) (args != null ? args[0] : Object.class);
	}

	@PersistenceContext(unitName = "default")
	public void setEntityManager(EntityManager entityManager) {
		this.entityManager = entityManager;
		this.sqlSupportDAO = null;
	}

	protected EntityManager getEntityManager() {
		return entityManager;
	}

	protected Class<T> getEntityClass() {
		return entityClass;
	}

	/**
	 * A query helper on this DAO's EntityManager.
	 */
	public ISQLSupportDAO getSQLSupportDAO() {
		if (sqlSupportDAO == null) {
			sqlSupportDAO = new SQLSupportDAO(getEntityManager());
		}
		return sqlSupportDAO;
	}

	public T get(ID id) {
		return id == null ? null : getEntityManager().find(getEntityClass(), id);
	}

	public List<T> get(ID... ids) {
		List<T> result = new ArrayList<T>();
		for (ID id : ids) {
			T entity = get(id);
			if (entity != null) {
				result.add(entity);
			}
		}
		return result;
	}

	/**
	 * Saves through the Hibernate Session, so the entity's id generator runs (also for a preset id).
	 */
	public T save(T entity) {
		getEntityManager().unwrap(Session.class).save(entity);
		return entity;
	}

	public List<T> save(List<T> entities) {
		List<T> result = new ArrayList<T>(entities.size());
		for (T entity : entities) {
			result.add(save(entity));
		}
		return result;
	}

	public T update(T entity) {
		return getEntityManager().merge(entity);
	}

	public T[] update(T... entities) {
		for (int i = 0; i < entities.length; i++) {
			entities[i] = update(entities[i]);
		}
		return entities;
	}

	public T remove(T entity) {
		EntityManager em = getEntityManager();
		em.remove(em.contains(entity) ? entity : em.merge(entity));
		return entity;
	}

	public List<T> remove(List<T> entities) {
		for (T entity : entities) {
			remove(entity);
		}
		return entities;
	}

	public List<T> removeById(ID... ids) {
		List<T> removed = get(ids);
		for (T entity : removed) {
			getEntityManager().remove(entity);
		}
		return removed;
	}

	@SuppressWarnings("unchecked")
	public List<T> removeById(List<ID> ids) {
		return removeById((ID[]) ids.toArray());
	}

	@SuppressWarnings("unchecked")
	public List<T> findByNamedQuery(String queryName, Map<String, Object> parameters) {
		return SQLSupportDAO.bind(getEntityManager().createNamedQuery(queryName), parameters).getResultList();
	}

	public int executeNamedQuery(String queryName, Map<String, Object> parameters) {
		return SQLSupportDAO.bind(getEntityManager().createNamedQuery(queryName), parameters).executeUpdate();
	}

	public List<T> listSimpleCondition(Map<String, Object> conditions, Order... orders) {
		return list(new QueryBuilder(getEntityClass()).addConditions(conditions, true).addOrders(orders));
	}

	/**
	 * Matches the example's non-null persistent single-valued attributes with equality.
	 */
	public List<T> findByExample(T example, Order... orders) {
		Map<String, Object> conditions = new LinkedHashMap<String, Object>();
		for (SingularAttribute<? super T, ?> attribute : getEntityManager().getMetamodel().entity(getEntityClass())
				.getSingularAttributes()) {
			if (attribute.getPersistentAttributeType() == Attribute.PersistentAttributeType.EMBEDDED) {
				continue;
			}
			Object value = read(example, attribute.getJavaMember());
			if (value != null) {
				conditions.put(attribute.getName(), value);
			}
		}
		return listSimpleCondition(conditions, orders);
	}

	public List<T> list() {
		return list(new QueryBuilder(getEntityClass()));
	}

	public void flush() {
		getEntityManager().flush();
	}

	@SuppressWarnings("unchecked")
	private List<T> list(QueryBuilder builder) {
		return SQLSupportDAO.bind(getEntityManager().createQuery(builder.getQueryString()), builder.getParameters()).getResultList();
	}

	private static Object read(Object target, Member member) {
		try {
			if (member instanceof Field) {
				((Field) member).setAccessible(true);
				return ((Field) member).get(target);
			}
			return ((Method) member).invoke(target);
		} catch (Exception e) {
			throw new IllegalStateException("Cannot read " + member, e);
		}
	}
}
