package server;

import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/** One request: query parameters, body and the server state. */
public class Req {
    public final String method;
    public final Map<String, String> params;
    public final byte[] body;
    public final String contentType;
    private final State state;

    Req(State state, String method, Map<String, String> params, byte[] body, String contentType) {
        this.state = state;
        this.method = method;
        this.params = params;
        this.body = body;
        this.contentType = contentType;
    }

    public State state() {
        return state;
    }

    /** The query parameter, or "" when absent. */
    public String param(String name) {
        String v = params.get(name);
        return v == null ? "" : v;
    }

    public long longParam(String name, long def) {
        try {
            return Long.parseLong(param(name).trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    public String bodyText() {
        return new String(body, StandardCharsets.UTF_8);
    }

    public JSONObject bodyObject() throws ApiError {
        try {
            return new JSONObject(bodyText());
        } catch (Exception e) {
            throw new ApiError(1002, "参数错误");
        }
    }

    public JSONArray bodyArray() throws ApiError {
        try {
            return new JSONArray(bodyText());
        } catch (Exception e) {
            throw new ApiError(1002, "参数错误");
        }
    }

    /** The user named by uid whose token matches, else errno 1001. */
    public User user() throws ApiError {
        User user = state.users.get(param("uid"));
        if (user == null || !user.token.equals(param("token"))) {
            throw new ApiError(1001, "请先登录");
        }
        return user;
    }
}
