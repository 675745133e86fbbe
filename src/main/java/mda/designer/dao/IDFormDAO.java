package mda.designer.dao;

import framework.common.dao.IBaseDAO;
import framework.common.dao.PaginationObject;
import framework.common.dao.PaginationParam;

import java.util.List;
import java.util.Map;

import mda.designer.domain.DForm;

/**
 * DForm数据访问层接口类
 * 
 */
public interface IDFormDAO extends IBaseDAO<DForm, String> {

    /**
     * 获取全部的DForm数据
     * @return DForm构成的集合对象
     */
    public List<DForm> getDFormList();

    /**
     * 根据查询参数，查询DForm的分页结果（and的方式）
     * 
     * @param conditions
     *            查询条件
     * @param paginParam
     *            分页查询参数
     * @return DForm的分页结果集
     */
    public PaginationObject<DForm> getDFormPaginationObjectByParams(Map<String, Object> conditions,
        PaginationParam paginParam);

    /**
     * 根据查询参数，查询DForm的分页结果（or的方式）
     * 
     * @param conditions
     *            查询条件
     * @param paginParam
     *            分页查询参数
     * @return DForm的分页结果集
     */
    public PaginationObject<DForm> getDFormPaginationObjectByOrParams(Map<String, Object> conditions,
        PaginationParam paginParam);

}
