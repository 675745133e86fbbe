package mda.designer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Resource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;

import framework.common.dao.IBaseDAO;
import framework.common.dao.PaginationObject;
import framework.common.dao.PaginationParam;
import mda.designer.dao.IDButtonDAO;
import mda.designer.dao.IDDataGridDAO;
import mda.designer.dao.IDDataGridItemDAO;
import mda.designer.dao.IDFormDAO;
import mda.designer.dao.IDFormItemDAO;
import mda.designer.dao.IDToolbarDAO;
import mda.designer.dao.IDTreeDAO;
import mda.designer.dao.IFormDesignerDAO;
import mda.designer.dao.IFormPageDAO;
import mda.designer.domain.BaseComponent;
import mda.designer.domain.DButton;
import mda.designer.domain.DDataGrid;
import mda.designer.domain.DDataGridItem;
import mda.designer.domain.DForm;
import mda.designer.domain.DFormItem;
import mda.designer.domain.DToolbar;
import mda.designer.domain.DTree;
import mda.designer.domain.FormDesigner;
import mda.designer.domain.FormPage;

/** J17: the form designer's DAOs store designers, pages and components and read them back. */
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

	private final String sfx = UUID.randomUUID().toString().substring(0, 8);

	/** A designer with a page, a form and its item, a grid and its column, a toolbar with a button, and a tree. */
	@Test
	public void savesADesignAndReadsItBack() {
		FormDesigner designer = new FormDesigner();
		designer.setName("designer" + sfx);
		formDesignerDAO.save(designer);
		FormPage page = formPageDAO.save(new FormPage());
		DForm form = component(new DForm(), designer, page);
		form.setWidth("80%");
		form.setColumnNumber(2);
		dFormDAO.save(form);
		DFormItem item = component(new DFormItem(), designer, page);
		item.setType("text");
		item.setRequired("true");
		dFormItemDAO.save(item);
		DDataGrid grid = component(new DDataGrid(), designer, page);
		grid.setMultiselect(true);
		dDataGridDAO.save(grid);
		DDataGridItem column = component(new DDataGridItem(), designer, page);
		column.setWidth(120);
		column.setSortable(true);
		dDataGridItemDAO.save(column);
		DToolbar toolbar = component(new DToolbar(), designer, page);
		toolbar.setProp1("top");
		dToolbarDAO.save(toolbar);
		DButton button = component(new DButton(), designer, page);
		button.setIcon("add");
		dButtonDAO.save(button);
		DTree tree = component(new DTree(), designer, page);
		tree.setUrl("/tree");
		dTreeDAO.save(tree);

		assertEquals(32, designer.getId().length());
		assertEquals("designer" + sfx, formDesignerDAO.get(designer.getId()).getName());
		String listed = "";
		for (FormDesigner d : formDesignerDAO.getFormDesignerList()) {
			listed += d.getId().equals(designer.getId()) ? "designer" : "";
		}
		for (FormPage p : formPageDAO.getFormPageList()) {
			listed += p.getId().equals(page.getId()) ? " page" : "";
		}
		assertEquals("designer page", listed);
		DForm f = dFormDAO.get(form.getId());
		assertEquals("80% 2 " + designer.getId() + " " + page.getId(),
				f.getWidth() + " " + f.getColumnNumber() + " " + f.getDesignerId() + " " + f.getPageId());
		assertEquals("text", dFormItemDAO.get(item.getId()).getType());
		assertTrue(dDataGridDAO.get(grid.getId()).getMultiselect());
		assertEquals(120, dDataGridItemDAO.get(column.getId()).getWidth().intValue());
		assertEquals("top add /tree", dToolbarDAO.get(toolbar.getId()).getProp1() + " " + dButtonDAO.get(button.getId()).getIcon()
				+ " " + dTreeDAO.get(tree.getId()).getUrl());
		assertTrue(dFormDAO.getDFormList().contains(form) && dFormItemDAO.getDFormItemList().contains(item)
				&& dDataGridDAO.getDDataGridList().contains(grid) && dDataGridItemDAO.getDDataGridItemList().contains(column)
				&& dToolbarDAO.getDToolbarList().contains(toolbar) && dButtonDAO.getDButtonList().contains(button)
				&& dTreeDAO.getDTreeList().contains(tree));
	}

	/** Paged search: conditions joined with and, or with or; a page holds pageSize rows of the whole count. */
	@Test
	public void searchesFormsPageByPage() {
		for (String label : new String[] { "a", "b", "c" }) {
			DForm form = new DForm();
			form.setDesignerId("D" + sfx);
			form.setLabel(label + sfx);
			dFormDAO.save(form);
		}
		Map<String, Object> and = new LinkedHashMap<String, Object>();
		and.put("designerId", "D" + sfx);
		and.put("label", "b" + sfx);
		assertEquals("b" + sfx, dFormDAO.getDFormPaginationObjectByParams(and, page(10)).getResultList().get(0).getLabel());
		Map<String, Object> or = new LinkedHashMap<String, Object>();
		or.put("designerId", "D" + sfx);
		or.put("label", "b" + sfx);
		PaginationObject<DForm> p = dFormDAO.getDFormPaginationObjectByOrParams(or, page(2));
		assertEquals(3, p.getRowCount());
		assertEquals("a" + sfx + "b" + sfx, p.getResultList().get(0).getLabel() + p.getResultList().get(1).getLabel());
		and.put("label", "x");
		assertEquals(0, dFormDAO.getDFormPaginationObjectByParams(and, page(10)).getRowCount());
	}

	private static PaginationParam page(int size) {
		PaginationParam p = new PaginationParam();
		p.setPageNum(0);
		p.setPageSize(size);
		p.setOrders(new IBaseDAO.Order[] { IBaseDAO.Order.create("label", false) });
		return p;
	}

	private <T extends BaseComponent> T component(T c, FormDesigner designer, FormPage page) {
		c.setName(c.getClass().getSimpleName() + sfx);
		c.setDesignerId(designer.getId());
		c.setPageId(page.getId());
		return c;
	}
}
