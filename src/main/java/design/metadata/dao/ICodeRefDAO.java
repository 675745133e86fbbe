package design.metadata.dao;

import design.metadata.domain.CodeRef;

import framework.common.dao.IBaseDAO;

import java.util.List;
import java.util.Map;

/**
 * 代码表DAO接口
 */
public interface ICodeRefDAO extends IBaseDAO<CodeRef, Long> {

    /**
     * 根据Id获取代码表
     */
    public CodeRef getCodeRefById(Long codeRefId);

    /**
     * 获得所有的代码表列表
     *
     * @param searchObj
     * @return
     */
    public List<CodeRef> getCodeRefParentList(Map<String, Object> searchObj);

    /**
     * 根据父ID获得所有的代码表项树结构组织List
     *
     * @param searchObj
     * @return
     */
    public List<CodeRef> getCodeRefListByParent(Map<String, Object> searchObj);

}
