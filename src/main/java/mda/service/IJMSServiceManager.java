package mda.service;

import javax.jws.WebService;

import mda.metadata.entites.ExpressionNode;

/**
 * Both operations return void; results arrive asynchronously over JMS.
 */
@WebService(targetNamespace = "http://ws.service.example/",
        name = "jMSServiceManager")
public interface IJMSServiceManager {
    
    /**
     * 通过JMS请求数据
     * @param name 请求数据的名称
     * @param condition 请求数据条件
     */
    public void requestData4JMS(String name,ExpressionNode condition);

    /**
     * 通过JMS数据入库
     * @param name 入库数据名称
     */
    public void storeData4JMS(String name);
}
