/*
 * Sends the game's web API calls over HTTPS to one fixed server base and turns the replies into a
 * JSONObject, a JsonPullParser or raw bytes written to a stream. Get and Post build requests, with
 * BuildPost making a form body or a raw string body, and hand them to Exec or ExecJPP. These check
 * connectivity, retry up to three times and call ExecHttpMethod. That method sends every request
 * through one shared client carrying the inherited sessionKey as a puz_session cookie, and it
 * asserts that it runs on the game thread.
 */
package jp.brilavia.toarupuz.lib;

import android.net.Uri;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Map;
import java.util.Properties;
import java.util.Random;

import jp.brilavia.android.AndroidUtil;
import jp.brilavia.android.Log;
import jp.brilavia.core.ApiException;
import jp.brilavia.core.GameException;
import jp.brilavia.opengl.App;
import jp.brilavia.toarupuz.model.User;

import net.vvakame.util.jsonpullparser.JsonPullParser;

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

public class GameApiImpl extends GameApi
{
	/**
	 * Created on the first request and reused for all later ones; its cookie store is cleared
	 * before each request.
	 */
	private DefaultHttpClient sharedHttpClient;

	/**
	 * GETリクエストを行う
	 *
	 * @param path
	 * @return
	 * @throws ApiException
	 * @throws GameException
	 */
	public JSONObject Get(String path) throws ApiException, GameException
	{
		return Exec(new HttpGet("https://203.0.113.10/" + path));
	}

	protected JsonPullParser GetJPP(String path) throws ApiException
	{
		return ExecJPP(new HttpGet("https://203.0.113.10/" + path));
	}

	@Override
	public void GetBinary(String path, OutputStream os) throws ApiException
	{
		try
		{
			final HttpGet method = new HttpGet("https://203.0.113.10/" + path);

			HttpResponse res = ExecHttpMethod(method);
			int statusCode = res.getStatusLine().getStatusCode();

			// Any non-200 status is an error: the body is consumed before throwing, which releases
			// the connection, and nothing is written to os.
			if (200 != statusCode)
			{
				if (res.getEntity() != null)
				{
					res.getEntity().consumeContent();
				}
				throw new ApiException("HTTP Response:" + method.getURI() + ":" + statusCode);
			}

			res.getEntity().writeTo(os);
		}
		catch (IOException e)
		{
			throw new ApiException(e);
		}
	}

	/**
	 * POSTリクエストを行う
	 *
	 * @param path
	 * @param prop
	 * @return
	 * @throws ApiException
	 * @throws GameException
	 */
	public JSONObject Post(String path, Properties prop) throws ApiException, GameException
	{
		try
		{
			HttpPost postMethod = BuildPost(path, prop);

			return Exec(postMethod);
		}
		catch (IOException e)
		{
			throw new ApiException(e);
		}
	}

	protected JSONObject Post(String path, String content, String contentType) throws ApiException, GameException
	{
		try
		{
			HttpPost postMethod = BuildPost(path, content, contentType);

			return Exec(postMethod);
		}
		catch (IOException e)
		{
			throw new ApiException(e);
		}
	}

	protected JsonPullParser PostJPP(String path, String content, String contentType) throws ApiException
	{
		try
		{
			HttpPost postMethod = BuildPost(path, content, contentType);

			return ExecJPP(postMethod);
		}
		catch (IOException e)
		{
			throw new ApiException(e);
		}
	}

	protected JsonPullParser PostJPP(String path, Properties prop) throws ApiException
	{
		try
		{
			HttpPost postMethod = BuildPost(path, prop);

			return ExecJPP(postMethod);
		}
		catch (IOException e)
		{
			throw new ApiException(e);
		}
	}

	private HttpPost BuildPost(String path, String data, String contentType) throws UnsupportedEncodingException
	{
		HttpPost post = new HttpPost("https://203.0.113.10/" + path);
		StringEntity entity = new StringEntity(data);
		entity.setContentType(contentType);
		post.setEntity(entity);
		return post;
	}

