/*
 * Contract for named tree nodes exposing id, children list and parent.
 */
package mda.metadata.entites;

import java.util.List;

public interface ITree<T> {
	String getId();

	String getName();
	
	void setName(String name);
	
	void setChildren(List<T> children);
	
	List<T> getChildren();
	
	T getParent();
}
