/*
 * Logs each JMS message to standard output, with the text chosen by the message's runtime type.
 * The sender is read from the string property user and is shown only for object and text messages.
 * Map messages show only their name entry and bytes messages only their body length. Any other
 * type prints the message object itself.
 */
package mda.jms;

import javax.jms.BytesMessage;
import javax.jms.JMSException;
import javax.jms.MapMessage;
import javax.jms.Message;
import javax.jms.MessageListener;
import javax.jms.ObjectMessage;
import javax.jms.TextMessage;

/**
 * Prints each message received on the topic subscribed by JMSTopicReceiver.
 */
public class JMSTopicListener implements MessageListener {

	public void onMessage(Message message) {
		try {
			String user = message.getStringProperty("user");
			if (message instanceof ObjectMessage) {
				System.out.println("JMSTopicListener: This is a ObjectMsg from " + user + ":"
						+ ((ObjectMessage) message).getObject());
			} else if (message instanceof TextMessage) {
				System.out.println("JMSTopicListener: This is a TextMsg from " + user + ":"
						+ ((TextMessage) message).getText());
			} else if (message instanceof MapMessage) {
				System.out.println("JMSTopicListener: This is a MapMsg:" + ((MapMessage) message).getString("name"));
			} else if (message instanceof BytesMessage) {
				System.out.println("JMSTopicListener: This is a BytesMsg of "
						+ ((BytesMessage) message).getBodyLength() + " bytes");
			} else {
				System.out.println("JMSTopicListener: " + message);
			}
		} catch (JMSException e) {
			e.printStackTrace();
		}
	}
}
