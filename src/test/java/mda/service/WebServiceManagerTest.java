/*
 * Calls the SOAP service published on the context's HttpServer, both through a JAX-WS proxy built
 * from the WSDL and through a hand-written SOAP envelope, then checks the ord view's table
 * directly. connect() builds the endpoint URL from the server's actual port before each test. A
 * test that needs views makes its own, and @After drops them only if one was made. The batch
 * operation answers 1 when it stored a batch and 0 when the view is unknown.
 */
package mda.service;

import static mda.dao.MdaTestViews.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

import javax.annotation.Resource;
import javax.xml.namespace.QName;
import javax.xml.ws.Service;

import mda.dao.MdaTestViews;
import mda.metadata.entites.ExpressionNode;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.context.ApplicationContext;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;

import com.sun.net.httpserver.HttpServer;
import com.thoughtworks.xstream.XStream;

/** Each operation of the SOAP service, called over HTTP on localhost, on a data view. */
@RunWith(SpringJUnit4ClassRunner.class)
@ContextConfiguration("classpath:applicationContext.xml")
public class WebServiceManagerTest {

	private MdaTestViews v;

	@Resource
	private HttpServer webServiceHttpServer;

	@Resource
	private ApplicationContext context;

	private IWebServiceManager client;

	private String url;

	@Before
	public void connect() throws Exception {
		// The port is read from the running server, not fixed in the test.
		url = "http://localhost:" + webServiceHttpServer.getAddress().getPort() + "/ws/webServiceManager";
		// The namespace and local name must match the published WSDL, or getPort fails.
		client = Service.create(new URL(url + "?wsdl"), new QName("http://ws.service.example/", "webServiceManager")).getPort(IWebServiceManager.class);
	}

	@After
	public void dropViews() throws Exception {
		// answersZeroWhenRowsCannotBeStored makes no views, so v is still null when that test
		// ends.
		if (v != null) {
			v.drop();
		}
	}

	@Test
	public void callsEachOperation() throws Exception {
		v = new MdaTestViews(context, null, false);
		client.test();
		// A node sent with operator = comes back with operator like.
		List<Object> nodes = client.getExchangeObjectList("token", v.node("name", "=", "x"));
		assertEquals("like", ((ExpressionNode) nodes.get(0)).getOperator());

		// A two-row batch answers 1, so the return value does not count rows.
		assertEquals(1, client.batchUpdateExchangeData(v.ord, new ArrayList<Map<String, Object>>(Arrays.asList(
				row("id", "W1", "name", "wes"), row("id", "W2", "name", "wil")))));
		// The same operation in its string form, with an XStream-encoded list.
		String xml = new XStream().toXML(new ArrayList<Object>(Arrays.asList(row("id", "W3", "name", "xi"))));
		assertEquals(1, client.batchUpdateExchangeData(v.ord, xml));
		// Three rows in all: W1 and W2 from the map batch and W3 from the XML batch. The test's
		// own views start empty.
		assertEquals(3, v.rows("select * from " + v.ordTable).size());

		List<Map<String, Object>> rows = client.getExchangeMapList(v.ord, Arrays.asList(v.node("name", "=", "wes")));
		assertEquals(1, rows.size());
		assertEquals("W1", rows.get(0).get("id"));
		assertEquals("W3", client.testGetExchangeMapList(v.ord, "name", "=", "xi").get(0).get("id"));
		// With null field, operator and value, all three rows come back.
		assertEquals(3, client.testGetExchangeMapList(v.ord, null, null, null).size());
	}

	@Test
	public void storesValuesSentWithoutType() throws Exception {
		v = new MdaTestViews(context, null, false);
		// The entries carry no type attributes, so the values reach the service untyped; the row
		// must still be stored exactly as given.
		String row = "<arg1><entry><key>id</key><value>W7</value></entry><entry><key>name</key><value>w7</value></entry></arg1>";
		HttpURLConnection http = (HttpURLConnection) new URL(url).openConnection();
		// setDoOutput together with writing a body makes the request a POST.
		http.setDoOutput(true);
		http.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
		http.getOutputStream().write(("<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\"><s:Body>"
				+ "<w:batchUpdateExchangeData xmlns:w=\"http://ws.service.example/\"><arg0>" + v.ord + "</arg0>" + row
				+ "</w:batchUpdateExchangeData></s:Body></s:Envelope>").getBytes("UTF-8"));
		// The \A delimiter reads the whole response as one token; it must contain a return value
		// of 1.
		assertTrue(new Scanner(http.getInputStream(), "UTF-8").useDelimiter("\\A").next().contains("<return>1</return>"));
		assertEquals(1, v.rows("select * from " + v.ordTable + " where id = 'W7' and name = 'w7'").size());
	}

	@Test
	public void answersZeroWhenRowsCannotBeStored() {
		// For an unknown view the write answers 0, and the read gives null or an empty list
		// instead of a fault.
		assertEquals(0, client.batchUpdateExchangeData("NO_SUCH_VIEW", new ArrayList<Map<String, Object>>(Arrays.asList(
				row("id", "W9")))));
		List<Map<String, Object>> none = client.getExchangeMapList("NO_SUCH_VIEW", null);
		assertTrue(none == null || none.isEmpty());
	}
}
