package stubserver;

import java.util.HashMap;
import java.util.Map;

/** One request as the routes see it: query, form and multipart fields merged into params. */
public class Req {
    public final String path;
    public final String method;
    public final Map<String, String> params = new HashMap<>();
    public final Map<String, byte[]> files = new HashMap<>();
    final Map<String, String> headers = new HashMap<>();
    final Store store;

    Req(String method, String path, Store store) {
        this.method = method;
        this.path = path;
        this.store = store;
    }

    public String param(String k) {
        return params.get(k);
    }

    public String header(String k) {
        return headers.get(k.toLowerCase());
    }

    /** A cookie sent by the client; null if none. */
    public String cookie(String name) {
        String c = header("Cookie");
        if (c == null) return null;
        for (String part : c.split(";")) {
            String[] kv = part.trim().split("=", 2);
            if (kv.length == 2 && kv[0].equals(name)) return kv[1];
        }
        return null;
    }

    /** http://host:port of this server as the client reached it. */
    public String baseUrl() {
        return "http://" + header("Host");
    }

    /** The logged-in buyer found by the token header "jn"; null if none. */
    public Buyer buyer() {
        return store.byToken(header("jn"));
    }
}
