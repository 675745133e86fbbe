package design.metadata.datasource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Resource;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.tools.zip.ZipFile;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

import com.alibaba.druid.pool.DruidDataSource;

import design.audit.domain.Audit;
import design.audit.service.IAuditMetadataService;
import design.category.domain.BusinessDomain;
import design.category.domain.Catalog;
import design.category.domain.Subject;
import design.category.service.ISubjectService;
import design.metadata.domain.DataSourceSet;
import design.metadata.service.IDataSourceSettingService;
import design.metadata.service.IPdmService;
import design.metadata.MetadataTestBase;
import design.metadata.service.impl.MetadataService;
import design.util.MdaEngineUtils;
import framework.base.service.IDiagramSerivce;
import framework.common.exception.FrameworkException;
import mda.metadata.entites.Metadata;
import mda.metadata.entites.MetadataProperty;
import mda.metadata.entites.Pdm;
import mda.metadata.entites.PdmProperty;
import mda.metadata.enums.DataType;
import mda.metadata.managers.db.impl.StoringModelManagerImpl;

/** Reverse engineering of metadata from a registered database: reflect only, reflect and save, into a chosen subject, into a new subject, into physical models. */
@Transactional
public class ReflectDatabaseTest extends MetadataTestBase {

	@Resource(name = "dataSourceSettingService")
	private IDataSourceSettingService service;
	@Resource(name = "auditMetadataService")
	private IAuditMetadataService auditService;
	@Resource
	private DruidDataSource dataSource;
	@Resource
	private ISubjectService subjectService;
	@Resource
	private IPdmService pdmService;
	@Resource
	private IDiagramSerivce diagramService;

	private DataSourceSet src;
	private String table;

	@Before
	public void createSourceTable() {
		// Made before each test: a primary key, a commented not-null column, a unique one, a
		// double(10,2) and a table comment.
		src = SourceDb.create(dataSource);
		table = SourceDb.table("t_user");
		SourceDb.exec(src, "create table " + table + " (id int primary key, user_name varchar(20) not null comment '用户名',"
				+ " email varchar(50) unique, amount double(10,2)) comment '用户'");
	}

	@After
	public void dropSourceTable() {
		// Runs after a failing test too.
		SourceDb.exec(src, "drop table " + table);
	}

	@Test
	public void reflectsTablesIntoMetadataAndSavesThem() throws Exception {
		String project = MdaEngineUtils.getPersonalProjectId();
		// The map carries "metadatas", "mapPk" and "mapUk".
		Map<String, Object> map = metadataService.reflectMetadata(src, Arrays.asList(table), "pkg", null, project);
		Metadata md = ((List<Metadata>) map.get("metadatas")).get(0);
		// Reflect only keeps the source's table name; the save below camel-cases it.
		assertEquals(table + " 用户 DO001", md.getEnDisplayName() + " " + md.getName() + " " + md.getCode());
		Map<String, MetadataProperty> props = byName(md.getProperties());
		// the precision rule of NUMBER, reached through the MySQL type names
		assertEquals("LONG true true", describe(props.get("id")));
		assertEquals("DOUBLE false false", describe(props.get("amount")));
		assertEquals("用户名 STRING 20 true false false", props.get("user_name").getName() + " " + describe(props.get("user_name")));
		assertEquals("STRING 50 false false true", describe(props.get("email")));
		// Keys are table "@@" column; the primary key carries MySQL's name PRIMARY.
		assertEquals("PRIMARY", ((Map<?, ?>) map.get("mapPk")).get(table + "@@id"));
		assertTrue(((Map<?, ?>) map.get("mapUk")).containsKey(table + "@@email"));

		Catalog c = newCatalog("00001");
		String pkg = c.getId();
		metadataService.reflectMetadataAndSave(src, Arrays.asList(table), pkg, null, project);
		// Saved metadata is found by the catalog's layer order, not its id.
		List<Metadata> saved = MetadataService.getMetadataManager("00001").findByPackageName(c.getLayerOrder());
		assertEquals(1, saved.size());
		// "t_user_ab12" is saved as "UserAb12", as user_name becomes userName.
		assertEquals("User" + StringUtils.capitalize(table.substring("t_user_".length())), saved.get(0).getEnDisplayName());
		assertTrue(byName(saved.get(0).getProperties()).containsKey("userName"));
	}

