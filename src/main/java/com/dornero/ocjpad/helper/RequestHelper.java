/*
 * Wraps the app's HTTP access. A single shared AsyncHttpClient handles asynchronous GETs, JSON
 * POSTs and the image upload, and each result goes to the caller's response handler. doLogin
 * instead makes a blocking GET on its own DefaultHttpClient and returns the body. When the login
 * succeeds, it saves the session cookie in the static appCookie field. Because the async client is
 * shared static state, a user agent or parameter set in one call stays in effect for later calls.
 */
package com.dornero.ocjpad.helper;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

import java.io.IOException;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.CookieStore;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.json.JSONException;
import org.json.JSONObject;

public class RequestHelper {
	private static AsyncHttpClient asyncClient = new AsyncHttpClient();
	/**
	 * Set only by doLogin after a successful login, so it stays null until then; a failed login
	 * later leaves the previous cookie in place.
	 */
	public static Cookie appCookie;

	public static void doRequest(Context mcontext, String url,
			ResponseHandlerInterface responseHandler) {
		asyncClient.setUserAgent(Utils.getUserAgent(mcontext));
		asyncClient.get(mcontext, url, responseHandler);
	}

	public static void doPost(Context mcontext, String url, HttpEntity entity,
			ResponseHandlerInterface responseHandler) {
		// This is written into the shared client's parameters, so it also holds for later
		// doRequest and uploadPic calls.
		asyncClient.getHttpClient().getParams()
				.setParameter("http.protocol.allow-circular-redirects", false);
		asyncClient.setUserAgent(Utils.getUserAgent(mcontext));
		asyncClient.post(mcontext, url, entity, "application/json",
				responseHandler);
	}

	// httpget 请求方式登陆
	public static String doLogin(String uri, Context mcontext) {
		// Stays empty if execute or reading the body throws; otherwise it gets the raw body
		// whatever the status or res_yn value.
		String ret = "";
		DefaultHttpClient hc = new DefaultHttpClient();
		HttpProtocolParams.setUserAgent(hc.getParams(),
				Utils.getUserAgent(mcontext));
		HttpGet hget = new HttpGet(uri);
		HttpContext localContext = new BasicHttpContext();
		// A fresh store for each call, so the cookie search below sees only cookies set during
		// this exchange.
		CookieStore cookieStore = new BasicCookieStore();
		localContext.setAttribute(ClientContext.COOKIE_STORE, cookieStore);
		try {
			HttpResponse response = hc.execute(hget, localContext);
			String json = Utils.getResponseString(
					Utils.getResponseData(response.getEntity()), "UTF-8");
			ret = json;
			// Counts as failure when the body is not JSON or has no res_yn, because getString then
			// throws before replacing it.
			String res_yn = "0";
			try {
				JSONObject jsonObj = new JSONObject(json);
				res_yn = jsonObj.getString("res_yn");

			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (response.getStatusLine().getStatusCode() == 200
					&& "1".equals(res_yn)) {
				List<Cookie> cookies = cookieStore.getCookies();
				if (!cookies.isEmpty()) {
					// Walks from last to first and overwrites on each match, so if several
					// jsessionid cookies exist the earliest in the list wins; names match without
					// regard to case.
					for (int i = cookies.size(); i > 0; i--) {
						Cookie cookie = cookies.get(i - 1);
						if (cookie.getName().equalsIgnoreCase("jsessionid")) {
							appCookie = cookie;
						}
					}
				}
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Runs on every path and closes the connections of this per-call client.
			hc.getConnectionManager().shutdown();
		}
		return ret;
	}

	public static void uploadPic(String base64, Context mcontext,
			ResponseHandlerInterface responseHandler) {
		RequestParams params = new RequestParams();
		// The base64 text goes as an ordinary form field next to a version flag, not as a file
		// part.
		params.put("image", base64);
		params.put("ocj_version", "1");

		asyncClient.post(mcontext, Urls.newServicePicUrl, params,
				responseHandler);
	}
}
