/*
 * Answers data requests that arrive over JMS. A text message whose ResultSetType property is
 * "ConsumeRequest" carries a data name in its body and an optional XStream XML filter in its
 * RequestDataCondition property. The listener fetches the matching rows through the local service
 * manager and sends them back through the responseSender template as XStream XML, tagged
 * "XStream.XML.Get". Any other message is only logged.
 */
package mda.service.listener;

import com.thoughtworks.xstream.XStream;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageListener;
import javax.jms.Session;
import javax.jms.TextMessage;

import mda.metadata.entites.ExpressionNode;
import mda.service.ILocalServiceManager;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.jms.core.JmsTemplate;
import org.springframework.jms.core.MessageCreator;

public class ConsumeRequestListener implements MessageListener{

	/**
	 * Injected only when a bean with this name exists; onMessage calls it for every ConsumeRequest
	 * message, so it must be present for replies to be sent.
	 */
	@Autowired(required=false) @Qualifier("responseSender")
	private JmsTemplate responseSender;
	
	@Autowired(required=false) @Qualifier("localServiceManager")
	private ILocalServiceManager localServiceManager;
	
	public void onMessage(Message message) {

		try {
			String exchangeType = message.getStringProperty("ResultSetType");
			// Declared final because the anonymous MessageCreator below captures it.
			final String requestDataCondition = message.getStringProperty("RequestDataCondition");		
			System.out.println("ConsumeRequestListener: exchangeType:"
							   +exchangeType+";requestDataCondition:"
							   +requestDataCondition+System.currentTimeMillis());
			if (message instanceof TextMessage) {
				if ("ConsumeRequest".equals(exchangeType)){
					final String vdmName = ((TextMessage)message).getText();
					System.out.println("ConsumeRequestListener:accept vdnname:"+vdmName);
					// JmsTemplate calls createMessage with its own session during send, so the
					// data lookup and serialization run inside this send call, and the log line
					// after it follows both.
					responseSender.send(new MessageCreator(){
						@Override
						public TextMessage createMessage(Session session) throws JMSException {
							TextMessage textMessage = session.createTextMessage();
							XStream xStream = new XStream();
							// Lets this XStream instance handle types in mda.metadata and all its
							// subpackages, which covers the ExpressionNode list in the filter XML.
							xStream.allowTypesByWildcard(new String[] { "mda.metadata.**" });
							// Defaults to an empty condition list, so a null or empty
							// RequestDataCondition asks for the data with no filter.
							List<ExpressionNode> expressionNode = new ArrayList<ExpressionNode>(); 
							if(StringUtils.isNotEmpty(requestDataCondition)){
								System.out.println(requestDataCondition);
								expressionNode = (List<ExpressionNode>)xStream.fromXML(requestDataCondition);
							}
							System.out.println("ConsumeRequestListener: Start Get Data..."
										   +System.currentTimeMillis());
							// If the lookup or serialization throws, the stack trace is printed
							// and the reply is still returned, with no text and no ResultSetType
							// property set.
							try {
								List<Map<String,Object>> maps = localServiceManager.getExchangeMapList(vdmName,expressionNode);
								System.out.println("ConsumeRequestListener: End Get Data, Size:"
										   +maps.size()+" "
										   +System.currentTimeMillis());
								String message = xStream.toXML(maps);
								textMessage.setText(message);
								textMessage.setStringProperty("ResultSetType", "XStream.XML.Get");
							} catch (Exception e) {
								e.printStackTrace();
							}
							return textMessage;
						}
					});
					System.out.println("ConsumeRequestListener: send message end.."+System.currentTimeMillis());
				}
				else{
					System.out.println("ConsumeRequestListener: Other Request...");
				} 			
			}else{
				System.out.println("ConsumeRequestListener: Other Request...");
			}
		}catch (JMSException e) {
			e.printStackTrace();
		}
	}

	public ILocalServiceManager getLocalServiceManager() {
		return localServiceManager;
	}

	public void setLocalServiceManager(ILocalServiceManager localServiceManager) {
		this.localServiceManager = localServiceManager;
	}

}