	/** Into a subject of a draft audit; the same table a second time is refused, as a name the subject has already. */
	@Test
	public void reflectsIntoTheChosenSubjectOnce() throws Exception {
		Audit draft = draft();
		Subject subject = new Subject();
		// A subject known only by its id; the metadata takes that id as its package.
		subject.setId(UUID.randomUUID().toString());
		assertTrue(service.reflectDatabaseSelect(src, Arrays.asList(table), draft, subject, null));
		assertEquals(subject.getId(), find(draft, table).getPackageName());
		try {
			// The second reflection of the same table must throw.
			service.reflectDatabaseSelect(src, Arrays.asList(table), draft, subject, null);
			fail();
		} catch (FrameworkException e) {
			assertEquals("元数据：" + table + "已存在，保存失败", e.getMessage());
		}
	}

	/** Into a new subject of the business domain, in a draft audit, without building physical models. */
	@Test
	public void reflectsIntoANewSubject() throws Exception {
		Audit draft = draft();
		BusinessDomain domain = new BusinessDomain();
		domain.setId(UUID.randomUUID().toString());
		domain.setProject(MdaEngineUtils.getPersonalProjectId());
		// false: no physical models are built.
		assertTrue(service.reflectDatabaseNew(src, Arrays.asList(table), false, draft, domain, "用户主题", "user", null));
		Metadata md = find(draft, table);
		// One property for each of the table's four columns.
		assertEquals(4, md.getProperties().size());
		Subject subject = subjectService.getSubjectById(md.getPackageName());
		assertEquals(domain.getId() + " 用户主题 " + draft.getId(), subject.getDomainId() + " " + subject.getName() + " " + subject.getAuditId());
	}

	/** From a passed audit (the latest one, at first start the base version): a draft of it is made with copies of its business domains, and the new subject goes under the copy. */
	@Test
	public void reflectsIntoADraftOfAPassedAudit() throws Exception {
		Audit passed = auditService.getLatestPassedCostomVersionAuditByType("3", MdaEngineUtils.getPersonalProjectId());
		// The domain is saved in the passed audit's version, from which the draft copies it.
		BusinessDomain domain = domain(passed.getMetadataVersion());
		assertTrue(service.reflectDatabaseNew(src, Arrays.asList(table), false, passed, domain, "用户主题", "user", null));
		Metadata md = (Metadata) em.createQuery("from Metadata t where t.enDisplayName = :n").setParameter("n", table).getSingleResult();
		// The metadata lands in a new version, not the passed one.
		assertTrue(!passed.getMetadataVersion().equals(md.getVersion()));
		BusinessDomain copy = businessDomainService.getBusinessDomainById(subjectService.getSubjectById(md.getPackageName()).getDomainId());
		// The copy keeps the code, in the draft's version.
		assertEquals(domain.getCode() + " " + md.getVersion(), copy.getCode() + " " + copy.getVersion());
	}

