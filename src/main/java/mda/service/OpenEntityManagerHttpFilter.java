/*
 * JDK HTTP server filter that opens a fresh EntityManager for each exchange and binds it to the
 * current thread under the factory as key. This lets Spring's JPA support find it for the rest of
 * the chain.
 */
package mda.service;

import java.io.IOException;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;

import org.springframework.orm.jpa.EntityManagerFactoryUtils;
import org.springframework.orm.jpa.EntityManagerHolder;
import org.springframework.transaction.support.TransactionSynchronizationManager;

import com.sun.net.httpserver.Filter;
import com.sun.net.httpserver.HttpExchange;

/**
 * SOAP服务的每个HTTP请求绑定一个EntityManager(与Web请求的OpenEntityManagerInView相同):
 * 元数据引擎在请求中查询和延迟加载,请求结束时关闭并释放连接。
 */
public class OpenEntityManagerHttpFilter extends Filter {

	private EntityManagerFactory entityManagerFactory;

	public void setEntityManagerFactory(EntityManagerFactory entityManagerFactory) {
		this.entityManagerFactory = entityManagerFactory;
	}

	@Override
	public void doFilter(HttpExchange exchange, Chain chain) throws IOException {
		// setEntityManagerFactory must be called before the first request arrives; the filter
		// holds no other state.
		EntityManager entityManager = entityManagerFactory.createEntityManager();
		TransactionSynchronizationManager.bindResource(entityManagerFactory, new EntityManagerHolder(entityManager));
		try {
			chain.doFilter(exchange);
		} finally {
			TransactionSynchronizationManager.unbindResource(entityManagerFactory);
			EntityManagerFactoryUtils.closeEntityManager(entityManager);
		}
	}

	@Override
	public String description() {
		return "Binds an EntityManager to each SOAP request";
	}
}
