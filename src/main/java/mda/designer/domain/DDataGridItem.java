/*
 * Entity on DESIGNER_DDATAGRIDITEM that adds list and count named queries to
 * AbstractDDataGridItem.
 */
package mda.designer.domain;

import javax.persistence.Entity;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;

import mda.designer.domain.base.AbstractDDataGridItem;

/**
 * 表格组件项
 * 
 */
@Entity
@Table(name = "DESIGNER_DDATAGRIDITEM")
@NamedQueries({
		// Queries are fetched by these name strings, and the HQL uses the class name, so a rename
		// must edit both.
		@NamedQuery(name = "DDataGridItem.getDDataGridItemList", query = "from DDataGridItem t"),
		@NamedQuery(name = "DDataGridItem.getDDataGridItemListCount", query = "select count(*) from DDataGridItem t") })
public class DDataGridItem extends AbstractDDataGridItem {

	private static final long serialVersionUID = 1L;

}
