/*
 * Drives the JMS exchange of the application context and checks the results in the database
 * through MdaTestViews. All tests of the class share one set of views: every @Before fetches the
 * shared instance, and @AfterClass drops it once. Stores finish asynchronously, so await() polls
 * until the expected rows are there. The request test subscribes to the response topic before
 * sending, because a topic does not keep messages for consumers that subscribe later.
 */
package mda.service;

import static mda.dao.MdaTestViews.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;
import javax.jms.Connection;
import javax.jms.ConnectionFactory;
import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageConsumer;
import javax.jms.Session;
import javax.jms.TextMessage;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.context.ApplicationContext;
import org.springframework.jms.core.JmsTemplate;
import org.springframework.jms.core.MessageCreator;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;

import com.thoughtworks.xstream.XStream;
import mda.dao.MdaTestViews;

/** JMS exchange on the embedded broker: stores, requests answered on the response topic, service messages. */
@RunWith(SpringJUnit4ClassRunner.class)
@ContextConfiguration("classpath:applicationContext.xml")
public class JmsExchangeTest {

	private MdaTestViews v;

	@Resource
	private IJMSServiceManager jMSServiceManager;

	@Resource
	private JmsTemplate storeSender;

	@Resource
	private ConnectionFactory jmsConnectionFactory;

	@Resource
	private ApplicationContext context;

	@Before
	public void makeViews() throws Exception {
		// This is called before every test, but the views are dropped only after the class, so
		// every test sees rows left by earlier ones.
		v = MdaTestViews.shared(context);
	}

	@AfterClass
	public static void dropViews() throws Exception {
		// Must be static because JUnit runs @AfterClass methods without an instance.
		MdaTestViews.dropShared();
	}

	/** Waits (at most 20 s) until the table has n rows that match the condition, and gives them. */
	private List<Map<String, Object>> await(String table, String where, int n) throws InterruptedException {
		// Polls every 200 ms and stops as soon as n rows match. The last query returns whatever is
		// there, possibly fewer than n, and the caller's assertion then reports the shortfall.
		for (int i = 0; i < 100 && v.rows("select * from " + table + " where " + where).size() < n; i++) {
			Thread.sleep(200);
		}
		return v.rows("select * from " + table + " where " + where);
	}

	/** The store message carries the fixed batch of 20 rows (ids 1 to 20), here into the child view. */
	@Test
	public void storeMessageSavesTheBatch() throws Exception {
		jMSServiceManager.storeData4JMS(v.item);
		assertEquals(20, await(v.itemTable, "id between 1 and 20", 20).size());
	}

	@Test
	@SuppressWarnings("unchecked")
	public void requestIsAnsweredOnTheResponseTopic() throws Exception {
		// The store is sent straight to the serviceDestination bean as an XStream XML list of two
		// rows, with the view name as RequestDataName and the store exchange type.
		storeSender.send((Destination) context.getBean("serviceDestination"), new MessageCreator() {
			public Message createMessage(Session session) throws JMSException {
				TextMessage message = session.createTextMessage(new XStream().toXML(new ArrayList<Object>(Arrays.asList(
						row("id", "S1", "name", "sam"), row("id", "S2", "name", "sue")))));
				message.setStringProperty(ExchangeConstants.RequestDataName, v.ord);
				message.setStringProperty(ExchangeConstants.ExchangeType, ExchangeConstants.XStreamXMLStore);
				return message;
			}
		});
		// Waits for both rows so that the request below can find them.
		await(v.ordTable, "id in ('S1', 'S2')", 2);

		// A plain JMS connection is used so the consumer exists and delivery is started before the
		// request goes out.
		Connection connection = jmsConnectionFactory.createConnection();
		try {
			Session session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
			MessageConsumer responses = session.createConsumer((Destination) context.getBean("responseDestination"));
			connection.start();
			jMSServiceManager.requestData4JMS(v.ord, v.node("name", "=", "sam"));
			// receive returns null after 20,000 ms without a message, and the next assertion fails
			// on that.
			TextMessage answer = (TextMessage) responses.receive(20000);
			assertNotNull(answer);
			assertEquals(ExchangeConstants.XStreamXMLGet, answer.getStringProperty(ExchangeConstants.ExchangeType));
			List<Map<String, Object>> rows = (List<Map<String, Object>>) new XStream().fromXML(answer.getText());
			assertEquals(1, rows.size());
			assertEquals("S1", rows.get(0).get("id"));

			// A null condition asks for every row: at least the two stored above, and more if
			// other tests left rows in the shared view.
			jMSServiceManager.requestData4JMS(v.ord, null);
			answer = (TextMessage) responses.receive(20000);
			assertTrue(((List<Object>) new XStream().fromXML(answer.getText())).size() >= 2);
		} finally {
			// Closing the connection also closes its session and its consumer.
			connection.close();
		}
	}
}
