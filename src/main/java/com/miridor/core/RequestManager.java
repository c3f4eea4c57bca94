/*
 * Sends one form-encoded HTTP POST per execute call on a new thread and reports the JSON reply to
 * a ResponseListener through a Handler. Callers build the request first: addQueryParam appends
 * encoded pairs to the URL and addPostParam collects body pairs, which execute copies into a
 * RequestTask. The task posts through one lazily built HttpClient shared by all instances and
 * sends MSG_SUCCESS with the parsed JSONObject or null, or MSG_FAILURE. ResponseHandler then picks
 * onSuccess, onServerError or onFailure from the meta code, unless cancel set its flag. The
 * Handler is made in execute, so execute needs a thread with a Looper, where the callbacks then
 * run.
 */
package com.miridor.core;

import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.SSLContext;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class RequestManager {

	public interface ResponseListener {
		public void onSuccess(Object object);

		public void onFailure();

		public void onServerError(int code, Object object);
	}

	private ResponseListener listener = null;
	private String url = null;
	private ArrayList<BasicNameValuePair> params = null;
	private ResponseHandler responseHandler = null;
	private RequestTask requestTask = null;
	/**
	 * Built once by getHttpClient with a thread-safe connection manager and shared by every
	 * request thread.
	 */
	private static HttpClient httpClient;

	private static final String TAG = "RequestMgrLog";
	private final static String ENCODING = "UTF-8";
	/**
	 * Timeouts: 10 s to get a pooled connection, 10 s to connect, 30 s waiting on socket reads.
	 */
	private final static long CONN_MANAGER_TIMEOUT = 10000L;
	private final static int CONNECT_TIMEOUT = 10000;
	private final static int SO_TIMEOUT = 30000;

	private static final int MSG_SUCCESS = 0;
	private static final int MSG_FAILURE = 1;

	/**
	 * Supplies https sockets from its own TLS SSLContext, initialised with the default key
	 * managers, trust managers and random source, and sets the browser-compatible hostname
	 * verifier.
	 */
	public static class TlsSocketFactory extends SSLSocketFactory {
		private SSLContext sslContext;

		public TlsSocketFactory(KeyStore truststore) throws Throwable {
			super(truststore);

			try {
				sslContext = SSLContext.getInstance("TLS");
				// 使用系统默认的证书校验
				sslContext.init(null, null, null);

				setHostnameVerifier(BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
			} catch (Exception e) {

			}
		}

		@Override
		public Socket createSocket(Socket socket, String host, int port,
				boolean autoClose) throws IOException, UnknownHostException {
			// Layers TLS over an already connected socket for the given host and port.
			return sslContext.getSocketFactory().createSocket(socket, host,
					port, autoClose);
		}

		@Override
		public Socket createSocket() throws IOException {
			return sslContext.getSocketFactory().createSocket();
		}

		/**
		 * Builds an empty keystore of the default type for the superclass; any failure is logged
		 * and null is returned.
		 */
		public static SSLSocketFactory createDefault() {
			SSLSocketFactory sf = null;

			try {
				KeyStore trustStore = KeyStore.getInstance(KeyStore
						.getDefaultType());
				trustStore.load(null, null);
				sf = new TlsSocketFactory(trustStore);
			} catch (Throwable t) {
				Log.d(TAG, t.getMessage());
				t.printStackTrace();
			}
			return sf;
		}
	}

	public static class ResponseHandler extends Handler {
		private ResponseListener listener;
		/**
		 * Volatile because cancel may run on another thread than the one handling messages.
		 */
		private volatile boolean canceled = false;

		public ResponseHandler(ResponseListener l) {
			listener = l;
		}

		public void cancel() {
			canceled = true;
			Log.d(TAG, "Request has been canceled.");
		}

		@Override
		public void handleMessage(Message msg) {
			Log.d(TAG, "Handling Response." + msg.what);
			// Cancel only stops the callback; the request itself still runs to the end.
			if (canceled) {
				Log.d(TAG, "Request has been canceled, stop handle response.");
				return;
			}

			switch (msg.what) {
			// Expects {"meta":{"code":...},"data":...}: code 200 gives onSuccess(data), code 404
			// gives onServerError(404, data), and a missing meta, code or data gives onFailure.
			case MSG_SUCCESS:
				if (this.listener != null) {
					if (msg.obj != null) {
						JSONObject json = (JSONObject) msg.obj;

						try {
							JSONObject meta = json.getJSONObject("meta");
							if (meta.getInt("code") == 200) {
								listener.onSuccess(json.get("data"));
							} else {
								listener.onServerError(meta.getInt("code"),
										json.get("data"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
							listener.onFailure();
						}
					} else {
						// A null object means a non-200 status, an IO error or a body that was not
						// JSON.
						listener.onFailure();
					}
				}
				break;
			case MSG_FAILURE:
				if (this.listener != null) {
					listener.onFailure();
				}
				break;
			default:
				break;
			}

			super.handleMessage(msg);
		}
	}

	public static class RequestTask implements Runnable {

		private String url;
		private List<NameValuePair> params = new ArrayList<NameValuePair>();
		private ResponseHandler handler;

		public RequestTask(ResponseHandler h) {
			handler = h;
		}

		public void setUrl(String u) {
			url = u;
		}

		public void addParam(NameValuePair param) {
			params.add(param);
		}

		@Override
		public void run() {
			String response;
			try {
				// postRequest returns null for IO and status errors, so only a RuntimeException,
				// such as a URL HttpPost rejects, becomes MSG_FAILURE.
				response = postRequest(url, params);
			} catch (RuntimeException e) {
				handler.obtainMessage(MSG_FAILURE).sendToTarget();
				return;
			}
			
			JSONObject json = null;
			try {
				// A null or non-JSON response leaves json null; the handler turns that into
				// onFailure.
				json = new JSONObject(response);
			} catch (JSONException e) {
				Log.e(TAG, "[" + url + "]Post response is not in JSON format: "
						+ response);
			} catch (RuntimeException e) {
				Log.e(TAG, "[" + url + "]Post response error: " + response);
			}

			handler.obtainMessage(MSG_SUCCESS, json).sendToTarget();
		}
	}

	public RequestManager(String url) {
		this.url = url;
	}

	/**
	 * Each call makes a new handler and task, so cancel affects only the latest request; the
	 * result is always true.
	 */
	public boolean execute(ResponseListener listener) {
		this.listener = listener;
		responseHandler = new ResponseHandler(this.listener);
		requestTask = new RequestTask(responseHandler);

		requestTask.setUrl(url);
		if (params != null) {
			for (BasicNameValuePair param : params) {
				requestTask.addParam(param);
			}
		}

		// One plain thread per request, which ends after sending its message.
		new Thread(requestTask).start();
		return true;
	}

	public void cancel() {
		responseHandler.cancel();
	}

	/**
	 * Synchronized so that concurrent first requests build just one client.
	 */
	private static synchronized HttpClient getHttpClient() {
		if (httpClient == null) {
			final HttpParams params = new BasicHttpParams();
			HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
			HttpProtocolParams.setContentCharset(params, ENCODING);
			HttpProtocolParams.setUseExpectContinue(params, true);
			ConnManagerParams.setTimeout(params, CONN_MANAGER_TIMEOUT);
			HttpConnectionParams.setConnectionTimeout(params, CONNECT_TIMEOUT);
			HttpConnectionParams.setSoTimeout(params, SO_TIMEOUT);

			SchemeRegistry schemeRegistry = new SchemeRegistry();
			// http uses plain sockets on port 80 and https uses TlsSocketFactory on 443.
			schemeRegistry.register(new Scheme("http", PlainSocketFactory
					.getSocketFactory(), 80));
			schemeRegistry.register(new Scheme("https", TlsSocketFactory
					.createDefault(), 443));

			final ClientConnectionManager ccm = new ThreadSafeClientConnManager(
					params, schemeRegistry);
			httpClient = new DefaultHttpClient(ccm, params);
		}

		return httpClient;
	}

	/**
	 * 
	 * @param url
	 * @param param
	 * @return response in String type, which should be a JSON object
	 */
	private static String postRequest(String url, List<NameValuePair> param) {
		Log.d(TAG, "Request Start: " + url);
		// Collects the URL, the parameters and later the response, and is only written out once a
		// 200 response is read.
		String log = "[Request]\n" + url + "\n[Post Parameters]\n";
		for (int i = 0; i < param.size(); i++) {
			NameValuePair item = param.get(i);
			log += (item.getName() + " = " + item.getValue() + "\n");
		}

		try {
			HttpEntity entity = new UrlEncodedFormEntity(param, ENCODING);
			HttpPost post = new HttpPost(url);
			post.setEntity(entity);
			HttpResponse httpResponse = getHttpClient().execute(post);
			int code = httpResponse.getStatusLine().getStatusCode();
			// The entity is consumed so its connection returns to the pool before null is
			// returned.
			if (code != 200) {
				Log.w(TAG, url + " Wrong status code: " + code);
				if (httpResponse.getEntity() != null) {
					httpResponse.getEntity().consumeContent();
				}
				return null;
			}

			HttpEntity httpEntity = httpResponse.getEntity();
			String response = (httpEntity == null) ? null : EntityUtils
					.toString(httpEntity, ENCODING);
			if (response != null) {
				log += "[Response]\n" + response + "\n";
			} else {
				log += "null\n";
			}

			Log.d(TAG, log);
			return response;
		} catch (UnsupportedEncodingException e) {
			Log.d(TAG, e.getMessage());
		} catch (ClientProtocolException e) {
			Log.d(TAG, e.getMessage());
		} catch (IOException e) {
			Log.d(TAG, e.getMessage());
		}

		return null;
	}

	public void addQueryParam(String key, String value) {
		if (!url.contains("?")) {
			url += "?";
		} else {
			url += "&";
		}

		url += key + "=" + Uri.encode(value);
	}

	public void addPostParam(String key, String value) {
		// Pairs become the POST body; execute copies the list, so pairs added afterwards do not
		// reach a request already started.
		if (params == null) {
			params = new ArrayList<BasicNameValuePair>();
		}

		params.add(new BasicNameValuePair(key, value));
	}

}
