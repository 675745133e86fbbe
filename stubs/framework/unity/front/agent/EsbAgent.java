// Replaces a missing in-house framework class: stand-in for the ESB client, posting a service call to the URL of setting esb.url.
package framework.unity.front.agent;

import java.util.HashMap;
import java.util.Map;

import framework.common.exception.FrameworkException;
import framework.common.tools.prop.PropertiesUtils;
import framework.unity.esb.utils.HttpClientUtils;
import framework.unity.front.agent.convert.DefaultResponseJsonConvert;

public class EsbAgent {

	private DefaultResponseJsonConvert convert;

	public EsbAgent(DefaultResponseJsonConvert convert) {
		this.convert = convert;
	}

	/**
	 * Posts the params as a form to esb.url + service and converts the response body.
	 */
	public Object call(String service, Map<String, Object> params, Class<?> resultType) throws FrameworkException {
		String esbUrl = PropertiesUtils.getDefaultPropertiesValue("esb.url");
		if (esbUrl == null) {
			throw new FrameworkException("esb.url is not set in framework.properties");
		}
		Map<String, String> form = new HashMap<String, String>();
		if (params != null) {
			for (Map.Entry<String, Object> e : params.entrySet()) {
				form.put(e.getKey(), e.getValue() == null ? null : String.valueOf(e.getValue()));
			}
		}
		try {
			return convert.convert(HttpClientUtils.sendMessage4Post(esbUrl + service, form, null), resultType);
		} catch (Exception e) {
			throw new FrameworkException("", "ESB call " + service + " failed: " + e.getMessage());
		}
	}
}
