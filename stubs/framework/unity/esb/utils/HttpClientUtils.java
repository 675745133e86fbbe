// Replaces a missing in-house framework class: posts an HTML form over HTTP and returns the response body.
package framework.unity.esb.utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

import org.apache.commons.io.IOUtils;

public class HttpClientUtils {

	/**
	 * Posts the form (application/x-www-form-urlencoded) to the url.
	 * @param charset encoding of the form and the response; null means UTF-8
	 * @return the response body
	 */
	public static String sendMessage4Post(String url, Map<String, String> form, String charset) throws IOException {
		String enc = charset == null ? "UTF-8" : charset;
		StringBuilder body = new StringBuilder();
		if (form != null) {
			for (Map.Entry<String, String> e : form.entrySet()) {
				if (body.length() > 0) {
					body.append('&');
				}
				body.append(URLEncoder.encode(e.getKey(), enc)).append('=')
						.append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), enc));
			}
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=" + enc);
			OutputStream out = conn.getOutputStream();
			try {
				out.write(body.toString().getBytes(enc));
			} finally {
				out.close();
			}
			InputStream in = conn.getInputStream();
			try {
				return IOUtils.toString(in, enc);
			} finally {
				in.close();
			}
		} finally {
			conn.disconnect();
		}
	}
}
