/*
 * Imitates the qiniu upload service on the shared ApiServer: token signs a one-hour put policy for
 * one key with a per-run HMAC-SHA1 secret, upload checks that token and keeps the file in the
 * Store, and image serves stored files back by key.
 */
package stubserver;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Stands in for the qiniu upload service: the upload token (GET AppConfig.qiniuUrl with key and
 * type), the SDK's form upload (POST "/" multipart: token, key, file) and the stored pictures
 * (GET /img/<key>, and GET /<key>, the form of the image URLs the app builds: image host + "/" + key).
 */
public class QiniuRoutes {
    static final String ACCESS_KEY = "stub-access-key";
    /** Per run, so tokens of another run do not pass. */
    static final byte[] SECRET = UUID.randomUUID().toString().getBytes(StandardCharsets.UTF_8);
    static final String BUCKET = "buyerapp";

    public static void register(ApiServer s) {
        Store st = s.store;
        s.route(AccountRoutes.B + "qiniu", req -> token(req));
        s.route("/", req -> upload(st, req));
        s.routePrefix("/img/", req -> image(st, req, "/img/"));
        s.routePrefix("/", req -> image(st, req, "/"));
    }

    static String sign(String data) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(SECRET, "HmacSHA1"));
        return Base64.getUrlEncoder().encodeToString(mac.doFinal(data.getBytes(StandardCharsets.UTF_8)));
    }

    /** type "0" and "1" both give a token for exactly that key, valid one hour. */
    static Reply token(Req req) throws Exception {
        if (req.buyer() == null) return Reply.notLoggedIn();
        String key = req.param("key");
        if (AccountRoutes.empty(key)) return Reply.fail("缺少key");
        Map<String, Object> policy = new LinkedHashMap<>();
        policy.put("scope", BUCKET + ":" + key);
        policy.put("deadline", System.currentTimeMillis() / 1000 + 3600);
        String encoded = Base64.getUrlEncoder().encodeToString(Reply.toJson(policy).getBytes(StandardCharsets.UTF_8));
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("token", ACCESS_KEY + ":" + sign(encoded) + ":" + encoded);
        return Reply.ok(data);
    }

    static Reply error(int status, String message) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("error", message);
        return Reply.json(m).status(status).header("X-Reqid", UUID.randomUUID().toString());
    }

    static Reply upload(Store st, Req req) throws Exception {
        if (!"POST".equals(req.method)) return Reply.raw("text/plain", "stub server".getBytes());
        String token = req.param("token");
        String key = req.param("key");
        byte[] file = req.files.get("file");
        String[] t = token == null ? new String[0] : token.split(":");
        if (t.length != 3 || !t[1].equals(sign(t[2]))) return error(401, "bad token");
        com.google.gson.JsonObject policy = new com.google.gson.JsonParser().parse(
                new String(Base64.getUrlDecoder().decode(t[2]), StandardCharsets.UTF_8)).getAsJsonObject();
        if (policy.get("deadline").getAsLong() < System.currentTimeMillis() / 1000) return error(401, "expired token");
        String scope = policy.get("scope").getAsString();
        if (key == null) key = scope.substring(scope.indexOf(':') + 1);
        if (!scope.equals(BUCKET + ":" + key)) return error(403, "key doesn't match with scope");
        if (file == null) return error(400, "file is empty");
        synchronized (st) {
            st.uploads.put(key, file);
        }
        StringBuilder hash = new StringBuilder();
        // Qiniu's own upload reply gives its etag, a URL-safe Base64 value, as the hash, but here
        // the hash is the file's SHA-1 in lowercase hex.
        for (byte b : MessageDigest.getInstance("SHA-1").digest(file)) hash.append(String.format("%02x", b));
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("key", key);
        m.put("hash", hash.toString());
        return Reply.json(m).header("X-Reqid", UUID.randomUUID().toString());
    }

    static Reply image(Store st, Req req, String prefix) {
        String key = java.net.URLDecoder.decode(req.path.substring(prefix.length()), StandardCharsets.UTF_8);
        byte[] b;
        synchronized (st) {
            b = st.uploads.get(key);
        }
        if (b == null) return Reply.raw("text/plain", ("no route " + req.path).getBytes()).status(404);
        return Reply.raw(b.length > 3 && b[1] == 'P' && b[2] == 'N' ? "image/png" : "image/jpeg", b);
    }
}
