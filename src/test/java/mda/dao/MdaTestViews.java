package mda.dao;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.persistence.EntityManagerFactory;

import org.apache.commons.io.FileUtils;
import org.springframework.context.ApplicationContext;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.orm.jpa.EntityManagerHolder;
import org.springframework.transaction.support.TransactionSynchronizationManager;

import design.ConstantsIdse;
import design.audit.domain.Audit;
import design.category.domain.Catalog;
import design.category.service.ICatalogService;
import design.metadata.service.IMetadataService;
import design.metadata.service.IPdmService;
import design.metadata.service.IVdmService;
import design.metadata.service.impl.VdmService;
import framework.web.InitServlet;
import mda.metadata.entites.ExpressionNode;
import mda.metadata.entites.Metadata;
import mda.metadata.entites.MetadataProperty;
import mda.metadata.entites.Vdm;
import mda.metadata.entites.VdmProperty;
import mda.metadata.enums.DataType;
import mda.metadata.enums.UsageEnum;
import mda.metadata.enums.VdmType;
import mda.metadata.managers.VdmManager;

/**
 * Test input: a master data view of metadata hiOrd (id, name (unique), birth, parentId, OPERATION_FLAG; filter name &lt;&gt;
 * 'hidden') with a child view of hiItem (id, ordId, qty, due, OPERATION_FLAG) joined by ordId = the master's id, made
 * as the program makes them: metadata saved by the metadata service, their physical models and tables made from them,
 * and the views made from the metadata and then grouped and filtered in the view designer, within one request. The
 * names carry a fresh suffix; {@link #drop()} removes all of it again.
 */
public class MdaTestViews {

	public final String sfx = UUID.randomUUID().toString().replace("-", "").substring(0, 8);
	/** Names of the two views and their tables. */
	public final String ord = "hiOrd" + sfx, item = "hiItem" + sfx;
	public final String ordTable, itemTable;

	/** The metadata of the two views. */
	public final List<Metadata> metadata;

	private final Audit audit = ConstantsIdse.TMP_METADATA_AUDIT;
	/** The package of the metadata and views; catalog is the catalog made for it, if no package was given. */
	private final String pkg, catalog;
	private final ApplicationContext context;
	private final JdbcTemplate jdbc;

	public MdaTestViews(ApplicationContext context) throws Exception {
		this(context, null, true);
	}

	/**
	 * The views in the package packageName (a subject's id), or in a catalog made here when it is null; unless grouped,
	 * they stay the plain views made from the metadata (no child view, no filter). The program makes the views of all
	 * metadata anew, so only one instance stands at a time.
	 */
	public MdaTestViews(ApplicationContext context, String packageName, boolean grouped) throws Exception {
		this.context = context;
		jdbc = context.getBean("jdbcTemplate", JdbcTemplate.class);
		openRequest(context);
		try {
			if (packageName == null) {
				Catalog c = new Catalog();
				c.setCode("hi" + sfx);
				c.setName("hi" + sfx);
				c.setVersion(audit.getMetadataVersion());
				c.setUsage(UsageEnum.MASTER);
				packageName = context.getBean(ICatalogService.class).saveCatalog(c).getId();
				catalog = packageName;
			} else {
				catalog = null;
			}
			pkg = packageName;
			IMetadataService metadataService = context.getBean(IMetadataService.class);
			metadata = Arrays.asList(
					metadataService.saveOrUpdate(metadata(ord, "id:STRING", "name:STRING", "birth:DATE", "parentId:STRING", "OPERATION_FLAG:STRING"), audit),
					metadataService.saveOrUpdate(metadata(item, "id:STRING", "ordId:STRING", "qty:INTEGER", "due:DATE", "OPERATION_FLAG:STRING"), audit));
			IPdmService pdmService = context.getBean(IPdmService.class);
			pdmService.createTablesByPdmInDefaultDs(pdmService.createPdmByMetadata(metadata, audit.getMetadataVersion()));
			ordTable = pdmService.getPdmByMetadata(metadata.get(0), audit).getTableName();
			itemTable = pdmService.getPdmByMetadata(metadata.get(1), audit).getTableName();
			IVdmService vdmService = context.getBean(IVdmService.class);
			vdmService.createVdmByMetadata(metadata);
			if (!grouped) {
				return;
			}
			VdmManager vm = VdmService.getVdmManager(ConstantsIdse.VERSION_WHOLE);
			Vdm ordVdm = vm.findByName(ord), itemVdm = vm.findByName(item);
			ordVdm.setType(VdmType.GROUP);
			for (VdmProperty vp : ordVdm.getProperties()) {
				vp.setIsBusinessProperty(vp.getName().equals("name"));
			}
			ordVdm = vdmService.saveDataView(ordVdm, Arrays.asList(node("name", "<>", "hidden")), audit);
			itemVdm.setType(VdmType.GROUPCHILD);
			itemVdm.setParent(ordVdm);
			ExpressionNode join = node("ordId", "=", ord + "deid");
			join.setIsAssociate(true);
			vdmService.saveDataView(itemVdm, Arrays.asList(join), audit);
		} finally {
			closeRequest(context);
		}
	}

