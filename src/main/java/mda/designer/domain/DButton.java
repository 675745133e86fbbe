/*
 * JPA entity stored in table DESIGNER_DBUTTON that declares no fields of its own, so all its
 * mapped state is inherited. It adds two named HQL queries: one loads every row and the other
 * counts them.
 */
package mda.designer.domain;

import javax.persistence.Entity;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;

import mda.designer.domain.base.AbstractDButton;

/**
 * 按钮
 */
@Entity
@Table(name="DESIGNER_DBUTTON")
@NamedQueries({
	@NamedQuery(name="DButton.getDButtonList",query="from DButton t"),
	@NamedQuery(name="DButton.getDButtonListCount",query="select count(*) from DButton t")
})
public class DButton extends AbstractDButton {

	private static final long serialVersionUID = 1L;

}
