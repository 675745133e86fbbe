package design.metadata;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.UUID;

import javax.annotation.Resource;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;

import design.audit.domain.Audit;
import design.category.domain.BusinessDomain;
import design.category.domain.Catalog;
import design.category.service.IBusinessDomainService;
import design.category.service.ICatalogService;
import design.metadata.service.IMetadataService;
import design.util.MdaEngineUtils;
import framework.web.InitServlet;
import mda.metadata.entites.Metadata;
import mda.metadata.entites.MetadataProperty;
import mda.metadata.enums.DataType;
import mda.metadata.enums.UsageEnum;

/**
 * Input shared by the metadata tests: catalogs and metadata as the screens send them (the metadata's package is the
 * catalog's id), and a scratch PROJECT_PATH with tmp/.
 */
@RunWith(SpringJUnit4ClassRunner.class)
@ContextConfiguration("classpath:applicationContext.xml")
public abstract class MetadataTestBase {

	@Resource
	protected IMetadataService metadataService;
	@Resource
	protected ICatalogService catalogService;
	@Resource
	protected IBusinessDomainService businessDomainService;
	@PersistenceContext(unitName = "default")
	protected EntityManager em;

	/** A suffix of its own for every test, so the input never meets that of another run. */
	protected final String uid = UUID.randomUUID().toString().replace("-", "").substring(0, 8);
	protected File projectDir;
	private String oldPath, oldMdaPath;

	@Before
	public void setUpBase() throws Exception {
		projectDir = Files.createTempDirectory("mdtest").toFile();
		// tmp/ must exist before the tests write Kettle files and zips into it.
		new File(projectDir, "tmp").mkdirs();
		// Keep both static paths so tearDown can restore them. Otherwise later tests in the same
		// JVM would point at a directory that has been deleted.
		oldPath = InitServlet.PROJECT_PATH;
		oldMdaPath = mda.metadata.Constants.PROJECT_PATH;
		// Both constants point at the same scratch directory and end with the separator.
		InitServlet.PROJECT_PATH = projectDir.getPath() + File.separator;
		mda.metadata.Constants.PROJECT_PATH = InitServlet.PROJECT_PATH;
	}

	@After
	public void tearDownBase() {
		InitServlet.PROJECT_PATH = oldPath;
		mda.metadata.Constants.PROJECT_PATH = oldMdaPath;
		// The restore comes first, so a failed delete leaves no path pointing here.
		org.apache.commons.io.FileUtils.deleteQuietly(projectDir);
	}

	/** A MASTER catalog of its own in the version of the current project, saved as the catalog screen saves it. */
	protected Catalog newCatalog(String version) throws Exception {
		Catalog c = new Catalog();
		// The code is a full random UUID, not uid, because one test may create several catalogs
		// and each needs a distinct code.
		c.setCode("pk" + UUID.randomUUID());
		c.setName("pk" + uid);
		c.setProject(MdaEngineUtils.getPersonalProjectId());
		c.setVersion(version);
		c.setUsage(UsageEnum.MASTER);
		return catalogService.saveCatalog(c);
	}

	/** A business domain (code + uid) of the project under the parent, saved in the version as the domain screen saves it. */
	protected BusinessDomain domain(String code, String pid, String project, String version) throws Exception {
		BusinessDomain domain = new BusinessDomain();
		domain.setCode(code + uid);
		domain.setPid(pid);
		domain.setProject(project);
		domain.setVersion(version);
		return businessDomainService.saveBusinessDomain(domain);
	}

	protected static Audit audit(String version) {
		Audit a = new Audit("1", version);
		a.setProjectId("1");
		return a;
	}

	protected static Metadata metadata(String name, String enName, String pkg, String... propEnNames) {
		Metadata md = new Metadata();
		md.setName(name);
		md.setEnDisplayName(enName);
		md.setPackageName(pkg);
		// The catalog carries only its id, the package, as the screens send it.
		md.getCatalogs().add(new Catalog(pkg));
		java.util.List<MetadataProperty> props = new java.util.ArrayList<MetadataProperty>();
		for (String p : propEnNames) {
			MetadataProperty mp = new MetadataProperty();
			mp.setName("属性" + p);
			mp.setEnDisplayName(p);
			mp.setDataType(DataType.STRING);
			mp.setLength(20);
			// Each property points back to the metadata that owns it.
			mp.setOwner(md);
			props.add(mp);
		}
		md.setProperties(props);
		return md;
	}
}
