package mda.service;

import java.util.List;
import java.util.Map;

import javax.jws.WebService;

import mda.metadata.entites.ExpressionNode;

/**
 * Exposed as a SOAP service; the method signatures form the published contract.
 */
@WebService(targetNamespace = "http://ws.service.example/", 
		name = "webServiceManager")
public interface IWebServiceManager {
	public List<Object> getExchangeObjectList(String token,
			ExpressionNode condition);
	
	public List<Map<String, Object>> getExchangeMapList(String name,
			List<ExpressionNode> expNode);
	
	public List<Map<String, Object>> testGetExchangeMapList(String token,String name,String condition,String data);
	
	/**
	 * Two overloads share this name: one takes rows as maps, the other takes a String payload.
	 */
	public int batchUpdateExchangeData(String name, List<Map<String, Object>> resultList);
	
	public int batchUpdateExchangeData(String name, String data);
	
	public void test();
}
