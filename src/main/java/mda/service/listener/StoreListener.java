/*
 * Stores data pushed over JMS. A text message tagged "XStream.XML.Store" has its body decoded by
 * XStream into a list of row maps, which are written through batchUpdateExchangeData under the
 * name in the RequestDataName property. Other messages are only logged. A failed write is rethrown
 * as a RuntimeException, while JMS exceptions are printed and swallowed.
 */
package mda.service.listener;

import com.thoughtworks.xstream.XStream;

import java.util.List;
import java.util.Map;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageListener;
import javax.jms.TextMessage;

import mda.service.ILocalServiceManager;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;

public class StoreListener implements MessageListener {
	
	@Autowired(required=false) @Qualifier("localServiceManager")
	private ILocalServiceManager localServiceManager;
		
	public void onMessage(Message message) {

		try {
			String exchangeType = message.getStringProperty("ResultSetType");
			if (message instanceof TextMessage) {
				if ("XStream.XML.Store".equals(exchangeType)){
					// This name is passed to the service manager as it stands; it is null when the
					// sender set no RequestDataName property.
					String vdmName = message.getStringProperty("RequestDataName");
					String msg = ((TextMessage) message).getText();
					XStream xStream = new XStream();
					List<Map<String,Object>> maps = (List<Map<String,Object>>)xStream.fromXML(msg);					
					try {
						localServiceManager.batchUpdateExchangeData(vdmName, maps);
					} catch (Exception e) {						
						e.printStackTrace();
						// Rethrowing skips the "Store finish" log, so that line appears only after
						// a successful write.
						throw new RuntimeException(e);
					}
					System.out.println("StoreListener: Store finish.."+System.currentTimeMillis());
				}else{
					System.out.println("StoreListener: Other Request...");
				} 			
			}else{
				System.out.println("StoreListener: Other Request...");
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
