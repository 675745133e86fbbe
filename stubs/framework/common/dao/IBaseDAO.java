// Replaces a missing in-house framework class: the generic JPA data access interface of the DAOs.
package framework.common.dao;

import java.util.List;
import java.util.Map;

/**
 * Generic data access for one entity type T with id type ID.
 */
public interface IBaseDAO<T, ID> {

	T get(ID id);

	List<T> get(ID... ids);

	T save(T entity);

	List<T> save(List<T> entities);

	T update(T entity);

	T[] update(T... entities);

	T remove(T entity);

	List<T> remove(List<T> entities);

	List<T> removeById(ID... ids);

	List<T> removeById(List<ID> ids);

	/**
	 * Runs a named query; every map entry the query declares is bound as a parameter.
	 */
	List<T> findByNamedQuery(String queryName, Map<String, Object> parameters);

	/**
	 * Runs a named update or delete and returns the number of rows it changed.
	 */
	int executeNamedQuery(String queryName, Map<String, Object> parameters);

	/**
	 * Lists T by simple conditions: a key "prop" means prop = value (is null for a null value), a key
	 * "op :prop" means prop op value, e.g. "like :layerOrder". All conditions are joined with and.
	 */
	List<T> listSimpleCondition(Map<String, Object> conditions, Order... orders);

	/**
	 * Lists the rows whose properties equal the example's non-null properties.
	 */
	List<T> findByExample(T example, Order... orders);

	List<T> list();

	void flush();

	/**
	 * A sort key: the property goes verbatim into an order by clause.
	 */
	public static class Order {

		private String property;

		private boolean desc;

		private Order(String property, boolean desc) {
			this.property = property;
			this.desc = desc;
		}

		public static Order create(String property, boolean desc) {
			return new Order(property, desc);
		}

		public String getProperty() {
			return property;
		}

		public void setProperty(String property) {
			this.property = property;
		}

		public boolean isDesc() {
			return desc;
		}
	}
}
