/*
 * Spring repository that runs JPQL queries over CodeDrive entities through the injected entity
 * manager, selecting rows by the id of the metadata property they hang on.
 */
package design.driver.code.dao.impl;

import design.driver.code.dao.ICodeDriveDAO;
import design.driver.code.domain.CodeDrive;

import framework.common.dao.impl.AbstractBaseDAO;

import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import org.springframework.stereotype.Repository;

@Repository
public class CodeDriveDAO extends AbstractBaseDAO<CodeDrive, String> implements ICodeDriveDAO{
	
	/**
	 * Binds the container-managed entity manager of the "default" persistence unit into the base
	 * class, where both queries below obtain it.
	 */
	@Override
	@PersistenceContext(unitName = "default")
	public void setEntityManager(EntityManager entityManager) {
		super.setEntityManager(entityManager);
	}
	
	@Override
	public List<CodeDrive> getListByMetadataProId(String metadataPropertyId) {
		String sql = "from CodeDrive t where t.metadataProperty.id = :metadataPropertyId";
		
		return getEntityManager().createQuery(sql, CodeDrive.class)
			.setParameter("metadataPropertyId", metadataPropertyId)
			.getResultList();
	}

	@Override
	public List<CodeDrive> getRegularListByMetadataProIds(List<String> metadataPropertyIds) {
		// Only rows whose typeFlag is '0' are returned; the whole id list is bound as one
		// collection parameter to fill the IN clause.
		String sql = "from CodeDrive t where t.typeFlag='0' and t.metadataProperty.id in (:metadataPropertyIds)";
		
		return getEntityManager().createQuery(sql, CodeDrive.class)
			.setParameter("metadataPropertyIds", metadataPropertyIds)
			.getResultList();
	}
	
	/**
	 * Exposes the base class's entity manager as a public method.
	 */
	public EntityManager getDaoEntityManager(){
		return this.getEntityManager();
	}
}
