/*
 * Entity on table DESIGNER_DDATAGRID with all mapped state inherited from AbstractDDataGrid, plus
 * named queries that list and count every row.
 */
package mda.designer.domain;

import javax.persistence.Entity;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;

import mda.designer.domain.base.AbstractDDataGrid;

/**
 * 表格组件
 * 
 */
@Entity
@Table(name = "DESIGNER_DDATAGRID")
@NamedQueries({
		// The query has no filter or order clause, so rows come back in no set order.
		@NamedQuery(name = "DDataGrid.getDDataGridList", query = "from DDataGrid t"),
		@NamedQuery(name = "DDataGrid.getDDataGridListCount", query = "select count(*) from DDataGrid t") })
public class DDataGrid extends AbstractDDataGrid {

	private static final long serialVersionUID = 1L;

}
