/*
 * Publishes one Serializable object per call to a JMS topic looked up through JNDI. The
 * constructors or setters store the provider URL, initial-context class, connection factory name,
 * topic name and credentials. sender builds a fresh JNDI context, connection, session and
 * persistent publisher from them, publishes one ObjectMessage, and closes the session, connection
 * and context before returning, so setter changes take effect on the next call. main reads its
 * settings from the default properties and publishes a message with a null body.
 */
package mda.jms;

import framework.common.tools.prop.PropertiesUtils;

import java.io.Serializable;
import java.util.Hashtable;

import javax.jms.DeliveryMode;
import javax.jms.JMSException;
import javax.jms.ObjectMessage;
import javax.jms.Session;
import javax.jms.Topic;
import javax.jms.TopicConnection;
import javax.jms.TopicConnectionFactory;
import javax.jms.TopicPublisher;
import javax.jms.TopicSession;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

/**
 * 类名: 通过JMS发送消息 <br>
 */
public class JMSTopicSender {
    private String jmsUrl;

    /**
     * Default initial-context class for the five-argument constructor; the six-argument
     * constructor replaces it, even with null.
     */
    private String factory = "weblogic.jndi.WLInitialContextFactory";

    private String topName;

    private String factoryNmae;

    private String userName;

    private String password;

    /**
     * Kept for the object's lifetime and handed to each new InitialContext built in sender.
     */
    private Hashtable properties = new Hashtable();

    /**
     * connection and session are set by each sender call and closed at its end, so between calls
     * they refer to closed objects.
     */
    private TopicConnection connection = null;

    private TopicSession session = null;

    private Context ctx = null;

    public JMSTopicSender() {
    }

    /**
     * @param jmsUrl
     *            jms提供者的URL
     * @param factoryNmae
     *            连接工厂名称
     * @param topName
     *            主题名称
     * @param userName
     *            用户名称
     * @param password
     *            密码
     */
    public JMSTopicSender(String jmsUrl,
                          String factoryNmae,
                          String topName,
                          String userName,
                          String password) {
        super();
        this.jmsUrl = jmsUrl;
        this.topName = topName;
        this.factoryNmae = factoryNmae;
        this.userName = userName;
        this.password = password;
    }

    /**
     * @param jmsUrl
     *            jms提供者的URL
     * @param factory
     *            服务器提供的初始化上下文类(可选)
     * @param factoryNmae
     *            连接工厂名称
     * @param topName
     *            主题名称
     * @param userName
     *            用户名称
     * @param password
     *            密码
     */
    public JMSTopicSender(String jmsUrl,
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
     * 发送消息
     * 
     * @param result
     * @throws NamingException
     * @throws JMSException
     */
    public void sender(java.io.Serializable result)
            throws NamingException,
                JMSException {
        // Prints a fixed marker to standard output on every call, before any JNDI work starts.
        System.out.println("send message:");

        // 初始化"初始上下文"类
        // 对于WebLogic Server，java.naming.factory.initial应为：
        // weblogic.jndi.WLInitialContextFactory

        properties.put("java.naming.factory.initial", factory);

        // 定义WebLogic服务的URL，T3表示端口是一个WebLogic RMI端口
        properties.put("java.naming.provider.url", jmsUrl);
        // The null checks matter because Hashtable.put throws NullPointerException on a null
        // value.
        if (userName != null) {
            properties.put("java.naming.security.principal", userName);
        }
        if (password != null) {
            properties.put("java.naming.security.credentials", password);
        }
        // The properties table is shared across calls, so each call overwrites these keys
        // with the current field values; credentials that are not set are left out.
        ctx = new InitialContext(properties);
        // 查找连接工厂
        TopicConnectionFactory factory = (TopicConnectionFactory) ctx.lookup(factoryNmae);
        // 使用连接工厂来创建连接
        connection = factory.createTopicConnection();
        // 建立会话,为传送消息的声明式(非事务的),确认自动执行(同步或异步)
        session = connection.createTopicSession(false, Session.AUTO_ACKNOWLEDGE);
        // 获取会话要传送的topic
        Topic topic=(Topic)ctx.lookup(topName);

        // 建立一个消息发送者
        TopicPublisher tp = session.createPublisher(topic);
        // JMSDeliveryMode.PERSISTENT为持久性发送模式,信息在传送到最终目的地前一直存在,
        // 直到信息过期或应用程序调用 MessageConsumer.receive()方法。
        tp.setDeliveryMode(DeliveryMode.PERSISTENT);
        // Starting the connection governs delivery to consumers; the publish below does not depend
        // on it.
        connection.start();
        // 创建一个对象消息
        ObjectMessage om = session.createObjectMessage();
        // The message holds a snapshot of the object taken here, so later changes to result do not
        // reach it; main passes null, giving an empty body.
        om.setObject(result);
        // Every message carries the same fixed string in its user property, which subscribers can
        // read or match in a message selector.
        om.setStringProperty("user","JMS挺简单的123。。。");
        // Sent with the PERSISTENT mode set above, so the provider must not lose it if the
        // provider fails.
        tp.publish(om);
        // Closing in reverse order of creation leaves no JMS or JNDI resource of this call open
        // once it returns.
        session.close();
        connection.close();
        ctx.close();
    }

    /**
     * 主函数
     */
    public static void main(String[] args) throws Exception, JMSException {
        // JNDI设置来自framework.properties(jms.*): 本机内嵌的JMS服务
        JMSTopicSender jMSTopicSender = new JMSTopicSender(PropertiesUtils.getDefaultPropertiesValue("jms.url"),
                                                           PropertiesUtils.getDefaultPropertiesValue("jms.jndi.factory"),
                                                           "jmsConnectionFactory", "MDATopic",
                                                           PropertiesUtils.getDefaultPropertiesValue("jms.jndi.user"),
                                                           PropertiesUtils.getDefaultPropertiesValue("jms.jndi.password"));

        // Publishes a single message whose object body is null.
        jMSTopicSender.sender(null);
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

}
