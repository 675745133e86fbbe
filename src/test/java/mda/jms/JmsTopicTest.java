/*
 * Builds a topic receiver from the jms.* properties and uses its JNDI context to open a plain
 * consumer on MDATopic. The receiver and sender mains and then a sender instance publish, and each
 * message must arrive within ten seconds. The consumer connection is started before anything
 * publishes, because a non-durable consumer only gets messages sent while it is subscribed. Last,
 * a new connection tries to take a client id that is already in use.
 */
package mda.jms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Arrays;

import javax.jms.Connection;
import javax.jms.InvalidClientIDException;
import javax.jms.Message;
import javax.jms.MessageConsumer;
import javax.jms.ObjectMessage;
import javax.jms.Session;
import javax.jms.Topic;
import javax.jms.TopicConnectionFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;

import framework.common.tools.prop.PropertiesUtils;

/** The JMS topic client finds the embedded broker through its JNDI settings, and a published message arrives. */
@RunWith(SpringJUnit4ClassRunner.class)
@ContextConfiguration("classpath:applicationContext.xml")
public class JmsTopicTest {

	@Test
	public void publishesToTheTopicOfTheEmbeddedBroker() throws Exception {
		JMSTopicReceiver receiver = new JMSTopicReceiver(PropertiesUtils.getDefaultPropertiesValue("jms.url"),
				PropertiesUtils.getDefaultPropertiesValue("jms.jndi.factory"), "jmsConnectionFactory", "MDATopic",
				PropertiesUtils.getDefaultPropertiesValue("jms.jndi.user"), PropertiesUtils.getDefaultPropertiesValue("jms.jndi.password"));
		// init must run before getCtx, which the lookups below use.
		receiver.init();
		TopicConnectionFactory factory = (TopicConnectionFactory) receiver.getCtx().lookup("jmsConnectionFactory");
		Connection connection = factory.createConnection();
		try {
			MessageConsumer consumer = connection.createSession(false, Session.AUTO_ACKNOWLEDGE).createConsumer(
					(Topic) receiver.getCtx().lookup("MDATopic"));
			connection.start();
			// The receiver's main runs before the sender's, so its subscription exists when the
			// sender publishes.
			JMSTopicReceiver.main(new String[0]);
			JMSTopicSender.main(new String[0]);
			// Waits up to ten seconds; on a timeout receive returns null, which fails the
			// instanceof check.
			Message message = consumer.receive(10000);
			assertTrue(message instanceof ObjectMessage);
			assertEquals("JMS挺简单的123。。。", message.getStringProperty("user"));
			new JMSTopicSender(PropertiesUtils.getDefaultPropertiesValue("jms.url"), PropertiesUtils.getDefaultPropertiesValue("jms.jndi.factory"),
					"jmsConnectionFactory", "MDATopic", PropertiesUtils.getDefaultPropertiesValue("jms.jndi.user"),
					PropertiesUtils.getDefaultPropertiesValue("jms.jndi.password")).sender(new ArrayList<String>(Arrays.asList("a")));
			// The payload comes back equal to the list that was sent; ArrayList is Serializable,
			// as an ObjectMessage requires.
			assertEquals(Arrays.asList("a"), ((ObjectMessage) consumer.receive(10000)).getObject());
		} finally {
			connection.close();
		}
		// A second connection, made after the first is closed. setClientID throws
		// InvalidClientIDException when another connection holds the id, and finally closes the
		// connection either way.
		Connection sameClient = factory.createConnection();
		try {
			sameClient.setClientID("demoClient2");
			sameClient.start();
			fail("the receiver's durable subscriber holds client id demoClient2");
		} catch (InvalidClientIDException expected) {
		} finally {
			sameClient.close();
		}
	}
}
