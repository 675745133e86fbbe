// Replaces a missing in-house framework class: computes layerOrder codes of tree entities.
package framework.common.tree.service.impl;

import framework.common.tree.service.ITreeServiceNotGeneric;

import java.util.List;

import javax.persistence.Entity;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.TypedQuery;

import org.apache.commons.lang.StringUtils;
import org.springframework.stereotype.Service;

/**
 * A layerOrder is the parent's layerOrder followed by a segment of SEGMENT_LENGTH digits, the width
 * design.util.ListUtils.sortList splits codes by, numbered from 10000001 ("1000000110000002" is a child
 * of "10000001"): a root's layerOrder begins with 1, which the selection of the master metadata by
 * layerOrder like '1%' (MetadataService.createPdmAndVdm) reads.
 */
@Service("treeService")
public class TreeServiceNotGeneric implements ITreeServiceNotGeneric {

	public static final int SEGMENT_LENGTH = 8;

	private EntityManager entityManager;

	@PersistenceContext(unitName = "default")
	public void setEntityManager(EntityManager entityManager) {
		this.entityManager = entityManager;
	}

	public String createLayerOrder(Class<?> entityClass, String parentId, String parentProperty) {
		Entity entity = entityClass.getAnnotation(Entity.class);
		String from = " from " + (entity != null && entity.name().length() > 0 ? entity.name() : entityClass.getSimpleName())
				+ " t where ";
		String parent = "t." + parentProperty;
		String prefix = "";
		TypedQuery<String> siblings;
		if (StringUtils.isBlank(parentId)) {
			siblings = entityManager.createQuery("select t.layerOrder" + from + parent + " is null or " + parent + " = ''",
					String.class);
		} else {
			List<String> parentOrder = entityManager.createQuery("select t.layerOrder" + from + "t.id = :id", String.class)
					.setParameter("id", parentId).getResultList();
			prefix = parentOrder.isEmpty() || parentOrder.get(0) == null ? "" : parentOrder.get(0);
			siblings = entityManager.createQuery("select t.layerOrder" + from + parent + " = :parentId", String.class)
					.setParameter("parentId", parentId);
		}
		long last = (long) Math.pow(10, SEGMENT_LENGTH - 1);
		for (String layerOrder : siblings.getResultList()) {
			if (layerOrder != null && layerOrder.length() == prefix.length() + SEGMENT_LENGTH && layerOrder.startsWith(prefix)
					&& StringUtils.isNumeric(layerOrder.substring(prefix.length()))) {
				last = Math.max(last, Long.parseLong(layerOrder.substring(prefix.length())));
			}
		}
		return prefix + StringUtils.leftPad(String.valueOf(last + 1), SEGMENT_LENGTH, '0');
	}
}
