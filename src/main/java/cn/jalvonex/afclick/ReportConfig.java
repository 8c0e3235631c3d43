/*
 * Picks the host that report uploads go to and checks in the background which host answers. The
 * constructor starts from the cached host, else serverUrl, else the built-in primary, and runs
 * checkHost on the first candidate. Each failed check moves on to the next entry in hostUrls; the
 * first host that passes becomes reportHost, triggers a send and is cached for the next launch.
 * serverUrl must be set before the first getInstance call, because only the constructor reads it.
 */
package cn.jalvonex.afclick;

import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

import cn.jalvonex.afclick.util.LocalCache;

/**
 * 上报域名配置
 */
public class ReportConfig {

    private volatile static ReportConfig instance;
    /**
     * Volatile because setReportHost is called from an OkHttp callback thread while other threads
     * read the field through getRecordUrl.
     */
    private volatile String reportHost = "https://report.primary.example/";
    private boolean encodeJson;
    /**
     * Candidate order: serverUrl if given, then the primary and backup built-in hosts.
     */
    private List<String> hostUrls;
    /**
     * The report host given to AFClick.registerAppKey; it is used and checked before the built-in hosts.
     */
    static String serverUrl;


    public static ReportConfig getInstance() {
        if (instance == null) {
            synchronized (ReportConfig.class) {
                if (instance == null) {
                    instance = new ReportConfig();
                }
            }
        }
        return instance;
    }

    private ReportConfig() {
        String veruyUrl = (String) LocalCache.getInstance().get("afclick_cache_usable_domain");
        // A host cached by an earlier passing check takes priority over serverUrl.
        if(!TextUtils.isEmpty(veruyUrl)){
            this.reportHost = veruyUrl;
        }else{
            this.reportHost = serverUrl != null ? serverUrl : "https://report.primary.example/";
        }

        hostUrls = new ArrayList<>();
        if (serverUrl != null) {
            hostUrls.add(serverUrl);
        }
        hostUrls.add("https://report.primary.example/");
        hostUrls.add("https://report.backup.example/");

        // Checking always starts at the first host, even if the cached host was the backup.
        checkHost(hostUrls.get(0));
    }

    /**
     * A host passes when GET host + "status" returns a 2xx reply whose JSON has appfactoryStatus
     * 200; any other outcome tries the next index. If no host passes, reportHost keeps the value
     * the constructor gave it.
     */
    private void checkHost(String host) {

        enqueueGet(host + "status", new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("AFSAConfig", "mainHostUrlStatus", e);
                //一个不通用下一个
                int index = hostUrls.indexOf(host) + 1;
                // After the last entry the index equals the list size, which ends the chain.
                if (hostUrls.size() > index) {
                    checkHost(hostUrls.get(index));
                }
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    if (response != null) {
                        Log.e("AFSAConfig", "mainHostUrlStatus" + response.message());
                        // isStatusOk reads the body, and the finally block below then closes it.
                        if (response.isSuccessful() && isStatusOk(response)) {

                            setReportHost(host);
                            AnalyticsReporter.getInstance().send();
                            LocalCache.getInstance().put("afclick_cache_usable_domain", host);
                            LocalCache.getInstance().save();
                        } else {
                            //一个不通用下一个
                            int index = hostUrls.indexOf(host) + 1;
                            if (hostUrls.size() > index) {
                                checkHost(hostUrls.get(index));
                            }
                        }
                    } else {
                        //一个不通用下一个
                        int index = hostUrls.indexOf(host) + 1;
                        if (hostUrls.size() > index) {
                            checkHost(hostUrls.get(index));
                        }
                    }
                } catch (Exception e) {
                    Log.i("AFSAConfig", "hostUrl: " + reportHost, e);
                    //一个不通用下一个
                    int index = hostUrls.indexOf(host) + 1;
                    if (hostUrls.size() > index) {
                        checkHost(hostUrls.get(index));
                    }
                } finally {
                    if (response.body() != null) {
                        response.body().close();
                    }
                }
            }
        });
    }

    private void enqueueGet(String url, Callback callback) {
        // A new client is built for each check; enqueue runs the request asynchronously and calls
        // back on OkHttp's threads.
        OkHttpClient client = new OkHttpClient().newBuilder().followRedirects(true).build();
        Request request = new Request.Builder()
                .get()
                .url(url)
                .build();
        try {
            client.newCall(request).enqueue(callback);
        } catch (Exception e) {
            Log.e("AFSAConfig", "status: ", e);
        }
    }

    public String getRecordUrl() {
        return reportHost+"cli/record";
    }


    public void setReportHost(String reportHost) {
        this.reportHost = reportHost;
    }

    public boolean isEncodeJson() {
        return encodeJson;
    }

    public void setEncodeJson(boolean encodeJson) {
        this.encodeJson = encodeJson;
    }

    // 判断返回结果 200
    public boolean isStatusOk(Response response){
            // Reading the body consumes it; an empty body, invalid JSON or a missing
            // appfactoryStatus (optInt then returns 0) all give false.
            boolean isRequest = false;
        String stringData = null;
        try {
            stringData = response.body().string();
            if (!TextUtils.isEmpty(stringData)){
                JSONObject jsonObject = new JSONObject(stringData);
                int appfactoryStatus = jsonObject.optInt("appfactoryStatus");
                isRequest =  appfactoryStatus == 200;
            }
        } catch (Exception e) {
        }
        return isRequest;
    }

    public void setShowLog(boolean showLog) {
    }
}
