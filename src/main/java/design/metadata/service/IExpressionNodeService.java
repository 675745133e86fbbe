/*
 * Contract for saving a list of ExpressionNode items against a target id and target type.
 */
package design.metadata.service;

import java.util.List;

import mda.metadata.entites.ExpressionNode;

public interface IExpressionNodeService {
    
	public void saveExpressionNodeList(List<ExpressionNode> expressionNodes,String targetId,String targetType);
	
}
