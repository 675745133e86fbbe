/*
 * Spring repository for ExpressionNode built on AbstractBaseDAO. The setEntityManager override
 * exists so that @PersistenceContext injects the EntityManager of the "default" unit and hands it
 * to the base class. Both lookups build a parameter map and run the by-owner named query through
 * findByNamedQuery.
 */
package mda.metadata.entites;

import framework.common.dao.impl.AbstractBaseDAO;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import org.springframework.stereotype.Repository;

@Repository
public class ExpressionNodeDao extends AbstractBaseDAO<ExpressionNode, String>  implements IExpressionNodeDAO{
	
	@Override
	@PersistenceContext(unitName = "default")
	public void setEntityManager(EntityManager entityManager)
	{
		super.setEntityManager(entityManager);
	}
	
	/**
	 * The nodes that sourceId (a view's id) owns, in their order.
	 */
	@Override
    public List<ExpressionNode> getExpressionNodeList(String sourceId)
    {
		Map<String, Object> parameters = new HashMap<String, Object>();
		// The key must be vdmId, the name used in the named query, which compares it with owner.
		parameters.put("vdmId", sourceId);
		List<ExpressionNode> codeRefList = findByNamedQuery("expressionNodeDAO.getExpressionNodeListByVdm", parameters);
        return codeRefList;
    }

	@Override
	public List<ExpressionNode> getExpressionNodeList(String sourceId,String auditId){
		Map<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("vdmId", sourceId);
		List<ExpressionNode> codeRefList = findByNamedQuery("expressionNodeDAO.getExpressionNodeListByVdm", parameters);
        return codeRefList;
	}
}
