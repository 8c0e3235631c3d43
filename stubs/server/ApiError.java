package server;

import org.json.JSONObject;

/** A business error: errno, errmsg and the data object callers read extra fields from. */
public class ApiError extends Exception {
    public final int code;
    public final JSONObject data;

    public ApiError(int code, String msg) {
        this(code, msg, new JSONObject());
    }

    public ApiError(int code, String msg, JSONObject data) {
        super(msg);
        this.code = code;
        this.data = data;
    }
}
