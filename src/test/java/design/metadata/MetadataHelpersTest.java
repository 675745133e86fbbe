package design.metadata;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.junit.Test;

import design.metadata.export.BooleanTransform;
import design.metadata.export.DataTypeTransform;
import design.metadata.export.EncodingTypeTransform;
import design.metadata.export.EncryptionLevelTransform;
import jxl.write.Label;

/** The Excel cell translations of the export and the FTP client of the data sources (no beans involved). */
public class MetadataHelpersTest {

	@Test
	public void translatesExcelCells() throws Exception {
		// BooleanTransform maps lower-case "true" to 是, but the upper-case "TRUE" gives 否.
		assertEquals("是", ((Label) new BooleanTransform().transform(new Label(0, 0, "true"))).getString());
		assertEquals("否", ((Label) new BooleanTransform().transform(new Label(0, 0, "TRUE"))).getString());
		assertEquals("整型", ((Label) new DataTypeTransform().transform(new Label(0, 0, "LONG"))).getString());
		assertEquals("引用编码规则", ((Label) new EncodingTypeTransform().transform(new Label(0, 0, "RULE"))).getString());
		assertEquals("绝密", ((Label) new EncryptionLevelTransform().transform(new Label(0, 0, "TOP_SECRET"))).getString());
		// EncryptionLevelTransform passes a value it does not know through unchanged.
		assertEquals("x", ((Label) new EncryptionLevelTransform().transform(new Label(0, 0, "x"))).getString());
	}

	@Test
	public void transfersFilesOverFtp() throws Exception {
		File home = Files.createTempDirectory("ftphome").toFile();
		new File(home, "in").mkdirs();
		FtpServerFactory sf = new FtpServerFactory();
		ListenerFactory lf = new ListenerFactory();
		lf.setServerAddress("127.0.0.1");
		// Port 0 lets the listener take any free port; the port is read back from the running
		// server's listener below.
		lf.setPort(0);
		sf.addListener("default", lf.createListener());
		BaseUser user = new BaseUser();
		user.setName("u1");
		user.setPassword("p1");
		user.setHomeDirectory(home.getPath());
		// Apache FtpServer needs WritePermission before the user can upload or delete files.
		user.setAuthorities(Arrays.<Authority> asList(new WritePermission()));
		sf.getUserManager().save(user);
		FtpServer server = sf.createServer();
		server.start();
		try {
			FtpUtils ftp = new FtpUtils();
			ftp.setIp("127.0.0.1");
			ftp.setPort(((org.apache.ftpserver.impl.DefaultFtpServer) server).getListener("default").getPort());
			ftp.setUsername("u1");
			ftp.setPassword("p1");
			// With filedir set to "in", the upload is expected to land in home/in/a.txt.
			ftp.setFiledir("in");
			ftp.connectServer();
			ftp.uploadFile(new ByteArrayInputStream("hello".getBytes("UTF-8")), "a.txt");
			assertEquals("hello", new String(Files.readAllBytes(new File(home, "in/a.txt").toPath()), "UTF-8"));
			// Listing "" lists the working directory. Each entry is a map with filename and
			// filetype keys, and 文件 marks a plain file.
			List<Map<String, Object>> files = ftp.listRemoteFiles("");
			assertEquals(1, files.size());
			assertEquals("a.txt", files.get(0).get("filename"));
			assertEquals("文件", files.get(0).get("filetype"));
			File local = new File(home, "copy.txt");
			ftp.loadFile("a.txt", local.getPath());
			assertEquals("hello", new String(Files.readAllBytes(local.toPath()), "UTF-8"));
			ftp.deleteFile("a.txt");
			assertFalse(new File(home, "in/a.txt").exists());
			// After the delete, downloading the same name must throw a RuntimeException.
			try {
				ftp.loadFile("a.txt", local.getPath());
				fail("a missing file downloads");
			} catch (RuntimeException e) {
				// refused
			}
			ftp.closeConnect();
		} finally {
			// Stopping the server in finally means a failed assertion does not leave the listener
			// bound.
			server.stop();
		}
	}
}
