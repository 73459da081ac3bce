/*
 * Implements the game's HTTP API client. GET and POST calls go to the API base URL and return
 * either a parsed JSONObject or a streaming JSON pull parser, while binary downloads come from the
 * CDN base URL. Every request passes through ExecHttpMethod, which attaches the session cookie
 * unless withoutSession is set and, on a socket timeout, blocks behind a user alert before
 * resending. Exec and ExecJPP add a network check and up to three attempts on I/O failure. Exec
 * also turns an "Error" field in the reply into a GameException, or for LoginRequired into a login
 * followed by another attempt.
 */
package jp.ralvavex.puzzdex.lib;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Map;
import java.util.Properties;
import java.util.Random;
import java.util.concurrent.CountDownLatch;

import jp.ralvavex.puzzdex.model.User;
import jp.brilavia.android.AndroidUtil;
import jp.brilavia.android.Log;
import jp.brilavia.core.ApiException;
import jp.brilavia.core.GameException;
import jp.brilavia.core.LoopThread;
import jp.brilavia.opengl.App;
import jp.brilavia.opengl.UIManager;

import net.vvakame.util.jsonpullparser.JsonPullParser;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class GameApiImpl extends GameApi {
	/** Base URLs of the API and the CDN, set by the system properties puzzdex.api and puzzdex.cdn. */
	private static final String API_URL = System.getProperty("puzzdex.api", "https://game-api.example/");
	private static final String CDN_URL = System.getProperty("puzzdex.cdn", "http://game-cdn.example/");

	private static String getApiUrl(String path) {
		return API_URL + path;
	}

	private static String getCDNUrl(String path) {
		return CDN_URL + path;
	}

	public JSONObject Get(String path) throws ApiException, GameException {
		return Get(path, false);
	}

	public JSONObject Post(String path, Properties prop) throws ApiException, GameException {
		return Post(path, prop, false);
	}

	@Override
	public JSONObject Get(String path, boolean withoutSession) throws ApiException, GameException {
		return Exec(new HttpGet(getApiUrl(path)), withoutSession);
	}

	@Override
	protected JsonPullParser GetJPP(String path, boolean withoutSession)
			throws ApiException {
		return ExecJPP(new HttpGet(getApiUrl(path)), withoutSession);
	}

	@Override
	public void GetBinary(String path, OutputStream os) throws ApiException {
		try {
			// Passes true as withoutSession, so CDN downloads carry no session cookie; any status
			// other than 200 fails before the body is written to os.
			HttpGet method = new HttpGet(getCDNUrl(path));
			HttpResponse response = ExecHttpMethod(method, true);
			int status = response.getStatusLine().getStatusCode();
			if (HttpURLConnection.HTTP_OK != status) {
				throw new ApiException("HTTP Response:" + method.getURI() + ":" + status);
			}
			HttpEntity entity = response.getEntity();
			entity.writeTo(os);
		} catch (IOException e) {
			throw new ApiException(e);
		}
	}

	@Override
	public JSONObject Post(String path, Properties prop, boolean withoutSession)
			throws ApiException, GameException {
		try {
			// An UnsupportedEncodingException from building the body is an IOException and is
			// reported as ApiException.
			HttpPost post = BuildPost(path, prop);
			return Exec(post, withoutSession);
		} catch (IOException e) {
			throw new ApiException(e);
		}
	}

	@Override
	protected JSONObject Post(String path, String data, String contentType, boolean withoutSession)
			throws ApiException, GameException {
		try {
			HttpPost post = BuildPost(path, data, contentType);
			return Exec(post, withoutSession);
		} catch (IOException e) {
			throw new ApiException(e);
		}
	}

	@Override
	protected JsonPullParser PostJPP(String path, String data, String contentType,
			boolean withoutSession) throws ApiException {
		try {
			HttpPost post = BuildPost(path, data, contentType);
			return ExecJPP(post, withoutSession);
		} catch (IOException e) {
			throw new ApiException(e);
		}
	}

	@Override
	protected JsonPullParser PostJPP(String path, Properties prop,
			boolean withoutSession) throws ApiException {
		try {
			HttpPost post = BuildPost(path, prop);
			return ExecJPP(post, withoutSession);
		} catch (IOException e) {
			throw new ApiException(e);
		}
	}

	private HttpPost BuildPost(String path, String data, String contentType)
			throws UnsupportedEncodingException {
		HttpPost post = new HttpPost(getApiUrl(path));
		// No charset is passed here, so the library default applies, while the form variant names
		// UTF-8.
		StringEntity entity = new StringEntity(data);
		entity.setContentType(contentType);
		post.setEntity(entity);
		return post;
	}

	private HttpPost BuildPost(String path, Properties prop) throws UnsupportedEncodingException {
		HttpPost post = new HttpPost(getApiUrl(path));
		// A null prop becomes an empty set of fields. When the caller's Properties lacks "nonce",
		// a random int is written into that same object, so the value stays in it.
		if (prop == null) {
			prop = new Properties();
		}
		if (!prop.containsKey("nonce")) {
			prop.setProperty("nonce", "" + (new Random()).nextInt());
		}

		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		for (Map.Entry<Object, Object> entry : prop.entrySet()) {
			// Keys and values are cast to String, so a Properties entry of any other type throws
			// ClassCastException here.
			params.add(new BasicNameValuePair((String)entry.getKey(), (String)entry.getValue()));
		}

		UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params, "UTF-8");
		post.setEntity(entity);
		return post;
	}

	private JSONObject Exec(HttpUriRequest method, boolean withoutSession)
			throws ApiException, GameException {
		if (!AndroidUtil.IsNetworkConnected(App.GetActivity())) {
			throw new ApiException("Not connected");
		}
		// Each pass resends the same request object; only IOExceptions and LoginRequired replies
		// lead to another pass, so a login costs one of the three attempts.
		for (int retryCount = 0; retryCount < 3; retryCount++) {
			String resBody = "";
			int status = 0;
			try {
				{
					HttpResponse response = ExecHttpMethod(method, withoutSession);
					status = response.getStatusLine().getStatusCode();
					resBody = EntityUtils.toString(response.getEntity(), "utf8");
				}
				// Strips any U+FEFF byte-order mark, which JSONObject would otherwise reject as
				// text before the opening brace.
				JSONObject jsonObject = new JSONObject(resBody.replace("\uFEFF", ""));
				if (jsonObject.has("Error")) {
					String error = jsonObject.getString("Error");
					String stackTrace;
					JSONObject exc;
					if (jsonObject.has("Exc")) {
						exc = jsonObject.getJSONObject("Exc");
					}
					else {
						exc = null;
					}
					if (exc != null && exc.has("StackTrace")) {
						stackTrace = exc.getString("StackTrace");
					}
					else {
						stackTrace = "";
					}
					// Any other error ends the call with the server's message and the
					// Exc.StackTrace text, or an empty string when that is absent.
					if (!error.equals("LoginRequired")) {
						throw new GameException(error, stackTrace);
					}
					else {
						// After logging in, the loop goes on to the next attempt instead of
						// returning.
						User.Login();
					}
				}
				else {
					return jsonObject;
				}
			} catch (IOException e) {
				Log.w("WebApi", e.getMessage(), e);
				LoopThread.sleepIgnoreInterrupt(100);
				continue;
			} catch (JSONException e) {
				Log.d("WebApi", method.getURI() + ":" + status + ":" + resBody, e);
				throw new ApiException(e.getMessage());
			}
		}
		// Reached after three consecutive I/O failures or login-required replies.
		throw new ApiException("MaxRetryCountExceeded:" + method.getURI());
	}

	private JsonPullParser ExecJPP(HttpUriRequest method, boolean withoutSession)
			throws ApiException {
		if (!AndroidUtil.IsNetworkConnected(App.GetActivity())) {
			throw new ApiException("Not connected");
		}
		for (int retryCount = 0; retryCount < 3; retryCount++) {
			try {
				HttpResponse response = ExecHttpMethod(method, withoutSession);
				int status = response.getStatusLine().getStatusCode();
				// This ApiException is not caught by the IOException handler, so a non-200 status
				// is never retried.
				if (HttpURLConnection.HTTP_OK != status) {
					throw new ApiException("HTTP Response:" + method.getURI() + ":" + status);
				}
				// The parser reads straight from the response stream, so the caller consumes the
				// body through it.
				return JsonPullParser.newParser(response.getEntity().getContent(), "utf8");
			} catch (IOException e) {
				Log.w("WebApi", e.getMessage(), e);
				LoopThread.sleepIgnoreInterrupt(100);
				continue;
			}
		}
		throw new ApiException("MaxRetryCountExceeded:" + method.getURI());
	}

	private HttpResponse ExecHttpMethod(HttpUriRequest method, boolean withoutSession)
			throws IOException {
		// The timeout path below blocks the calling thread until the user dismisses an alert.
		assert App.CheckGameThread();
		while (true) {
			try {
				// A fresh client per attempt has an empty cookie store, so the session cookie
				// added here is the only one sent.
				DefaultHttpClient client = new DefaultHttpClient();
				URI uri = new URI(API_URL);
				if (!withoutSession) {
					String sessionKey = this.getSessionKey();
					if (sessionKey != null) {
						BasicClientCookie cookie = new BasicClientCookie("puz_session", sessionKey);
						cookie.setDomain(uri.getHost());
						cookie.setPath(uri.getPath());
						client.getCookieStore().addCookie(cookie);
					} else {
						Log.e("WebApi", "SessionKey not found:" + method.getURI());
					}
				}
				HttpParams httpParams = client.getParams();
				HttpConnectionParams.setConnectionTimeout(httpParams, 30 * 1000);
				// A read that stalls past 30 seconds raises SocketTimeoutException, which is
				// handled below.
				HttpConnectionParams.setSoTimeout(httpParams, 30 * 1000);
				return client.execute(method);
			} catch (URISyntaxException e) {
				// A malformed API_URL surfaces as an IOException, which Exec and ExecJPP retry
				// like a network error.
				throw new IOException(e);
			} catch (SocketTimeoutException e) {
				// Wait until the user dismisses the alert, then retry
				CountDownLatch countDownLatch = new CountDownLatch(1);
				final CountDownLatch countDownLatch2 = countDownLatch;
				synchronized (countDownLatch2) {
					// Socket timeouts never reach the callers' three-attempt counters, because
					// this loop resends after every dismissed alert, without limit.
					UIManager.Alert("確認", "通信に失敗しました。電波の良いところで再度お試しください。",
							new Runnable() {
								@Override
								public void run() {
									countDownLatch2.countDown();
								}
							});

					{
						try {
							countDownLatch.await();
						} catch (InterruptedException e2) {
							// If the wait is interrupted, the original timeout is rethrown, and
							// Exec and ExecJPP treat it as an ordinary I/O failure.
							throw e;
						}
					}
					continue;
				}
			}
		}
	}
}
