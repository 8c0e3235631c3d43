package cn.jalvonex.afclick.support;

import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

/**
 * Adds the request params to the report url as a query string. The body data is sent apart and
 * does not change the url.
 */
public class UrlBuilder {

    public static String build(String url, HashMap<String, String> params, byte[] data) {
        if (params == null || params.isEmpty()) {
            return url;
        }
        Uri.Builder builder = Uri.parse(url).buildUpon();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            builder.appendQueryParameter(entry.getKey(), entry.getValue());
        }
        return builder.build().toString();
    }
}
