package server;

import org.json.JSONObject;

/** One /api/ call: returns the envelope's data object (null for none) or throws ApiError. */
public interface Route {
    JSONObject handle(Req req) throws Exception;
}
