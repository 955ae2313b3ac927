/*
 * Stand-in for the app's backend: the gamification SDK's levels, badges and smiles (under the
 * app's base URL), the engagement SDK's messaging server (/messaging) and the analytics upload
 * (/analytics). What these receive is stored; an action the engagement server receives may
 * unlock a badge.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.util.Collections;
import java.util.List;

import stubserver.StubServer.Req;

/**
 * Answers the SDK-facing paths from the Backend's seed data and user records. Gamification picks
 * its reply by the path without its leading slash, building levels, badges or a smiles list for
 * the user named by the user_id field, and reports an unknown user as success false rather than as
 * an error. Messaging first appends every request to the "engagement" records and then dispatches
 * on method and path, so even calls that fail are recorded; its failures come back in meta.code
 * while the HTTP status stays 200. Analytics gathers the body[0], body[1], ... fields in index
 * order, parses each as JSON or keeps it as text, and stores them with the parsed header.
 */
class Sdk extends Json {

    private final Backend b;

    Sdk(Backend b) {
        this.b = b;
    }

    // ---- gamification: POST /getlevelsinfo, /getbadgesinfo, /get_smiles (form; the token is not checked) ----

    JsonObject gamification(Req r) {
        String cmd = r.path.substring(1);
        JsonObject u = b.users.get(parseLong(r.get("user_id", "0"))), data = new JsonObject();
        if (u == null) return obj("cmd", cmd, "success", false, "message", "Unknown user.");
        long[] smiles = b.smiles(u);
        if (cmd.equals("getlevelsinfo")) {
            JsonArray levels = new JsonArray();
            for (JsonObject l : objects(arr(b.data, "levels"))) {
                JsonObject level = l.deepCopy();
                level.remove("points");
                level.addProperty("name_en", str(l, "level_name"));
                level.addProperty("level_total_points", str(l, "points"));
                level.addProperty("level_earned_points", String.valueOf(Math.min(smiles[2], num(l, "points"))));
                level.addProperty("is_latest_level_earn", l == currentLevel(u) ? 1 : 0);
                level.addProperty("current_smiles", smiles[0]);
                levels.add(level);
            }
            data.add("levels", levels);
        } else if (cmd.equals("getbadgesinfo")) {
            JsonArray unlocked = new JsonArray(), locked = new JsonArray();
            for (JsonObject badge : objects(arr(b.data, "badges"))) {
                boolean has = b.hasBadge(u, str(badge, "badge_id"));
                JsonObject item = obj("name", str(badge, "name"), "name_en", str(badge, "name"), "badge_id", str(badge, "badge_id"),
                        "desc", str(badge, "desc"), "image_url", str(badge, "image_url"), "current_smiles", num(badge, "smiles"));
                if (!has) item.addProperty("lock_detail", str(badge, "lock_detail"));
                (has ? unlocked : locked).add(item);
            }
            data = obj("unlockedbadges", unlocked, "lockedbadges", locked);
        } else {
            JsonArray list = new JsonArray();
            if ("BURN".equalsIgnoreCase(r.get("smile_type"))) {
                // what the smiles can buy
                for (JsonObject reward : objects(arr(b.data, "smiles_rewards"))) {
                    JsonObject item = reward.deepCopy();
                    item.addProperty("points", num(reward, "smile_points"));
                    item.addProperty("show_buy_button", smiles[0] >= num(reward, "smile_points") ? 1 : 0);
                    list.add(item);
                }
            } else {
                // what the user earned, newest first
                List<JsonObject> ledger = objects(arr(u, "smiles"));
                Collections.reverse(ledger);
                for (JsonObject s : ledger) {
                    list.add(obj("reward_name", str(s, "reward_name"), "points", num(s, "points"), "smile_desc", "",
                            "smile_points", num(s, "points"), "show_buy_button", 0, "expiration_date", format("yyyy-MM-dd", num(s, "expires"))));
                }
            }
            data = obj("smiles", list, "current_smiles", smiles[0], "expired_smiles", smiles[1]);
        }
        return obj("cmd", cmd, "success", true, "message", "", "data", data);
    }