	/** A metadata of the test package: the first property is the key, name is not null and unique. */
	private Metadata metadata(String name, String... props) {
		Metadata m = new Metadata();
		m.setName(name);
		m.setEnDisplayName(name);
		m.setPackageName(pkg);
		if (catalog != null) {
			m.getCatalogs().add(new Catalog(catalog));
		}
		for (int i = 0; i < props.length; i++) {
			String en = props[i].split(":")[0];
			MetadataProperty mp = new MetadataProperty();
			mp.setName(en);
			mp.setEnDisplayName(en);
			mp.setDataType(DataType.valueOf(props[i].split(":")[1]));
			mp.setLength(64);
			// the key and not-null flags that don't hold keep their defaults
			if (i == 0) {
				mp.setIsPrimaryKey(true);
			}
			if (en.equals("name")) {
				mp.setIsNotNull(true);
				mp.setIsUnique(true);
			}
			mp.setIsParentProperty(en.equals("parentId"));
			mp.setDefaultValue(en.equals("OPERATION_FLAG") ? "1" : null);
			mp.setPackageName(pkg);
			mp.setOwner(m);
			m.getProperties().add(mp);
		}
		return m;
	}

	/** A condition term "&lt;master view&gt;.property operator value", as a view's filter or a query's condition. */
	public ExpressionNode node(String property, String operator, String value) {
		ExpressionNode node = new ExpressionNode();
		node.setSource(ord);
		node.setProperty(property);
		node.setOperator(operator);
		node.setValue(value);
		node.setIsAssociate(false);
		node.setOrderNo("1");
		return node;
	}

	private static MdaTestViews shared;

	/** The views that the tests of one class share: made for its first test, dropped by dropShared after its last. */
	public static MdaTestViews shared(ApplicationContext context) throws Exception {
		if (shared == null) {
			shared = new MdaTestViews(context);
		}
		return shared;
	}

	public static void dropShared() throws Exception {
		if (shared != null) {
			shared.drop();
			shared = null;
		}
	}

	/** Drops the tables and removes the metadata (with their models and views) and the catalog made here. */
	public void drop() throws Exception {
		for (String t : new String[] { ordTable, itemTable }) {
			jdbc.execute("drop table if exists " + t + ", cdc_" + t);
		}
		context.getBean(IMetadataService.class).deleteBatch(metadata, audit);
		if (catalog != null) {
			context.getBean(ICatalogService.class).deleteCatalogById(catalog);
		}
	}

	/** Makes the view's maintenance pages as the program does, with the templates of the web root (InitServlet's path). */
	public void pages(File webRoot) throws Exception {
		FileUtils.copyDirectory(new File("src/main/resources/ftl"), new File(webRoot, "WEB-INF/classes/ftl"));
		String path = InitServlet.PROJECT_PATH;
		InitServlet.PROJECT_PATH = webRoot.getPath() + File.separator;
		openRequest(context);
		try {
			context.getBean(IVdmService.class).recreateMaintainFile(ConstantsIdse.VERSION_WHOLE,
					Arrays.asList(VdmService.getVdmManager(ConstantsIdse.VERSION_WHOLE).findByName(ord)));
		} finally {
			closeRequest(context);
			InitServlet.PROJECT_PATH = path;
		}
	}

	/** Binds an EntityManager to the thread, as the web start does for each request (OpenEntityManagerInViewInterceptor). */
	public static void openRequest(ApplicationContext context) {
		EntityManagerFactory emf = context.getBean("entityManagerFactory", EntityManagerFactory.class);
		TransactionSynchronizationManager.bindResource(emf, new EntityManagerHolder(emf.createEntityManager()));
	}

	public static void closeRequest(ApplicationContext context) {
		EntityManagerFactory emf = context.getBean("entityManagerFactory", EntityManagerFactory.class);
		((EntityManagerHolder) TransactionSynchronizationManager.unbindResource(emf)).getEntityManager().close();
	}

	/** A row or parameter map from keys and values. */
	public static Map<String, Object> row(Object... keysAndValues) {
		Map<String, Object> row = new HashMap<String, Object>();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			row.put((String) keysAndValues[i], keysAndValues[i + 1]);
		}
		return row;
	}

	/** Rows of a table, for checks. */
	public List<Map<String, Object>> rows(String sql, Object... args) {
		return jdbc.queryForList(sql, args);
	}
}
