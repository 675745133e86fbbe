/*
 * JAX-WS contract for exchanging rows of named data as lists of maps. Map-typed results and
 * parameters cross the wire through ExchangeRowAdapter.
 */
package mda.service;

import java.util.List;
import java.util.Map;

import javax.jws.WebMethod;
import javax.jws.WebService;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;
import javax.xml.ws.RequestWrapper;
import javax.xml.ws.ResponseWrapper;

import mda.metadata.entites.ExpressionNode;

@WebService(targetNamespace = "http://ws.service.example/", 
		name = "webServiceManager")
public interface IWebServiceManager {
	public List<Object> getExchangeObjectList(String token,
			ExpressionNode condition);
	
	/**
	 * The adapter converts each map row, because JAXB cannot bind a Map directly.
	 */
	@XmlJavaTypeAdapter(ExchangeRowAdapter.class)
	public List<Map<String, Object>> getExchangeMapList(String name,
			List<ExpressionNode> expNode);
	
	@XmlJavaTypeAdapter(ExchangeRowAdapter.class)
	public List<Map<String, Object>> testGetExchangeMapList(String token,String name,String condition,String data);
	
	/**
	 * Two overloads share this name: one takes rows as maps, the other takes a String payload (XStream XML of the rows;
	 * over SOAP the operation batchUpdateExchangeDataByXml).
	 */
	public int batchUpdateExchangeData(String name, @XmlJavaTypeAdapter(ExchangeRowAdapter.class) List<Map<String, Object>> resultList);
	
	/**
	 * Without its own operationName and wrapper classes, this overload would take the same
	 * operation name and wrapper bean names as the map-based one.
	 */
	@WebMethod(operationName = "batchUpdateExchangeDataByXml")
	@RequestWrapper(className = "mda.service.jaxws.BatchUpdateExchangeDataByXml")
	@ResponseWrapper(className = "mda.service.jaxws.BatchUpdateExchangeDataByXmlResponse")
	public int batchUpdateExchangeData(String name, String data);
	
	public void test();
}
