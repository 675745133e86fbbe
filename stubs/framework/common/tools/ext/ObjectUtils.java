// Replaces a missing in-house framework class: deep copies of objects by serialization.
package framework.common.tools.ext;

import java.io.Serializable;

import org.apache.commons.lang3.SerializationException;
import org.apache.commons.lang3.SerializationUtils;

import framework.common.exception.FrameworkException;

public class ObjectUtils {

	/** A deep copy of obj made by serializing and deserializing it; obj and everything it references must be Serializable. */
	public static Object deepClone(Object obj) throws FrameworkException {
		if (obj == null) {
			return null;
		}
		if (!(obj instanceof Serializable)) {
			throw new FrameworkException("", "Cannot deep-clone " + obj.getClass().getName() + ": not Serializable");
		}
		try {
			return SerializationUtils.clone((Serializable) obj);
		} catch (SerializationException e) {
			FrameworkException fe = new FrameworkException("", "Cannot deep-clone " + obj.getClass().getName() + ": " + e.getMessage());
			fe.initCause(e);
			throw fe;
		}
	}
}
