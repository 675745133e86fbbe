/*
 * Stores links between logical and physical data models, each with a list of property-level links,
 * scoped to this manager's version and the engine's project. The finders run named queries with
 * those two filters added, and removeByLdm and removeByPdm delete whatever the finders return, one
 * by one. A rebuild runs in two steps. handleBeforeRebuildEvent copies the property links onto the
 * new association. handleAfterRebuildEvent then points the association and its property links at
 * the physical model and properties of the new version. onBeforeSave fills blank version, project
 * and package fields on the property links.
 */
package mda.metadata.managers.db.impl;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.Query;

import mda.metadata.AddEventListener;
import mda.metadata.Engine;
import mda.metadata.LoadEventListener;
import mda.metadata.entites.BaseMetadata;
import mda.metadata.entites.Ldm;
import mda.metadata.entites.LdmPdmAssociation;
import mda.metadata.entites.LdmPdmPropertyAssociation;
import mda.metadata.entites.Metadata;
import mda.metadata.entites.Pdm;
import mda.metadata.entites.PdmProperty;
import mda.metadata.helpers.Handler;
import mda.metadata.helpers.RebuildHelper;
import mda.metadata.managers.LdmPdmAssociationManager;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LdmPdmAssociationManagerImpl<T extends LdmPdmAssociation> extends BaseMetadataManagerImpl<LdmPdmAssociation>
		implements LdmPdmAssociationManager,AddEventListener,LoadEventListener {
	
	private static final Logger LOGGER = LoggerFactory.getLogger(LdmPdmAssociationManagerImpl.class);

	public LdmPdmAssociationManagerImpl(String version, Engine engine) {
		super(version, engine, LdmPdmAssociation.class);
	}

	@Override
	public List<LdmPdmAssociation> findByLdm(Ldm ldm) {

		// The query text lives in the named query "LdmPdmAssociation.findByLdm", which must
		// declare the ldmId, projectId and version parameters.
		Query query = getEngine().getEntityManager().createNamedQuery("LdmPdmAssociation.findByLdm")
				.setParameter("ldmId", ldm.getId());
		query.setParameter("projectId", getEngine().getProjectId());
		query.setParameter("version", getVersion());

		return query.getResultList();
	}
	
	@Override
	public List<LdmPdmAssociation> findByMetadata(String metadataId) {

		Query query = getEngine().getEntityManager().createNamedQuery("LdmPdmAssociation.findByMetadata")
				.setParameter("metadataId", metadataId);
		query.setParameter("projectId", getEngine().getProjectId());
		query.setParameter("version", getVersion());

		return query.getResultList();
	}
	
	@Override
	public List<LdmPdmAssociation> findByPdm(Pdm pdm) {

		Query query = getEngine().getEntityManager().createNamedQuery("LdmPdmAssociation.findByPdm")
				.setParameter("pdmId", pdm.getId());
		query.setParameter("projectId", getEngine().getProjectId());
		query.setParameter("version", getVersion());

		return query.getResultList();
	}

	@Override
	public void handleAddEvent(String category, BaseMetadata metadata) {

	}

	@Override
	public void handleLoadEvent(String category) {

	}
	
	@Override
	public void removeByLdm(Ldm ldm) {
		List<LdmPdmAssociation> list = findByLdm(ldm);
		// A null result is skipped; otherwise each association is removed on its own through the
		// inherited remove.
		if (list != null) {
			for (LdmPdmAssociation p : list) {
				remove(p);
			}
		}
	}

	@Override
	public void removeByPdm(Pdm pdm) {
		List<LdmPdmAssociation> list = findByPdm(pdm);
		if (list != null) {
			for (LdmPdmAssociation p : list) {
				remove(p);
			}
		}
	}

	
	@Override
	public void handleBeforeRebuildEvent(String category,BaseMetadata oldBM, BaseMetadata newBM, 
			Boolean isProcessReference) {
		// The category must equal getClass().toString(), ignoring case, the same rule the other
		// managers use.
		if (category.equalsIgnoreCase(this.getClass().toString())) {
			LdmPdmAssociation lpa = (LdmPdmAssociation)oldBM;
			LdmPdmAssociation newLpa = (LdmPdmAssociation)newBM;

			// The old property links are snapshotted, so the copy does not walk the old
			// association's live list.
			List<LdmPdmPropertyAssociation> newProperties = new ArrayList<LdmPdmPropertyAssociation>(
					lpa.getProperties());
			RebuildHelper.copyProperties(newLpa, newProperties,
					IGNORE_PROPERTY_FIELD_NAMES,
					new Handler<LdmPdmAssociation, LdmPdmPropertyAssociation>() {
						@Override
						public void process(LdmPdmAssociation parent, LdmPdmPropertyAssociation child) {
							// Owner and list entry are both set, so the link can be reached from
							// either side.
							child.setOwner(parent);
							parent.getProperties().add(child);
						}
					});
		}

	}

	@Override
	public void handleAfterRebuildEvent(String category, BaseMetadata baseMetadata) {
		// Here the match is exact, so the category must have the same case as the class string.
		if (this.getClass().toString().equals(category)) {
			LdmPdmAssociation lpa = (LdmPdmAssociation) baseMetadata;
			String pdmId = lpa.getPdm().getId();
			// The last five characters of the physical model id are replaced by the association's
			// version; for example "PDM_A00001" becomes "PDM_A00002" under version "00002".
			pdmId = pdmId.substring(0,pdmId.length()-5)+lpa.getVersion();
			LOGGER.debug("rebuild after ldm pdm association 's pdm id = {}",pdmId);
			// EntityManager.find returns null when no row has that id, and the association then
			// loses its physical model.
			Pdm pdm = getEngine().getEntityManager().find(Pdm.class, pdmId);
			lpa.setPdm(pdm);
			List<LdmPdmPropertyAssociation> lppas = lpa.getProperties();
			for(int i=0;i<lppas.size();i++){
				LdmPdmPropertyAssociation lppa = lppas.get(i);
				// Property links without a physical property are left as they are.
				if(lppa.getPdmProperty()!=null){
					String pdmPropertyId = lppa.getPdmProperty().getId();
					// Unlike the model id, the property id goes through
					// RebuildHelper.removeVersion before the version is appended.
					pdmPropertyId = RebuildHelper.removeVersion(pdmPropertyId)+lpa.getVersion();
					PdmProperty pdmProperty = getEngine().getEntityManager().find(PdmProperty.class, pdmPropertyId);
					lppa.setPdmProperty(pdmProperty);
					if(LOGGER.isDebugEnabled()){
						LOGGER.debug("rebuild ldm pdm association property's pdm property id = {}",pdmPropertyId);
						LOGGER.debug("rebuild ldm pdm association property's pdm property = {}",pdmProperty);
					}
				}
			}
		}

	}

	@Override
	public void onBeforeSave(LdmPdmAssociation entity) {
		for (LdmPdmPropertyAssociation lp : entity.getProperties()) {
			// Each field is filled only when blank: the version from this manager, the project
			// from the engine and the package name from the owning association.
			if (StringUtils.isBlank(lp.getVersion())) {
				lp.setVersion(getVersion());
			}
			if (StringUtils.isBlank(lp.getProjectId())) {
				lp.setProjectId(getEngine().getProjectId());
			}	
			if (StringUtils.isBlank(lp.getPackageName())) {
				lp.setPackageName(entity.getPackageName());
			}	
		}
	}

	@Override
	public List<LdmPdmAssociation> findByLdmAndMappingType(Metadata metadata) {
		
		Query query = getEngine().getEntityManager().createNamedQuery("LdmPdmAssociation.findByLdmAndMappingType")
				.setParameter("metadataId",  metadata.getId());
		query.setParameter("projectId", getEngine().getProjectId());
		query.setParameter("version", getVersion());

		return query.getResultList();
	}
}
