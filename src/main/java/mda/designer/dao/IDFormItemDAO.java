package mda.designer.dao;

import framework.common.dao.IBaseDAO;
import framework.common.dao.PaginationObject;
import framework.common.dao.PaginationParam;

import java.util.List;
import java.util.Map;

import mda.designer.domain.DFormItem;

/**
 * DFormItem数据访问层接口类
 * 
 */
public interface IDFormItemDAO extends IBaseDAO<DFormItem, String> {

    /**
     * 获取全部的DFormItem数据
     * @return DFormItem构成的集合对象
     */
    public List<DFormItem> getDFormItemList();

    /**
     * 根据查询参数，查询DFormItem的分页结果（and的方式）
     * 
     * @param conditions
     *            查询条件
     * @param paginParam
     *            分页查询参数
     * @return DFormItem的分页结果集
     */
    public PaginationObject<DFormItem> getDFormItemPaginationObjectByParams(Map<String, Object> conditions,
        PaginationParam paginParam);

    /**
     * 根据查询参数，查询DFormItem的分页结果（or的方式）
     * 
     * @param conditions
     *            查询条件
     * @param paginParam
     *            分页查询参数
     * @return DFormItem的分页结果集
     */
    public PaginationObject<DFormItem> getDFormItemPaginationObjectByOrParams(Map<String, Object> conditions,
        PaginationParam paginParam);

}
