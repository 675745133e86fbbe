package mda.common.tools;

import java.util.UUID;

/**
 * UUID 工具
 */
public class UuidUtil {

	/** A new random UUID as 32 hexadecimal characters, without dashes. */
	public static String getUuid() {
		// The 36-character form loses its four dashes, leaving 32 characters.
		return UUID.randomUUID().toString().replace("-", "");
	}
}
