// Replaces a missing in-house framework class: commons-lang StringUtils plus building a map from keys and values.
package framework.common.tools.ext;

import java.util.HashMap;
import java.util.Map;

public class StringUtils extends org.apache.commons.lang.StringUtils {

	/** A map of keys[i] to values[i]; both arrays must have the same length. */
	public static Map<String, Object> toMap(String[] keys, Object[] values) {
		if (keys.length != values.length) {
			throw new IllegalArgumentException(keys.length + " keys but " + values.length + " values");
		}
		Map<String, Object> map = new HashMap<String, Object>();
		for (int i = 0; i < keys.length; i++) {
			map.put(keys[i], values[i]);
		}
		return map;
	}
}
