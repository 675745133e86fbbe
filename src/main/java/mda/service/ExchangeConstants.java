package mda.service;

/**
 * 交换使用的常量
 */
public class ExchangeConstants {
    
    /**  交换类型 **/
    public static final String ExchangeType = "ResultSetType";
    
    /**  交换类型 - XML直接入库**/
    public static final String XStreamXMLStore = "XStream.XML.Store";
    
    /**  交换类型 - Json直接入库 **/
    public static final String XStreamJsonStore = "XStream.Json.Store";
    
    /**  交换类型 - XML请求后因处理入库  **/
    public static final String XStreamXMLGet = "XStream.XML.Get";
    
    /** 交换类型 - Json请求后处理入库  **/
    public static final String XStreamJsonGet = "XStream.Json.Get";
    
    /**  交换类型 - 消费请求  **/
    public static final String ConsumeRequest = "ConsumeRequest";
    
    /**交换消息头name**/
    public static final String RequestDataName = "RequestDataName";
    
    /**交换消息头condition**/
    public static final String RequestDataCondition = "RequestDataCondition";
}
