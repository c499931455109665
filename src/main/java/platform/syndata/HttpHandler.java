/*
 * Sends a JSON body as a UTF-8 POST with Apache's DefaultHttpClient and returns the raw response;
 * any exception is logged under DeviceInfoSyn's tag and turned into null, so callers must check
 * for null.
 */
package platform.syndata;

import android.util.Log;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;

public class HttpHandler {
	/**
	 * POSTs the JSON body to url; null when the request fails.
	 */
	public static HttpResponse makeRequest(String url, String body) {
		try {
			HttpPost post = new HttpPost(url);
			post.setHeader("Content-Type", "application/json; charset=utf-8");
			post.setEntity(new StringEntity(body, "utf-8"));
			return new DefaultHttpClient().execute(post);
		} catch (Exception e) {
			Log.e(DeviceInfoSyn.TAG, "request failed: " + e);
			return null;
		}
	}
}
