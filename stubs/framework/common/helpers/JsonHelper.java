// Replaces a missing in-house framework class: converts objects to and from JSON with Gson.
package framework.common.helpers;

import java.lang.reflect.Type;

import org.apache.commons.lang.StringUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class JsonHelper {

	private static final Gson GSON = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();

	public static String objectToJson(Object obj) {
		return GSON.toJson(obj);
	}

	/** Returns null for a blank json. */
	public static <T> T jsonToObject(String json, Class<T> clazz) {
		if (StringUtils.isBlank(json)) {
			return null;
		}
		return GSON.fromJson(json, clazz);
	}

	/** Returns null for a blank json. */
	public static Object jsonToObjectByType(String json, Type type) {
		if (StringUtils.isBlank(json)) {
			return null;
		}
		return GSON.fromJson(json, type);
	}
}
