package mda.service;

import java.util.List;
import java.util.Map;

import mda.metadata.entites.ExpressionNode;

/**
 * 本地交换服务接口类 
 *
 */
public interface ILocalServiceManager {
    
    /**
     * 测试请求
     * @param token
     * @param condition
     * @return
     */
    public List<Object> getExchangeObjectList(String token,
            ExpressionNode condition);
    
    /**
     * 获取交换对象
     * @param name
     * @param expNode
     * @return
     * @throws Exception
     */
    public List<Map<String, Object>> getExchangeMapList(String name,
            List<ExpressionNode> expNode) throws Exception;
  
    /**
     * 入库交换对象
     * @param name
     * @param mapList
     * @return
     * @throws Exception
     */
    public int batchUpdateExchangeData(String name,
            List<Map<String, Object>> mapList) throws Exception;
       
}
