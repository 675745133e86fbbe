/*
 * Copies a framework project folder, then fills it in with projectReplace. web.xml,
 * persistence.xml and spring-mda.xml are regenerated from FreeMarker templates in a template
 * folder, and placeholder tokens in path.properties are replaced line by line. Files outside
 * these, such as myweb.xml, keep the old project name. A template that yields XML which cannot be
 * parsed makes projectReplace throw DocumentException. TemporaryFolder gives each test fresh
 * folders, so both tests can use the folder name "tpl".
 */
package mda.downFile;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;

import org.apache.commons.io.FileUtils;
import org.dom4j.DocumentException;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** A framework project copied and filled in: placeholders replaced line by line, files regenerated from templates. */
public class DownFrameworkProjectUtilsTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void scaffoldsAProjectFromTheTemplates() throws Exception {
		// to is not created here; copyProject makes it.
		File tpl = tmp.newFolder("tpl"), from = tmp.newFolder("Framework-flex2.0"), to = new File(tmp.getRoot(), "P1");
		// The test sets none of these three values, so the expected right="true" jta="false"
		// flex="true" are the utils' own values.
		write(tpl, "web.ftl", "<web-app right=\"${hasRight}\" jta=\"${hasJta}\" flex=\"${struts}\"/>");
		// Entity classes not yet listed go after the begin marker: x.Y is added there, while a.B,
		// already present, is not repeated.
		write(tpl, "persistence.ftl", "<persistence>\n<persistence-unit name=\"P\">\n<class>a.B</class>\n"
				+ "<!-- mda dataview begin -->\n</persistence-unit>\n</persistence>");
		write(tpl, "spring-mda.ftl", "<#list beanList as b><bean id=\"${b.remark}\" class=\"${b.service}\"/></#list>");
		write(from, "WEB-INF/web.xml", "<web-app>Framework-flex2.0</web-app>");
		String path = "project=Framework-flex2.0\nurl=jdbc:mysql://TopwayUrl:TopwayPort/TopwayDataBase\nuser=TopwayUser\n"
				+ "home=TopwayProjectPath\nprojectId=topwaymdaprojectId\nkeep=1\n";
		write(from, "WEB-INF/classes/path.properties", path);
		write(from, "WEB-INF/classes/META-INF/persistence.xml", "<x/>");
		write(from, "WEB-INF/classes/spring-mda.xml", "<x/>");
		write(from, "WEB-INF/myweb.xml", "Framework-flex2.0");

		// copyProject returns the literal "sucess" when the copy succeeds.
		assertEquals("sucess", DownFrameworkProjectUtils.copyProject(from.getPath(), to.getPath()));
		DownFrameworkProjectUtils utils = new DownFrameworkProjectUtils();
		utils.setTemplateSource(tpl.getPath() + File.separator);
		utils.setTopwayUrl("127.0.0.1");
		utils.setTopwayPort("3306");
		utils.setTopwayDataBase("db");
		utils.setTopwayUser("u");
		utils.setTopwayProjectPath("/p1");
		utils.setProjectId("7");
		utils.setEntityList(new ArrayList<String>(Arrays.asList("a.B", "x.Y")));
		// Bean is an inner class, so it needs the utils instance.
		DownFrameworkProjectUtils.Bean bean = utils.new Bean();
		bean.setRemark("bulletin");
		bean.setService("s.BulletinService");
		utils.setBeanList(Arrays.asList(bean));
		utils.projectReplace(to, "Framework-flex2.0", "P1");

		assertEquals("<web-app right=\"true\" jta=\"false\" flex=\"true\"/>", read(to, "WEB-INF/web.xml"));
		assertEquals("project=P1\nurl=jdbc:mysql://127.0.0.1:3306/db\nuser=u\nhome=/p1\nprojectId=7\nkeep=1\n",
				read(to, "WEB-INF/classes/path.properties"));
		// The rewritten file ends with a newline, as it is written line by line.
		assertEquals("<persistence>\n<persistence-unit name=\"P\">\n<class>a.B</class>\n<!-- mda dataview begin -->\n"
				+ "<class>x.Y</class>\n</persistence-unit>\n</persistence>\n", read(to, "WEB-INF/classes/META-INF/persistence.xml"));
		assertEquals("<bean id=\"bulletin\" class=\"s.BulletinService\"/>", read(to, "WEB-INF/classes/spring-mda.xml"));
		assertEquals("Framework-flex2.0", read(to, "WEB-INF/myweb.xml"));
		// The source project's file is left as it was.
		assertEquals(path, read(from, "WEB-INF/classes/path.properties"));
	}

	@Test(expected = DocumentException.class)
	public void aFileThatCannotBeFilledInStopsTheReplacement() throws Exception {
		File tpl = tmp.newFolder("tpl"), to = tmp.newFolder("P2");
		// The template never closes persistence-unit, so its output cannot be parsed and the
		// replacement stops with DocumentException.
		write(tpl, "persistence.ftl", "<persistence>\n<persistence-unit name=\"P\">\n<!-- mda dataview begin -->\n</persistence>");
		write(to, "persistence.xml", "<x/>");
		DownFrameworkProjectUtils utils = new DownFrameworkProjectUtils();
		utils.setTemplateSource(tpl.getPath() + File.separator);
		utils.setEntityList(new ArrayList<String>(Arrays.asList("x.Y")));
		utils.projectReplace(to, "Framework-flex2.0", "P2");
	}

	private static void write(File dir, String name, String text) throws Exception {
		FileUtils.writeStringToFile(new File(dir, name), text, StandardCharsets.UTF_8);
	}

	private static String read(File dir, String name) throws Exception {
		return FileUtils.readFileToString(new File(dir, name), StandardCharsets.UTF_8);
	}
}
