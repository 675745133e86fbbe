/*
 * Entity on table DESIGNER_DTOOLBAR. All mapped state is inherited from AbstractDToolbar, and the
 * two named queries fetch every toolbar row or their count.
 */
package mda.designer.domain;

import javax.persistence.Entity;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;

import mda.designer.domain.base.AbstractDToolbar;

/**
 * 工具条
 * 
 */
@Entity
@Table(name = "DESIGNER_DTOOLBAR")
@NamedQueries({
		@NamedQuery(name = "DToolbar.getDToolbarList", query = "from DToolbar t"),
		@NamedQuery(name = "DToolbar.getDToolbarListCount", query = "select count(*) from DToolbar t") })
public class DToolbar extends AbstractDToolbar {

	private static final long serialVersionUID = 1L;

}
