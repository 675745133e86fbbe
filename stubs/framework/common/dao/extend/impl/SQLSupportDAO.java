// Replaces a missing in-house framework class: runs JPQL and native SQL given as text on the "default" unit.
package framework.common.dao.extend.impl;

import framework.common.dao.PaginationObject;
import framework.common.dao.PaginationParam;
import framework.common.dao.extend.ISQLSupportDAO;

import java.sql.Connection;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.persistence.EntityManager;
import javax.persistence.Parameter;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;

import org.hibernate.SQLQuery;
import org.hibernate.Session;
import org.hibernate.jdbc.ReturningWork;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.jdbc.datasource.SingleConnectionDataSource;
import org.springframework.stereotype.Repository;

/**
 * Native SQL runs on the Hibernate Session of the EntityManager, so it joins the current transaction;
 * outside a transaction a Session of its own is opened and closed.
 */
@Repository("sQLSupportDAO")
public class SQLSupportDAO implements ISQLSupportDAO {

	private static final Pattern SELECT_FROM = Pattern.compile("^\\s*select\\s+(.+?)\\s+from\\s", Pattern.CASE_INSENSITIVE
			| Pattern.DOTALL);

	private EntityManager entityManager;

	public SQLSupportDAO() {
	}

	public SQLSupportDAO(EntityManager entityManager) {
		this.entityManager = entityManager;
	}

	@PersistenceContext(unitName = "default")
	public void setEntityManager(EntityManager entityManager) {
		this.entityManager = entityManager;
	}

	protected EntityManager getEntityManager() {
		return entityManager;
	}

	@SuppressWarnings("unchecked")
	public <E> List<E> findListByQueryString(String queryString, Map<String, Object> parameters) {
		return bind(getEntityManager().createQuery(queryString), parameters).getResultList();
	}

	/**
	 * pageNum counts from 0. The row count comes from "select count(...)" over the query without its
	 * order by; with no positive pageSize all rows are returned and counted.
	 */
	@SuppressWarnings("unchecked")
	public <E> PaginationObject<E> findPaginationObjectByQueryString(String queryString, Map<String, Object> parameters,
			PaginationParam param) {
		int pageSize = param.getPageSize() == null ? -1 : param.getPageSize().intValue();
		int pageNum = param.getPageNum() == null ? 0 : Math.max(param.getPageNum().intValue(), 0);
		Query query = bind(getEntityManager().createQuery(queryString), parameters);
		PaginationObject<E> page = new PaginationObject<E>();
		page.setPageNum(pageNum);
		page.setPageSize(pageSize);
		if (pageSize <= 0) {
			page.setResultList(query.getResultList());
			page.setRowCount(page.getResultList().size());
			return page;
		}
		query.setFirstResult(pageNum * pageSize).setMaxResults(pageSize);
		page.setResultList(query.getResultList());
		Number count = (Number) bind(getEntityManager().createQuery(toCountQuery(queryString)), parameters)
				.getSingleResult();
		page.setRowCount(count.intValue());
		return page;
	}

	public int executeNativeSQL(final String sql, final Map<String, Object> parameters) {
		return inSession(new Work<Integer>() {
			public Integer run(Session session) {
				return bind(session.createSQLQuery(sql), parameters).executeUpdate();
			}
		});
	}

	/**
	 * Rows as Spring's JdbcTemplate gives them: LinkedCaseInsensitiveMaps keyed by column label, values
	 * as the JDBC driver returns them. The statement runs on the Session's connection.
	 */
	public List<Map<String, Object>> findMapListByNativeSQL(final String sql, final Map<String, Object> parameters) {
		return inSession(new Work<List<Map<String, Object>>>() {
			public List<Map<String, Object>> run(Session session) {
				return session.doReturningWork(new ReturningWork<List<Map<String, Object>>>() {
					public List<Map<String, Object>> execute(Connection connection) {
						return new NamedParameterJdbcTemplate(new SingleConnectionDataSource(connection, true)).queryForList(sql,
								bindableMap(parameters));
					}
				});
			}
		});
	}

	public int findRowCountByNativeSQL(final String sql, final Map<String, Object> parameters) {
		Object count = inSession(new Work<Object>() {
			public Object run(Session session) {
				return bind(session.createSQLQuery(sql), parameters).uniqueResult();
			}
		});
		return count == null ? 0 : ((Number) count).intValue();
	}

	/** Work done on a Session. */
	private interface Work<R> {
		R run(Session session);
	}

	/**
	 * Runs the work on the EntityManager's Session, or on a new Session when that one is closed (a
	 * shared EntityManager outside a transaction).
	 */
	private <R> R inSession(Work<R> work) {
		Session session = (Session) getEntityManager().getDelegate();
		if (session.isOpen()) {
			return work.run(session);
		}
		Session own = session.getSessionFactory().openSession();
		try {
			return work.run(own);
		} finally {
			own.close();
		}
	}

	/**
	 * "select x from ..." becomes "select count(x) from ...", "from ..." becomes "select count(*) from
	 * ...", and a trailing order by is dropped.
	 */
	static String toCountQuery(String queryString) {
		String query = queryString;
		int orderBy = lastTopLevel(query.toLowerCase(), "order by");
		if (orderBy >= 0) {
			query = query.substring(0, orderBy);
		}
		Matcher m = SELECT_FROM.matcher(query);
		if (m.find()) {
			return "select count(" + m.group(1) + ") " + query.substring(m.end(1)).trim();
		}
		return "select count(*) " + query.trim();
	}

	private static int lastTopLevel(String query, String word) {
		int found = -1;
		int depth = 0;
		for (int i = 0; i < query.length(); i++) {
			char c = query.charAt(i);
			if (c == '(') {
				depth++;
			} else if (c == ')') {
				depth--;
			} else if (depth == 0 && query.startsWith(word, i) && (i == 0 || Character.isWhitespace(query.charAt(i - 1)))) {
				found = i;
			}
		}
		return found;
	}

	/**
	 * Binds the entries whose keys the query declares; other keys are ignored. Collections and arrays
	 * are bound as lists.
	 */
	public static Query bind(Query query, Map<String, ?> parameters) {
		if (parameters == null) {
			return query;
		}
		for (Parameter<?> p : query.getParameters()) {
			if (p.getName() != null && parameters.containsKey(p.getName())) {
				query.setParameter(p.getName(), toBindable(parameters.get(p.getName())));
			}
		}
		return query;
	}

	private static SQLQuery bind(SQLQuery query, Map<String, ?> parameters) {
		if (parameters == null) {
			return query;
		}
		for (String name : query.getNamedParameters()) {
			if (parameters.containsKey(name)) {
				Object value = toBindable(parameters.get(name));
				if (value instanceof Collection) {
					query.setParameterList(name, (Collection<?>) value);
				} else {
					query.setParameter(name, value);
				}
			}
		}
		return query;
	}

	private static Object toBindable(Object value) {
		return value instanceof Object[] ? Arrays.asList((Object[]) value) : value;
	}

	private static Map<String, Object> bindableMap(Map<String, Object> parameters) {
		if (parameters == null) {
			return Collections.emptyMap();
		}
		Map<String, Object> result = new HashMap<String, Object>();
		for (Map.Entry<String, Object> e : parameters.entrySet()) {
			result.put(e.getKey(), toBindable(e.getValue()));
		}
		return result;
	}
}
