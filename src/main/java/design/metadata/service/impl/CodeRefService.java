/*
 * Thin lookup service for code references. It forwards each query to an injected DAO and returns
 * the DAO's result, except that it fills in a default search text and turns a failed id lookup
 * into null.
 */
package design.metadata.service.impl;

import design.metadata.dao.ICodeRefDAO;
import design.metadata.domain.CodeRef;
import design.metadata.service.ICodeRefService;

import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;

/**
 * 代码参照
 * <p>
 * 只是进行简单数据查询</p>
 *
 */
@Service
public class CodeRefService implements ICodeRefService {

    /**
     * Injection is optional, so without a matching bean this field stays null until setCodeRefDAO
     * is called.
     */
    @Autowired(required = false)
    @Qualifier("codeRefDAO")
    private ICodeRefDAO codeRefDAO;

    @Override
    public CodeRef getCodeRefById(Long codeRefId) {
        // Any exception, including one caused by a null DAO, is printed and swallowed, so callers
        // get null on failure.
        try {
            return this.codeRefDAO.getCodeRefById(codeRefId);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    @Override
    public List<CodeRef> getCodeRefParentList(Map<String, Object> searchObj) {
        // Writes an empty searchText into the caller's own map when the key is absent or null, so
        // the DAO always receives that key.
        if (!searchObj.containsKey("searchText") || searchObj.get("searchText") == null) {
            searchObj.put("searchText", "");
        }
        return this.codeRefDAO.getCodeRefParentList(searchObj);
    }

    @Override
    public List<CodeRef> getCodeRefListByParent(Map<String, Object> searchObj) {
        return this.codeRefDAO.getCodeRefListByParent(searchObj);
    }

    public ICodeRefDAO getCodeRefDAO() {
        return codeRefDAO;
    }

    public void setCodeRefDAO(ICodeRefDAO codeRefDAO) {
        this.codeRefDAO = codeRefDAO;
    }

}
