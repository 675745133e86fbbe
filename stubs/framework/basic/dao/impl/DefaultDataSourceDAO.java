// Replaces a missing in-house framework class: a DAO on the default data source with paged condition queries.
package framework.basic.dao.impl;

import framework.common.dao.IBaseDAO;
import framework.common.dao.PaginationObject;
import framework.common.dao.PaginationParam;
import framework.common.dao.impl.AbstractBaseDAO;
import framework.common.tools.query.builder.QueryBuilder;

import java.util.Map;

/**
 * The EntityManager of unit "default" is injected through AbstractBaseDAO.setEntityManager.
 * Conditions use the keys of QueryBuilder; pageNum counts from 0 and a pageSize of -1 means all rows.
 */
public abstract class DefaultDataSourceDAO<T, ID> extends AbstractBaseDAO<T, ID> {

	/**
	 * A new builder for this DAO's entity.
	 */
	protected QueryBuilder createQueryBuilder() {
		return new QueryBuilder(getEntityClass());
	}

	public PaginationObject<T> findPaginationObjectByQueryBuilderWithAndCondition4Map(QueryBuilder builder,
			Map<String, Object> conditions, Integer pageSize, Integer pageNum, IBaseDAO.Order... orders) {
		return findPage(builder.addConditions(conditions, true).addOrders(orders), pageSize, pageNum);
	}

	public PaginationObject<T> findPaginationObjectByQueryBuilderWithOrCondition4Map(QueryBuilder builder,
			Map<String, Object> conditions, Integer pageSize, Integer pageNum, IBaseDAO.Order... orders) {
		return findPage(builder.addConditions(conditions, false).addOrders(orders), pageSize, pageNum);
	}

	private PaginationObject<T> findPage(QueryBuilder builder, Integer pageSize, Integer pageNum) {
		PaginationParam param = new PaginationParam();
		param.setPageSize(pageSize);
		param.setPageNum(pageNum);
		return getSQLSupportDAO().findPaginationObjectByQueryString(builder.getQueryString(), builder.getParameters(),
				param);
	}
}
