/*
 * Checks what the data-source setting service lists from each kind of source. Each test sets up a
 * live source: a MySQL table and view made through SourceDb, a temporary directory, an embedded
 * FTP server over that directory, or an in-memory MongoDB server. It reads the listings back as
 * VOs and tears the source down in a finally block. The table test also publishes a physical model
 * of the table's name. That lets the listing mark the table as created.
 */
package design.metadata.datasource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;
import java.util.TreeMap;

import javax.annotation.Resource;

import org.apache.ftpserver.FtpServer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;
import org.springframework.transaction.annotation.Transactional;

import com.alibaba.druid.pool.DruidDataSource;
import com.mongodb.BasicDBObject;
import com.mongodb.MongoClient;
import com.mongodb.ServerAddress;

import de.bwaldvogel.mongo.MongoServer;

import design.audit.domain.Audit;
import design.audit.service.IAuditMetadataService;
import design.metadata.domain.DataSourceSet;
import design.metadata.service.IDataSourceSettingService;
import design.metadata.service.IPdmService;
import design.metadata.vo.DataSourceSetFileVO;
import design.metadata.vo.DataSourceSetTableVO;
import design.util.MdaEngineUtils;
import mda.metadata.entites.Pdm;

/** Browsing a registered source: the tables and views of a database, the files of a directory or an FTP server, the collections of a MongoDB database. */
@RunWith(SpringJUnit4ClassRunner.class)
@ContextConfiguration("classpath:applicationContext.xml")
public class DataSourceBrowseTest {

	@Resource(name = "dataSourceSettingService")
	private IDataSourceSettingService service;
	@Resource
	private DruidDataSource dataSource;
	@Resource(name = "auditMetadataService")
	private IAuditMetadataService auditService;
	@Resource
	private IPdmService pdmService;

	/** A table that a physical model of the latest passed physical-model audit has is marked as created. */
	@Test
	@Transactional // it publishes the project's latest physical-model version: rolled back, so that it hides no other one
	public void listsTablesAndViewsOfADatabase() throws Exception {
		// The source points at the test database. SourceDb.table gives a name that starts with
		// "t_user" and ends with a suffix unique to this run.
		DataSourceSet src = SourceDb.create(dataSource);
		String table = SourceDb.table("t_user");
		// The view gets the same suffix, so one name filter matches both.
		String view = table.replace("t_user", "v_user");
		Audit audit = new Audit();
		audit.setType("6");
		audit.setProjectId(MdaEngineUtils.getPersonalProjectId());
		audit = auditService.createDraft(auditService.createDraftAudit(audit, null), null);
		Pdm pdm = new Pdm();
		// The model's table name is upper-cased, while the real table is lower-case. So the
		// created mark does not depend on case.
		pdm.setTableName(table.toUpperCase());
		pdmService.savePdm(Arrays.asList(pdm), audit);
		pdmService.submitAll(audit);
		// The submitted audit is set to status "2" and then finished, which makes its model count
		// for the created mark.
		audit.setStatus("2");
		auditService.finishAudit(audit, false);
		SourceDb.exec(src, "create table " + table + " (id int primary key) comment '用户'",
				"create view " + view + " as select id from " + table);
		try {
			// The suffix is used as a name filter. It keeps rows from other runs out of the
			// counts.
			String suffix = table.substring("t_user".length());
			DataSourceSetTableVO t = service.getTables(src, suffix, "", "table").get(0);
			// Name, type, table comment, created mark and id, joined by spaces. The id of a listed
			// table is expected to be "0".
			assertEquals(table + " 数据表 用户 true 0",
					t.getTablename() + " " + t.getType() + " " + t.getComments() + " " + t.getIscreate() + " " + t.getId());
			// A null schema name lists the same as an empty one.
			assertEquals(1, service.getTables(src, suffix, null, "table").size());
			// No physical model has the view's name, so the view is not marked created.
			assertEquals(view + " 视图 false", name(service.getTables(src, suffix, src.getDbName(), "view").get(0)));
			// An empty type lists both the table and the view.
			assertEquals(2, service.getTables(src, suffix, "", "").size());
		} finally {
			SourceDb.exec(src, "drop view " + view, "drop table " + table);
		}
	}

	@Test
	public void listsFilesOfADirectoryAndOfAnFtpServer() throws Exception {
		File home = Files.createTempDirectory("ftp").toFile();
		File dir = new File(home, "data");
		new File(dir, "sub").mkdirs();
		// 2048 zero bytes, which both listings give as 2 KB.
		Files.write(new File(dir, "a.txt").toPath(), new byte[2048]);
		DataSourceSet local = Servers.unstructured("0");
		local.setSrc(dir.getPath());
		// The local listing formats size with two decimals ("2.00 KB"), while the FTP listing
		// below gives "2 KB".
		Map<String, DataSourceSetFileVO> files = byName(service.getFiles(local).toArray(new DataSourceSetFileVO[0]));
		assertEquals("文件 2.00 KB", files.get("a.txt").getType() + " " + files.get("a.txt").getSize());
		assertEquals("目录", files.get("sub").getType());
		// A directory has no size.
		assertNull(files.get("sub").getSize());
		local.setSrc(new File(dir, "missing").getPath());
		// A directory that does not exist gives an empty list, not an error.
		assertTrue(service.getFiles(local).isEmpty());

		int port = Servers.freePort();
		FtpServer ftp = Servers.ftp(home, port);
		try {
			// The FTP home is the temporary directory, so the path "data" reaches the same files
			// as the local listing.
			files = byName(service.getFiles(Servers.ftpSource(port, Servers.FTP_PASSWORD, "data")).toArray(new DataSourceSetFileVO[0]));
			assertEquals(2, files.size());
			assertEquals("文件 2 KB", files.get("a.txt").getType() + " " + files.get("a.txt").getSize());
			assertEquals("目录", files.get("sub").getType());
			// A wrong password gives an empty list, not an exception.
			assertTrue(service.getFiles(Servers.ftpSource(port, "wrong", "data")).isEmpty());
		} finally {
			ftp.stop();
		}
	}

	@Test
	public void listsCollectionsOfAMongoDatabase() throws Exception {
		MongoServer mongo = Servers.mongo();
		InetSocketAddress address = mongo.bind();
		try {
			MongoClient client = new MongoClient(new ServerAddress(address));
			// Inserting a document creates collection c1 in database "db".
			client.getDB("db").getCollection("c1").insert(new BasicDBObject("a", 1));
			client.close();
			// The last two arguments are passed as null.
			assertEquals("c1", service.getMongodbCollections(address.getHostString(), address.getPort(), "db", null, null)
					.get(0).getName());
			// A database with no collections gives an empty list.
			assertTrue(service.getMongodbCollections(address.getHostString(), address.getPort(), "other", null, null).isEmpty());
		} finally {
			mongo.shutdownNow();
		}
	}

	private static String name(DataSourceSetTableVO t) {
		// Name, type and created mark, so one string compares all three.
		return t.getTablename() + " " + t.getType() + " " + t.getIscreate();
	}

	private static Map<String, DataSourceSetFileVO> byName(DataSourceSetFileVO... files) {
		// Keys the files by name for lookup. A repeated name keeps the last file.
		Map<String, DataSourceSetFileVO> m = new TreeMap<String, DataSourceSetFileVO>();
		for (DataSourceSetFileVO f : files) {
			m.put(f.getName(), f);
		}
		return m;
	}
}
