// Replaces a missing in-house framework class: writes the operation log.
package framework.basic.service;

import framework.basic.domain.Logger;

public interface ILoggerService {

	void saveLogger(Logger logger);
}
