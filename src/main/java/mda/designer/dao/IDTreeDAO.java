package mda.designer.dao;

import framework.common.dao.IBaseDAO;
import framework.common.dao.PaginationObject;
import framework.common.dao.PaginationParam;

import java.util.List;
import java.util.Map;

import mda.designer.domain.DTree;

/**
 * DTree数据访问层接口类
 * 
 */
public interface IDTreeDAO extends IBaseDAO<DTree, String> {

    /**
     * 获取全部的DTree数据
     * @return DTree构成的集合对象
     */
    public List<DTree> getDTreeList();

    /**
     * 根据查询参数，查询DTree的分页结果（and的方式）
     * 
     * @param conditions
     *            查询条件
     * @param paginParam
     *            分页查询参数
     * @return DTree的分页结果集
     */
    public PaginationObject<DTree> getDTreePaginationObjectByParams(Map<String, Object> conditions,
        PaginationParam paginParam);

    /**
     * 根据查询参数，查询DTree的分页结果（or的方式）
     * 
     * @param conditions
     *            查询条件
     * @param paginParam
     *            分页查询参数
     * @return DTree的分页结果集
     */
    public PaginationObject<DTree> getDTreePaginationObjectByOrParams(Map<String, Object> conditions,
        PaginationParam paginParam);

}
