/*
 * Stores the expression nodes of one owner as a full replacement. Existing nodes for that owner
 * that are absent from the new list are removed, and then the whole new list is saved through the
 * whole-version expression manager. Two static helpers fetch an expression manager from the shared
 * engine, either the latest one or one for a named version.
 */
package design.metadata.service.impl;

import design.ConstantsIdse;
import design.metadata.service.IExpressionNodeService;
import design.util.MdaEngineUtils;

import framework.common.dao.IBaseDAO;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mda.metadata.Engine;
import mda.metadata.entites.ExpressionNode;
import mda.metadata.managers.ExpressionManager;

import org.apache.commons.lang.StringUtils;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 *
 * <p>
 * 注意：这里没有调用cache方法同步缓存，还需要完善。</p>
 *
 */
@Service
public class ExpressionNodeService implements IExpressionNodeService {

    public static ExpressionManager getExpressionManagerLatest() {
        Engine engine = MdaEngineUtils.getEngine();
        ExpressionManager manager = engine.getExpressionManager();
        return manager;
    }

    public static ExpressionManager getExpressionManager(String version) {
        Engine engine = MdaEngineUtils.getEngine();
        ExpressionManager manager = engine.getExpressionManager(version);
        return manager;
    }

    /**
     * Runs in one transaction that rolls back on any Exception, so a failure during the save also
     * undoes the removals.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void saveExpressionNodeList(List<ExpressionNode> nodeList, String owner, String isAssociate) {
        //TODO 版本
        ExpressionManager em = getExpressionManager(ConstantsIdse.VERSION_WHOLE);

        Map<String, Object> map = new HashMap<>();
        map.put("owner", owner);
        // Boolean.valueOf gives true only for "true" in any letter case, so "yes" filters on
        // false. A blank value leaves this filter off, and old nodes of both kinds are compared.
        if (StringUtils.isNotBlank(isAssociate)) {
            map.put("isAssociate", Boolean.valueOf(isAssociate));
        }
        List<ExpressionNode> oldNodeList = em.listSimpleCondition(map, new IBaseDAO.Order[]{});
        // 删除不在新列表中的旧节点
        for (ExpressionNode oldNode : oldNodeList) {
            boolean isFind = false;
            for (ExpressionNode node : nodeList) {
                // Matching is by id only. An empty new list therefore removes every old node
                // found, and every node in the new list is saved whether or not it existed before.
                if (oldNode.getId().equals(node.getId())) {
                    isFind = true;
                    break;
                }
            }
            if (!isFind) {
                em.remove(oldNode);
            }
        }

        em.save(nodeList);
    }
}
