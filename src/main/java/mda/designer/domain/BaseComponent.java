/*
 * Concrete mapped superclass that adds nothing to AbstractBaseComponent, so whatever extends it
 * inherits those columns and the id-based equality.
 */
package mda.designer.domain;

import javax.persistence.MappedSuperclass;

import mda.designer.domain.base.AbstractBaseComponent;

@MappedSuperclass
public class BaseComponent extends AbstractBaseComponent {

	private static final long serialVersionUID = 1L;

}
