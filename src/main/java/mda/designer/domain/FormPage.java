/*
 * Entity on DESIGNER_FORMPAGE, with its state inherited from AbstractFormPage.
 */
package mda.designer.domain;

import javax.persistence.Entity;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;

import mda.designer.domain.base.AbstractFormPage;

/**
 * 表单页面
 * 
 */
@Entity
@Table(name = "DESIGNER_FORMPAGE")
@NamedQueries({
		// The list query loads the whole table at once, with no paging in the HQL itself.
		@NamedQuery(name = "FormPage.getFormPageList", query = "from FormPage t"),
		@NamedQuery(name = "FormPage.getFormPageListCount", query = "select count(*) from FormPage t") })
public class FormPage extends AbstractFormPage {

	private static final long serialVersionUID = 1L;

}