	private HttpPost BuildPost(String path, Properties prop) throws UnsupportedEncodingException
	{
		HttpPost post = new HttpPost("https://203.0.113.10/" + path);

		if (prop == null)
		{
			prop = new Properties();
		}
		// A random nonce is added only when the caller gave none; it may be negative, e.g. "-381".
		// The caller's Properties object is modified, not copied.
		if (!prop.containsKey("nonce"))
		{
			prop.setProperty("nonce", "" + new Random().nextInt());
		}

		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		for (Map.Entry<Object, Object> e : prop.entrySet())
		{
			// Keys and values are cast to String, so any non-String entry makes this throw
			// ClassCastException.
			params.add(new BasicNameValuePair((String) e.getKey(), (String) e.getValue()));
		}
		post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));

		return post;
	}

	public Uri GetUri(String path)
	{
		return Uri.parse("https://203.0.113.10/" + path);
	}

	// / <summary>HTTPリクエストを行う。<br />セッションの付与もこのメソッド内で行う。 通信エラー時は繰り返す。3回目で諦める
	// / </summary>
	private JSONObject Exec(HttpUriRequest method) throws ApiException, GameException
	{
		if (!AndroidUtil.IsNetworkConnected(App.GetActivity()))
		{
			// Without a network the call fails at once, with no retry.
			throw new ApiException("Not connected");
		}

		// Up to three attempts. Only an IOException or a LoginRequired error leads to another
		// attempt: two timeouts then a good reply return on the third try, while three timeouts
		// end in MaxRetryCountExceeded.
		for (int i = 0; i < 3; i++)
		{
			String resBody = "";
			int statusCode = 0;
			try
			{
				HttpResponse res = ExecHttpMethod(method);

				statusCode = res.getStatusLine().getStatusCode();

				// The status code is kept only for logging; any body, even from a non-200 reply,
				// is parsed as JSON.
				resBody = EntityUtils.toString(res.getEntity(), "utf8");

				// A leading byte order mark would make JSONObject reject the text, so every U+FEFF
				// is removed first.
				JSONObject json = new JSONObject(resBody.replace("\uFEFF", ""));

				if (json.has("Error"))
				{
					String error = json.getString("Error");
					JSONObject exc = (json.has("Exc") ? json.getJSONObject("Exc") : null);
					String stacktrace = (exc != null && exc.has("StackTrace") ? exc.getString("StackTrace") : "");

					// Any server error other than LoginRequired stops at once as a GameException
					// carrying the server's stack trace, or an empty string when Exc is absent. On
					// LoginRequired, User.Login runs and the loop resends the same request;
					// ExecHttpMethod reads sessionKey again on each attempt.
					if (!error.equals("LoginRequired"))
					{
						throw new GameException(error, stacktrace);
					}

					// ログインしていない場合はログインをする
					User.Login();
				}
				else
				{
					return json;
				}
			}
			catch (IOException e)
			{
				Log.w("WebApi", e.getMessage(), e);

				// waite
				try
				{
					// Waits 100 ms before the next attempt; an interrupt only cuts the wait short.
					Thread.sleep(100);
				}
				catch (InterruptedException e1)
				{
				}
			}
			catch (JSONException e)
			{
				// Malformed JSON is not retried: the status and body are logged and an
				// ApiException is thrown.
				Log.d("WebApi", method.getURI() + ":" + statusCode + ":" + resBody, e);
				throw new ApiException(e.getMessage());
			}
		}

		throw new ApiException("MaxRetryCountExceeded:" + method.getURI());
	}

	private JsonPullParser ExecJPP(HttpUriRequest method) throws ApiException
	{
		if (!AndroidUtil.IsNetworkConnected(App.GetActivity()))
		{
			throw new ApiException("Not connected");
		}

		int i = 0;
		while (i < 3)
		{
			try
			{
				HttpResponse res = ExecHttpMethod(method);

				int statusCode = res.getStatusLine().getStatusCode();
				// Unlike Exec, this method checks the status before reading the body.
				if (200 != statusCode)
				{
					if (res.getEntity() != null)
					{
						res.getEntity().consumeContent();
					}
					throw new ApiException("HTTP Response:" + method.getURI() + ":" + statusCode);
				}

				// The whole body is read into a string, logged at verbose level and then parsed
				// from memory, so the connection is finished before the parser is returned.
				final String log = EntityUtils.toString(res.getEntity(), "utf8");
				Log.v("WebAPI", log);
				return JsonPullParser.newParser(log);
			}
			catch (IOException e)
			{
				Log.w("WebApi", e.getMessage(), e);
			}

			// waite
			try
			{
				Thread.sleep(100);
			}
			catch (InterruptedException e)
			{
			}

			i++;
		}

		throw new ApiException("MaxRetryCountExceeded:" + method.getURI());
	}

	private HttpResponse ExecHttpMethod(HttpUriRequest method) throws IOException
	{
		assert App.CheckGameThread();

		try
		{
			if (sharedHttpClient == null)
			{
				sharedHttpClient = new DefaultHttpClient();
			}
			DefaultHttpClient httpClient = sharedHttpClient;
			// Cookies are cleared each time, so only the current session cookie, if there is one,
			// is sent.
			httpClient.getCookieStore().clear();

			URI uri = new URI("https://203.0.113.10/");

			if (sessionKey != null)
			{
				BasicClientCookie cookie = new BasicClientCookie("puz_session", sessionKey);
				cookie.setDomain(uri.getHost());
				cookie.setPath(uri.getPath());
				httpClient.getCookieStore().addCookie(cookie);
			}

			HttpParams httpParams = httpClient.getParams();
			// Sets 30-second limits for both connecting and waiting on data; they are set on the
			// shared client before each request.
			HttpConnectionParams.setConnectionTimeout(httpParams, 30000);
			HttpConnectionParams.setSoTimeout(httpParams, 30000);

			return httpClient.execute(method);
		}
		catch (URISyntaxException e)
		{
			// Wrapping this as an IOException makes Exec and ExecJPP treat a bad base URI like a
			// network failure and retry it.
			throw new IOException(e);
		}
	}
}
