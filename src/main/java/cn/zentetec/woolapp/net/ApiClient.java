/*
 * Sends requests over one shared OkHttp client and turns the server's JSON envelope into
 * callbacks. Each public method builds a GET, JSON POST or JPEG POST request and hands it to send.
 * send enqueues the request asynchronously, then parses the reply on OkHttp's thread. Every
 * outcome is posted through a Handler on the main looper, so callbacks may touch views directly.
 */
package cn.zentetec.woolapp.net;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

import cn.zentetec.woolapp.device.LogUtil;
import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Sends the URLs that ApiRequest builds and unwraps the server's envelope
 * {"errno": 0, "errmsg": "...", "data": {...}}. errno 0 is a success and hands data to
 * onSuccess; any other errno goes to onFailure with data (plus "msg") and errno as the code.
 * Network and parse faults go to onFailure with code -1 and an empty data. Callbacks run on the
 * main thread.
 */
public class ApiClient {

    /**
     * Also used when a reply has no "errno", so such a reply reaches onFailure with code -1 and
     * the server's errmsg.
     */
    private static final int ERROR_NETWORK = -1;

    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static final MediaType JPEG = MediaType.parse("image/jpeg");
    /**
     * Static, so both singletons share one connection pool; a connect slower than 10 s or a read
     * gap over 15 s ends in onFailure with code -1.
     */
    private static final OkHttpClient httpClient = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .build();

    private static volatile ApiClient instance;
    private static volatile ApiClient instance2;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Double-checked locking; the volatile field makes the fully built object visible to other
     * threads.
     */
    public static ApiClient getInstance() {
        if (instance == null) {
            synchronized (ApiClient.class) {
                if (instance == null) {
                    instance = new ApiClient();
                }
            }
        }
        return instance;
    }

    public static ApiClient getInstance2() {
        if (instance2 == null) {
            synchronized (ApiClient.class) {
                if (instance2 == null) {
                    instance2 = new ApiClient();
                }
            }
        }
        return instance2;
    }

    /** The screen that sends requests; the requests need nothing from it. */
    public void setActivity(Activity activity) {
    }

    public void request(String url, ApiResponseHandler.Callback callback) {
        send(new Request.Builder().url(url).get().build(), callback);
    }

    public void get2(String url, ApiResponseHandler.Callback2 callback) {
        send(new Request.Builder().url(url).get().build(), callback);
    }

    public void postMap(String url, Map<String, ?> body, ApiResponseHandler.Callback2 callback) {
        // The map is wrapped by JSONObject's Map constructor, so nested maps and lists become JSON
        // objects and arrays.
        postJson(url, new JSONObject(body).toString(), callback);
    }

    public void postObject(String url, JSONObject body, ApiResponseHandler.Callback2 callback) {
        postJson(url, body.toString(), callback);
    }

    public void postObject(String url, JSONArray body, ApiResponseHandler.Callback2 callback) {
        postJson(url, body.toString(), callback);
    }

    public void postArray(String url, JSONArray body, ApiResponseHandler.Callback2 callback) {
        postJson(url, body.toString(), callback);
    }

    public void uploadImage(String url, byte[] jpeg, ApiResponseHandler.Callback2 callback) {
        // The bytes are the raw request body with type image/jpeg, not a multipart form.
        send(new Request.Builder().url(url).post(RequestBody.create(JPEG, jpeg)).build(), callback);
    }

    private void postJson(String url, String json, ApiResponseHandler.Callback callback) {
        send(new Request.Builder().url(url).post(RequestBody.create(JSON, json)).build(), callback);
    }

    private void send(Request request, ApiResponseHandler.Callback callback) {
        httpClient.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtil.logError("request failed " + request.url() + " " + e);
                fail(callback, new JSONObject(), ERROR_NETWORK, "网络连接失败，请稍后重试", e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    // A missing body becomes "", which the JSONObject constructor rejects, so it
                    // ends in the catch below as a network error.
                    String text = response.body() != null ? response.body().string() : "";
                    JSONObject envelope = new JSONObject(text);
                    int errno = envelope.optInt("errno", ERROR_NETWORK);
                    String errmsg = envelope.optString("errmsg");
                    // Null when "data" is absent or not an object, so onSuccess can receive null.
                    JSONObject data = envelope.optJSONObject("data");
                    if (errno == 0) {
                        mainHandler.post(() -> callback.onSuccess(data));
                    } else {
                        // Failures always get a non-null data object; a "msg" already sent by the
                        // server in data is kept instead of errmsg.
                        JSONObject errorData = data != null ? data : new JSONObject();
                        if (!errorData.has("msg")) {
                            errorData.put("msg", errmsg);
                        }
                        fail(callback, errorData, errno, errmsg, null);
                    }
                } catch (Exception e) {
                    LogUtil.logError("bad response " + request.url() + " " + e);
                    fail(callback, new JSONObject(), ERROR_NETWORK, "网络连接失败，请稍后重试", e);
                } finally {
                    // Runs on every path, releasing the connection back to the shared client.
                    response.close();
                }
            }
        });
    }

    private void fail(ApiResponseHandler.Callback callback, JSONObject data, int code, String msg, Exception e) {
        mainHandler.post(() -> callback.onFailure(data, code, msg, e));
    }
}
