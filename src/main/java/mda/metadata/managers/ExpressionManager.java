package mda.metadata.managers;

import java.util.List;

import mda.metadata.entites.ExpressionNode;

/**
 * Manager for ExpressionNode records, looked up by model id and optionally by metadata id.
 */
public interface ExpressionManager extends BaseMetadataManager<ExpressionNode> {
    
	/**
	 * 根据元模型中metadata获取ExpressionNode
	 * @param metadataId
	 * @return
	 */
	List<ExpressionNode> getExpressionNodeListByLdm(String ldmId,String metadataId);

	/**
	 * 根据元模型Id获取ExpressionNode集合
	 * @param ldmId
	 * @return
	 */
	List<ExpressionNode> getExpressionNodeList(String ldmId);

	/**
	 * 根据集合ids删除ExpressionNode
	 * @param ids
	 */
	public void deleteExpressionNodeByIds(List<String> ids);

}
