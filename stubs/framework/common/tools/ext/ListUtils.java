// Replaces a missing in-house framework class: the project's ListUtils plus first-element access.
package framework.common.tools.ext;

import java.util.List;

public class ListUtils extends mda.util.ListUtils {

	/** The first element, or null for a null or empty list. */
	public static Object getFristObjectInList(List<?> list) {
		if (list == null || list.isEmpty()) {
			return null;
		}
		return list.get(0);
	}
}
