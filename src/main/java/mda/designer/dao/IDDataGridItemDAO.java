package mda.designer.dao;

import framework.common.dao.IBaseDAO;
import framework.common.dao.PaginationObject;
import framework.common.dao.PaginationParam;

import java.util.List;
import java.util.Map;

import mda.designer.domain.DDataGridItem;

/**
 * DDataGridItem数据访问层接口类
 * 
 */
public interface IDDataGridItemDAO extends IBaseDAO<DDataGridItem, String> {

    /**
     * 获取全部的DDataGridItem数据
     * @return DDataGridItem构成的集合对象
     */
    public List<DDataGridItem> getDDataGridItemList();

    /**
     * 根据查询参数，查询DDataGridItem的分页结果（and的方式）
     * 
     * @param conditions
     *            查询条件
     * @param paginParam
     *            分页查询参数
     * @return DDataGridItem的分页结果集
     */
    public PaginationObject<DDataGridItem> getDDataGridItemPaginationObjectByParams(
        Map<String, Object> conditions, PaginationParam paginParam);

    /**
     * 根据查询参数，查询DDataGridItem的分页结果（or的方式）
     * 
     * @param conditions
     *            查询条件
     * @param paginParam
     *            分页查询参数
     * @return DDataGridItem的分页结果集
     */
    public PaginationObject<DDataGridItem> getDDataGridItemPaginationObjectByOrParams(
        Map<String, Object> conditions, PaginationParam paginParam);

}
