/*
 * Saves one empty instance each of the designer, a page and seven kinds of component through their
 * own DAOs. It then checks that each DAO's list call returns a row with the id of the instance it
 * saved. Ids are read by bean-property reflection, so one helper covers all nine entity types. All
 * checks share one assertTrue, and && stops at the first list that lacks its row.
 */
package mda.designer;

import static org.junit.Assert.assertTrue;

import java.util.List;

import javax.annotation.Resource;

import org.apache.commons.beanutils.PropertyUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;

import mda.designer.dao.IDButtonDAO;
import mda.designer.dao.IDDataGridDAO;
import mda.designer.dao.IDDataGridItemDAO;
import mda.designer.dao.IDFormDAO;
import mda.designer.dao.IDFormItemDAO;
import mda.designer.dao.IDToolbarDAO;
import mda.designer.dao.IDTreeDAO;
import mda.designer.dao.IFormDesignerDAO;
import mda.designer.dao.IFormPageDAO;
import mda.designer.domain.DButton;
import mda.designer.domain.DDataGrid;
import mda.designer.domain.DDataGridItem;
import mda.designer.domain.DForm;
import mda.designer.domain.DFormItem;
import mda.designer.domain.DToolbar;
import mda.designer.domain.DTree;
import mda.designer.domain.FormDesigner;
import mda.designer.domain.FormPage;

/** The form designer's DAOs store a designer, a page and each kind of component, and list them by their named queries. */
@RunWith(SpringJUnit4ClassRunner.class)
@ContextConfiguration("classpath:applicationContext.xml")
public class FormDesignerDaoTest {

	@Resource
	private IFormDesignerDAO formDesignerDAO;
	@Resource
	private IFormPageDAO formPageDAO;
	@Resource
	private IDFormDAO dFormDAO;
	@Resource
	private IDFormItemDAO dFormItemDAO;
	@Resource
	private IDDataGridDAO dDataGridDAO;
	@Resource
	private IDDataGridItemDAO dDataGridItemDAO;
	@Resource
	private IDToolbarDAO dToolbarDAO;
	@Resource
	private IDButtonDAO dButtonDAO;
	@Resource
	private IDTreeDAO dTreeDAO;

	@Test
	public void storesADesignAndListsItsParts() throws Exception {
		// No fields are set, so the test passes only if each mapping accepts an entity with
		// default values. Each save returns the stored entity, whose id the checks need.
		FormDesigner designer = formDesignerDAO.save(new FormDesigner());
		FormPage page = formPageDAO.save(new FormPage());
		DForm form = dFormDAO.save(new DForm());
		DFormItem item = dFormItemDAO.save(new DFormItem());
		DDataGrid grid = dDataGridDAO.save(new DDataGrid());
		DDataGridItem column = dDataGridItemDAO.save(new DDataGridItem());
		DToolbar toolbar = dToolbarDAO.save(new DToolbar());
		DButton button = dButtonDAO.save(new DButton());
		DTree tree = dTreeDAO.save(new DTree());
		// The lists are queried in this order, and && skips the remaining queries once one check
		// is false.
		assertTrue(listed(formDesignerDAO.getFormDesignerList(), designer) && listed(formPageDAO.getFormPageList(), page)
				&& listed(dFormDAO.getDFormList(), form) && listed(dFormItemDAO.getDFormItemList(), item)
				&& listed(dDataGridDAO.getDDataGridList(), grid) && listed(dDataGridItemDAO.getDDataGridItemList(), column)
				&& listed(dToolbarDAO.getDToolbarList(), toolbar) && listed(dButtonDAO.getDButtonList(), button)
				&& listed(dTreeDAO.getDTreeList(), tree));
	}

	/** Whether the list holds the saved row (by its id). */
	private static boolean listed(List<?> list, Object saved) throws Exception {
		// Linear scan; an empty list gives false.
		for (Object row : list) {
			// Ids are compared with equals, so equal values count as a match even when they are
			// different objects.
			if (PropertyUtils.getProperty(row, "id").equals(PropertyUtils.getProperty(saved, "id"))) {
				return true;
			}
		}
		return false;
	}
}
