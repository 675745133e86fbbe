// Replaces a missing in-house framework class: builds a JPQL query on one entity from simple conditions.
package framework.common.tools.query.builder;

import framework.common.dao.IBaseDAO;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.persistence.Entity;

/**
 * Holds the entity class of a query and the conditions and sort keys added to it. The entity is
 * aliased "t". A condition key "prop" means prop = value (is null for null, in for a collection or
 * array), a key "op :prop" means prop op value, e.g. "like :layerOrder".
 */
public class QueryBuilder {

	private static final Pattern PROPERTY = Pattern.compile("[A-Za-z_$][\\w$]*(\\.[A-Za-z_$][\\w$]*)*");

	private static final Pattern KEY = Pattern.compile(
			"\\s*(?:(=|!=|<>|<=|>=|<|>|(?:not\\s+)?like|(?:not\\s+)?in)\\s*:)?\\s*(\\S+?)\\s*", Pattern.CASE_INSENSITIVE);

	private final Class<?> entityClass;

	private final StringBuilder where = new StringBuilder();

	private final StringBuilder orderBy = new StringBuilder();

	private final Map<String, Object> parameters = new LinkedHashMap<String, Object>();

	public QueryBuilder(Class<?> entityClass) {
		this.entityClass = entityClass;
	}

	public Class<?> getEntityClass() {
		return entityClass;
	}

	/**
	 * Adds the conditions as one group, joined with and (or with or when and is false).
	 */
	public QueryBuilder addConditions(Map<String, Object> conditions, boolean and) {
		if (conditions == null || conditions.isEmpty()) {
			return this;
		}
		StringBuilder group = new StringBuilder();
		for (Map.Entry<String, Object> e : conditions.entrySet()) {
			if (group.length() > 0) {
				group.append(and ? " and " : " or ");
			}
			group.append(condition(e.getKey(), e.getValue()));
		}
		where.append(where.length() > 0 ? " and (" : "(").append(group).append(')');
		return this;
	}

	public QueryBuilder addOrders(IBaseDAO.Order... orders) {
		if (orders == null) {
			return this;
		}
		for (IBaseDAO.Order order : orders) {
			orderBy.append(orderBy.length() > 0 ? ", " : "").append("t.").append(checkProperty(order.getProperty()))
					.append(order.isDesc() ? " desc" : " asc");
		}
		return this;
	}

	public String getQueryString() {
		return "select t " + fromWhere() + (orderBy.length() > 0 ? " order by " + orderBy : "");
	}

	public Map<String, Object> getParameters() {
		return parameters;
	}

	private String fromWhere() {
		Entity entity = entityClass.getAnnotation(Entity.class);
		String name = entity != null && entity.name().length() > 0 ? entity.name() : entityClass.getSimpleName();
		return "from " + name + " t" + (where.length() > 0 ? " where " + where : "");
	}

	private String condition(String key, Object value) {
		Matcher m = KEY.matcher(key);
		if (!m.matches()) {
			throw new IllegalArgumentException("Bad query condition: " + key);
		}
		String property = "t." + checkProperty(m.group(2));
		String op = m.group(1) == null ? "=" : m.group(1).toLowerCase().replaceAll("\\s+", " ");
		if (value == null && ("=".equals(op) || "!=".equals(op) || "<>".equals(op))) {
			return property + ("=".equals(op) ? " is null" : " is not null");
		}
		String param = "p" + parameters.size();
		parameters.put(param, value);
		boolean many = value instanceof Collection || value instanceof Object[];
		if (many && "=".equals(op)) {
			op = "in";
		}
		return op.endsWith("in") ? property + " " + op + " (:" + param + ")" : property + " " + op + " :" + param;
	}

	private static String checkProperty(String property) {
		if (property == null || !PROPERTY.matcher(property).matches()) {
			throw new IllegalArgumentException("Bad property name: " + property);
		}
		return property;
	}
}
