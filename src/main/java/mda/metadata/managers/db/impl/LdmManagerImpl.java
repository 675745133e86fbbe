/*
 * Manages logical data models of one entity subtype, scoped to this manager's version and the
 * engine's project. findByMetadata reads the models linked to a metadata record through a query
 * built from the subtype's class name. A rebuild runs in two steps. handleBeforeRebuildEvent fills
 * a new copy from the old model: its source id, its properties, the relationships of a storing
 * model and the filter nodes of a consuming model. handleAfterRebuildEvent then saves that filter,
 * and onBeforeSave fills blank property fields before storing.
 */
package mda.metadata.managers.db.impl;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.Query;

import mda.metadata.Engine;
import mda.metadata.entites.BaseMetadata;
import mda.metadata.entites.ConsumingModel;
import mda.metadata.entites.ExpressionNode;
import mda.metadata.entites.Ldm;
import mda.metadata.entites.LdmProperty;
import mda.metadata.entites.Metadata;
import mda.metadata.entites.MetadataProRelate;
import mda.metadata.entites.MetadataRelationship;
import mda.metadata.entites.StoringModel;
import mda.metadata.helpers.Handler;
import mda.metadata.helpers.RebuildHelper;
import mda.metadata.managers.ExpressionManager;
import mda.metadata.managers.LdmManager;
import mda.metadata.managers.LdmPdmAssociationManager;

import org.apache.commons.lang.StringUtils;

public abstract class LdmManagerImpl<T extends Ldm>
		extends BaseMetadataManagerImpl<T> implements LdmManager<T> {

	private LdmPdmAssociationManager lpaMgr;

	public LdmManagerImpl(String version, Engine engine, Class<T> clazz ) {
		super(version, engine, clazz);
		this.lpaMgr = engine.getLdmPdmAssociationManager();
	}

	protected void handleLoadEvent(Class<T> ldm){
		
	}
	
	@Override
	public List<T> findByMetadata(Metadata metadata) {
		// The entity name in the query is the subtype's simple class name, so it must match the
		// JPA entity name; the join through md.ldms keeps only models attached to the given
		// metadata.
		Query query = getEngine().getEntityManager().createQuery(new StringBuilder()
				.append("SELECT ldm FROM " )
				.append(this.getEntityClass().getSimpleName())
				.append(" ldm, Metadata md join md.ldms l WHERE ldm.id = l.id")
				.append(" AND md.id = :metadataId")
				.append(" AND ldm.version = :version")
				.append(" AND ldm.projectId = :projectId")
				.toString())
			.setParameter("metadataId", metadata.getId())
			.setParameter("projectId", getEngine().getProjectId())
			.setParameter("version", getVersion());
		
		return query.getResultList();		
	}

	@Override
	public void handleLoadEvent(String category) {

	}

	@Override
	public void handleBeforeRebuildEvent(String category,BaseMetadata oldBM, BaseMetadata newBM, 
			Boolean isProcessReference) {
		// The category must equal getClass().toString(), ignoring case; that string has the form
		// "class " plus the full name of the runtime class.
		if (category.equalsIgnoreCase(this.getClass().toString())) {
			T oldLdm = (T)oldBM;
			T newLdm = (T)newBM;
			// With id "ORDER00001" and version "00002" the source id becomes "ORDER00002"; an id
			// shorter than five characters makes substring throw.
			if(StringUtils.isNotEmpty(newLdm.getId())){
				// replace the last five characters of the id with the version
				newLdm.setSourceId(newLdm.getId().substring(0,newLdm.getId().length()-5)+newLdm.getVersion());
			}
			// The old property list is copied first, so the copying walks a snapshot rather than
			// the old model's live collection.
			List<LdmProperty> newProperties = new ArrayList<LdmProperty>(
					oldLdm.getProperties());
			RebuildHelper.copyProperties(newLdm, newProperties,
					IGNORE_PROPERTY_FIELD_NAMES,
					new Handler<T, LdmProperty>() {
						@Override
						public void process(T parent, LdmProperty property) {
							// Both sides of the link are set: the owner points at the new model,
							// and the model's list holds the property.
							property.setOwner(parent);
							parent.getProperties().add(property);
						}
					});
			
			if(oldLdm instanceof StoringModel){
				StoringModel sm = (StoringModel)oldLdm;
				StoringModel newSM = (StoringModel)newLdm;

				List<MetadataRelationship> ships = new ArrayList<MetadataRelationship>(
						sm.getMetadataRelationships());
				// The id, version and storingModel fields are named as left out of the copy, so
				// each relationship's owner comes from the handler below.
				RebuildHelper.copyProperties(newSM, ships, new String[] {
						"id", "version", "storingModel" },
						new Handler<StoringModel, MetadataRelationship>() {
							@Override
							public void process(StoringModel parent,
									MetadataRelationship child) {
								child.setStoringModel(parent);
								parent.getMetadataRelationships().add(child);
							}
						});
				
				List<MetadataProRelate> propertyShips = new ArrayList<MetadataProRelate>(
						sm.getPropertyRelationships());
				RebuildHelper.copyProperties(newSM, propertyShips, new String[] {
						"id", "version", "storingModel" },
						new Handler<StoringModel, MetadataProRelate>() {
							@Override
							public void process(StoringModel parent,
									MetadataProRelate child) {
								parent.getPropertyRelationships().add(child);
							}
						});
			
			}
			
			// The test is on the old model but the cast is on the new one, so both must be
			// consuming models.
			if(oldLdm instanceof ConsumingModel){
				ConsumingModel cm = (ConsumingModel)newLdm;
				ExpressionManager em = getEngine().getExpressionManager(getVersion());
				List<ExpressionNode> expressionNodeList = em.getExpressionNodeListByLdm(oldLdm.getId(), null);
				if(expressionNodeList != null && expressionNodeList.size()>0){
					List<ExpressionNode> newFilter = new ArrayList<ExpressionNode>();
					// The last five characters of the new id, e.g. "00002" from "ORDER00002", are
					// passed together with the full new id.
					RebuildHelper.copyExpressionNode(expressionNodeList, newFilter, newLdm.getId().substring(newLdm.getId().length()-5, newLdm.getId().length()), newLdm.getId());
	     			// An empty copy leaves the new model's filter unchanged.
	     			if(newFilter.size() > 0){
						cm.setFilter(newFilter);
					}	
				}

			}
		}

	}

	@Override
	public void handleAfterRebuildEvent(String categroy, BaseMetadata baseMetadata) {
		// There is no category check here: any consuming model with a non-empty filter has that
		// filter saved, which is the filter set during the before-rebuild step.
		if(baseMetadata instanceof ConsumingModel){
			ConsumingModel cm = (ConsumingModel) baseMetadata ;
			if(cm.getFilter()!=null && cm.getFilter().size()>0){
				ExpressionManager em = getEngine().getExpressionManager(getVersion());
				em.save(cm.getFilter());
			}

		}
	}


	@Override
	public void onBeforeSave(Ldm ldm) {
		// Only blank values are filled, the project id from the engine and the package name from
		// the owning model; values already set are kept.
		for (LdmProperty lp : ldm.getProperties()) {
			if (StringUtils.isBlank(lp.getProjectId())) {
				lp.setProjectId(getEngine().getProjectId());
			}
			
			if (StringUtils.isBlank(lp.getPackageName())) {
				lp.setPackageName(ldm.getPackageName());
			}
		}
	}

}
