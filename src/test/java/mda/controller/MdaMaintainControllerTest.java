/*
 * Drives the maintenance controller through MockMvc, over a web context loaded from
 * mvc-servlet.xml whose parent is the test's applicationContext.xml context. The web context, its
 * temp web root and the MockMvc are static and built once by the first setUp, since building them
 * needs the injected context; closeWeb tears them down. Each test gets fresh views from
 * MdaTestViews and has their generated pages written into the web root. It saves rows through the
 * DAO or the saveData endpoint, then checks forwarded URLs, request models, JSON bodies and plain
 * SQL on the view's tables.
 */
package mda.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.forwardedUrl;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.request;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.codehaus.jackson.map.ObjectMapper;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.context.ApplicationContext;
import org.springframework.core.io.DefaultResourceLoader;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.mock.web.MockServletContext;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.MvcResult;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;
import org.springframework.test.web.servlet.request.MockMvcRequestBuilders;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;
import org.springframework.util.FileCopyUtils;
import org.springframework.util.FileSystemUtils;
import org.springframework.web.context.support.XmlWebApplicationContext;

import mda.dao.IMDABaseDAO;
import mda.dao.MdaTestViews;
import mda.metadata.utils.StringConvertUtils;

/**
 * The maintenance screens over HTTP (pages, list and tree data, save, update, delete): the DispatcherServlet's context of
 * mvc-servlet.xml, child of applicationContext.xml, on a master view with a child view, made and given their generated
 * pages as the program does.
 */
@RunWith(SpringJUnit4ClassRunner.class)
@ContextConfiguration("classpath:applicationContext.xml")
public class MdaMaintainControllerTest {

	private static final String URL = "/web/mda/mdamaintain/";

	/** Requests as the DispatcherServlet of web.xml gets them: mapped to /web/*. */
	private static MockHttpServletRequestBuilder get(String url) {
		// The servlet path /web leaves the rest of the URI as the path the controller mappings
		// match.
		return MockMvcRequestBuilders.get(url).servletPath("/web");
	}

	private static MockHttpServletRequestBuilder post(String url) {
		return MockMvcRequestBuilders.post(url).servletPath("/web");
	}

	/**
	 * Shared by all tests of the class; a null mvc tells setUp to build them.
	 */
	private static File root;

	private static XmlWebApplicationContext web;

	private static MockMvc mvc;

	private MdaTestViews v;

	/** The pages of the master view: "@" + page + "-indexg" and "-updateg". */
	private String page;

	@Resource
	private ApplicationContext context;

	@Resource
	private IMDABaseDAO<Object, String> mdaBaseDAO;

	@Before
	public void setUp() throws Exception {
		// Built on first use: the injected context exists only on an instance, so this cannot run
		// in a static @BeforeClass method.
		if (mvc == null) {
			root = Files.createTempDirectory("webroot").toFile();
			web = new XmlWebApplicationContext();
			web.setParent(context);
			// The servlet context serves files from the temp root, where the generated pages are
			// written and forwarded to.
			web.setServletContext(new MockServletContext("file:" + root.getAbsolutePath(), new DefaultResourceLoader()));
			web.setConfigLocation("file:src/main/webapp/WEB-INF/mvc-servlet.xml");
			web.refresh();
			mvc = MockMvcBuilders.webAppContextSetup(web).build();
		}
		v = new MdaTestViews(context);
		// Page file names come from the entity name converted by dbWordToJavaWord.
		page = StringConvertUtils.dbWordToJavaWord(v.ord);
		v.pages(root);
	}

	@After
	public void tearDown() throws Exception {
		if (v != null) {
			// Drops the views made in setUp; skipped when setUp failed before making them.
			v.drop();
		}
	}

	@AfterClass
	public static void closeWeb() {
		if (web != null) {
			web.close();
			FileSystemUtils.deleteRecursively(root);
		}
		// Reset so a later run in the same JVM builds a new web context.
		mvc = null;
	}

	/** Saves a row as input, under an EntityManager bound as for a request. */
	private String save(String name, String parentId) throws Exception {
		MdaTestViews.openRequest(context);
		try {
			// One row with OPERATION_FLAG "1", birth 2020-01-02, the given parent, and an empty
			// child list under the item view's name.
			mdaBaseDAO.save(v.ord, Arrays.asList(MdaTestViews.row("name", name, "birth", "2020-01-02", "parentId", parentId,
					"OPERATION_FLAG", "1", v.item, new ArrayList<Object>())));
		} finally {
			MdaTestViews.closeRequest(context);
		}
		// The id is read back by name, so names must be unique within a test.
		return (String) v.rows("select id from " + v.ordTable + " where name = ?", name).get(0).get("id");
	}

	private MvcResult perform(MockHttpServletRequestBuilder request) throws Exception {
		// Every request sent through perform or json carries the master view's name as entityName.
		return mvc.perform(request.param("entityName", v.ord)).andReturn();
	}

