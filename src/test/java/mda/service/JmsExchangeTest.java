package mda.service;

import static mda.dao.MdaTestViews.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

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

	private static ExchangeView view;

	@Resource
	private IJMSServiceManager jMSServiceManager;

	@Resource
	private JmsTemplate storeSender;

	@Resource
	private ConnectionFactory jmsConnectionFactory;

	@Resource
	private ApplicationContext context;

	@Before
	public void makeView() {
		if (view == null) {
			view = new ExchangeView(context);
		}
	}

	@AfterClass
	public static void dropView() {
		if (view != null) {
			view.drop();
			view = null;
		}
	}

	/** Waits (at most 20 s) until the view's table has n rows that match the condition. */
	private void await(String where, int n) throws InterruptedException {
		for (int i = 0; i < 100 && view.count(where) < n; i++) {
			Thread.sleep(200);
		}
	}

	@Test
	public void storeMessageSavesTheBatch() throws Exception {
		jMSServiceManager.storeData4JMS(view.name);
		Set<Object> ids = new HashSet<Object>(), field1 = new HashSet<Object>();
		await("field1 is not null", 20);
		for (Map<String, Object> row : view.rows("")) {
			if (row.get("field1") != null) {
				ids.add(row.get("id"));
				field1.add(row.get("field1"));
			}
		}
		assertEquals(20, field1.size());
		assertTrue(ids.contains("1") && ids.contains("20"));
		assertTrue(field1.contains("field11") && field1.contains("field120"));
	}

	@Test
	@SuppressWarnings("unchecked")
	public void requestIsAnsweredOnTheResponseTopic() throws Exception {
		storeSender.send((Destination) context.getBean("serviceDestination"), new MessageCreator() {
			public Message createMessage(Session session) throws JMSException {
				TextMessage message = session.createTextMessage(new XStream().toXML(new ArrayList<Object>(Arrays.asList(
						row("id", "S1", "name", "sam", "qty", 7), row("id", "S2", "name", "sue")))));
				message.setStringProperty(ExchangeConstants.RequestDataName, view.name);
				message.setStringProperty(ExchangeConstants.ExchangeType, ExchangeConstants.XStreamXMLStore);
				return message;
			}
		});
		await("id in ('S1', 'S2')", 2);

		Connection connection = jmsConnectionFactory.createConnection();
		try {
			Session session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
			MessageConsumer responses = session.createConsumer((Destination) context.getBean("responseDestination"));
			connection.start();
			jMSServiceManager.requestData4JMS(view.name, view.node("name", "=", "sam"));
			TextMessage answer = (TextMessage) responses.receive(20000);
			assertNotNull(answer);
			assertEquals(ExchangeConstants.XStreamXMLGet, answer.getStringProperty(ExchangeConstants.ExchangeType));
			List<Map<String, Object>> rows = (List<Map<String, Object>>) new XStream().fromXML(answer.getText());
			assertEquals(1, rows.size());
			assertEquals("S1", rows.get(0).get("id"));

			jMSServiceManager.requestData4JMS(view.name, null);
			answer = (TextMessage) responses.receive(20000);
			assertTrue(((List<Object>) new XStream().fromXML(answer.getText())).size() >= 2);
		} finally {
			connection.close();
		}
	}
}
