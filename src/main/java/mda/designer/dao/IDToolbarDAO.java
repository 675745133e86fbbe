package mda.designer.dao;

import framework.common.dao.IBaseDAO;
import framework.common.dao.PaginationObject;
import framework.common.dao.PaginationParam;

import java.util.List;
import java.util.Map;

import mda.designer.domain.DToolbar;

/**
 * DToolbar数据访问层接口类
 * 
 */
public interface IDToolbarDAO extends IBaseDAO<DToolbar, String> {

    /**
     * 获取全部的DToolbar数据
     * @return DToolbar构成的集合对象
     */
    public List<DToolbar> getDToolbarList();

    /**
     * 根据查询参数，查询DToolbar的分页结果（and的方式）
     * 
     * @param conditions
     *            查询条件
     * @param paginParam
     *            分页查询参数
     * @return DToolbar的分页结果集
     */
    public PaginationObject<DToolbar> getDToolbarPaginationObjectByParams(Map<String, Object> conditions,
        PaginationParam paginParam);

    /**
     * 根据查询参数，查询DToolbar的分页结果（or的方式）
     * 
     * @param conditions
     *            查询条件
     * @param paginParam
     *            分页查询参数
     * @return DToolbar的分页结果集
     */
    public PaginationObject<DToolbar> getDToolbarPaginationObjectByOrParams(Map<String, Object> conditions,
        PaginationParam paginParam);

}