	/**
	 * Into physical models, from the latest published physical model (at first start the base version): the metadata, the
	 * storing models and the physical models with their keys, named as in the source, each published in a new version.
	 */
	@Test
	public void reflectsIntoPhysicalModels() throws Exception {
		String orders = SourceDb.table("t_order");
		Audit physics = reflectToPhysicalModels(orders);
		Map<String, Pdm> pdms = new HashMap<String, Pdm>();
		for (Pdm pdm : pdmService.getAllPdms(physics)) {
			pdms.put(pdm.getTableName(), pdm);
		}
		PdmProperty userId = null;
		for (PdmProperty p : pdms.get(orders).getProperties()) {
			// The last match wins; no user_id column leaves null.
			userId = "user_id".equals(p.getFieldName()) ? p : userId;
		}
		assertEquals("user_id " + table + ".id", userId.getFieldName() + " " + userId.getForeignProperty().getOwner().getTableName() + "."
				+ userId.getForeignProperty().getFieldName());
		// the keys as constraints of their columns, named as in the source
		em.flush();
		// The flush above writes pending changes so this plain SQL sees them; constraint type
		// orders the primary key first.
		assertEquals(Arrays.asList("PRIMARY id", "fk" + uid + " user_id"), new JdbcTemplate(dataSource).queryForList("select concat(c.NAME, ' ',"
				+ " p.FIELDNAME) from dm_pdm_constraint c join dm_pdm_property p on p.ID = coalesce(c.FOREIGN_PROPERTY, (select i.PDM_PROPERTY_ID"
				+ " from dm_pdm_constr_index_pro i where i.PDM_CONSTRAINT_ID = c.ID)) where c.OWNER = ? order by c.CONSTRAINT_TYPE", String.class,
				pdms.get(orders).getId()));
		Audit model = auditService.getAuditById(physics.getReferenceAuditId());
		// 2: the storing models of the table and of orders.
		assertEquals(2, new StoringModelManagerImpl(model.getMetadataVersion(), MdaEngineUtils.getEngine())
				.findByPackageName(pdms.get(table).getPackageName()).size());
	}

	/**
	 * The bundle of a reflected physical model holds its association: it imports, once, into a physical-model draft of the
	 * data model in which the reflect made the storing model of its table.
	 */
	@Test
	@Transactional(propagation = Propagation.NOT_SUPPORTED) // exported and imported as the program's callers do, each call in its own
	public void exportsAReflectedPhysicalModelThatImportsOnce() throws Exception {
		// Taken before the reflection publishes a newer one.
		Audit before = auditService.getLatestPassedCostomVersionAuditByType("6", MdaEngineUtils.getPersonalProjectId());
		Audit physics = reflectToPhysicalModels(SourceDb.table("t_order"));
		Pdm pdm = pdm(physics, table);
		String layout = diagramService.getDiagramByOrderForDataModeling(pdm.getPackageName(), "PD", physics.getMetadataVersion()).getDiagramStr();
		// The bundle lands under tmp in the project directory; its entry names are read as GBK.
		ZipFile zip = new ZipFile(new File(projectDir, "tmp/" + pdmService.exportPdms(new ArrayList<Pdm>(Arrays.asList(pdm)), layout) + ".zip"), "GBK");
		byte[] models = IOUtils.toByteArray(zip.getInputStream(zip.getEntry("物理数据模型.xml")));
		zip.close();
		// as the reflect makes its physical-model draft, without the reflected models
		Audit target = auditService.createDraft(auditService.createDraftAudit(before, auditService.getAuditById(physics.getReferenceAuditId())), before);
		try {
			// The first import succeeds and reports nothing.
			assertEquals("", pdmService.importPdmes(models, layout.getBytes("UTF-8"), target, pdm.getPackageName()));
			pdmService.importPdmes(models, layout.getBytes("UTF-8"), target, pdm.getPackageName());
			fail("imported twice");
		} catch (FrameworkException e) {
			assertTrue(e.getMessage(), e.getMessage().startsWith("以下物理模型的已经存在"));
		} finally {
			// Nothing rolls back here, so the draft is deleted.
			pdmService.deleteByAudits(Arrays.asList(target));
		}
	}

	/** Reflects the table and a table of orders that refers to it into physical models, and returns their published audit. */
	private Audit reflectToPhysicalModels(String orders) throws Exception {
		// Named with uid so the constraint name can be asserted.
		SourceDb.exec(src, "create table " + orders + " (id int primary key, user_id int, constraint fk" + uid + " foreign key (user_id) references "
				+ table + " (id))");
		try {
			return reflectToPhysicalModels(null, Arrays.asList(table, orders));
		} finally {
			// Orders goes first: its foreign key refers to the table @After drops.
			SourceDb.exec(src, "drop table " + orders);
		}
	}

