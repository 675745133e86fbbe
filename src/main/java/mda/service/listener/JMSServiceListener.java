/*
 * Routes incoming JMS messages by their runtime type and, for text messages, by the ResultSetType
 * property. "XStream.XML.Get" text is decoded and its first row printed. "XStream.XML.Store" text
 * is decoded and written through batchUpdateExchangeData, under the name held in the
 * RequestDataName property. Stream, bytes and map messages are read and printed, and object
 * messages are cast to ExpressionNode. JMS exceptions are printed and swallowed, but a failed
 * store is rethrown unchecked.
 */
package mda.service.listener;

import com.thoughtworks.xstream.XStream;

import java.util.List;
import java.util.Map;

import javax.jms.BytesMessage;
import javax.jms.JMSException;
import javax.jms.MapMessage;
import javax.jms.Message;
import javax.jms.MessageListener;
import javax.jms.ObjectMessage;
import javax.jms.StreamMessage;
import javax.jms.TextMessage;

import mda.metadata.entites.ExpressionNode;
import mda.service.ILocalServiceManager;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;

public class JMSServiceListener implements MessageListener  {
	@Autowired(required=false) @Qualifier("localServiceManager")
	private ILocalServiceManager localServiceManager;
	
	public void onMessage(Message message) {
		try {
			String exchangeType = message.getStringProperty("ResultSetType");
			if(message instanceof TextMessage){
				if("XStream.XML.Get".equals(exchangeType)){
					System.out.println("JMSServiceListener: This is a TextMsg，Receive Data...");
					String msg = ((TextMessage)message).getText();
					XStream xStream = new XStream();
					List<Map<String,Object>> maps = (List<Map<String,Object>>)xStream.fromXML(msg);
					// An empty result list prints "No Result!" instead of a row.
					if(maps.size()>0){
						// Reflection prints the first map's fields as a string; the remaining rows
						// are not printed.
						System.out.println(ToStringBuilder.reflectionToString(maps.get(0)));
					}
					else{
						System.out.println("No Result!");
					}					
				}				
				else if("XStream.XML.Store".equals(exchangeType)){
					System.out.println("JMSServiceListener: This is a TextMsg，Save Data...");
					String vdmName = message.getStringProperty("RequestDataName");
					String msg = ((TextMessage)message).getText();
					XStream xStream = new XStream();
					List<Map<String,Object>> mapData = (List<Map<String,Object>>)xStream.fromXML(msg);
					try {
						localServiceManager.batchUpdateExchangeData(vdmName, mapData);
					} catch (Exception e) {
						e.printStackTrace();
						// Wrapping lets the checked failure escape onMessage, which declares no
						// exceptions, rather than be swallowed like a JMSException.
						throw new RuntimeException(e);
					}
				}												
			}
			else if (message instanceof StreamMessage){
				// Reads a string and then a double, so the sender must have written them in that
				// order; any other layout throws a JMSException subclass, which the catch below
				// prints.
				System.out.println("This is a StreamMsg:"+((StreamMessage)message).readString()
						                                       + "\t"                         
						                                       + ((StreamMessage)message).readDouble());
			}
			else if (message instanceof BytesMessage){
				byte buffer[]= new byte [1024];
				// Prints the number of bytes read into the 1024-byte buffer, not the bytes
				// themselves; a 300-byte body prints 300, and any body longer than 1024 bytes
				// prints 1024.
				System.out.println("This is a BytesMsg:"+((BytesMessage)message).readBytes(buffer));
			}
			else if (message instanceof MapMessage){
				// Reads only the entry keyed "name"; if that key is absent, getString returns null
				// and "null" is printed.
				System.out.println("This is a MapMsg:"+((MapMessage)message).getString("name"));
			}
			else if (message instanceof ObjectMessage){	
				String dataType = message.getStringProperty("ResultSetType");
				ExpressionNode expression;
				if("Array".equals(dataType)){
					System.out.println("This is a ObjectMsg");
					expression =  (ExpressionNode) ((ObjectMessage)message).getObject();
				}
				else{
					System.out.println("This is a ObjectMsg");
					expression =  (ExpressionNode) ((ObjectMessage)message).getObject();
				}
			}
		} catch (JMSException e) {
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
