/*
 * Subscribes to a JMS topic through JNDI and hands incoming messages to a JMSTopicListener. A
 * constructor or the setters store the provider URL, initial-context class, connection factory
 * name, topic name and credentials. init turns these into a JNDI Context. main then uses getCtx to
 * look up the connection factory and topic, opens a connection with a fixed client ID, creates a
 * durable subscriber and starts delivery, so init has to run before getCtx returns anything but
 * null.
 */
package mda.jms;

import framework.common.tools.prop.PropertiesUtils;

import java.util.Hashtable;

import javax.jms.JMSException;
import javax.jms.Session;
import javax.jms.Topic;
import javax.jms.TopicConnection;
import javax.jms.TopicConnectionFactory;
import javax.jms.TopicSession;
import javax.jms.TopicSubscriber;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

public class JMSTopicReceiver {

	private String jmsUrl;
	
	/**
	 * Used when the five-argument constructor builds the object; the six-argument constructor
	 * overwrites it, even with null.
	 */
	private String factory="weblogic.jndi.WLInitialContextFactory";
	
	private String topName;
	
	private String factoryNmae;
	
	private String userName;
	
	private String password;
	
	/**
	 * Filled by init; the same table is reused, so a second init overwrites its four keys with the
	 * current field values.
	 */
	private Hashtable properties=new Hashtable();
	
	private TopicConnection connection=null;
	
	private TopicSession session=null;
	
	private Context ctx=null;

	public JMSTopicReceiver(){}
	/**
	 * @param jmsUrl jms提供者的URL
	 * @param factoryNmae 连接工厂名称
	 * @param topName 主题名称
	 * @param userName 用户名称
	 * @param password 密码
	 */
	public JMSTopicReceiver(String jmsUrl,String factoryNmae,String topName,String userName,String password) {
		super();
		this.jmsUrl = jmsUrl;
		this.topName = topName;
		this.factoryNmae = factoryNmae;
		this.userName = userName;
		this.password = password;
	}
	/**
	 * @param jmsUrl jms提供者的URL
	 * @param factory 服务器提供的初始化上下文类(可选)
	 * @param factoryNmae 连接工厂名称
	 * @param topName 主题名称
	 * @param userName 用户名称
	 * @param password 密码
	 */
	public JMSTopicReceiver(String jmsUrl,
							String factory,
							String factoryNmae,
							String topName,
							String userName,
							String password) {
		super();
		this.jmsUrl = jmsUrl;
		this.topName = topName;
		this.factoryNmae = factoryNmae;
		this.factory = factory;
		this.userName = userName;
		this.password = password;
	}
	/**
	 * 初始化JMS的属性
	 * @throws NamingException
	 * @throws JMSException
	 */
	public void init() throws NamingException,JMSException{
		 //初始化"初始上下文"类
        //对于WebLogic  Server，java.naming.factory.initial应为：
        //weblogic.jndi.WLInitialContextFactory         
        properties.put("java.naming.factory.initial",factory);
        //定义WebLogic服务的URL，T3表示端口是一个WebLogic RMI端口
        properties.put("java.naming.provider.url",jmsUrl);
        // Both credentials go in unconditionally, and Hashtable.put throws NullPointerException on
        // a null value, so userName and password must be non-null before init.
        properties.put("java.naming.security.principal",userName);
        properties.put("java.naming.security.credentials",password);
		// Replaces whatever ctx held before, including a context given through setCtx.
		ctx=new InitialContext(properties);

	}

	
	/**
	 * 主函数
	 */
	public static void main(String[] args)throws Exception,JMSException {
		// JNDI设置来自framework.properties(jms.*): 本机内嵌的JMS服务
		JMSTopicReceiver jmsTopicReceiver=new JMSTopicReceiver(PropertiesUtils.getDefaultPropertiesValue("jms.url"),PropertiesUtils.getDefaultPropertiesValue("jms.jndi.factory"),"jmsConnectionFactory","MDATopic",PropertiesUtils.getDefaultPropertiesValue("jms.jndi.user"),PropertiesUtils.getDefaultPropertiesValue("jms.jndi.password"));
		jmsTopicReceiver.init();
		//查找连接工厂
		TopicConnectionFactory factory=(TopicConnectionFactory)jmsTopicReceiver.getCtx().lookup(jmsTopicReceiver.getFactoryNmae());
		//使用连接工厂来创建连接
		TopicConnection connection=(TopicConnection)factory.createConnection();
		// JMS requires the client ID before the connection is otherwise used. Together with the
		// same subscription name below, it identifies the durable subscription, so messages
		// published while this client is offline are kept for it.
		connection.setClientID("demoClient2");
		// 建立会话,为传送消息的声明式(非事务的),确认自动执行(同步或异步)
		TopicSession session=connection.createTopicSession(false,Session.AUTO_ACKNOWLEDGE);
		//获取要订阅的topic
		Topic topic=(Topic)jmsTopicReceiver.getCtx().lookup(jmsTopicReceiver.getTopName());
		//定义持久订阅者
		TopicSubscriber ts=session.createDurableSubscriber(topic, "demoClient2");
		// 注册消息监听者
		JMSTopicListener jms = new JMSTopicListener();
        // The listener is called asynchronously once start runs; main returns right after start
        // and never closes the connection.
        ts.setMessageListener(jms);
        // 启动消息传送链接
        connection.start();
		
	}
	public String getJmsUrl() {
		return jmsUrl;
	}

	public void setJmsUrl(String jmsUrl) {
		this.jmsUrl = jmsUrl;
	}

	public String getFactory() {
		return factory;
	}

	public void setFactory(String factory) {
		this.factory = factory;
	}

	public String getTopName() {
		return topName;
	}

	public void setTopName(String topName) {
		this.topName = topName;
	}

	public String getFactoryNmae() {
		return factoryNmae;
	}

	public void setFactoryNmae(String factoryNmae) {
		this.factoryNmae = factoryNmae;
	}

	/**
	 * Null until init or setCtx has run.
	 */
	public Context getCtx() {
		return ctx;
	}
	public void setCtx(Context ctx) {
		this.ctx = ctx;
	}

	
	
}
