// Replaces a missing in-house framework class: tree helpers for entities ordered by a layerOrder code.
package framework.common.tree.service;

public interface ITreeServiceNotGeneric {

	/**
	 * The next free layerOrder for a new child of the parent: the parent's layerOrder followed by the
	 * next sibling segment. parentProperty is the child's property (or path, e.g. "parent.id") holding
	 * the parent's id; a blank parentId means a root.
	 */
	String createLayerOrder(Class<?> entityClass, String parentId, String parentProperty);
}
