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

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.context.ApplicationContext;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;

import com.sun.net.httpserver.HttpServer;
import com.thoughtworks.xstream.XStream;

/** J13: each operation of the SOAP service, called over HTTP on localhost. */
@RunWith(SpringJUnit4ClassRunner.class)
@ContextConfiguration("classpath:applicationContext.xml")
public class WebServiceManagerTest {

	private static ExchangeView view;

	@Resource
	private HttpServer webServiceHttpServer;

	@Resource
	private ApplicationContext context;

	private IWebServiceManager client;

	private String url;

	@Before
	public void connect() throws Exception {
		if (view == null) {
			view = new ExchangeView(context);
		}
		url = "http://localhost:" + webServiceHttpServer.getAddress().getPort() + "/ws/webServiceManager";
		client = Service.create(new URL(url + "?wsdl"), new QName("http://ws.service.example/", "webServiceManager")).getPort(IWebServiceManager.class);
	}

	@AfterClass
	public static void dropView() {
		if (view != null) {
			view.drop();
			view = null;
		}
	}

	@Test
	public void callsEachOperation() {
		client.test();
		List<Object> nodes = client.getExchangeObjectList("token", view.node("name", "=", "x"));
		assertEquals("like", ((ExpressionNode) nodes.get(0)).getOperator());

		assertEquals(1, client.batchUpdateExchangeData(view.name, new ArrayList<Map<String, Object>>(Arrays.asList(
				row("id", "W1", "name", "wes", "qty", 5), row("id", "W2", "name", "wil")))));
		String xml = new XStream().toXML(new ArrayList<Object>(Arrays.asList(row("id", "W3", "name", "xi"))));
		assertEquals(1, client.batchUpdateExchangeData(view.name, xml));
		assertEquals(3, view.rows("").size());

		List<Map<String, Object>> rows = client.getExchangeMapList(view.name, Arrays.asList(view.node("name", "=", "wes")));
		assertEquals(1, rows.size());
		assertEquals("W1", rows.get(0).get("id"));
		assertEquals(5, rows.get(0).get("qty"));
		assertEquals("W3", client.testGetExchangeMapList(view.name, "name", "=", "xi").get(0).get("id"));
		assertEquals(3, client.testGetExchangeMapList(view.name, null, null, null).size());
	}

	@Test
	public void storesValuesSentWithoutType() throws Exception {
		ExchangeView own = new ExchangeView(context);
		try {
			String row = "<arg1><entry><key>id</key><value>W7</value></entry><entry><key>qty</key><value>7</value></entry></arg1>";
			HttpURLConnection http = (HttpURLConnection) new URL(url).openConnection();
			http.setDoOutput(true);
			http.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
			http.getOutputStream().write(("<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\"><s:Body>"
					+ "<w:batchUpdateExchangeData xmlns:w=\"http://ws.service.example/\"><arg0>" + own.name + "</arg0>" + row
					+ "</w:batchUpdateExchangeData></s:Body></s:Envelope>").getBytes("UTF-8"));
			assertTrue(new Scanner(http.getInputStream(), "UTF-8").useDelimiter("\\A").next().contains("<return>1</return>"));
			assertEquals(1, own.count("id = 'W7' and qty = 7"));
		} finally {
			own.drop();
		}
	}

	@Test
	public void answersZeroWhenRowsCannotBeStored() {
		assertEquals(0, client.batchUpdateExchangeData("NO_SUCH_VIEW", new ArrayList<Map<String, Object>>(Arrays.asList(
				row("id", "W9")))));
		List<Map<String, Object>> none = client.getExchangeMapList("NO_SUCH_VIEW", null);
		assertTrue(none == null || none.isEmpty());
	}
}
