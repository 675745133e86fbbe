/*
 * Queries storing models and their linked rows, reusing the Ldm manager base typed to
 * StoringModel. Most lookups are named JPQL queries bound to the engine's project id and this
 * manager's version. One native query reads package names from the ldm and ldm-metadata link
 * tables. Add and load events are accepted and ignored.
 */
package mda.metadata.managers.db.impl;

import java.util.List;

import javax.persistence.NoResultException;
import javax.persistence.Query;

import mda.metadata.Engine;
import mda.metadata.entites.BaseMetadata;
import mda.metadata.entites.LdmProperty;
import mda.metadata.entites.MetadataProRelate;
import mda.metadata.entites.MetadataProperty;
import mda.metadata.entites.StoringModel;
import mda.metadata.enums.Relationship;
import mda.metadata.managers.StoringModelManager;

import org.springframework.util.CollectionUtils;

public class StoringModelManagerImpl extends LdmManagerImpl<StoringModel>
		implements StoringModelManager {

	public StoringModelManagerImpl(String version, Engine engine) {
		super(version, engine, StoringModel.class);
	}

	@Override
	public List<LdmProperty> findLdmPropertyByMetadataProperty(
			MetadataProperty metadataProperty) {
		// Returns the LdmProperty rows tied to the given metadata property within this project and
		// version.
		Query query = getEngine().getEntityManager().createNamedQuery(
				"StoringModel.findPropertyByMetadataPropertyId");
		query.setParameter("metadataPropertyId", metadataProperty.getId());
		query.setParameter("projectId", getEngine().getProjectId());
		query.setParameter("version", getVersion());
		return query.getResultList();
	}

	@Override
	public MetadataProRelate findMetadataProRelateByMetadataPropertyAndRelationShip(
			MetadataProperty source, MetadataProperty target,
			Relationship relationship) {
		Query query = getEngine()
				.getEntityManager()
				.createNamedQuery(
						"MetadataProRelate.findByMetadataPropertyAndRelationShip");
		query.setParameter("sourceId", source.getId());
		query.setParameter("targetId", target.getId());
		query.setParameter("relationship", relationship);
		query.setParameter("projectId", getEngine().getProjectId());
		query.setParameter("version", getVersion());
		List<MetadataProRelate> list = query.getResultList();
		// CollectionUtils.isEmpty treats a null and an empty list alike, so both give null; with
		// several matches only the first is returned.
		if (!CollectionUtils.isEmpty(list)) {
			return list.get(0);
		} else {
			return null;
		}
	}

	/**
	 * Add events need no work for this manager.
	 */
	@Override
	public void handleAddEvent(String category, BaseMetadata metadata) {
	}

	/**
	 * Load events need no work for this manager either.
	 */
	@Override
	public void handleLoadEvent(String category) {
	}

	@Override
	public List<String> findPackageNameByMetadataId(String metadataId) {
		// The WHERE test on lm turns the left join into an inner one, so ldm rows without a link
		// to the metadata are dropped; a package name appears once per matching link row and may
		// repeat.
		Query query = getEngine()
				.getEntityManager()
				.createNativeQuery(
						"select t.f_packagename FROM dm_ldm t left join dm_ldm_metadata lm on t.f_id = lm.f_ldm_id where lm.f_metadata_id = :metadataId and t.f_version = :version and t.f_projectid = :projectId");
		query.setParameter("metadataId", metadataId);
		query.setParameter("projectId", getEngine().getProjectId());
		query.setParameter("version", getVersion());
		List<String> result = null;
		try {
			result = query.getResultList();
			return result;
		} catch (NoResultException e) {
			return null;
		}
	}

	@Override
	public List<StoringModel> findBySourceId(String sourceId) {
		Query query = getEngine().getEntityManager().createNamedQuery(
				"StoringModel.findBySourceId");
		query.setParameter("sourceId", sourceId);
		query.setParameter("projectId", getEngine().getProjectId());
		query.setParameter("version", getVersion());

		return query.getResultList();
	}

	@Override
	public List<StoringModel> findByLdmId(String ldmId) {
		// Only ldmId is bound, so matches of every project and version come back.
		Query query = getEngine().getEntityManager().createNamedQuery(
				"StoringModel.findLdmBySourceId");
		query.setParameter("ldmId", ldmId);

		return query.getResultList();
	}

	@Override
	public List<StoringModel> findByProjectId(String projectId) {
		Query query = getEngine().getEntityManager().createNamedQuery(
				"StoringModel.findByProjectId");
		// The project comes from the caller rather than the engine; the version is still this
		// manager's.
		query.setParameter("projectId", projectId);
		query.setParameter("version", getVersion());
		return query.getResultList();
	}

}
