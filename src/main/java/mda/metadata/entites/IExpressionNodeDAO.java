/*
 * DAO contract for ExpressionNode keyed by String ids, adding lookups by source id.
 */
package mda.metadata.entites;

import framework.common.dao.IBaseDAO;

import java.util.List;

public interface IExpressionNodeDAO extends IBaseDAO<ExpressionNode, String>{

	List<ExpressionNode> getExpressionNodeList(String sourceId);
	
	List<ExpressionNode> getExpressionNodeList(String sourceId,String auditId);
	
}
