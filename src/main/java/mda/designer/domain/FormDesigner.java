/*
 * Entity for table DESIGNER_FORMDESIGNER whose state comes from AbstractFormDesigner. The named
 * queries list all rows and count them, with no filter.
 */
package mda.designer.domain;

import javax.persistence.Entity;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;

import mda.designer.domain.base.AbstractFormDesigner;

/**
 * 表单设计器
 * 
 */
@Entity
@Table(name = "DESIGNER_FORMDESIGNER")
@NamedQueries({
		@NamedQuery(name = "FormDesigner.getFormDesignerList", query = "from FormDesigner t"),
		@NamedQuery(name = "FormDesigner.getFormDesignerListCount", query = "select count(*) from FormDesigner t") })
public class FormDesigner extends AbstractFormDesigner {

	private static final long serialVersionUID = 1L;

}
