package server;

import java.util.HashMap;
import java.util.Map;

/** The server's call table: /api/ calls by name (answers wrapped in the envelope), other paths raw. */
public class Routes {

    /** A path outside /api/ (e.g. the analytics collector's "/status"); returns the whole body. */
    public interface Raw {
        String handle(Req req) throws Exception;
    }

    private final Map<String, Route> calls = new HashMap<>();
    private final Map<String, Raw> raws = new HashMap<>();

    public void on(String name, Route route) {
        if (calls.put(name, route) != null) {
            throw new IllegalStateException("call registered twice: " + name);
        }
    }

    public void raw(String path, Raw handler) {
        if (raws.put(path, handler) != null) {
            throw new IllegalStateException("path registered twice: " + path);
        }
    }

    Route get(String name) {
        return calls.get(name);
    }

    Raw raw(String path) {
        return raws.get(path);
    }
}