	/** Reflects the tables, or the .pdm file when given, into physical models, and returns their published audit. */
	private Audit reflectToPhysicalModels(byte[] pdmFile, List<String> tables) throws Exception {
		String project = MdaEngineUtils.getPersonalProjectId();
		// The physical models the reflection drafts from.
		Audit physics = auditService.getLatestPassedCostomVersionAuditByType("6", project);
		Audit model = auditService.getAuditById(physics.getReferenceAuditId());
		// the business domain, in the versions that the new drafts copy
		BusinessDomain domain = domain(auditService.getAuditById(model.getReferenceAuditId()).getMetadataVersion());
		// Also in the data model's version, the other version a draft copies.
		domain(model.getMetadataVersion());
		// true: physical models are built as well.
		assertTrue(pdmFile == null ? service.reflectDatabaseNew(src, tables, true, physics, domain, "订单主题" + uid, "order", null)
				: service.reflectPowerDesignerNew(pdmFile, true, physics, domain, "订单主题" + uid, "order", null));
		Audit published = auditService.getLatestPassedCostomVersionAuditByType("6", project);
		// The reflection published a new version, so the latest passed one carries the last custom
		// version.
		assertEquals(auditService.getLastAuditCustomVersion("6", physics), published.getCustomVersion());
		return published;
	}

	private Pdm pdm(Audit physics, String tableName) {
		Pdm pdm = null;
		for (Pdm p : pdmService.getAllPdms(physics)) {
			// The last match wins; null if no model has the name.
			pdm = tableName.equals(p.getTableName()) ? p : pdm;
		}
		return pdm;
	}

	private BusinessDomain domain(String version) throws Exception {
		BusinessDomain domain = new BusinessDomain();
		// Code "D" + uid, by which a later reflection finds this domain again.
		domain.setCode("D" + uid);
		domain.setName("域");
		domain.setDataType("1");
		domain.setProject(MdaEngineUtils.getPersonalProjectId());
		domain.setVersion(version);
		return businessDomainService.saveBusinessDomain(domain);
	}

	/** A metadata draft, made as the version screen makes one. */
	private Audit draft() throws Exception {
		Audit probe = new Audit();
		probe.setType("3");
		probe.setProjectId(MdaEngineUtils.getPersonalProjectId());
		return auditService.createDraft(auditService.createDraftAudit(probe, null), null);
	}

	private static Metadata find(Audit audit, String enDisplayName) {
		// A scan of the whole version; no match fails the test.
		for (Metadata m : MetadataService.getMetadataManager(audit.getMetadataVersion()).findAll()) {
			if (m.getEnDisplayName().equals(enDisplayName)) {
				return m;
			}
		}
		throw new AssertionError(enDisplayName + " not saved");
	}

	private static String describe(MetadataProperty p) {
		// Length and unique only for strings: "STRING 50 false false true", "LONG true true".
		return p.getDataType() + (DataType.STRING.equals(p.getDataType()) ? " " + p.getLength() : "") + " "
				+ p.getIsNotNull() + " " + p.getIsPrimaryKey() + (DataType.STRING.equals(p.getDataType()) ? " " + p.getIsUnique() : "");
	}

	private static Map<String, MetadataProperty> byName(List<MetadataProperty> props) {
		// Keyed by English name; of two alike, the last one wins.
		Map<String, MetadataProperty> m = new java.util.HashMap<String, MetadataProperty>();
		for (MetadataProperty p : props) {
			m.put(p.getEnDisplayName(), p);
		}
		return m;
	}

	/**
	 * A .pdm with a Reference, reflected into physical models: the foreign key stands on the child table and refers to the
	 * parent's key; the primary keys are named as the .pdm's keys.
	 */
	@Test
	public void reflectsAPowerDesignerModelIntoPhysicalModels() throws Exception {
		// The table list is unused when a file is given.
		Audit physics = reflectToPhysicalModels(IOUtils.toByteArray(getClass().getResourceAsStream("/design/metadata/user.pdm")), null);
		em.flush();
		assertEquals(Arrays.asList("T_ROLE.ID PK_ROLE", "T_ROLE.USER_ID T_USER.ID", "T_USER.ID PK_USER"), new JdbcTemplate(dataSource).queryForList(
				"select concat(o.TABLENAME, '.', p.FIELDNAME, ' ', coalesce((select concat(ro.TABLENAME, '.', r.FIELDNAME) from dm_pdm_property r"
						+ " join dm_pdm ro on ro.ID = r.OWNER where r.ID = p.FOREIGN_PROPERTY and c.FOREIGN_PROPERTY is not null), c.NAME))"
						+ " from dm_pdm_constraint c join dm_pdm o on o.ID = c.OWNER join dm_pdm_property p on p.ID = coalesce(c.FOREIGN_PROPERTY,"
						+ " (select i.PDM_PROPERTY_ID from dm_pdm_constr_index_pro i where i.PDM_CONSTRAINT_ID = c.ID)) where o.ID in (?, ?) order by 1",
				String.class, pdm(physics, "T_USER").getId(), pdm(physics, "T_ROLE").getId()));
	}

