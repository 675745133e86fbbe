// Replaces a missing in-house framework class: runs JPQL and native SQL given as text.
package framework.common.dao.extend;

import framework.common.dao.PaginationObject;
import framework.common.dao.PaginationParam;

import java.util.List;
import java.util.Map;

/**
 * Parameters are named (":name"); Collection and array values are bound as lists (for in).
 */
public interface ISQLSupportDAO {

	/**
	 * Runs a JPQL query.
	 */
	<E> List<E> findListByQueryString(String queryString, Map<String, Object> parameters);

	/**
	 * Runs one page of a JPQL query; rowCount is counted without the query's order by. A pageSize of
	 * -1 returns all rows.
	 */
	<E> PaginationObject<E> findPaginationObjectByQueryString(String queryString, Map<String, Object> parameters,
			PaginationParam param);

	/**
	 * Runs a native update or DDL statement and returns the number of rows it changed.
	 */
	int executeNativeSQL(String sql, Map<String, Object> parameters);

	/**
	 * Runs a native select; one map per row, its keys (the column labels) case-insensitive.
	 */
	List<Map<String, Object>> findMapListByNativeSQL(String sql, Map<String, Object> parameters);

	/**
	 * Runs the caller's own native count statement and returns its value.
	 */
	int findRowCountByNativeSQL(String sql, Map<String, Object> parameters);
}
