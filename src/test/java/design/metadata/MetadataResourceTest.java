/*
 * Checks that metadata is published as permission resources, both over HTTP and over the ESB. A
 * com.sun HttpServer on a free local port records each request path together with the ResourceVO
 * decoded from the request body, and always replies with id r1. Before each test, the
 * platform.service.url and esb.url system properties are pointed at this server; after each test,
 * their old values are put back. While entityFails is set, only saveEntityResource requests get
 * status 500.
 */
package design.metadata;

import static org.junit.Assert.*;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import org.apache.commons.io.IOUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

import design.audit.domain.Audit;
import framework.common.helpers.JsonHelper;
import framework.right.vo.ResourceVO;

/** Metadata published as permission resources to the resource-management service (HTTP) and over the ESB. */
public class MetadataResourceTest extends MetadataTestBase {

	/** Paths and resources received by the stand-in service, in order. */
	private final List<String> paths = Collections.synchronizedList(new ArrayList<String>());
	/**
	 * Both lists are filled from the server's handler, so they are synchronized lists. Index i of
	 * resources belongs to the request at index i of paths.
	 */
	private final List<ResourceVO> resources = Collections.synchronizedList(new ArrayList<ResourceVO>());
	/**
	 * A test sets this on its own thread while the handler reads it on the server's thread, which
	 * is why it is volatile.
	 */
	private volatile boolean entityFails;
	private HttpServer server;
	/**
	 * Values the two properties had before startService, or null if they were unset. restore puts
	 * them back after the test.
	 */
	private String oldUrl, oldEsb;

	@Before
	public void startService() throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			String path = ex.getRequestURI().getPath();
			String body = IOUtils.toString(ex.getRequestBody(), "UTF-8");
			paths.add(path);
			// The body is a form with one field. Everything after the first = is URL-decoded and
			// parsed as a JSON ResourceVO.
			resources.add(JsonHelper.jsonToObject(URLDecoder.decode(body.substring(body.indexOf('=') + 1), "UTF-8"), ResourceVO.class));
			boolean fail = entityFails && path.endsWith("saveEntityResource");
			byte[] reply = "{\"id\":\"r1\"}".getBytes("UTF-8");
			// The reply body is the same either way; only the status code differs.
			ex.sendResponseHeaders(fail ? 500 : 200, reply.length);
			try (OutputStream out = ex.getResponseBody()) {
				out.write(reply);
			}
		});
		server.start();
		String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
		oldUrl = System.setProperty("platform.service.url", base);
		oldEsb = System.setProperty("esb.url", base + "esb/");
	}

	@After
	public void stopService() {
		server.stop(0);
		restore("platform.service.url", oldUrl);
		restore("esb.url", oldEsb);
	}

	/**
	 * setProperty rejects a null value, so a property that had no value before is cleared instead.
	 */
	private static void restore(String key, String old) {
		if (old == null) {
			System.clearProperty(key);
		} else {
			System.setProperty(key, old);
		}
	}

	/** A version of its own holding one entity with two attributes. */
	private String saveEntity() throws Exception {
		// A random version from 80000 to 89999 gives this entity a version of its own. The test
		// passes that version to saveEntityResourceFromMetadata.
		String version = String.valueOf(80000 + new Random().nextInt(10000));
		Audit audit = audit(version);
		metadataService.saveOrUpdate(metadata("用户", "User" + uid, newCatalog(version).getId(), "id", "name"), audit);
		return version;
	}

	@Test
	public void publishesEntityResourcesOverHttp() throws Exception {
		String version = saveEntity();
		assertEquals("true", metadataService.saveEntityResourceFromMetadata(version));
		// Expects one entity request followed by six property requests, each carrying r1 from the
		// entity reply as its parent. The request at index 2 carries the name attribute, and the
		// last one carries VIEW_ENTITY.
		assertEquals(7, paths.size());
		assertEquals("/services/resourcemgrServer/resourcemgrWebService/saveEntityResource", paths.get(0));
		assertEquals("User" + uid, resources.get(0).getCode());
		assertEquals("backend", resources.get(0).getBusinessSystemCode());
		for (int i = 1; i < 7; i++) {
			assertEquals("/services/resourcemgrServer/resourcemgrWebService/savePropertyResource", paths.get(i));
			assertEquals("r1", resources.get(i).getParentId());
		}
		assertEquals("User" + uid + ".name", resources.get(2).getCode());
		assertEquals("User" + uid + ".VIEW_ENTITY", resources.get(6).getCode());
		assertEquals("查看实体", resources.get(6).getName());
	}

	/** A refused entity save still publishes the children, without a parent, and the call ends with "true". */
	@Test
	public void publishesChildrenWhenEntitySaveFails() throws Exception {
		String version = saveEntity();
		entityFails = true;
		assertEquals("true", metadataService.saveEntityResourceFromMetadata(version));
		assertEquals(7, paths.size());
		// When the entity save gets a 500, the last child is sent with a null parent id.
		assertNull(resources.get(6).getParentId());
	}

	/** Over the ESB only the first metadata item of version 00001 is sent; a refused entity save stops there. */
	@Test
	public void publishesOverEsb() throws Exception {
		metadataService.saveOrUpdate(metadata("用户", "User" + uid, newCatalog("00001").getId(), "id"), audit("00001"));
		// The ESB paths are built from esb.url. The test expects at least five requests, and every
		// child after the first request must carry r1.
		metadataService.saveEntityResourceByMetadata();
		assertEquals("/esb/resourcemgrWebService.saveEntityResource", paths.get(0));
		int n = paths.size();
		assertTrue(n >= 5);
		for (int i = 1; i < n; i++) {
			assertEquals("/esb/resourcemgrWebService.savePropertyResource", paths.get(i));
			assertEquals("r1", resources.get(i).getParentId());
		}
		// The fourth child from the end must carry the entity code followed by .INSERT_ENTITY.
		assertEquals(resources.get(0).getCode() + ".INSERT_ENTITY", resources.get(n - 4).getCode());

		paths.clear();
		entityFails = true;
		// When the entity save is refused over the ESB, only that one request is sent.
		metadataService.saveEntityResourceByMetadata();
		assertEquals(1, paths.size());
	}
}
