// Replaces a missing in-house framework class: Hibernate id generator giving 32-character uuids.
package framework.basic.generators;

import java.io.Serializable;
import java.util.UUID;

import org.hibernate.engine.spi.SessionImplementor;
import org.hibernate.id.IdentifierGenerator;

public class UUIDGenerator implements IdentifierGenerator {

	@Override
	public Serializable generate(SessionImplementor session, Object object) {
		return UUID.randomUUID().toString().replace("-", "");
	}
}