    /** The highest level the user's earned smiles reach. */
    JsonObject currentLevel(JsonObject u) {
        JsonObject latest = null;
        for (JsonObject l : objects(arr(b.data, "levels"))) if (b.smiles(u)[2] >= num(l, "points")) latest = l;
        return latest;
    }

    JsonObject badge(String badgeId) {
        for (JsonObject badge : objects(arr(b.data, "badges"))) if (badgeId.equals(str(badge, "badge_id"))) return badge;
        return null;
    }

    // ---- engagement: POST /messaging/... with JSON bodies, answered with meta.code ----

    JsonObject messaging(Req r) {
        JsonObject body = r.json == null ? new JsonObject() : r.json, data = null;
        b.records("engagement").add(obj("path", r.path, "body", body.deepCopy(), "received", now()));
        try {
            JsonObject userData = body.getAsJsonObject("user_data");
            JsonObject u = b.users.get(parseLong(str(userData != null ? userData : body, "user_id", "0")));
            if (u == null) throw new ApiError(404, "Unknown user.");
            switch (r.method + " " + r.path) {
                case "POST /user/register":
                    if (!b.setting("company_key").equals(str(body, "company_key"))) throw new ApiError(401, "Unknown company key.");
                    u.add("engagement_profile", body.deepCopy());
                    break;
                case "POST /user/update":
                    u.add("engagement_profile", userData.deepCopy());
                    break;
                case "POST /token/register":
                case "POST /token/unregister":
                    JsonArray tokens = new JsonArray();
                    for (JsonElement t : arr(u, "push_tokens")) if (!t.getAsString().equals(str(body, "token"))) tokens.add(t);
                    if (r.path.equals("/token/register")) tokens.add(str(body, "token"));
                    u.add("push_tokens", tokens);
                    break;
                case "POST /campaign/action/trigger":
                    data = obj("content", notificationsPage(u));
                    break;
                case "POST /campaign/receive":
                    break;
                case "POST /action":
                    String code = str(body.getAsJsonObject("data"), "code", "");
                    if (code.isEmpty()) throw new ApiError(400, "Missing action code.");
                    data = obj("unlocked_badges", array(b.countAction(u, code)));
                    break;
                default:
                    throw new ApiError(404, "No such endpoint: " + r.method + " " + r.path);
            }
            return obj("meta", obj("code", "200"), "data", data);
        } catch (RuntimeException e) {
            String message = e instanceof ApiError ? e.getMessage() : "Bad request: " + e;
            return obj("meta", obj("code", e instanceof ApiError ? String.valueOf(((ApiError) e).status) : "400"), "message", message,
                    "errors", array(Collections.singletonList(message)));
        }
    }

    /** The HTML the notifications screen shows: the user's notices, newest first. */
    private static String notificationsPage(JsonObject u) {
        List<JsonObject> notes = objects(arr(u, "notifications"));
        Collections.reverse(notes);
        StringBuilder html = new StringBuilder("<html><body><h3>Notifications</h3>").append(notes.isEmpty() ? "<p>No notifications yet.</p>" : "<ul>");
        for (JsonObject n : notes) {
            html.append("<li>").append(str(n, "text").replace("&", "&amp;").replace("<", "&lt;")).append(" <small>")
                    .append(format("dd MMM yyyy HH:mm", num(n, "date"))).append("</small></li>");
        }
        return html.append(notes.isEmpty() ? "" : "</ul>").append("</body></html>").toString();
    }

    // ---- analytics: POST /analytics (form: header, body[0..n], session fields) ----

    JsonObject analytics(Req r) {
        JsonArray events = new JsonArray();
        JsonObject upload = r.fields();
        for (String e : r.indexed("body")) {
            upload.remove("body[" + events.size() + "]");
            events.add(parse(e));
        }
        upload.add("header", parse(r.get("header", "{}")));
        upload.add("events", events);
        b.records("analytics").add(upload);
        return obj("success", true, "message", "", "data", obj("events_stored", events.size()));
    }

    private static JsonElement parse(String text) {
        try {
            return JsonParser.parseString(text);
        } catch (RuntimeException e) {
            return new JsonPrimitive(text);
        }
    }
}
