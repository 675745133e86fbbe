/*
 * Entity on DESIGNER_DTREE, with its state inherited from AbstractDTree.
 */
package mda.designer.domain;

import javax.persistence.Entity;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;

import mda.designer.domain.base.AbstractDTree;

/**
 * 树形组件
 * 
 */
@Entity
@Table(name = "DESIGNER_DTREE")
@NamedQueries({
		@NamedQuery(name = "DTree.getDTreeList", query = "from DTree t"),
		@NamedQuery(name = "DTree.getDTreeListCount", query = "select count(*) from DTree t") })
public class DTree extends AbstractDTree {

	// Changing this value makes objects serialized under the old one fail to deserialize.
	private static final long serialVersionUID = 1L;

}