	@SuppressWarnings("unchecked")
	private Map<String, Object> json(MockHttpServletRequestBuilder request) throws Exception {
		// Parses the body with Jackson as a JSON object; a body holding a JSON array would fail
		// here.
		return new ObjectMapper().readValue(perform(request).getResponse().getContentAsString(), Map.class);
	}

	@SuppressWarnings("unchecked")
	private List<Object> names(Map<String, Object> grid) {
		List<Object> names = new ArrayList<Object>();
		for (Map<String, Object> row : (List<Map<String, Object>>) grid.get("rows")) {
			names.add(row.get("name"));
		}
		return names;
	}

	private Object model(MvcResult result, String key) {
		return ((Map<?, ?>) result.getRequest().getAttribute("model")).get(key);
	}

	private String generated(String file) throws Exception {
		return new String(FileCopyUtils.copyToByteArray(new File(root, "WEB-INF/generate/" + page + file)), "UTF-8");
	}

	@Test
	public void pagesOpenTheGeneratedPagesWithTheirModel() throws Exception {
		String id = save("e1", null);
		String updateg = "/WEB-INF/generate/" + page + "-updateg.jsp";
		// toIndex forwards to the generated index page, whose content names the entity.
		mvc.perform(get(URL + "toIndex").param("entityName", v.ord)).andExpect(forwardedUrl("/WEB-INF/generate/" + page + "-indexg.jsp"));
		assertTrue(generated("-indexg.jsp").contains(v.ord));

		// toNew opens the update page with only OPERATION_FLAG "1" in the model. It also sets a
		// nonce that is both a request attribute and the session value for saveData.
		MvcResult toNew = mvc.perform(get(URL + "toNew").param("entityName", v.ord)).andExpect(forwardedUrl(updateg))
				.andExpect(request().attribute("model", Collections.singletonMap("OPERATION_FLAG", "1"))).andReturn();
		assertEquals(toNew.getRequest().getAttribute("nonce"), toNew.getRequest().getSession().getAttribute("nonce/saveData"));
		// The generated form skips a blank parentId field and has a field named after the child
		// view.
		assertTrue("the form posts no blank parent", generated("-updateg.jsp").contains("(e.value || e.name != \"parentId\")"));
		assertTrue("the form posts the child rows", generated("-updateg.jsp").contains("name=\"" + v.item + "\""));

		// toEdit fills the model from the saved row and sets a session nonce for updateData.
		// toShow uses the same page, with birth as yyyy-MM-dd and the empty child list as the
		// string "[]".
		MvcResult toEdit = mvc.perform(get(URL + "toEdit").param("entityName", v.ord).param("id", id)).andExpect(forwardedUrl(updateg)).andReturn();
		assertEquals("e1", model(toEdit, "name"));
		assertNotNull(toEdit.getRequest().getSession().getAttribute("nonce/updateData"));
		MvcResult toShow = mvc.perform(get(URL + "toShow").param("entityName", v.ord).param("id", id)).andExpect(forwardedUrl(updateg)).andReturn();
		assertEquals("2020-01-02", model(toShow, "birth"));
		assertEquals("[]", model(toShow, v.item));

		// toEditSub puts the posted parameters into the model. entityName is expected to be left
		// out, so only qty remains.
		MvcResult toEditSub = mvc.perform(post(URL + "toEditSub").param("entityName", v.ord).param("qty", "3")).andExpect(forwardedUrl(updateg)).andReturn();
		assertEquals(Collections.singletonMap("qty", "3"), toEditSub.getRequest().getAttribute("model"));
	}

	@Test
	public void editWithoutThePermissionOrWithoutAnIdGivesThePlainPages() throws Exception {
		String id = save("p1", null);
		try {
			// An empty permission list, and one granting only another controller's update, both
			// lead to noRight.jsp.
			for (String granted : new String[] { "", "function:NewsMgrController.updateData:exec" }) {
				System.setProperty("permissions", granted);
				mvc.perform(get(URL + "toEdit").param("entityName", v.ord).param("id", id)).andExpect(forwardedUrl("/WEB-INF/views/noRight.jsp"));
			}
		} finally {
			// Cleared in finally, because the permissions property is JVM-wide.
			System.clearProperty("permissions");
		}
		// toEdit without an id, and toShow with an empty id, forward to error.jsp.
		mvc.perform(get(URL + "toEdit").param("entityName", v.ord)).andExpect(forwardedUrl("/WEB-INF/views/error.jsp"));
		mvc.perform(get(URL + "toShow").param("entityName", v.ord).param("id", "")).andExpect(forwardedUrl("/WEB-INF/views/error.jsp"));
	}

