/*
 * Turns each relative path into a full address and hands it to one static AsyncHttpClient that all
 * screens share.
 */
package az.myapps.mobilemagazine.utils;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

/**
 * One shared client for the shop's server. The base address is the system property shop.url,
 * read on each call.
 */
public class AppHttpClient {
	private static AsyncHttpClient client = new AsyncHttpClient();

	public static void get(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
		client.get(getAbsoluteUrl(url), params, responseHandler);
	}

	public static void post(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
		client.post(getAbsoluteUrl(url), params, responseHandler);
	}

	private static String getAbsoluteUrl(String relativeUrl) {
		// Without shop.url a local default is used. The base must end in a slash, because paths
		// like news/list are appended as they are.
		return System.getProperty("shop.url", "http://localhost:8080/") + relativeUrl;
	}
}
