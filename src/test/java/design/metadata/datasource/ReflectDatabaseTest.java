package design.metadata.datasource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Resource;

import org.apache.commons.lang.StringUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.transaction.annotation.Transactional;

import com.alibaba.druid.pool.DruidDataSource;

import design.audit.domain.Audit;
import design.audit.service.IAuditMetadataService;
import design.category.domain.BusinessDomain;
import design.category.domain.Subject;
import design.category.service.IBusinessDomainService;
import design.category.service.ISubjectService;
import design.metadata.domain.DataSourceSet;
import design.metadata.service.IDataSourceSettingService;
import design.metadata.MetadataTestBase;
import design.metadata.service.impl.MetadataService;
import design.util.MdaEngineUtils;
import framework.common.exception.FrameworkException;
import mda.metadata.entites.Metadata;
import mda.metadata.entites.MetadataProperty;
import mda.metadata.enums.DataType;

/** J4 (the Metamodel layout of dm_metadata comes from MetadataTestBase): reverse engineering of metadata from a registered database: reflect only, reflect and save, into a chosen subject, into a new subject. */
@Transactional
public class ReflectDatabaseTest extends MetadataTestBase {

	@Resource(name = "dataSourceSettingService")
	private IDataSourceSettingService service;
	@Resource(name = "auditMetadataService")
	private IAuditMetadataService auditService;
	@Resource
	private DruidDataSource dataSource;
	@Resource
	private IBusinessDomainService businessDomainService;
	@Resource
	private ISubjectService subjectService;

	private DataSourceSet src;
	private String table;

	@Before
	public void createSourceTable() {
		src = SourceDb.create(dataSource);
		table = SourceDb.table("t_user");
		SourceDb.exec(src, "create table " + table + " (id int primary key, user_name varchar(20) not null comment '用户名',"
				+ " email varchar(50) unique, amount double(10,2)) comment '用户'");
	}

	@After
	public void dropSourceTable() {
		SourceDb.exec(src, "drop table " + table);
	}

	@Test
	public void reflectsTablesIntoMetadataAndSavesThem() throws Exception {
		String project = MdaEngineUtils.getPersonalProjectId();
		Map<String, Object> map = metadataService.reflectMetadata(src, Arrays.asList(table), "pkg", null, project);
		Metadata md = ((List<Metadata>) map.get("metadatas")).get(0);
		assertEquals(table + " 用户 DO001", md.getEnDisplayName() + " " + md.getName() + " " + md.getCode());
		Map<String, MetadataProperty> props = byName(md.getProperties());
		// the precision rule of NUMBER, reached through the MySQL type names
		assertEquals("LONG true true", describe(props.get("id")));
		assertEquals("DOUBLE false false", describe(props.get("amount")));
		assertEquals("用户名 STRING 20 true false false", props.get("user_name").getName() + " " + describe(props.get("user_name")));
		assertEquals("STRING 50 false false true", describe(props.get("email")));
		assertEquals("PRIMARY", ((Map<?, ?>) map.get("mapPk")).get(table + "@@id"));
		assertTrue(((Map<?, ?>) map.get("mapUk")).containsKey(table + "@@email"));

		String pkg = newCatalog("00001");
		metadataService.reflectMetadataAndSave(src, Arrays.asList(table), pkg, null, project);
		List<Metadata> saved = MetadataService.getMetadataManager("00001").findByPackageName(pkg);
		assertEquals(1, saved.size());
		assertEquals("User" + StringUtils.capitalize(table.substring("t_user_".length())), saved.get(0).getEnDisplayName());
		assertTrue(byName(saved.get(0).getProperties()).containsKey("userName"));
	}

	/** Into a subject of a draft audit; the same table a second time is refused, as a name the subject has already. */
	@Test
	public void reflectsIntoTheChosenSubjectOnce() throws Exception {
		Audit draft = draft();
		Subject subject = new Subject();
		subject.setId(UUID.randomUUID().toString());
		assertTrue(service.reflectDatabaseSelect(src, Arrays.asList(table), draft, subject, null));
		assertEquals(subject.getId(), find(draft, table).getPackageName());
		try {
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
		assertTrue(service.reflectDatabaseNew(src, Arrays.asList(table), false, draft, domain, "用户主题", "user", null));
		Metadata md = find(draft, table);
		assertEquals(4, md.getProperties().size());
		Subject subject = subjectService.getSubjectById(md.getPackageName());
		assertEquals(domain.getId() + " 用户主题 " + draft.getId(), subject.getDomainId() + " " + subject.getName() + " " + subject.getAuditId());
	}

	/** From a passed audit: a draft of it is made with copies of its business domains, and the new subject goes under the copy. */
	@Test
	public void reflectsIntoADraftOfAPassedAudit() throws Exception {
		Audit passed = draft();
		passed.setStatus("2");
		passed.setCategoryAuditId(passed.getId());
		BusinessDomain domain = new BusinessDomain();
		domain.setCode("D" + uid);
		domain.setName("域");
		domain.setDataType("1");
		domain.setProject(passed.getProjectId());
		domain.setVersion(passed.getMetadataVersion());
		domain = businessDomainService.saveBusinessDomain(domain);
		assertTrue(service.reflectDatabaseNew(src, Arrays.asList(table), false, passed, domain, "用户主题", "user", null));
		Metadata md = (Metadata) em.createQuery("from Metadata t where t.enDisplayName = :n").setParameter("n", table).getSingleResult();
		assertTrue(!passed.getMetadataVersion().equals(md.getVersion()));
		BusinessDomain copy = businessDomainService.getBusinessDomainById(subjectService.getSubjectById(md.getPackageName()).getDomainId());
		assertEquals(domain.getCode() + " " + md.getVersion(), copy.getCode() + " " + copy.getVersion());
	}

	private Audit draft() {
		Audit audit = new Audit();
		audit.setType("3");
		audit.setStatus("0");
		audit.setProjectId(MdaEngineUtils.getPersonalProjectId());
		audit.setMetadataVersion(String.valueOf(10000000 + new java.util.Random().nextInt(80000000)));
		return auditService.saveAudit(audit);
	}

	private static Metadata find(Audit audit, String enDisplayName) {
		for (Metadata m : MetadataService.getMetadataManager(audit.getMetadataVersion()).findAll()) {
			if (m.getEnDisplayName().equals(enDisplayName)) {
				return m;
			}
		}
		throw new AssertionError(enDisplayName + " not saved");
	}

	private static String describe(MetadataProperty p) {
		return p.getDataType() + (DataType.STRING.equals(p.getDataType()) ? " " + p.getLength() : "") + " "
				+ p.getIsNotNull() + " " + p.getIsPrimaryKey() + (DataType.STRING.equals(p.getDataType()) ? " " + p.getIsUnique() : "");
	}

	private static Map<String, MetadataProperty> byName(List<MetadataProperty> props) {
		Map<String, MetadataProperty> m = new java.util.HashMap<String, MetadataProperty>();
		for (MetadataProperty p : props) {
			m.put(p.getEnDisplayName(), p);
		}
		return m;
	}
}
