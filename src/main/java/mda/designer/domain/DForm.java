/*
 * Entity mapped to DESIGNER_DFORM. AbstractDForm supplies its state, and this class adds named
 * queries for all rows and for their count.
 */
package mda.designer.domain;

import javax.persistence.Entity;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;

import mda.designer.domain.base.AbstractDForm;

/**
 * 表单组件
 * 
 */
@Entity
@Table(name = "DESIGNER_DFORM")
@NamedQueries({
		@NamedQuery(name = "DForm.getDFormList", query = "from DForm t"),
		@NamedQuery(name = "DForm.getDFormListCount", query = "select count(*) from DForm t") })
public class DForm extends AbstractDForm {

	private static final long serialVersionUID = 1L;

}