	/** Reflected physical models store their column types: they give their DDL, and compared with their source, the same types. */
	@Test
	public void reflectedPhysicalModelsGiveTheirDdl() throws Exception {
		List<Pdm> pdms = Arrays.asList(pdm(reflectToPhysicalModels(SourceDb.table("t_order")), table));
		String ddl = pdmService.getDdlByPdm(pdms);
		// int becomes NUMBER(10), varchar(n) VARCHAR2(n).
		assertTrue(ddl, ddl.contains("create table " + table + " (\nid NUMBER(10) not null,\nuser_name VARCHAR2(20) not null,\nemail VARCHAR2(50),\n"));
		String rs = service.comparePdmAndDb(src, pdms);
		// The stored types match the source's.
		assertTrue(rs, !rs.contains("数据类型不一致"));
	}

	/** MariaDB double and float columns without a scale are DOUBLE, as double(10,2) is. */
	@Test
	public void reflectsFloatingColumnsWithoutAScaleAsDouble() throws Exception {
		String numbers = SourceDb.table("t_number");
		// double and float without precision, beside the table's double(10,2).
		SourceDb.exec(src, "create table " + numbers + " (id int primary key, d double, f float)");
		try {
			Metadata md = ((List<Metadata>) metadataService.reflectMetadata(src, Arrays.asList(numbers), "pkg", null,
					MdaEngineUtils.getPersonalProjectId()).get("metadatas")).get(0);
			assertEquals("DOUBLE false false DOUBLE false false", describe(byName(md.getProperties()).get("d")) + " "
					+ describe(byName(md.getProperties()).get("f")));
		} finally {
			SourceDb.exec(src, "drop table " + numbers);
		}
	}

	/** Into the package of a catalog: the catalog's and the package's lists show the metadata. */
	@Test
	@Transactional(propagation = Propagation.NOT_SUPPORTED) // each call in its own transaction, as the program makes them
	public void reflectsIntoACatalogThatListsThem() throws Exception {
		Audit draft = draft();
		try {
			Subject pkg = new Subject();
			// The catalog is made in the draft's version.
			pkg.setId(newCatalog(draft.getMetadataVersion()).getId());
			assertTrue(service.reflectDatabaseSelect(src, Arrays.asList(table), draft, pkg, null));
			assertEquals("1 1", metadataService.getMetadataListByPackageId(draft.getMetadataVersion(), pkg.getId()).size() + " "
					+ metadataService.getMetadataListByPackages(draft.getMetadataVersion(), pkg.getId()).size());
		} finally {
			// Nothing rolls back here, so the draft's version is deleted.
			auditService.deleteVersionByAudits(Arrays.asList(draft));
		}
	}

