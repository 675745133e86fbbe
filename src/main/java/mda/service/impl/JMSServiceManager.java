/*
 * Sends exchange messages over JMS through two Spring JmsTemplates. requestData4JMS asks for data:
 * the body is the name and the condition rides in a string property. storeData4JMS builds a fixed
 * batch of rows and sends it as XStream XML, with the name in a property. On every message the
 * ExchangeType property tells the receiver how to treat it.
 */
package mda.service.impl;

import com.thoughtworks.xstream.XStream;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.jms.JMSException;
import javax.jms.Session;
import javax.jms.TextMessage;

import mda.metadata.entites.ExpressionNode;
import mda.service.ExchangeConstants;
import mda.service.IJMSServiceManager;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.jms.core.JmsTemplate;
import org.springframework.jms.core.MessageCreator;

public class JMSServiceManager implements IJMSServiceManager {

    /**
     * Optional injection leaves the field null when no such bean exists; the setter below is the
     * other way to supply it.
     */
    @Autowired(required = false)
    @Qualifier("requestSender")
    private JmsTemplate requestSender;

    @Autowired(required = false)
    @Qualifier("storeSender")
    private JmsTemplate storeSender;

    /**
     * Body carries the name; the condition travels as an XStream XML string property (a one-node list, the form
     * the receiver reads, or null). ExchangeType
     * ConsumeRequest tells the receiver what kind of message this is.
     */
    @Override
    public void requestData4JMS(final String name, final ExpressionNode condition) {
        System.out.println("JMSServiceManager: Receive Params:name="
                + name + ",condition=" + condition);
        // The template calls createMessage with a session it manages and sends the result to its
        // default destination. name and condition are final so the anonymous class can capture
        // them.
        requestSender.send(new MessageCreator() {
            @Override
            public TextMessage createMessage(Session session)
                    throws JMSException {
                TextMessage textMessage = session.createTextMessage();
                textMessage.setText(name);
                XStream xStream = new XStream();
                String message = xStream.toXML(condition == null ? null : Collections.singletonList(condition));
                textMessage.setStringProperty(ExchangeConstants.RequestDataCondition, message);
                textMessage.setStringProperty(ExchangeConstants.ExchangeType,ExchangeConstants.ConsumeRequest);
                return textMessage;
            }
        });
        System.out.println("JMSServiceManager: send message end.."
                + System.currentTimeMillis());
    }

    @Override
    public void storeData4JMS(final String name) {
        System.out.println("JMSServiceManager: Receive Params:name="
                + name + System.currentTimeMillis());
        // The outer loop runs once, so there is one batch of 20 rows with ids 1 to 20. Each field
        // is its name plus the id, e.g. row 3 has field1 "field13".
        List<List<Map<String, Object>>> updateList = new ArrayList<List<Map<String, Object>>>();
        for (int i = 1; i <= 1; i++) {
            final List<Map<String, Object>> rowList = new ArrayList<Map<String, Object>>();
            updateList.add(rowList);
            for (int j = 1; j <= 20; j++) {
                Map<String, Object> row = new HashMap<String, Object>();
                row.put("id", i * j);
                row.put("field1", "field1" + (i * j));
                row.put("field2", "field2" + (i * j));
                row.put("field3", "field3" + (i * j));
                row.put("field4", "field4" + (i * j));
                row.put("field5", "field5" + (i * j));
                row.put("field6", "field6" + (i * j));
                row.put("field7", "field7" + (i * j));
                row.put("field8", "field8" + (i * j));
                row.put("field9", "field9" + (i * j));
                // Every row carries delta "insert".
                row.put("delta", "insert");
                rowList.add(row);
            }
        }
        // One message per batch: the body is the XML of the row list, and RequestDataName and
        // ExchangeType go in properties.
        for (int index = 0; index < updateList.size(); index++) {
            final List<Map<String, Object>> resultList = updateList.get(index);
            storeSender.send(new MessageCreator() {
                @Override
                public TextMessage createMessage(Session session)
                        throws JMSException {
                    TextMessage textMessage = session.createTextMessage();
                    XStream xStream = new XStream();
                    String message = xStream.toXML(resultList);
                    textMessage.setText(message);
                    textMessage.setStringProperty(ExchangeConstants.RequestDataName, name);
                    textMessage.setStringProperty(ExchangeConstants.ExchangeType,ExchangeConstants.XStreamXMLStore);
                    return textMessage;
                }
            });
        }
        System.out.println("JMSServiceManager: send message end.."
                + System.currentTimeMillis());
    }

    public JmsTemplate getRequestSender() {
        return requestSender;
    }

    public void setRequestSender(JmsTemplate requestSender) {
        this.requestSender = requestSender;
    }

    public JmsTemplate getStoreSender() {
        return storeSender;
    }

    public void setStoreSender(JmsTemplate storeSender) {
        this.storeSender = storeSender;
    }
}
