/*
 * Builds data source settings of each kind with the SourceDb and Servers helpers.
 * testDataSourceSet must return true while the source is reachable with the right credentials and
 * false otherwise. The database source, made from the context's Druid pool, is also checked
 * through the PDM service and used to run DDL. The FTP and MongoDB tests start an in-process
 * server, test it, then test the same settings again after stopping it and expect a failure.
 */
package design.metadata.datasource;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import javax.annotation.Resource;

import org.apache.ftpserver.FtpServer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;

import com.alibaba.druid.pool.DruidDataSource;

import de.bwaldvogel.mongo.MongoServer;

import design.metadata.dao.IPdmDAO;
import design.metadata.domain.DataSourceSet;
import design.metadata.service.IDataSourceSettingService;
import design.metadata.service.IPdmService;

/** Testing a source's connection (database, directory, FTP, MongoDB); a wrong password or a missing source is a failure. */
@RunWith(SpringJUnit4ClassRunner.class)
@ContextConfiguration("classpath:applicationContext.xml")
public class DataSourceConnectionTest {

	@Resource(name = "dataSourceSettingService")
	private IDataSourceSettingService service;
	@Resource
	private IPdmService pdmService;
	@Resource
	private IPdmDAO pdmDAO;
	@Resource
	private DruidDataSource dataSource;

	@Test
	public void testsDatabaseAndDirectorySources() throws Exception {
		DataSourceSet db = SourceDb.create(dataSource);
		assertTrue(service.testDataSourceSet(db));
		assertTrue(pdmService.testSetDataSource(db));
		String table = SourceDb.table("t_ddl");
		// Two statements in one string, create then drop, so no table is left behind; the call
		// only has to not throw.
		pdmDAO.executeDDL("create table " + table + " (id int);\ndrop table " + table, db);
		db.setPassword("wrong");
		assertFalse(service.testDataSourceSet(db));
		assertFalse(pdmService.testSetDataSource(db));

		// A directory source of kind "0" pointing at a fresh temp directory. A path below it that
		// does not exist fails.
		DataSourceSet dir = Servers.unstructured("0");
		dir.setSrc(Files.createTempDirectory("ds").toString());
		assertTrue(service.testDataSourceSet(dir));
		dir.setSrc(dir.getSrc() + "/missing");
		assertFalse(service.testDataSourceSet(dir));
		// A bare setting of TYPE_CATEGORY has no source to reach and gives false.
		DataSourceSet folder = new DataSourceSet();
		folder.setType(DataSourceSet.TYPE_CATEGORY);
		assertFalse(service.testDataSourceSet(folder));
	}

	@Test
	public void testsFtpSources() throws Exception {
		File home = Files.createTempDirectory("ftp").toFile();
		// The FTP home holds the data directory that the source settings name.
		new File(home, "data").mkdir();
		int port = Servers.freePort();
		FtpServer ftp = Servers.ftp(home, port);
		try {
			assertTrue(service.testDataSourceSet(Servers.ftpSource(port, Servers.FTP_PASSWORD, "data")));
			assertFalse(service.testDataSourceSet(Servers.ftpSource(port, "wrong", "data")));
		} finally {
			ftp.stop();
		}
		// Same settings after ftp.stop(), when nothing listens on the port any more.
		assertFalse(service.testDataSourceSet(Servers.ftpSource(port, Servers.FTP_PASSWORD, "data")));
	}

	@Test
	public void testsMongoSources() throws Exception {
		MongoServer mongo = Servers.mongo();
		InetSocketAddress address = mongo.bind();
		try {
			assertTrue(service.testDataSourceSet(Servers.mongoSource(address, "db")));
		} finally {
			mongo.shutdownNow();
		}
		// Same address after shutdownNow, so the check must fail.
		assertFalse(service.testDataSourceSet(Servers.mongoSource(address, "db")));
	}
}
