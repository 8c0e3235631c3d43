package cn.zentetec.woolapp.net;

import org.json.JSONObject;

/**
 * Callback types of ApiClient. A success gets the response's data object (null when there is
 * none). A failure gets the data object with the server's message under "msg" (null when no
 * answer came), the error code and the message.
 */
public class ApiResponseHandler {

    public interface Callback {
        void onSuccess(JSONObject data);

        void onFailure(JSONObject data, int code, String msg, Exception e);
    }

    /**
     * Implementers override either onFailure or onError; each forwards to the other, so a failure
     * reaches whichever one is overridden.
     */
    public interface Callback2 extends Callback {
        @Override
        default void onFailure(JSONObject data, int code, String msg, Exception e) {
            onError(data, code, msg, e);
        }

        default void onError(JSONObject data, int code, String msg, Exception e) {
            onFailure(data, code, msg, e);
        }
    }

    public interface JsonCallback extends Callback {
    }

    public interface ResponseCallback extends Callback {
    }
}
