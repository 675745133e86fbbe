// Replaces a missing in-house framework class: converts an ESB JSON response to the requested type.
package framework.unity.front.agent.convert;

import com.google.gson.Gson;

public class DefaultResponseJsonConvert {

	/** A String type gets the body as is; any other type is read from the JSON with Gson. */
	public Object convert(String body, Class<?> resultType) {
		if (resultType == null || String.class.equals(resultType)) {
			return body;
		}
		return new Gson().fromJson(body, resultType);
	}
}
