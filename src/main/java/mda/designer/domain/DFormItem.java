/*
 * Entity mapped to DESIGNER_DFORMITEM, with its state inherited from AbstractDFormItem.
 */
package mda.designer.domain;

import javax.persistence.Entity;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;

import mda.designer.domain.base.AbstractDFormItem;

/**
 * 表单组件项
 * 
 */
@Entity
@Table(name = "DESIGNER_DFORMITEM")
@NamedQueries({
		// count(*) returns a Long. Because neither query has a where clause, it equals the size of
		// the list result.
		@NamedQuery(name = "DFormItem.getDFormItemList", query = "from DFormItem t"),
		@NamedQuery(name = "DFormItem.getDFormItemListCount", query = "select count(*) from DFormItem t") })
public class DFormItem extends AbstractDFormItem {

	private static final long serialVersionUID = 1L;

}