	@Test
	public void listDataPagesTheRowsAsJqGridJson() throws Exception {
		// Four rows, of which the one named "hidden" is expected to stay out of the list. That
		// leaves 3 records, so 2 rows a page gives ceil(3 / 2) = 2 pages.
		for (String name : new String[] { "l2", "l3", "hidden", "l1" }) {
			save(name, null);
		}
		Map<String, Object> first = json(post(URL + "listData").param("page", "1").param("rows", "2").param("sidx", "name"));
		assertEquals(1, first.get("page"));
		assertEquals(2, first.get("total"));
		assertEquals(3, first.get("records"));
		assertEquals(Arrays.asList("l1", "l2"), names(first));
		// Rows carry the database id, and birth formatted as yyyy-MM-dd.
		Map<?, ?> l1 = (Map<?, ?>) ((List<?>) first.get("rows")).get(0);
		assertEquals(v.rows("select id from " + v.ordTable + " where name = 'l1'").get(0).get("id"), l1.get("id"));
		assertEquals("2020-01-02", l1.get("birth"));
		// Page 2 holds the one remaining row, l3.
		Map<String, Object> second = json(post(URL + "listData").param("page", "2").param("rows", "2").param("sidx", "name"));
		assertEquals(2, second.get("page"));
		assertEquals(Arrays.asList("l3"), names(second));
	}

	@Test
	@SuppressWarnings("unchecked")
	public void listTreeGridDataGivesLevelsAndParentNames() throws Exception {
		String parent = save("t1", null);
		save("t2", parent);
		List<Map<String, Object>> rows = (List<Map<String, Object>>) json(post(URL + "listTreeGridData").param("parentProp", "parentId")).get("rows");
		// The two rows may come back in either order, so t1 and t2 are picked by name.
		Map<String, Object> t1 = rows.get(0).get("name").equals("t1") ? rows.get(0) : rows.get(1), t2 = rows.get(0) == t1 ? rows.get(1) : rows.get(0);
		// A top row has level "1", pId "0" and is not a leaf. The child has level "2", its
		// parent's id as pId, is a leaf, and shows the parent's name in parentId.
		assertEquals(Arrays.asList("1", "0", "false"), Arrays.asList(t1.get("level"), t1.get("pId"), t1.get("isLeaf")));
		assertEquals(Arrays.asList("2", parent, "true", "t1"), Arrays.asList(t2.get("level"), t2.get("pId"), t2.get("isLeaf"), t2.get("parentId")));

		// a row whose parent was deleted stands at the top
		json(post(URL + "deleteDatas").param("id", parent));
		rows = (List<Map<String, Object>>) json(post(URL + "listTreeGridData").param("parentProp", "parentId")).get("rows");
		assertEquals(Arrays.asList("t2", "1", "0"), Arrays.asList(rows.get(0).get("name"), rows.get(0).get("level"), rows.get(0).get("pId")));
	}

	@Test
	public void savedAndEditedRowsShowInTheListAndDeletedOnesDoNot() throws Exception {
		// saveData returns {success: true}. The child rows come as JSON with quotes written as
		// &quot;, and qty 2 lands in the item table under the new row's ORD_ID.
		assertEquals(Collections.singletonMap("success", true), json(post(URL + "saveData").param("name", "s1").param("birth", "2020-01-02")
				.param("nonce", "n").param(v.item, "[{&quot;qty&quot;:2}]")));
		String id = (String) v.rows("select id from " + v.ordTable + " where name = 's1'").get(0).get("id");
		assertEquals("1", v.rows("select OPERATION__FLAG from " + v.ordTable + " where id = ?", id).get(0).get("OPERATION__FLAG"));
		assertEquals(2, v.rows("select qty from " + v.itemTable + " where ORD_ID = ?", id).get(0).get("qty"));
		assertEquals(Arrays.asList("s1"), names(json(post(URL + "listData"))));

		// The update nonce sits in a session of the test's own; updateData is expected to remove
		// it after use.
		MockHttpSession session = new MockHttpSession();
		session.setAttribute("nonce/updateData", "n");
		json(post(URL + "updateData").session(session).param("id", id).param("name", "s2").param("birth", "2020-01-03").param(v.item, "[]"));
		assertNull(session.getAttribute("nonce/updateData"));
		assertEquals(Arrays.asList("s2"), names(json(post(URL + "listData"))));

		// Deleting keeps the row but sets OPERATION__FLAG to "0", which listData leaves out.
		json(post(URL + "deleteDatas").param("id", id));
		assertEquals("0", v.rows("select OPERATION__FLAG from " + v.ordTable + " where id = ?", id).get(0).get("OPERATION__FLAG"));
		assertFalse(names(json(post(URL + "listData"))).contains("s2"));
		// The cdc_ table keeps the row's history. Ordered by operation type and name, it holds s1,
		// s1 and s2, and the first row's type is the entity name plus CDC_INSERT.
		List<Map<String, Object>> history = v.rows("select MDA_OPERATETYPE, name from cdc_" + v.ordTable + " where id = ? order by MDA_OPERATETYPE, name", id);
		assertEquals(Arrays.asList("s1", "s1", "s2"), Arrays.asList(history.get(0).get("name"), history.get(1).get("name"), history.get(2).get("name")));
		assertEquals(v.ord + "CDC_INSERT", history.get(0).get("MDA_OPERATETYPE"));
	}
}
