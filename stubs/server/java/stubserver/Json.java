/*
 * Stand-in for the app's backend: the JSON, paging and date helpers its classes share, and the
 * refusal (ApiError) that the server answers in the shape the app's ModelErrorResponce reads.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

abstract class Json {

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    static final TimeZone ZONE = TimeZone.getTimeZone("Asia/Dubai");

    /** A refused request: the HTTP status, and the code the error shape carries. */
    static class ApiError extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int status, code;

        ApiError(int status, String message) {
            this(status, status, message);
        }

        ApiError(int status, int code, String message) {
            super(message);
            this.status = status;
            this.code = code;
        }

        JsonObject body() {
            return obj("success", false, "message", getMessage(), "code", code, "http_response", status, "status_code", status);
        }
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static String str(JsonObject o, String key, String fallback) {
        String s = str(o, key);
        return s == null ? fallback : s;
    }

    static long num(JsonObject o, String key) {
        return (long) dbl(o, key);
    }

    static double dbl(JsonObject o, String key) {
        try {
            return Double.parseDouble(str(o, key, "0"));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static boolean bool(JsonObject o, String key) {
        String s = str(o, key);
        return "true".equalsIgnoreCase(s) || "1".equals(s);
    }

    static JsonArray arr(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    static List<JsonObject> objects(JsonArray a) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : a) out.add(e.getAsJsonObject());
        return out;
    }

    static List<String> strings(JsonArray a) {
        List<String> out = new ArrayList<>();
        for (JsonElement e : a) out.add(e.getAsString());
        return out;
    }

    static JsonArray array(Iterable<?> items) {
        return GSON.toJsonTree(items).getAsJsonArray();
    }

    /** An object from key, value pairs (values: String, Number, Boolean, JsonElement or null). */
    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            o.add((String) kv[i], v == null ? JsonNull.INSTANCE : v instanceof JsonElement ? (JsonElement) v : GSON.toJsonTree(v));
        }
        return o;
    }

    static long parseLong(String s) {
        try {
            return s == null || s.trim().isEmpty() ? 0 : (long) Double.parseDouble(s.trim());
        } catch (NumberFormatException e) {
            throw new ApiError(400, "Not a number: " + s);
        }
    }

    /** The page that the request's offset and limit (default 20) ask for. */
    static <T> List<T> page(List<T> all, StubServer.Req r) {
        int from = (int) Math.min(all.size(), parseLong(r.get("offset", "0")));
        return all.subList(from, (int) Math.min(all.size(), from + parseLong(r.get("limit", "20"))));
    }

    static long now() {
        return System.currentTimeMillis();
    }

    static Calendar calendar(long millis) {
        Calendar c = Calendar.getInstance(ZONE, Locale.ENGLISH);
        c.setTimeInMillis(millis);
        return c;
    }

    static int year() {
        return calendar(now()).get(Calendar.YEAR);
    }

    static String format(String pattern, long millis) {
        SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.ENGLISH);
        f.setTimeZone(ZONE);
        return f.format(new Date(millis));
    }

    /** The form the app parses with "yyyy-MM-dd'T'HH:mm:ssz". */
    static String gmt(long millis) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'GMT'", Locale.ENGLISH);
        f.setTimeZone(TimeZone.getTimeZone("GMT"));
        return f.format(new Date(millis));
    }

    /** The last millisecond of a "yyyy-MM-dd" day in Dubai. */
    static long endOfDay(String day) {
        try {
            SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
            f.setTimeZone(ZONE);
            return f.parse(day).getTime() + 24L * 3600 * 1000 - 1;
        } catch (Exception e) {
            return Long.MAX_VALUE / 2;
        }
    }
}
