/*
 * Sends one form-encoded POST per start call to a path under BASE_URL and reports the JSON reply
 * to a ResponseCallback. start copies the built URL and POST values into a PostTask, which runs on
 * a new thread. The task calls executePost through one lazily built HttpClient shared by all
 * instances, then posts either the parsed JSONObject or a thrown RuntimeException to a
 * ResponseHandler. Unless canceled, that handler maps the reply's meta.code to onSuccess, onError
 * or onNoData on the thread that called start. TlsSocketFactory supplies the sockets for https
 * addresses.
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
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class RequestManager2 {

    private static final String TAG = "RequestMgrLog";

    /**
     * 网络请求参数配置
     */
    private static final String CHARSET = "UTF-8";
    private static final int SO_TIMEOUT = 30 * 1000;// 读取数据超时
    private static final int CONNECT_TIMEOUT = 10 * 1000;// 连接超时
    private static final long CONN_MANAGER_TIMEOUT = 10000L;// 从连接池中获取连接超时

    /**
     * 消息名称
     */
    private static final int MSG_SUCCESS = 0;/*接口请求成功*/
    /**
     * Its value 1 is also passed as the what argument of onError for thrown exceptions, so callers
     * see 1 there rather than a server code.
     */
    private static final int MSG_FAILURE = 1;/*接口请求失败*/

    private static final String BASE_URL = "http://api.example/andmsg/";
    private static String fileExtension = "php";

    private static HttpClient httpClient;

    private ResponseCallback callback = null;
    private String url = null;
    private ArrayList<BasicNameValuePair> postParams = null;
    private ResponseHandler handler = null;
    private PostTask task = null;

    public RequestManager2(String url) {
        // Example: new RequestManager2("user/list") gives BASE_URL followed by user/list.php;
        // query values added by appendQuery go after this.
        this.url = BASE_URL + url + "." + fileExtension;
    }

    /**
     * 开始请求服务器处理数据
     * @param callback 服务器返回的处理结果回调
     */
    public boolean start(ResponseCallback callback) {
        this.callback = callback;
        // The no-argument Handler constructor binds to the calling thread's Looper, so start must
        // be called on a thread that has one, such as the main thread, and every callback runs on
        // that thread.
        this.handler = new ResponseHandler(this.callback);
        this.task = new PostTask(this.handler);
        this.task.setUrl(this.url);

        // Parameters are copied into the task here, so values added with addPostParam after start
        // do not reach the running request; with none added the task posts an empty form.
        if (this.postParams != null) {
            for (BasicNameValuePair p : this.postParams) {
                this.task.addParam(p);
            }
        }

        new Thread(this.task).start();
        return true;
    }

    /**
     * 取消网络请求
     */
    public void cancel() {
        // Only marks the handler: the network call keeps running and its reply is dropped in
        // handleMessage. start must have run first, since the handler is created there.
        this.handler.cancel();
    }

    /**
     * 初始化并获取 HTTPCLIENT
     *
     * @return CLIENT
     */
    private static synchronized HttpClient getHttpClient() {
        if (httpClient == null) {
            // 初始化httpClient的相关参数
            BasicHttpParams params = new BasicHttpParams();
            // 设置协议版本
            HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
            // 设置字符集
            HttpProtocolParams.setContentCharset(params, CHARSET);
            HttpProtocolParams.setUseExpectContinue(params, true);

            // Limits in milliseconds: 10 s to get a pooled connection, 10 s to connect, and 30 s
            // of silence while reading.
            ConnManagerParams.setTimeout(params, CONN_MANAGER_TIMEOUT);
            HttpConnectionParams.setConnectionTimeout(params, CONNECT_TIMEOUT);
            HttpConnectionParams.setSoTimeout(params, SO_TIMEOUT);

            SchemeRegistry schReg = new SchemeRegistry();
            schReg.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
            // https connections on port 443 use TlsSocketFactory, while http on port 80 uses
            // unencrypted sockets.
            schReg.register(new Scheme("https", TlsSocketFactory.createDefault(), 443));

            // 使用线程安全的连接管理来创建HttpClient
            ThreadSafeClientConnManager conMgr = new ThreadSafeClientConnManager(params, schReg);
            httpClient = new DefaultHttpClient(conMgr, params);
        }

        return httpClient;
    }

    /**
     * 发送网络请求
     * @param url 请求地址
     * @param postParams Post请求参数列表
     * @return 服务器返回结果
     */
    private static String executePost(String url,
                                      List<NameValuePair> postParams) {
        Log.d(TAG, "Request Start: " + url);
        String logMessage = "[Request]\n" + url + "\n[Post Parameters]\n";
        // postParams must not be null; PostTask always passes its list, which may be empty. The
        // assembled text is logged only when a 200 reply arrives.
        for (int i = 0; i < postParams.size(); i++) {
            NameValuePair p = postParams.get(i);
            logMessage += (p.getName() + " = " + p.getValue() + "\n");
        }

        try {
            // Encodes the body as application/x-www-form-urlencoded in UTF-8, e.g. name q with
            // value "a b&c" becomes q=a+b%26c.
            UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(postParams, CHARSET);
            HttpPost httpPost = new HttpPost(url);
            // 设置httpPost请求体
            httpPost.setEntity(formEntity);
            // 获取httpClient对象
            HttpClient httpClient = getHttpClient();
            // 链接服务器并发送请求
            HttpResponse httpResponse = httpClient.execute(httpPost);
            int httpCode = httpResponse.getStatusLine().getStatusCode();
            // Only status 200 yields a body; any other status is logged and the method falls
            // through to return null.
            if (httpCode == 200) {
                // 获取响应实体
                HttpEntity entity = httpResponse.getEntity();
                // EntityUtils decodes with the charset from the response's Content-Type when
                // present, otherwise UTF-8; a reply with no entity gives null.
                String postResponse = entity == null ? null : EntityUtils.toString(entity, CHARSET);
                Log.d(TAG, (postResponse == null) ? (logMessage + "null\n") : (logMessage + "[Response]\n" + postResponse + "\n"));
                return postResponse;
            } else {
                Log.w(TAG, url + " Wrong status code: " + httpCode);
                if (httpResponse.getEntity() != null) {
                    // Reading out the rest of the body lets the connection go back to the pool for
                    // reuse.
                    httpResponse.getEntity().consumeContent();
                }
            }
        } catch (UnsupportedEncodingException uee) {
            // Checked failures are logged and become a null result; RuntimeExceptions are not
            // caught here and reach PostTask.run.
            Log.d(TAG, uee.getMessage());
        } catch (ClientProtocolException cpe) {
            Log.d(TAG, cpe.getMessage());
        } catch (IOException ioe) {
            Log.d(TAG, ioe.getMessage());
        }

        return null;
    }

    /**
     * 给请求拼接GET参数
     * @param param 参数名
     * @param value 参数值
     */
    public void appendQuery(String param, String value) {
        // Example: appendQuery("q", "a b") then appendQuery("p", "2") turns list.php into
        // list.php?q=a%20b&p=2. Only the value is encoded; the name is appended as given. Calls
        // after start do not change the URL already handed to the task.
        if (!this.url.contains("?")) {
            this.url += "?";
        } else {
            this.url += "&";
        }
        this.url += (param + "=" + Uri.encode(value));
    }

    /**
     * 给请求添加POST参数
     * @param param 参数名
     * @param value 参数值
     */
    public void addPostParam(String param, String value) {
        // The list is created on first use; repeated names are kept and sent in the order added.
        if (this.postParams == null) {
            this.postParams = new ArrayList<BasicNameValuePair>();
        }
        this.postParams.add(new BasicNameValuePair(param, value));
    }

    /**
     * 服务器返回的数据处理结果回调接口
     */
    public interface ResponseCallback {

        /**
         * 无数据回调
         */
        void onNoData();

        /**
         * 异常回调
         * @param what 异常状态码
         * @param errorType 异常类型
         * @param errorMessage 异常消息
         */
        void onError(int what, String errorType, String errorMessage);

        /**
         * 正常获取数据回调
         * @param data 获取的数据
         */
        void onSuccess(Object data);

    }

    /**
     * Post请求发送Task类
     */
    public static class PostTask implements Runnable {

        private ResponseHandler handler;

        private String url;

        private List<NameValuePair> params;


        /**
         * 构造方法
         * @param handler 服务器返回的处理结果回调
         */
        public PostTask(ResponseHandler handler) {
            this.params = new ArrayList<NameValuePair>();
            this.handler = handler;
        }

        /**
         * 设置服务器请求地址
         * @param url 请求地址
         */
        public void setUrl(String url) {
            this.url = url;
        }

        /**
         * 添加Post请求参数
         * @param param NameValuePair参数
         */
        public void addParam(NameValuePair param) {
            this.params.add(param);
        }

        @Override
        public void run() {
            String response = null;

            try {
                // A RuntimeException from the HTTP call becomes the message object of MSG_FAILURE,
                // and parsing is skipped.
                response = executePost(this.url, this.params);
            } catch (RuntimeException re) {
                this.handler.obtainMessage(MSG_FAILURE, re).sendToTarget();
                return;
            }

            JSONObject result = null;
            try {
                // A null response (non-200 status or I/O error) or text that is not a JSON object
                // leaves result null, whichever exception is thrown.
                result = new JSONObject(response);
            } catch (JSONException je) {
                Log.e(TAG, "[" + this.url + "]Post response is not in JSON format: " + response);
            } catch (RuntimeException re) {
                Log.e(TAG, "[" + this.url + "]Post response error: " + response);
            }

            // MSG_SUCCESS is sent even when result is null, and the handler turns that into
            // onNoData, so transport errors reach callers as onNoData rather than onError.
            this.handler.obtainMessage(MSG_SUCCESS, result).sendToTarget();
        }

    }

    /**
     * 网络请求结果处理Handler
     */
    public static class ResponseHandler extends Handler {

        private ResponseCallback callback = null;

        private volatile boolean canceled = false;

        /**
         * 构造器
         * @param callback 服务器响应结果回调
         */
        public ResponseHandler(ResponseCallback callback) {
            this.callback = callback;
        }

        /**
         * 取消处理Post请求返回结果
         */
        public void cancel() {
            this.canceled = true;
            Log.d(TAG, "Request has been canceled.");
        }

        @Override
        public void handleMessage(Message msg) {
            Log.d(TAG, "Handling Response.");
            // A canceled request gets no callback at all, not even onNoData.
            if (this.canceled) {
                Log.d(TAG, "Request has been canceled, stop handle response.");
                return;
            }

            switch (msg.what) {
                case MSG_SUCCESS:
                    // 接口数据正常返回
                    if (this.callback != null) {
                        if (msg.obj != null) {
                            JSONObject result = (JSONObject) msg.obj;
                            try {
                                // Expects {"meta":{"code":...},"data":...}. With code 200 the data
                                // value goes to onSuccess; code 403 with error_type "Auth" and
                                // error_message "denied" gives onError(403, "Auth", "denied"). A
                                // missing meta, code, data or error field throws JSONException and
                                // ends in onNoData.
                                JSONObject meta = result.getJSONObject("meta");
                                int errno = meta.getInt("code");
                                if (errno == 200) {// 自定义接口请求成功代码
                                    this.callback.onSuccess(result.get("data"));
                                } else {
                                    this.callback.onError(meta.getInt("code"), meta.getString("error_type"), meta.getString("error_message"));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                this.callback.onNoData();
                            }
                        } else {
                            this.callback.onNoData();
                        }
                    }
                    break;
                case MSG_FAILURE:
                    //接口请求失败
                    if (this.callback != null) {
                        // Only PostTask.run sends MSG_FAILURE, always with a RuntimeException, so
                        // the cast holds; e.g. an IllegalStateException gives onError(1,
                        // "IllegalStateException", its message).
                        this.callback.onError(MSG_FAILURE, msg.obj.getClass().getSimpleName(), ((RuntimeException) msg.obj).getMessage());
                    }
                    break;
            }
            super.handleMessage(msg);
        }

    }

    /**
     * Supplies https sockets created by its own TLS SSLContext; the keystore given to the parent
     * constructor is not used by the two overridden createSocket methods.
     */
    public static class TlsSocketFactory extends SSLSocketFactory {

        private SSLContext sslContext;

        public TlsSocketFactory(KeyStore truststore) throws Throwable {
            super(truststore);
            try {
                sslContext = SSLContext.getInstance("TLS");
                // 使用系统默认的证书校验
                sslContext.init(null, null, null);
                this.setHostnameVerifier(BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
            } catch (Exception e) {
            }
        }

        @Override
        public Socket createSocket(Socket socket, String host, int port,
                                   boolean autoClose) throws IOException, UnknownHostException {
            return sslContext.getSocketFactory().createSocket(socket, host,
                    port, autoClose);
        }

        @Override
        public Socket createSocket() throws IOException {
            return sslContext.getSocketFactory().createSocket();
        }

        public static SSLSocketFactory createDefault() {
            try {
                // load(null, null) initializes an empty keystore of the platform's default type.
                // Any Throwable while building the factory is logged, and null is returned.
                KeyStore ks = KeyStore.getInstance(KeyStore.getDefaultType());
                ks.load(null, null);
                return new TlsSocketFactory(ks);
            } catch (Throwable e) {
                Log.d(TAG, e.getMessage());
                e.printStackTrace();
            }
            return null;
        }
    }

}
