/*
 * Gives every iHome task one path to the service. A subclass's doInBackground calls get or post,
 * which builds the request and hands it to send. send adds the headers, runs the request on a
 * fresh client with time limits and parses the body. The type it parses into depends on the
 * status: the caller's TypeReference for a 2xx answer, IHomeError for any other. The only shared
 * static state is the ObjectMapper; the base URL is looked up again for each request.
 */
package com.tallazo.android.sleep.ihome.api.task;

import android.os.AsyncTask;

import com.tallazo.android.sleep.ihome.api.models.IHomeError;
import com.tallazo.android.sleep.utilility.Log;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;

/**
 * HTTP and JSON plumbing shared by the iHome tasks. The service speaks JSON over HTTP below one
 * base URL:
 * <ul>
 * <li>POST account/login with {"username", "password"} gives the user with its accessToken</li>
 * <li>POST account/register with a user gives the new user with its accessToken</li>
 * <li>GET account gives the user of the access token</li>
 * <li>POST account with a user saves it for the access token and gives it back</li>
 * <li>GET products gives the product list</li>
 * </ul>
 * The access token goes in an "Authorization: Bearer &lt;token&gt;" header. A 2xx answer carries
 * the result; any other status carries an {@link IHomeError}.
 * <p>
 * Every task's result is the parsed answer, an IHomeError, or null when the service could not be
 * reached or answered something unreadable.
 * </p>
 */
abstract class IHomeApiTask<Params> extends AsyncTask<Params, Void, Object> {
	private static final String TAG = "IHomeApiTask";
	/**
	 * System property holding the service's base URL, ending in "/".
	 */
	public static final String BASE_URL_PROPERTY = "ihome.api.url";
	public static final String DEFAULT_BASE_URL = "https://ihome.example.com/api/";
	/**
	 * Applied both to opening the connection and to each wait for data, so a stalled request gives
	 * up after 20 seconds in either phase and send returns null.
	 */
	public static final int HTTP_TIMEOUT_IN_MS = 20000;

	/**
	 * One mapper serves all tasks. An ObjectMapper may be shared across threads once configured,
	 * and nothing here changes its configuration after creation.
	 */
	private static final ObjectMapper MAPPER = new ObjectMapper();

	/**
	 * The URL of path below the base URL, read from {@link #BASE_URL_PROPERTY} on every call.
	 */
	static String getUrl(String path) {
		// The path is appended as it is, so the base URL must end in "/"; the default base plus
		// "account/login" gives the login URL.
		return System.getProperty(BASE_URL_PROPERTY, DEFAULT_BASE_URL) + path;
	}

	/**
	 * GETs path. accessToken may be null.
	 */
	static Object get(String path, String accessToken, TypeReference<?> resultType) {
		return send(new HttpGet(getUrl(path)), accessToken, resultType);
	}

	/**
	 * POSTs body as JSON to path. accessToken may be null.
	 */
	static Object post(String path, String accessToken, Object body, TypeReference<?> resultType) {
		HttpPost post = new HttpPost(getUrl(path));
		try {
			// The body is the JSON text of whatever object is passed, such as a user or the login
			// map. It is encoded as UTF-8 to match the charset named in the content type.
			StringEntity entity = new StringEntity(MAPPER.writeValueAsString(body), "UTF-8");
			entity.setContentType("application/json; charset=utf-8");
			post.setEntity(entity);
		} catch (IOException e) {
			Log.e(TAG, "cannot write request", e);
			// A body that cannot be written is reported the same way as an unreachable service,
			// and no request is sent.
			return null;
		}
		return send(post, accessToken, resultType);
	}

	private static Object send(HttpUriRequest request, String accessToken, TypeReference<?> resultType) {
		// With a null token the header is left off entirely rather than sent empty.
		if (accessToken != null) {
			request.setHeader("Authorization", "Bearer " + accessToken);
		}
		request.setHeader("Accept", "application/json");
		HttpParams httpParameters = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParameters, HTTP_TIMEOUT_IN_MS);
		HttpConnectionParams.setSoTimeout(httpParameters, HTTP_TIMEOUT_IN_MS);
		// Each request gets a new client. The finally block shuts down its connection manager, so
		// no connection outlives the call, whatever its outcome.
		HttpClient client = new DefaultHttpClient(httpParameters);
		try {
			Log.d(TAG, request.getMethod() + " " + request.getURI());
			HttpResponse response = client.execute(request);
			int responseCode = response.getStatusLine().getStatusCode();
			// The body is read before the status is checked, because both branches parse it.
			String json = EntityUtils.toString(response.getEntity(), "UTF-8");
			if (responseCode >= 200 && responseCode < 300) {
				return MAPPER.readValue(json, resultType);
			}
			// Every status outside 200 to 299, redirects included, ends here. For example, a 401
			// with {"errorMessage": "..."} gives an IHomeError, while an error body that is not
			// JSON makes Jackson throw, and the catch turns that into null.
			return MAPPER.readValue(json, IHomeError.class);
		} catch (IOException e) {
			// also unreadable JSON, which Jackson reports as an IOException
			Log.e(TAG, "iHome request failed: " + request.getURI(), e);
			return null;
		} finally {
			client.getConnectionManager().shutdown();
		}
	}

}
