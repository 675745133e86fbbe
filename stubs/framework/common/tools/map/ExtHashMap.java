// Replaces a missing in-house framework class: a HashMap whose put can be chained.
package framework.common.tools.map;

import java.util.HashMap;

public class ExtHashMap extends HashMap<String, Object> {

	private static final long serialVersionUID = 1L;

	public ExtHashMap putValue(String key, Object value) {
		put(key, value);
		return this;
	}
}
