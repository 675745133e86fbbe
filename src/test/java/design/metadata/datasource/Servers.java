/*
 * Starts real FTP and MongoDB servers on localhost and builds the DataSourceSet records that point
 * the program's unstructured sources at them. A test picks a port with freePort, starts a server
 * with ftp or mongo, and passes that port or address to ftpSource or mongoSource. Both source
 * builders go through unstructured, which sets the shared type and the subtype. Started servers
 * are returned running; the caller stops them.
 */
package design.metadata.datasource;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.Arrays;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;

import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;

import design.metadata.domain.DataSourceSet;

/** The servers that the unstructured sources point at, started on localhost by the tests: Apache FtpServer and mongo-java-server. */
final class Servers {

	static final String FTP_USER = "ds";
	static final String FTP_PASSWORD = "secret";

	private Servers() {
	}

	/**
	 * Binding port 0 lets the operating system choose an unused port; the socket is closed before
	 * returning so the caller can bind the same number.
	 */
	static int freePort() throws IOException {
		ServerSocket s = new ServerSocket(0);
		try {
			return s.getLocalPort();
		} finally {
			s.close();
		}
	}

	/** An FTP server on 127.0.0.1:port whose one user has home as its root. */
	static FtpServer ftp(File home, int port) throws Exception {
		FtpServerFactory factory = new FtpServerFactory();
		ListenerFactory listener = new ListenerFactory();
		listener.setServerAddress("127.0.0.1");
		listener.setPort(port);
		factory.addListener("default", listener.createListener());
		// The single user has WritePermission, so tests can upload as well as list and read under
		// home.
		UserManager users = new PropertiesUserManagerFactory().createUserManager();
		BaseUser user = new BaseUser();
		user.setName(FTP_USER);
		user.setPassword(FTP_PASSWORD);
		user.setHomeDirectory(home.getAbsolutePath());
		user.setAuthorities(Arrays.<Authority> asList(new WritePermission()));
		users.save(user);
		factory.setUserManager(users);
		FtpServer server = factory.createServer();
		// start() runs before returning, so the caller gets a server that already listens.
		server.start();
		return server;
	}

	/** An FTP source (type "3", unstructured type "1") for that server, working directory dir. */
	static DataSourceSet ftpSource(int port, String password, String dir) {
		// The password is taken as given rather than FTP_PASSWORD, so a source may carry a
		// password other than the server's.
		DataSourceSet ds = unstructured("1");
		ds.setIpAddress("127.0.0.1");
		ds.setPort(String.valueOf(port));
		ds.setUserName(FTP_USER);
		ds.setPassword(password);
		ds.setSrc(dir);
		return ds;
	}

	static MongoServer mongo() {
		return new MongoServer(new MemoryBackend());
	}

	/** A MongoDB source (type "3", unstructured type "2") without a user. */
	static DataSourceSet mongoSource(InetSocketAddress address, String db) {
		DataSourceSet ds = unstructured("2");
		// getHostString returns the host name or address literal as held, without a reverse DNS
		// lookup.
		ds.setIpAddress(address.getHostString());
		ds.setPort(String.valueOf(address.getPort()));
		ds.setDbName(db);
		return ds;
	}

	/**
	 * Subtype "1" is FTP and "2" is MongoDB, as the two callers use them.
	 */
	static DataSourceSet unstructured(String unstructuredType) {
		DataSourceSet ds = new DataSourceSet();
		ds.setType(DataSourceSet.TYPE_UNSTRUCTURED);
		ds.setUnstructuredType(unstructuredType);
		return ds;
	}
}
