package mda.designer.dao;

import framework.common.dao.IBaseDAO;
import framework.common.dao.PaginationObject;
import framework.common.dao.PaginationParam;

import java.util.List;
import java.util.Map;

import mda.designer.domain.DButton;

/**
 * DButton数据访问层接口类
 * 
 */
public interface IDButtonDAO extends IBaseDAO<DButton, String> {

    /**
     * 获取全部的DButton数据
     * @return DButton构成的集合对象
     */
    public List<DButton> getDButtonList();

    /**
     * 根据查询参数，查询DButton的分页结果（and的方式）
     * 
     * @param conditions
     *            查询条件
     * @param paginParam
     *            分页查询参数
     * @return DButton的分页结果集
     */
    public PaginationObject<DButton> getDButtonPaginationObjectByParams(Map<String, Object> conditions,
        PaginationParam paginParam);

    /**
     * 根据查询参数，查询DButton的分页结果（or的方式）
     * 
     * @param conditions
     *            查询条件
     * @param paginParam
     *            分页查询参数
     * @return DButton的分页结果集
     */
    public PaginationObject<DButton> getDButtonPaginationObjectByOrParams(Map<String, Object> conditions,
        PaginationParam paginParam);

}
