package design.driver;

import static org.junit.Assert.*;

import java.util.List;
import java.util.UUID;

import javax.annotation.Resource;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.TransactionCallbackWithoutResult;
import org.springframework.transaction.support.TransactionTemplate;

import design.driver.code.domain.CodeDrive;
import design.driver.code.service.ICodeDriveService;
import mda.metadata.entites.MetadataProperty;

/** Code sets bound to a metadata property; the service's own transactions must commit (no test transaction). */
@RunWith(SpringJUnit4ClassRunner.class)
@ContextConfiguration("classpath:applicationContext.xml")
public class CodeDriveServiceTest {

	@Resource
	private ICodeDriveService codeDriveService;

	@Resource
	private PlatformTransactionManager transactionManager;

	@PersistenceContext(unitName = "default")
	private EntityManager em;

	private final String propId = "cd" + UUID.randomUUID().toString().replace("-", "").substring(0, 16);

	private void sql(final String sql) {
		new TransactionTemplate(transactionManager).execute(new TransactionCallbackWithoutResult() {
			protected void doInTransactionWithoutResult(TransactionStatus status) {
				em.createNativeQuery(sql).setParameter("id", propId).executeUpdate();
			}
		});
	}

	@Before
	public void makeProperty() {
		sql("insert into dm_metadata_pro (ID, NAME) values (:id, 'sex')");
	}

	@After
	public void dropInput() {
		sql("delete from dmx_code_drive where metadataProperty_ID = :id");
		sql("delete from dm_metadata_pro where ID = :id");
	}

	@Test
	public void savesUpdatesAndDeletesABinding() {
		CodeDrive cd = new CodeDrive();
		cd.setMetadataProperty(new MetadataProperty());
		cd.getMetadataProperty().setId(propId);
		cd.setCodeId("SEX");
		cd.setTypeFlag("0");
		cd.setIsMultiLevel("0");
		String id = codeDriveService.save(cd).getId();
		List<CodeDrive> list = codeDriveService.getListByMetadataProId(propId);
		assertEquals(1, list.size());
		assertEquals("sex", list.get(0).getMetadataProperty().getName());

		cd = codeDriveService.getCodeDrive(id);
		cd.setCodeValue("M");
		codeDriveService.update(cd);
		assertEquals("M", codeDriveService.getCodeDrive(id).getCodeValue());
		assertEquals(1, codeDriveService.delete(id).size());
		assertTrue(codeDriveService.getListByMetadataProId(propId).isEmpty());
	}
}
