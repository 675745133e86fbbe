/*
 * Exposes the local exchange-data service as a SOAP web service, with each operation forwarding to
 * localServiceManager. Every operation except getExchangeObjectList and test catches any
 * exception, prints it and returns null or 0. Injection of the manager is optional, so the field
 * stays null unless a localServiceManager bean exists or the setter is called.
 */
package mda.service.impl;

import com.thoughtworks.xstream.XStream;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.jws.WebService;

import mda.metadata.entites.ExpressionNode;
import mda.service.ILocalServiceManager;
import mda.service.IWebServiceManager;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;

@WebService(endpointInterface = "mda.service.IWebServiceManager", serviceName = "webServiceManager",
		targetNamespace = "http://ws.service.example/")
public class WebServiceManager implements IWebServiceManager {
	@Autowired(required = false)
	@Qualifier("localServiceManager")
	private ILocalServiceManager localServiceManager;
	@Override
	public List<Object> getExchangeObjectList(String token,
			ExpressionNode condition) {
		return localServiceManager.getExchangeObjectList(token, condition);
	}

	@Override
	public List<Map<String, Object>> getExchangeMapList(String name,
			List<ExpressionNode> condition) {
		try {
			return localServiceManager.getExchangeMapList(name, condition);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public List<Map<String, Object>> testGetExchangeMapList(String name, String leftPart, String operator,
			String value) {
		ExpressionNode root = null;
		// A condition node is built only when leftPart, operator and value are all non-empty; e.g.
		// name user, leftPart age, operator > and value 18 give one non-associative node on
		// user.age. Otherwise the manager receives an empty condition list.
		if(StringUtils.isNotEmpty(leftPart) && StringUtils.isNotEmpty(operator) && StringUtils.isNotEmpty(value)) {
			root = new ExpressionNode();
			root.setOperator(operator);
			// 条件: <name>.<leftPart> <operator> <value>
			root.setSource(name);
			root.setProperty(leftPart);
			root.setValue(value);
			root.setIsAssociate(false);
			ExpressionNode left = new ExpressionNode();
			List<Object> nodeList1 = new ArrayList<Object>();
			nodeList1.add(leftPart);
			ExpressionNode right = new ExpressionNode();
			List<Object> nodeList2 = new ArrayList<Object>();
			nodeList2.add(value);
		}
		List<ExpressionNode> root2 = new ArrayList<ExpressionNode>();
		if(root != null) {
			root2.add(root);
		}
		try {
			return localServiceManager.getExchangeMapList(name, root2);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	@Override
	public int batchUpdateExchangeData(String name, List<Map<String, Object>> mapList){
		try {
			return localServiceManager.batchUpdateExchangeData(name, mapList);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}
	@Override
	public int batchUpdateExchangeData(String name, String xml) {
		XStream xStream = new XStream();
		// The XML must deserialise to a List of Maps. Conversion happens before the try, so an
		// XStream error or failed cast reaches the caller instead of returning 0.
		List<Map<String, Object>> mapList = (List<Map<String, Object>>) xStream.fromXML(xml);
		try {
			return localServiceManager.batchUpdateExchangeData(name, mapList);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}
	@Override
	public void test() {
		System.out.println("test");
	}
	public ILocalServiceManager getLocalServiceManager() {
		return localServiceManager;
	}

	public void setLocalServiceManager(ILocalServiceManager localServiceManager) {
		this.localServiceManager = localServiceManager;
	}
}
