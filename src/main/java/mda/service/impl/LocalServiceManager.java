/*
 * Local exchange service that reads and writes rows of a named data view through DataHandler,
 * after checking the global engine state in Vdm.ENGINESTATE. In "changeModel" both data calls
 * throw "进入队列", and in "migrationModel" they throw only when the view's Vdm is storable.
 * getExchangeObjectList ignores its inputs and returns a fixed node.
 */
package mda.service.impl;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import mda.handler.DataHandler;
import mda.metadata.EngineFactory;
import mda.metadata.entites.ExpressionNode;
import mda.metadata.entites.Vdm;
import mda.service.ILocalServiceManager;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;

@Service
public class LocalServiceManager implements ILocalServiceManager {

	@Autowired(required = false)
	@Qualifier("dataHandlerImpl4Adapter")
	private DataHandler dataHandler;
	
	@Autowired(required = false)
    @Qualifier("engineFactoryImpl")
	private EngineFactory engineFactory;

	/**
	 * Returns a one-element list holding a new ExpressionNode whose operator is "like", whatever
	 * token and condition are.
	 */
	@Override
	public List<Object> getExchangeObjectList(String token,
			ExpressionNode condition) {
		List<Object> expNodeList = new ArrayList<Object>();
		ExpressionNode expNode = new ExpressionNode();
		expNode.setOperator("like");
		ExpressionNode leftNode = new ExpressionNode();
		List valueList = new ArrayList();
		valueList.add("张三");
		expNodeList.add(expNode);
		return expNodeList;
	}

	@Override
	public List<Map<String, Object>> getExchangeMapList(String name,
			List<ExpressionNode> expNode) throws Exception {
	    // The Vdm is looked up before the state check, but it is read only in the "migrationModel"
	    // branch.
	    Vdm vdmMetadata = this.engineFactory.getEngine().getVdmManager()
		.findByName(name);
		if(Vdm.ENGINESTATE.equals("changeModel")) {
			 throw new Exception("进入队列");
		 }else if(Vdm.ENGINESTATE.equals("migrationModel")) {
			 if(vdmMetadata.getIsStorable()) {
				 throw new Exception("进入队列");
			 }
		 }
		System.out.println("LocalServiceManager: start get data:"
				+ System.currentTimeMillis());
		// null, 0 and -1 are passed to the handler as they are; the expression list goes through
		// unchanged.
		List<Map<String, Object>> list = this.dataHandler
				.getMapListByDataView(name, expNode, null, 0, -1);
		System.out.println("LocalServiceManager: end get data，size："
				+ list.size() + ".." + System.currentTimeMillis());
		return list;
	}

	@SuppressWarnings("unchecked")
	@Override
	public int batchUpdateExchangeData(String name,
			List<Map<String, Object>> mapList) throws Exception {
		Vdm vdmMetadata = this.engineFactory.getEngine().getVdmManager()
		.findByName(name);
		if(Vdm.ENGINESTATE.equals("changeModel")) {
		    throw new Exception("进入队列");
		}else if(Vdm.ENGINESTATE.equals("migrationModel")) {
			 if(vdmMetadata.getIsStorable()) {
				 throw new Exception("进入队列");
			 }
		}
		this.dataHandler.updateDataView(name, mapList);
		// Returns 1 after any successful update, whatever the row count, e.g. 50 rows still give
		// 1.
		return 1;
	}

	
	public DataHandler getDataHandler() {
		return dataHandler;
	}

	public void setDataHandler(DataHandler dataHandler) {
		this.dataHandler = dataHandler;
	}

    public EngineFactory getEngineFactory() {
        return engineFactory;
    }

    public void setEngineFactory(EngineFactory engineFactory) {
        this.engineFactory = engineFactory;
    }
	
	
}
