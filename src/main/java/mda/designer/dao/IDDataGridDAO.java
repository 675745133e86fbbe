package mda.designer.dao;

import framework.common.dao.IBaseDAO;
import framework.common.dao.PaginationObject;
import framework.common.dao.PaginationParam;

import java.util.List;
import java.util.Map;

import mda.designer.domain.DDataGrid;

/**
 * DDataGrid数据访问层接口类
 * 
 */
public interface IDDataGridDAO extends IBaseDAO<DDataGrid, String> {

    /**
     * 获取全部的DDataGrid数据
     * @return DDataGrid构成的集合对象
     */
    public List<DDataGrid> getDDataGridList();

    /**
     * 根据查询参数，查询DDataGrid的分页结果（and的方式）
     * 
     * @param conditions
     *            查询条件
     * @param paginParam
     *            分页查询参数
     * @return DDataGrid的分页结果集
     */
    public PaginationObject<DDataGrid> getDDataGridPaginationObjectByParams(Map<String, Object> conditions,
        PaginationParam paginParam);

    /**
     * 根据查询参数，查询DDataGrid的分页结果（or的方式）
     * 
     * @param conditions
     *            查询条件
     * @param paginParam
     *            分页查询参数
     * @return DDataGrid的分页结果集
     */
    public PaginationObject<DDataGrid> getDDataGridPaginationObjectByOrParams(Map<String, Object> conditions,
        PaginationParam paginParam);

}