	/**
	 * A draft of published physical models whose orders refer to the table: both models with their keys and links, the
	 * reference on the copy of the table, and the key of the copied table holding the copy of its column.
	 */
	@Test
	@Transactional(propagation = Propagation.NOT_SUPPORTED) // each call in its own transaction, as the program makes them: the draft copies what the reflection committed
	public void draftsPhysicalModelsWithTheirKeys() throws Exception {
		String orders = SourceDb.table("t_order");
		String version = auditService.createDraft(auditService.createDraftAudit(reflectToPhysicalModels(orders), null), null).getMetadataVersion();
		JdbcTemplate jdbc = new JdbcTemplate(dataSource);
		// each model: its constraints, its links to the data model, the model its reference points at
		assertEquals(Arrays.asList(orders + " 2 1 " + table + " " + version, table + " 1 1 -"), jdbc.queryForList("select concat(t.TABLENAME,"
				+ " ' ', (select count(*) from dm_pdm_constraint c where c.OWNER = t.ID), ' ', (select count(*) from dm_ldm_pdm_association a where a.F_PDM = t.ID),"
				+ " ' ', coalesce((select concat(o.TABLENAME, ' ', o.VERSION) from dm_pdm_property p join dm_pdm_property f on f.ID = p.FOREIGN_PROPERTY"
				+ " join dm_pdm o on o.ID = f.OWNER where p.OWNER = t.ID), '-')) from dm_pdm t where t.VERSION = ? and t.TABLENAME in (?, ?) order by t.TABLENAME",
				String.class, version, orders, table));
		// The copied key holds the copied column, in the new version.
		assertEquals(Arrays.asList("PRIMARY id " + version), jdbc.queryForList("select concat(c.NAME, ' ', p.FIELDNAME, ' ', p.VERSION)"
				+ " from dm_pdm_constraint c join dm_pdm t on t.ID = c.OWNER join dm_pdm_constr_index_pro i on i.PDM_CONSTRAINT_ID = c.ID"
				+ " join dm_pdm_property p on p.ID = i.PDM_PROPERTY_ID where t.VERSION = ? and t.TABLENAME = ?", String.class, version, table));
	}

	/** A view draft over reflected physical models holds a view of each. */
	@Test
	@Transactional(propagation = Propagation.NOT_SUPPORTED) // each call in its own transaction, as the program makes them: the draft maps what the reflection committed
	public void draftsViewsOverReflectedPhysicalModels() throws Exception {
		String orders = SourceDb.table("t_order");
		Audit physics = reflectToPhysicalModels(orders);
		Audit views = auditService.getLatestPassedCostomVersionAuditByType("7", MdaEngineUtils.getPersonalProjectId());
		// A view draft over the published physical models.
		Audit draft = auditService.createDraft(auditService.createDraftAudit(views, physics), null);
		try {
			// One view for each model, named as its table.
			assertEquals(Arrays.asList(orders, table), new JdbcTemplate(dataSource).queryForList("select NAME from dm_vdm where VERSION = ?"
					+ " and NAME in (?, ?) order by NAME", String.class, draft.getMetadataVersion(), orders, table));
		} finally {
			// Nothing rolls back here, so the draft is deleted.
			auditService.deleteVersionByAudits(Arrays.asList(draft));
		}
	}

	/** A second reflection into physical models: the version it publishes keeps the models of the first one. */
	@Test
	@Transactional(propagation = Propagation.NOT_SUPPORTED) // each call in its own transaction, as the program makes them: the second reflection drafts from what the first committed
	public void reflectsIntoPhysicalModelsTwice() throws Exception {
		String orders = SourceDb.table("t_order");
		reflectToPhysicalModels(orders);
		String items = SourceDb.table("t_item");
		SourceDb.exec(src, "create table " + items + " (id int primary key)");
		String project = MdaEngineUtils.getPersonalProjectId();
		// the business domain that reflectToPhysicalModels made, found by its code in the new drafts
		BusinessDomain domain = new BusinessDomain();
		// Only the code, by which the domain of the first reflection is found.
		domain.setCode("D" + uid);
		try {
			assertTrue(service.reflectDatabaseNew(src, Arrays.asList(items), true, auditService.getLatestPassedCostomVersionAuditByType("6", project), domain,
					"明细主题", "item", null));
		} finally {
			SourceDb.exec(src, "drop table " + items);
		}
		// All three tables stand in the latest published version.
		assertEquals(Arrays.asList(items, orders, table), new JdbcTemplate(dataSource).queryForList("select TABLENAME from dm_pdm where VERSION = ?"
				+ " and TABLENAME in (?, ?, ?) order by TABLENAME", String.class, auditService.getLatestPassedCostomVersionAuditByType("6", project)
				.getMetadataVersion(), items, orders, table));
	}
}
