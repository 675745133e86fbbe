package mda.designer.dao;

import framework.common.dao.IBaseDAO;
import framework.common.dao.PaginationObject;
import framework.common.dao.PaginationParam;

import java.util.List;
import java.util.Map;

import mda.designer.domain.FormDesigner;

/**
 * FormDesigner数据访问层接口类
 * 
 */
public interface IFormDesignerDAO extends IBaseDAO<FormDesigner, String> {

    /**
     * 获取全部的FormDesigner数据
     * @return FormDesigner构成的集合对象
     */
    public List<FormDesigner> getFormDesignerList();

    /**
     * 根据查询参数，查询FormDesigner的分页结果（and的方式）
     * 
     * @param conditions
     *            查询条件
     * @param paginParam
     *            分页查询参数
     * @return FormDesigner的分页结果集
     */
    public PaginationObject<FormDesigner> getFormDesignerPaginationObjectByParams(
        Map<String, Object> conditions, PaginationParam paginParam);

    /**
     * 根据查询参数，查询FormDesigner的分页结果（or的方式）
     * 
     * @param conditions
     *            查询条件
     * @param paginParam
     *            分页查询参数
     * @return FormDesigner的分页结果集
     */
    public PaginationObject<FormDesigner> getFormDesignerPaginationObjectByOrParams(
        Map<String, Object> conditions, PaginationParam paginParam);

}
