package mda.designer.dao;

import framework.common.dao.IBaseDAO;
import framework.common.dao.PaginationObject;
import framework.common.dao.PaginationParam;

import java.util.List;
import java.util.Map;

import mda.designer.domain.FormPage;

/**
 * FormPage数据访问层接口类
 * 
 */
public interface IFormPageDAO extends IBaseDAO<FormPage, String> {

    /**
     * 获取全部的FormPage数据
     * @return FormPage构成的集合对象
     */
    public List<FormPage> getFormPageList();

    /**
     * 根据查询参数，查询FormPage的分页结果（and的方式）
     * 
     * @param conditions
     *            查询条件
     * @param paginParam
     *            分页查询参数
     * @return FormPage的分页结果集
     */
    public PaginationObject<FormPage> getFormPagePaginationObjectByParams(
        Map<String, Object> conditions, PaginationParam paginParam);

    /**
     * 根据查询参数，查询FormPage的分页结果（or的方式）
     * 
     * @param conditions
     *            查询条件
     * @param paginParam
     *            分页查询参数
     * @return FormPage的分页结果集
     */
    public PaginationObject<FormPage> getFormPagePaginationObjectByOrParams(Map<String, Object> conditions,
        PaginationParam paginParam);

}
