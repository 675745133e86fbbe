// Replaces a missing in-house framework class: saves operation log entries (bean loggerService).
package framework.basic.service.impl;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import framework.basic.domain.Logger;
import framework.basic.service.ILoggerService;

@Service("loggerService")
public class LoggerService implements ILoggerService {

	@PersistenceContext(unitName = "default")
	private EntityManager entityManager;

	@Override
	@Transactional
	public void saveLogger(Logger logger) {
		entityManager.persist(logger);
	}
}
