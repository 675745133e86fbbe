/*
 * Looks up DTree records via DefaultDataSourceDAO: the full list through a parameterless named
 * query, and paged results by passing a condition map and PaginationParam values to the base-class
 * AND or OR helper.
 */
package mda.designer.dao.impl;

import framework.basic.dao.impl.DefaultDataSourceDAO;
import framework.common.dao.PaginationObject;
import framework.common.dao.PaginationParam;
import framework.common.tools.query.builder.QueryBuilder;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mda.designer.dao.IDTreeDAO;
import mda.designer.domain.DTree;

import org.springframework.stereotype.Repository;

/**
 * DTree数据访问层实现类
 * 
 */
@Repository
public class DTreeDAO extends DefaultDataSourceDAO<DTree, String> implements IDTreeDAO {
    @Override
    public List<DTree> getDTreeList() {
        // Left empty because the named query takes no parameters.
        Map<String, Object> parameters = new HashMap<String, Object>();
        return this.findByNamedQuery("DTree.getDTreeList", parameters);
    }

    @Override
    public PaginationObject<DTree> getDTreePaginationObjectByParams(Map<String, Object> conditions,
        PaginationParam paginParam) {
        QueryBuilder builder = createQueryBuilder();
        // paginParam cannot be null since its getters are called inline; the helper takes page
        // size first, then page number, then orders.
        return findPaginationObjectByQueryBuilderWithAndCondition4Map(builder, conditions,
            paginParam.getPageSize(), paginParam.getPageNum(), paginParam.getOrders());
    }

    @Override
    public PaginationObject<DTree> getDTreePaginationObjectByOrParams(Map<String, Object> conditions,
        PaginationParam paginParam) {
        QueryBuilder builder = createQueryBuilder();
        // {a:1, b:2} here matches rows with either entry.
        return findPaginationObjectByQueryBuilderWithOrCondition4Map(builder, conditions,
            paginParam.getPageSize(), paginParam.getPageNum(), paginParam.getOrders());
    }

}
