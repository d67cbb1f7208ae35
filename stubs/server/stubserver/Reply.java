package stubserver;

import com.google.gson.GsonBuilder;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/** A reply: the envelope util/ResponseParser reads, or a raw body. */
public class Reply {
    public final String contentType;
    public final byte[] body;
    public int status = 200;
    public final Map<String, String> headers = new LinkedHashMap<>();

    private Reply(String contentType, byte[] body) {
        this.contentType = contentType;
        this.body = body;
    }

    static String toJson(Object o) {
        return new GsonBuilder().serializeNulls().disableHtmlEscaping().create().toJson(o);
    }

    static Reply envelope(boolean error, String message, boolean isModel, String code, Object data) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("error", error);
        m.put("message", message == null ? "" : message);
        m.put("isModel", isModel);
        m.put("code", code == null ? "0" : code);
        m.put("data", data);
        return json(m);
    }

    public static Reply ok(Object data) {
        return ok(data, "");
    }

    public static Reply ok(Object data, String message) {
        return envelope(false, message, false, "0", data);
    }

    /** error true: the app shows the message as a toast. */
    public static Reply fail(String message) {
        return fail(message, "0");
    }

    public static Reply fail(String message, String code) {
        return envelope(true, message, false, code, null);
    }

    /** isModel true: the app shows the message in a dialog. */
    public static Reply model(String message) {
        return envelope(true, message, true, "0", null);
    }

    /** code 1101: the app logs out. */
    public static Reply notLoggedIn() {
        return fail("登录已失效，请重新登录", "1101");
    }

    public static Reply raw(String contentType, byte[] body) {
        return new Reply(contentType, body);
    }

    /** A whole JSON body that is not the envelope (qiniu, mtop). */
    public static Reply json(Object wholeBody) {
        return new Reply("application/json; charset=utf-8", toJson(wholeBody).getBytes(StandardCharsets.UTF_8));
    }

    public Reply header(String k, String v) {
        headers.put(k, v);
        return this;
    }

    public Reply status(int status) {
        this.status = status;
        return this;
    }
}
