/*
 * Wraps one OkHttpClient, built with 25-second connect and read timeouts and a 30-second write
 * timeout, and shares it through a lazily created singleton. Callers choose blocking GET and POST
 * calls that return the Response, or null after an IOException, or enqueued versions that forward
 * OkHttp's callbacks to an HttpCallback. POST parameters become a form body through buildFormBody.
 * Only the async post records its Call in currentCall, so cancel() reaches only the latest async
 * post. A connectivity check and an SSLSocketFactory using default certificate checks are also
 * provided.
 */
package com.jaltanix.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

public class HttpClient {

    //请求实体
    private OkHttpClient client;
    //锁
    private static final byte[] LOCK = new byte[0];

    private static HttpClient instance;

    /**
     * Package-private and replaced by every async post, so only the most recent one can be
     * cancelled.
     */
    Call currentCall;

    private HttpClient() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        //设置读取超时时间
        builder.readTimeout(25, TimeUnit.SECONDS);
        //设置链接超时时间
        builder.connectTimeout(25, TimeUnit.SECONDS);
        builder.writeTimeout(30,TimeUnit.SECONDS);
        // The built client is immutable, so these timeouts can only change by building a new
        // client.
        client = builder.build();
    }

    /**
     * Double-checked: the outer test skips locking once an instance exists, and the inner test
     * stops two threads that both saw null from each building a client.
     */
    public static HttpClient getInstance() {

        if (instance == null) {
            synchronized (LOCK) {
                if (instance == null) {
                    instance = new HttpClient();
                }
            }
        }
        return instance;
    }

    /**
     * 同步get请求
     *
     * @param url
     * @return
     */
    public Response get(final String url) {
        Request request = new Request.Builder().get().url(url).build();
        Call call = client.newCall(request);
        Response re = null;
        try {
            // execute() blocks the calling thread, so this must not run on the Android main
            // thread. A failure is logged and null is returned, so callers must null-check, and
            // they must close the returned Response.
            re = call.execute();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return re;
    }

    /**
     * 同步post请求
     *
     * @param url
     * @param params
     * @return
     */
    public Response post(final String url, final Map<String, String> params) {

        // A null map gives an empty form body.
        RequestBody requestBody = buildFormBody(params);
        Request request = new Request.Builder().post(requestBody).url(url).build();
        Call call = client.newCall(request);
        Response re = null;
        try {
            re = call.execute();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return re;
    }

    /**
     * 异步get请求
     *
     * @param url
     * @param callback
     */
    public void get(final String url, final HttpCallback callback) {

        Request request = new Request.Builder().get().url(url).build();
        Call call = client.newCall(request);
        // The Call is not stored, so cancel() cannot stop an async GET.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onFailure(call, e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // OkHttp runs this on a worker thread, not the main thread; the body is not read
                // or closed here, so the HttpCallback owns the Response.
                callback.onResponse(call, response);
            }
        });
    }

    /**
     * 异步post请求
     *
     * @param url
     * @param params
     * @param callback
     */
    public void post(final String url, final Map<String, String> params, final HttpCallback callback) {

        RequestBody requestBody = buildFormBody(params);
        Request request = new Request.Builder().post(requestBody).url(url).build();
        // Stored before enqueue so cancel() can reach it; the next async post overwrites it.
        currentCall = client.newCall(request);
        currentCall.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onFailure(call, e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                callback.onResponse(call, response);
            }
        });
    }

    private RequestBody buildFormBody(Map<String, String> params) {
        FormBody.Builder builder = new FormBody.Builder();
        if (params != null) {
            // Fields follow the map's iteration order; only the keys are logged, never the values.
            for (Iterator i = params.keySet().iterator(); i.hasNext(); ) {
                String key = i.next().toString();
                builder.add(key, params.get(key));
                Log.d("post http", "post_Params===" + key);
            }
        }
        return builder.build();
    }

    private RequestBody buildJsonBody(Map<String, String> params) {
        FormBody.Builder builder = new FormBody.Builder();
        // JSONObject(Map) turns the map into one flat JSON object, sent as UTF-8 application/json.
        JSONObject jsonObject = new JSONObject(params);
        RequestBody jsonBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8")
                , jsonObject.toString());

        return jsonBody;
    }

    private RequestBody buildEncodedBody(Map<String, String> params) {
        FormBody.Builder builder = new FormBody.Builder();
        StringBuilder body = new StringBuilder();
        if (params != null) {
            for (Iterator i = params.keySet().iterator(); i.hasNext(); ) {
                String key = i.next().toString();
                builder.add(key, params.get(key));
                // Every value must parse as a decimal int, or NumberFormatException is thrown;
                // pairs are joined with "&", so {a="007", b="2"} in that order becomes "a=7&b=2".
                body.append(key).append("=").append(Integer.parseInt(params.get(key)));
                if (i.hasNext()) {
                    body.append("&");
                }

                Log.d("post http", "post_Params===" + key);
            }
        }

        MediaType mediaType = MediaType.parse("application/x-www-form-urlencoded;charset=utf-8");
        RequestBody requestBody = RequestBody.create(mediaType, body.toString());
        return requestBody;
    }

    /**
     * 取消当前的异步post请求
     */
    public void cancel() {

        // Null before any async post; cancelling an in-flight call makes OkHttp report it through
        // onFailure.
        if (currentCall != null) {
            currentCall.cancel();
        }
    }

    /**
     * 请求回调接口
     */
    public interface HttpCallback {

        void onFailure(Call call, IOException e);

        /**
         * Declared to throw IOException, matching OkHttp's own callback, so reading the body may
         * throw here.
         */
        void onResponse(Call call, Response response) throws IOException;
    }

    /**
     * 网络是否可用
     * @param context
     * @return: boolean
     */
    public static boolean isNetworkAvailable(Context context) {

        ConnectivityManager mgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (mgr != null) {
            // Returns true as soon as any network reports CONNECTED, and false when the service or
            // the list is missing.
            NetworkInfo[] info = mgr.getAllNetworkInfo();
            if (info != null) {
                for (int i = 0; i < info.length; i++) {
                    if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * 创建用于https的SSLSocketFactory，使用系统默认的证书校验
     * @return
     */
    public SSLSocketFactory createSslSocketFactory() {
        SSLSocketFactory ssfFactory = null;
        try {
            // Null key and trust managers make init use the platform defaults; any exception is
            // swallowed and null returned.
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, null, new SecureRandom());
            ssfFactory = sslContext.getSocketFactory();
        } catch (Exception e) {
        }

        return ssfFactory;
    }
}
