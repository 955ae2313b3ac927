/*
 * Stand-in for the app's backend: the state (users, sessions, redemptions, shares, uploads and
 * what else the app sends) and the app's own API under the /api (and /offline) and /history
 * prefixes. Answers follow the app's models (their @SerializedName names).
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import stubserver.StubServer.Req;

/**
 * Holds every piece of server state in memory and answers the app's requests. app and history
 * build a "METHOD /path" route and hand the request to one handler. A handler reads fields from
 * Req, changes users or records, and returns the JsonObject that becomes the answer. A refusal is
 * thrown as an ApiError that carries an HTTP status. Offers and Sdk receive this instance and
 * share its maps.
 */
class Backend extends Json {

    /**
     * This is the seed data. Handlers hand out deepCopy of its subtrees, so a later change to an
     * answer cannot alter the seed.
     */
    final JsonObject data;
    final Offers offers;
    final Sdk sdk;
    /**
     * Both maps are keyed by id and keep insertion order: seeded entries first, then
     * registrations. userByEmail therefore returns the earliest account that matches.
     */
    final Map<Long, JsonObject> users = new LinkedHashMap<>(), products = new LinkedHashMap<>();
    /** session token -> {token, user_id, sid} */
    private final Map<String, JsonObject> sessions = new HashMap<>();
    /**
     * Request logs by kind. Each list is created on first use through records(kind).
     */
    private final Map<String, List<JsonObject>> records = new HashMap<>();
    /**
     * Uploaded picture bytes, keyed by the generated name that file(name) looks up.
     */
    private final Map<String, byte[]> files = new HashMap<>();
    /**
     * nextUserId is raised past every seeded id by newUser. Seeds with ids 1 and 7 leave it at 8,
     * so a registration never reuses an id.
     */
    private long nextUserId = 1, nextRedemptionId = 1, nextEntryId = 1, nextSid = 1;

    /**
     * Products are loaded before users. Offers and Sdk are built last, once both maps are filled.
     */
    Backend(JsonObject data) {
        this.data = data;
        for (JsonObject p : objects(arr(data, "products"))) products.put(num(p, "id"), p);
        for (JsonObject seed : objects(arr(data, "users"))) {
            // The user starts from user_defaults. Each seed field then overwrites the default of
            // the same name as a deep copy, so the user never shares a JsonElement with the seed.
            JsonObject u = newUser(num(seed, "id"));
            for (Map.Entry<String, JsonElement> e : seed.entrySet()) u.add(e.getKey(), e.getValue().deepCopy());
        }
        offers = new Offers(this);
        sdk = new Sdk(this);
    }

    String setting(String key) {
        return str(data.getAsJsonObject("settings"), key);
    }

    List<JsonObject> records(String kind) {
        return records.computeIfAbsent(kind, k -> new ArrayList<>());
    }

    byte[] file(String name) {
        return files.get(name);
    }

    // ---- users ----

    /** A user with the data file's user_defaults. */
    private JsonObject newUser(long id) {
        // The defaults are deep-copied for each user, so lists such as products or badges are
        // never shared between users.
        JsonObject u = data.getAsJsonObject("user_defaults").deepCopy();
        u.addProperty("id", id);
        users.put(id, u);
        nextUserId = Math.max(nextUserId, id + 1);
        return u;
    }

    JsonObject userByEmail(String email) {
        // The match ignores case, and only the given email is trimmed. String.valueOf turns a null
        // email into the text "null" rather than throwing.
        for (JsonObject u : users.values()) if (str(u, "email").equalsIgnoreCase(String.valueOf(email).trim())) return u;
        return null;
    }

    static long id(JsonObject u) {
        return num(u, "id");
    }

    static String name(JsonObject u) {
        // trim drops the joining space when a part is missing, so a user with no last name gives
        // "Ann" rather than "Ann ".
        return (str(u, "firstname", "") + " " + str(u, "lastname", "")).trim();
    }

    void grantProduct(String email, long productId) {
        JsonObject u = userByEmail(email);
        // The grant records the current time. owns() judges validity by the product's valid_to,
        // not by this time.
        if (u == null || !products.containsKey(productId)) throw new IllegalArgumentException("No such user or product");
        arr(u, "products").add(obj("product_id", productId, "granted", now()));
    }

    boolean owns(JsonObject u, long productId) {
        // A productId of 0 or less means no product is needed. The answer is then true for any
        // user and false only when u is null.
        if (u == null || productId <= 0) return u != null;
        JsonObject p = products.get(productId);
        for (JsonObject owned : objects(arr(u, "products"))) {
            if (num(owned, "product_id") == productId && endOfDay(str(p, "valid_to")) > now()) return true;
        }
        return false;
    }

    void notify(JsonObject u, String text) {
        arr(u, "notifications").add(obj("text", text, "date", now()));
    }

    void addSmiles(JsonObject u, String reason, long points) {
        // Points of zero or less add no entry. The expiry is one year in milliseconds: 365 × 24 ×
        // 3600 × 1000 = 31,536,000,000.
        if (points > 0) arr(u, "smiles").add(obj("reward_name", reason, "points", points, "date", now(), "expires", now() + 365L * 24 * 3600 * 1000));
    }

    /** Smiles not expired, smiles expired, and all ever earned. */
    long[] smiles(JsonObject u) {
        long[] sums = new long[3];
        for (JsonObject s : objects(arr(u, "smiles"))) {
            // Index 0 sums unexpired points and index 1 expired points; index 2 sums all. Entries
            // of 100 expired and 50 unexpired points give {50, 100, 150}.
            sums[num(s, "expires") < now() ? 1 : 0] += num(s, "points");
            sums[2] += num(s, "points");
        }
        return sums;
    }

    /** An engagement action: counts it, and unlocks each badge whose count it reaches. */
    List<String> countAction(JsonObject u, String code) {
        // The count is raised before the badges are checked, so the action that reaches a badge's
        // count unlocks it. For a badge with count 3, the third call unlocks it. hasBadge stops
        // the fourth call from granting it again. The result lists only the badges unlocked by
        // this call.
        JsonObject actions = u.getAsJsonObject("actions");
        actions.addProperty(code, num(actions, code) + 1);
        List<String> unlocked = new ArrayList<>();
        for (JsonObject badge : objects(arr(data, "badges"))) {
            String id = str(badge, "badge_id");
            // The action code is compared without regard to case.
            if (code.equalsIgnoreCase(str(badge, "action")) && num(actions, code) >= num(badge, "count") && !hasBadge(u, id)) {
                arr(u, "badges").add(obj("badge_id", id, "date", now()));
                addSmiles(u, "Badge: " + str(badge, "name"), num(badge, "smiles"));
                notify(u, "You unlocked the " + str(badge, "name") + " badge.");
                unlocked.add(id);
            }
        }
        return unlocked;
    }

    boolean hasBadge(JsonObject u, String badgeId) {
        for (JsonObject b : objects(arr(u, "badges"))) if (badgeId.equals(str(b, "badge_id"))) return true;
        return false;
    }

    // ---- sessions ----

    private JsonObject newSession(JsonObject u) {
        // The token is a random UUID without its dashes, so it is 32 hex characters. sid grows
        // with every sign-in, so the same user can hold several live sessions at once.
        JsonObject s = obj("token", UUID.randomUUID().toString().replace("-", ""), "user_id", id(u), "sid", nextSid++);
        sessions.put(str(s, "token"), s);
        return s;
    }

    private JsonObject session(Req r) {
        String token = r.get("session_token", "");
        // A missing or empty token yields null. A non-empty token that is unknown, for example one
        // already signed out, is refused with 403, even on routes where sign-in is optional.
        if (!token.isEmpty() && !sessions.containsKey(token)) throw new ApiError(403, "Your session has ended. Please sign in again.");
        return sessions.get(token);
    }

    /** The signed-in user; null when no token was sent and none is needed. */
    JsonObject sessionUser(Req r, boolean required) {
        JsonObject s = session(r);
        if (s == null && required) throw new ApiError(403, "Please sign in.");
        // The user is looked up by the user_id stored in the session.
        return s == null ? null : users.get(num(s, "user_id"));
    }

    private static JsonObject validationParams(JsonObject s) {
        // The token, user id and session id go under the names the app reads back. The result is
        // null when there is no session.
        return s == null ? null : obj("session_token", str(s, "token"), "__i", str(s, "user_id"), "__sid", str(s, "sid"));
    }

    // ---- routing ----

    JsonObject app(Req r, String root) {
        // Exact routes are tried first. Routes that carry a numeric id are matched below with
        // patterns.
        String route = r.method + " " + r.path;
        switch (route) {
            case "POST /sessions": return login(r);
            case "POST /users": return register(r);
            case "POST /session/logout": return logout(r);
            case "POST /passwords": return passwordReset(r);
            case "POST /validates": return validates(r);
            case "POST /validate/key": return validateKey(r);
            case "GET /configs": return configs(r);
            case "GET /app/tabs": return tabs(r);
            // Data subtrees are deep-copied into each answer here and in the routes that follow.
            case "GET /app/tutorial": return obj("http_response", 200, "data", obj("tutorial", data.get("tutorial").deepCopy()));
            case "GET /app/key/validation/config": return obj("data", obj("configurations", data.get("key_validation").deepCopy()));
            case "GET /home": return home(r, root);
            case "GET /locations":
                return obj("http_response", 200, "version", str(data, "locations_version"), "data", obj("locations", data.get("locations").deepCopy()));
            case "GET /country":
                return obj("http_response", 200, "data", "true".equals(r.get("istravel"))
                        ? obj("countries", data.get("travel_countries").deepCopy(), "global_travel_ads", new JsonArray())
                        : obj("countries", data.get("countries").deepCopy()));
            case "GET /filters": return obj("http_response", 200, "data", data.get("filters").deepCopy());
            case "GET /configurations/cheers": return cheersConfig();
            case "GET /outlets":
                // Every outlet listing is logged with all of its request fields before Offers
                // answers it.
                records("outlets").add(r.fields());
                return offers.outlets(r, sessionUser(r, false));
            case "GET /merchants": return offers.productMerchants(r);
            case "GET /merchantname": return offers.merchantName(r);
            case "GET /product/details": return productDetails(r);
            case "POST /redemptions": return redeem(r);
            case "POST /redemptions/sync": return syncRedemptions(r);
            case "POST /smiles/purchase": return smilesPurchase(r);
            case "POST /sharing/send": return shareSend(r);
            case "POST /sharing/accept": return shareAccept(r);
            case "GET /sharing/receivedoffers": return sharedOffers(sessionUser(r, true), "recipient_id");
            case "GET /sharing/sendoffers": return sharedOffers(sessionUser(r, true), "sender_id");
            case "GET /user/friends/ranking": return friendsRanking(sessionUser(r, true));
            case "POST /user/unfriend": return unfriend(r);
            case "POST /hotel/enquiry": return hotelEnquiry(r);
            case "GET /user/profile": return playerInfo(sessionUser(r, true));
            case "POST /user/profile": return uploadPicture(r, root);
            default: break;
        }
        // A leading slash makes seg[0] empty. "/users/12" splits into ["", "users", "12"], so
        // seg[2] is the id.
        String[] seg = r.path.split("/");
        if (route.matches("(GET|POST) /users/\\d+")) {
            JsonObject u = ownUser(r, seg[2]);
            // POST updates the profile. GET returns the profile under data with no success flag.
            return "POST".equals(r.method) ? updateProfile(r, u) : obj("data", profile(u, session(r)));
        }
        if (route.matches("GET /users/\\d+/purchases")) return purchases(r, ownUser(r, seg[2]));
        if (route.matches("GET /user/\\d+/products")) return myProducts(ownUser(r, seg[2]));
        if (route.matches("GET /merchants/\\d+")) return offers.merchantDetail(r, sessionUser(r, false), Long.parseLong(seg[2]));
        // Any route that is not matched above gets a 404.
        throw new ApiError(404, "No such endpoint: " + route);
    }

    /**
     * Only two routes exist under the history prefix, and both need sign-in.
     */
    JsonObject history(Req r) {
        String route = r.method + " " + r.path;
        if (route.equals("GET /user/redemption/history")) return redemptionHistory(sessionUser(r, true));
        if (route.equals("GET /user/redemption/summary")) return redemptionSummary(sessionUser(r, true), "by_year".equals(r.get("summary_type")));
        throw new ApiError(404, "No such endpoint: " + route);
    }

    private JsonObject ownUser(Req r, String id) {
        JsonObject u = sessionUser(r, true);
        // The ids are compared as text, so the path "/users/012" does not match user 12 and is
        // refused.
        if (!String.valueOf(id(u)).equals(id)) throw new ApiError(403, "This is not your account.");
        return u;
    }

    // ---- sign-in, registration, profile ----

    private JsonObject signedIn(JsonObject u, boolean newUser, String message) {
        // Each sign-in opens a new session, whose parameters the app keeps. onboarding_redeemed is
        // the number of redemptions that Offers holds for this user.
        JsonObject info = obj("user_id", str(u, "id"), "message", message, "is_demographics_updated", demographics(u),
                "user_already_exist", false, "new_user", newUser, "onboarding_status", "0", "onboarding_limit", "0",
                "onboarding_redeemed", String.valueOf(offers.redemptions(u).size()), "registration_required", false,
                "validation_params", validationParams(newSession(u)));
        for (String k : new String[]{"push_notifications", "date_of_birth", "home_address", "work_address", "nationality",
                "currency", "member_type", "device_install_token", "device_os", "device_model"}) {
            info.addProperty(k, str(u, k));
        }
        return obj("http_response", 200, "message", message, "data", info);
    }

    private static String demographics(JsonObject u) {
        // The value is "1" only when both the date of birth and the nationality are filled.
        return str(u, "date_of_birth", "").isEmpty() || str(u, "nationality", "").isEmpty() ? "0" : "1";
    }

    /** Copies the fields the request sent (and not empty) into the user. */
    private static void take(Req r, JsonObject u, String... keys) {
        // Absent or empty fields are skipped, so a request can never blank a field that is already
        // stored.
        for (String k : keys) if (!r.get(k, "").isEmpty()) u.addProperty(k, r.get(k));
    }

    private JsonObject login(Req r) {
        // An unknown email is answered with 200 and registration_required, not with an error.
        JsonObject u = userByEmail(r.require("email"));
        if (u == null) {
            // not an error: the app goes on to registration
            return obj("http_response", 200, "message", "", "data", obj("registration_required", true, "new_user", true));
        }
        // The password is compared as plain text. The device fields are updated only after it
        // matches.
        if (!str(u, "password").equals(r.get("password", ""))) throw new ApiError(400, "The email address or password is incorrect.");
        take(r, u, "device_install_token", "device_os", "device_model");
        // a key sent along is a purchase check like /validate/key, refused the same way
        return signedIn(u, false, r.get("vip_key", "").isEmpty() ? "" : "This key is not valid.");
    }

    private JsonObject register(Req r) {
        // The checks run in this order: email contains '@', password of at least 6 characters,
        // then confirmation. A missing confirm_password defaults to the password, so it passes.
        String email = r.require("email"), password = r.require("password"), first = r.require("firstname");
        if (!email.contains("@")) throw new ApiError(400, "Please enter a valid email address.");
        if (password.length() < 6) throw new ApiError(400, "The password must have at least 6 characters.");
        if (!password.equals(r.get("confirm_password", password))) throw new ApiError(400, "The passwords do not match.");
        // A taken email gets a 200 answer that carries the user_already_exist flag, and no account
        // is made.
        if (userByEmail(email) != null) {
            String m = "An account with this email address already exists.";
            return obj("http_response", 200, "message", m, "data", obj("user_already_exist", true, "user_already_exist_message", m));
        }
        // The new id is the next free one, never a seeded one.
        JsonObject u = newUser(nextUserId);
        u.addProperty("email", email);
        u.addProperty("password", password);
        u.addProperty("firstname", first);
        take(r, u, "lastname", "country_of_residence", "affiliate_code", "currency", "facebook", "device_install_token", "device_os", "device_model");
        return signedIn(u, true, r.get("vip_key", "").isEmpty() ? "" : "Your account was created. This key is not valid.");
    }

    private JsonObject logout(Req r) {
        JsonObject u = sessionUser(r, true);
        records("sign_outs").add(r.fields());
        // Only the token sent is removed, so the user's other sessions stay live.
        sessions.remove(r.get("session_token"));
        return obj("success", true, "message", "You have signed out, " + str(u, "firstname") + ".");
    }

    private JsonObject passwordReset(Req r) {
        String email = r.require("email");
        // The attempt is logged before the email is checked, so resets for unknown addresses are
        // recorded as well.
        records("password_resets").add(r.fields());
        if (userByEmail(email) == null) return obj("success", false, "message", "No account uses this email address.");
        return obj("success", true, "message", "", "data", obj("message", "We have sent instructions to reset your password to " + email + "."));
    }

    /** Key checks: every key is refused. */
    private JsonObject validates(Req r) {
        // No session is needed here. is_customer_exists tells the app whether the email already
        // has an account.
        records("key_checks").add(r.fields());
        return obj("success", true, "message", "This key is not valid.",
                "data", obj("validation_status", false, "is_customer_exists", userByEmail(r.get("email")) != null));
    }

    private JsonObject validateKey(Req r) {
        // The result is discarded; the call only refuses requests that are not signed in.
        sessionUser(r, true);
        records("key_checks").add(r.fields());
        return obj("success", "false", "message", "This key is not valid.",
                "data", obj("is_cheers", 0, "is_product_unlocked", 0, "location_id", r.get("location_id", "")));
    }

    JsonObject profile(JsonObject u, JsonObject s) {
        // Every listed field is sent as text, with an empty default when it is missing.
        JsonObject p = obj("is_demographics_updated", demographics(u), "own_cheers", bool(u, "own_cheers"), "validation_params", validationParams(s));
        for (String k : new String[]{"email", "firstname", "lastname", "date_of_birth", "mobile_phone", "country_of_residence",
                "nationality", "home_address", "work_address", "currency", "member_type", "membership_expiration_date",
                "using_trial", "affiliate_code", "push_notifications", "do_not_email", "third_do_not_email", "verification_state"}) {
            p.addProperty(k, str(u, k, ""));
        }
        return p;
    }

    private JsonObject updateProfile(Req r, JsonObject u) {
        // Email, name and password are not in the list, so this route cannot change them.
        take(r, u, "currency", "mobile_phone", "country_of_residence", "home_address", "date_of_birth", "work_address",
                "nationality", "push_notifications", "do_not_email", "affiliate_code", "device_install_token", "device_model");
        return obj("success", true, "message", "Your details have been updated.");
    }

    private JsonObject playerInfo(JsonObject u) {
        JsonObject level = sdk.currentLevel(u), badge = null;
        List<JsonObject> earned = objects(arr(u, "badges"));
        // Badges are appended as they are earned, so the badge shown is the most recent one.
        if (!earned.isEmpty()) badge = sdk.badge(str(earned.get(earned.size() - 1), "badge_id"));
        // The yearly savings are cut to a whole number: 12.9 becomes 12.
        return obj("name_level", str(level, "level_name", ""), "is_earned_level", level == null ? 0 : 1,
                "image_url_level", str(level, "level_img", ""), "name_badge", str(badge, "name", ""),
                "is_earned_badge", badge == null ? 0 : 1, "image_url_badge", str(badge, "image_url", ""),
                "data", obj("first_name", str(u, "firstname"), "last_name", str(u, "lastname"), "email", str(u, "email"),
                        "profile_image", str(u, "profile_image"), "savings_yearly", (long) savings(u, year(), -1)));
    }

    private JsonObject uploadPicture(Req r, String root) {
        JsonObject u = sessionUser(r, true);
        byte[] image = r.files.get("profile_image");
        if (image == null || image.length == 0) throw new ApiError(400, "Please choose a picture.");
        // files.size() makes each name unique. User 3 uploading while 2 files are stored gives
        // "profile-3-2.jpg". Earlier pictures stay stored.
        String name = "profile-" + id(u) + "-" + files.size() + ".jpg", url = root + StubServer.FILES + "/" + name;
        files.put(name, image);
        u.addProperty("profile_image", url);
        records("uploads").add(obj("user_id", id(u), "name", name, "size", image.length, "url", url));
        return obj("success", true, "message", "Your picture has been updated.", "data", obj("profile_image", url));
    }

    // ---- configuration and home ----

    private JsonObject configs(Req r) {
        JsonObject u = sessionUser(r, false);
        JsonArray pending = new JsonArray();
        for (JsonObject share : records("shares")) {
            // Only shares that are still pending and addressed to this user are listed. An
            // anonymous request gets an empty list and a null customer.
            if (u == null || num(share, "recipient_id") != id(u) || !"pending".equals(str(share, "status"))) continue;
            JsonArray list = new JsonArray();
            for (JsonElement o : arr(share, "offers")) {
                JsonObject offer = offers.offer(o.getAsLong());
                list.add(obj("offer_name", str(offer, "name"), "offer_valid_to", offers.validTo(offer),
                        "category", str(offers.merchantOfOffer(o.getAsLong()), "category"), "logo_small_url", ""));
            }
            pending.add(obj("entry_id", str(share, "entry_id"), "sender_name", name(users.get(num(share, "sender_id"))), "offers", list));
        }
        return obj("data", obj("config", data.get("configs").deepCopy(), "cart_url", setting("cart_url"),
                "customer", u == null ? null : profile(u, session(r)), "offer_pinging_pending", pending));
    }

    private JsonObject tabs(Req r) {
        String category = r.get("category", "All");
        JsonArray tabs = new JsonArray();
        for (JsonObject t : objects(arr(data, "tabs"))) {
            List<String> only = strings(arr(t, "categories"));
            // A tab with no categories is always shown, as is every tab when the category is
            // "All". The category is matched exactly, while "All" ignores case.
            if (only.isEmpty() || "All".equalsIgnoreCase(category) || only.contains(category)) {
                tabs.add(obj("name", str(t, "name"), "section_type", num(t, "section_type"), "params", t.get("params").deepCopy()));
            }
        }
        return obj("data", obj("tabs", tabs));
    }

    private JsonObject cheersConfig() {
        JsonObject out = new JsonObject();
        for (String list : new String[]{"cheers_rules", "delivery_rules"}) {
            JsonArray copy = arr(data, list).deepCopy();
            // The date is written into the copy on each request, so the seed keeps no date and the
            // date is always today's.
            for (JsonObject rule : objects(copy)) rule.addProperty("date_today", format("yyyy-MM-dd", now()));
            out.add(list, copy);
        }
        return obj("data", out);
    }

    private JsonObject home(Req r, String root) {
        // cover is a copy, so the personalised welcome title never reaches the seed.
        JsonObject s = session(r), u = s == null ? null : users.get(num(s, "user_id")), cover = data.getAsJsonObject("home").deepCopy();
        // A location without an entry in travel_booking leaves travel null. The answer then falls
        // back to "" and "0" and a null endpoint.
        String location = r.get("location_id", "0");
        // the travel partner's booking, switched on per location; its end point is a path of this server
        JsonObject travel = data.getAsJsonObject("travel_booking").getAsJsonObject(location);
        // the cover section's tiles are the header pages: the messages, then the user's savings
        cover.addProperty("identifier", "messaging");
        if (u != null) cover.addProperty("welcome_title", str(cover, "welcome_title") + ", " + str(u, "firstname"));
        JsonArray sections = new JsonArray(), categories = arr(data, "categories").deepCopy(), featured = new JsonArray();
        JsonObject coverSection = section("cover", "", cover);
        sections.add(coverSection);
        for (JsonObject tile : objects(categories)) tile.addProperty("identifier", "categories");
        sections.add(obj("title", "Categories", "identifier", "categories", "section_identifier", "categories", "tiles", categories));
        for (JsonObject m : offers.merchants.values()) {
            // Only merchants flagged "1" as featured and found in the requested location become
            // tiles.
            if ("1".equals(str(m, "is_featured")) && offers.inLocation(m, location)) {
                featured.add(obj("tile_id", num(m, "id"), "identifier", "featured", "display_name", str(m, "name"), "message", str(m, "name"),
                        "api_name", str(m, "category"), "image", "", "logo", "", "is_deep_link", true,
                        "deep_link", "uaeexchange://merchantdetail?merchant_id=" + num(m, "id")));
            }
        }
        // web links (not deep links), which the app opens in its wallet dialog
        for (JsonObject link : objects(arr(data, "home_links").deepCopy())) {
            link.addProperty("identifier", "featured");
            featured.add(link);
        }
        sections.add(obj("title", "Featured", "identifier", "featured", "section_identifier", "featured", "tiles", featured));
        if (u != null) {
            // coverSection is the object already placed in sections, so adding the savings tile
            // here still shows it, after the messages tile.
            arr(coverSection, "tiles").add(obj("identifier", "savings", "savings", obj(
                    "savings_this_year", savings(u, year(), -1), "savings_this_year_label", "Saved this year",
                    "smiles_earned", smiles(u)[2], "offers_used", redemptionsIn(u, year(), -1).size())));
        }
        return obj("code", 200, "http_response", 200, "cmd", "home", "success", "true", "message", "", "data", obj(
                "home_sections", sections, "validation_params", validationParams(s), "kaligo_encrypted_string", str(travel, "kaligo_encrypted_string", ""),
                "is_kaligo_travel_enable", str(travel, "is_kaligo_travel_enable", "0"),
                "kaligo_sign_in_api_endpoint", travel == null ? null : root + str(travel, "kaligo_sign_in_api_endpoint"),
                "location_version", str(data, "locations_version")));
    }

    private static JsonObject section(String identifier, String title, JsonObject tile) {
        JsonArray tiles = new JsonArray();
        tiles.add(tile);
        return obj("title", title, "identifier", identifier, "section_identifier", identifier, "tiles", tiles);
    }

    // ---- products and purchases ----

    private JsonObject productDetails(Req r) {
        // The id must parse and name a product; otherwise the answer is 404.
        JsonObject p = products.get(parseLong(r.require("product_id")));
        if (p == null) throw new ApiError(404, "This product is not available.");
        JsonArray merchants = new JsonArray();
        for (JsonObject m : offers.merchants.values()) {
            double total = 0;
            // Savings are summed as savings × quantity over the merchant's offers for this
            // product. Offers of 50 × 2 and 30 × 1 give 130, shown as the currency setting, then "
            // 130".
            for (JsonObject o : objects(arr(m, "offers"))) if (num(o, "product_id") == id(p)) total += dbl(o, "savings") * num(o, "quantity");
            // Merchants with no savings for the product are left out.
            if (total > 0) {
                merchants.add(obj("name", str(m, "name"), "logo_url", "", "logo_small_url", "",
                        "total_savings", setting("currency") + " " + (long) total, "color_code", str(p, "color_code")));
            }
        }
        JsonArray details = new JsonArray();
        details.add(obj("product_info_section", p.get("info").deepCopy()));
        details.add(obj("merchant_info_section", obj("section_title", "Merchants", "merchants", merchants)));
        details.add(obj("product_supplements", obj("section_title", "What you get", "section_tiles", p.get("supplements").deepCopy())));
        return obj("data", obj("product_details", details));
    }

    /**
     * Grants are appended as they are made, so reversing puts the newest first.
     */
    private List<JsonObject> ownedProducts(JsonObject u) {
        List<JsonObject> owned = objects(arr(u, "products"));
        Collections.reverse(owned);
        return owned;
    }

    private JsonObject purchases(Req r, JsonObject u) {
        JsonArray page = new JsonArray();
        for (JsonObject owned : page(ownedProducts(u), r)) {
            JsonObject p = products.get(num(owned, "product_id")), prices = p.getAsJsonObject("info").getAsJsonObject("prices");
            // The price is given in the user's currency when the product lists it; otherwise in
            // the first currency key the prices object holds.
            String currency = prices.has(str(u, "currency")) ? str(u, "currency") : prices.keySet().iterator().next();
            page.add(obj("product_id", id(p), "name", str(p, "name"), "price", str(prices, currency), "date", gmt(num(owned, "granted"))));
        }
        return obj("success", true, "data", page);
    }

    private JsonObject myProducts(JsonObject u) {
        JsonArray active = new JsonArray(), expired = new JsonArray(), sections = new JsonArray();
        for (JsonObject owned : ownedProducts(u)) {
            JsonObject p = products.get(num(owned, "product_id"));
            // A product counts as expired once the end of its valid_to day has passed.
            long end = endOfDay(str(p, "valid_to"));
            (end < now() ? expired : active).add(obj("name", str(p, "name"), "expiry_date", format("yyyy-MM-dd'T'HH:mm:ssZ", end)));
        }
        // Empty sections are left out of the answer.
        if (active.size() > 0) sections.add(obj("section_title", "Active", "products", active));
        if (expired.size() > 0) sections.add(obj("section_title", "Expired", "products", expired));
        return obj("data", obj("products", sections));
    }

    /**
     * Both the smiles purchase and the offer buy-back post here; neither is ever paid: the request
     * is taken (outer success) and the payment is not (the data's success).
     */
    private JsonObject smilesPurchase(Req r) {
        JsonObject record = r.fields();
        record.addProperty("user_id", id(sessionUser(r, true)));
        // A request that carries offer_id is logged as a buy-back; any other as a smiles purchase.
        records(r.get("offer_id") != null ? "buy_backs" : "smiles_purchases").add(record);
        String message = "The payment was not completed.";
        return obj("success", true, "message", message, "data", obj("success", false, "message", message));
    }

    // ---- redemptions ----

    private JsonObject redeem(Req r) {
        // The online path passes the merchant PIN, so redeemOne checks it.
        JsonObject u = sessionUser(r, true), done = redeemOne(u, r, "", r.require("merchant_pin"));
        return obj("success", "true", "message", "Offer redeemed.", "data",
                obj("reference_no", obj("redemption_code", str(done, "code"), "redemption_id", str(done, "id"))));
    }

    /** Offline redemptions the app queued: each recorded once; the answer lists the codes kept. */
    private JsonObject syncRedemptions(Req r) {
        JsonObject u = sessionUser(r, true);
        List<String> codes = new ArrayList<>();
        // Each queued item has its own index. A refusal only drops that item, and the loop goes on
        // with the rest.
        for (int i = 0; i < r.indexed("offer_id").size(); i++) {
            try {
                redeemOne(u, r, "[" + i + "]", null);
                codes.add(r.get("redemption_code[" + i + "]"));
            } catch (ApiError refused) {
                // left out of the answer: the app keeps it queued
            }
        }
        return obj("success", true, "message", "Redemptions synced.", "data", obj("redemption_codes", array(codes)));
    }

    /**
     * One redemption from the request's fields (suffixed "[i]" in a sync): a transaction already
     * recorded answers as before; otherwise offer, outlet, PIN (null: checked by the app offline),
     * product and uses are checked, then it is recorded with its savings and smiles.
     */
    private JsonObject redeemOne(JsonObject u, Req r, String i, String pin) {
        // The index suffix selects the fields of one item. A transaction id that was already
        // recorded returns that record again, so a retry is not counted twice. An empty id never
        // matches.
        String tx = r.get("transaction_id" + i, "");
        for (JsonObject rec : offers.redemptions(u)) if (!tx.isEmpty() && tx.equals(str(rec, "transaction_id"))) return rec;
        JsonObject offer = offers.offer(parseLong(r.require("offer_id" + i)));
        if (offer == null) throw new ApiError(404, "This offer is not available.");
        JsonObject m = offers.merchantOfOffer(id(offer)), outlet = offers.checkOutlet(m, offer, parseLong(r.require("outlet_id" + i)));
        if (pin != null && !offers.pinMatches(m, pin)) throw new ApiError(400, "The merchant PIN is incorrect.");
        // The quantity is at least 1: "0" or "-2" becomes 1.
        int quantity = (int) Math.max(1, parseLong(r.get("quantity" + i, "1")));
        // The shared flag is "isshared" on a single redemption and "is_shared[i]" in a sync.
        boolean shared = "1".equals(r.get(i.isEmpty() ? "isshared" : "is_shared" + i));
        offers.checkRedeemable(u, offer, quantity, shared);
        long id = nextRedemptionId++;
        // Without a code from the app, the id is zero-padded: id 42 gives "UEX-000042".
        String code = r.get("redemption_code" + i, String.format(Locale.ENGLISH, "UEX-%06d", id));
        JsonObject rec = obj("id", id, "code", code, "user_id", id(u), "offer_id", id(offer), "merchant_id", id(m),
                "outlet_id", id(outlet), "product_id", num(offer, "product_id"), "quantity", quantity, "shared", shared,
                "savings", dbl(offer, "savings") * quantity, "transaction_id", tx, "date", now());
        // The share is used before the redemption is recorded.
        if (shared) offers.useShare(u, id(offer), quantity);
        records("redemptions").add(rec);
        // Smiles equal smiles_earn × quantity. addSmiles adds nothing when that product is 0.
        addSmiles(u, "Redemption at " + str(m, "name"), num(offer, "smiles_earn") * quantity);
        notify(u, "You redeemed " + str(offer, "name") + " at " + str(outlet, "name") + ".");
        return rec;
    }

    /** The user's redemptions in a year and month (-1: any), oldest first. */
    private List<JsonObject> redemptionsIn(JsonObject u, int year, int month) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject rec : offers.redemptions(u)) {
            Calendar c = calendar(num(rec, "date"));
            // A value of -1 matches any year or month. Months follow Calendar, where 0 is January.
            if ((year < 0 || c.get(Calendar.YEAR) == year) && (month < 0 || c.get(Calendar.MONTH) == month)) out.add(rec);
        }
        return out;
    }

    double savings(JsonObject u, int year, int month) {
        double total = 0;
        for (JsonObject rec : redemptionsIn(u, year, month)) total += dbl(rec, "savings");
        return total;
    }

    private JsonObject redemptionHistory(JsonObject u) {
        // Only this year's redemptions are used, newest first. LinkedHashMap keeps the months in
        // the order they are first seen, so the newest month comes first.
        List<JsonObject> list = redemptionsIn(u, year(), -1);
        Collections.reverse(list);
        Map<String, JsonArray> months = new LinkedHashMap<>();
        for (JsonObject rec : list) {
            JsonObject m = offers.merchants.get(num(rec, "merchant_id")), outlet = offers.outlets.get(num(rec, "outlet_id"));
            months.computeIfAbsent(format("MMMM yyyy", num(rec, "date")), k -> new JsonArray()).add(obj("code", str(rec, "code"),
                    "date", format("yyyy-MM-dd'T'HH:mm:ssZ", num(rec, "date")), "merchant", str(m, "name"), "outlet", str(outlet, "name"),
                    "merchant_id", id(m), "outlet_id", id(outlet), "category", str(m, "category"), "logo_url", "", "savings", dbl(rec, "savings")));
        }
        JsonArray groups = new JsonArray();
        for (Map.Entry<String, JsonArray> e : months.entrySet()) {
            groups.add(obj("month", e.getKey(), "redemption_count", e.getValue().size(), "redemptions", e.getValue()));
        }
        return obj("success", true, "data", obj("total_redemptions", list.size(), "current_year", year(), "month_wise_redemptions", groups));
    }

    private JsonObject redemptionSummary(JsonObject u, boolean byYear) {
        Calendar now = calendar(now());
        int year = now.get(Calendar.YEAR);
        JsonArray graph = new JsonArray(), progress = new JsonArray();
        // By year, five points are made, from four years back to the current year. Otherwise
        // twelve are made, one per month 0–11 of this year.
        for (int i = byYear ? year - 4 : 0; i <= (byYear ? year : 11); i++) graph.add(obj("value", byYear ? savings(u, i, -1) : savings(u, year, i)));
        for (JsonObject c : objects(arr(data, "categories"))) {
            double thisYear = 0, lifetime = 0;
            for (JsonObject rec : redemptionsIn(u, -1, -1)) {
                if (!str(c, "api_name").equals(str(offers.merchants.get(num(rec, "merchant_id")), "category"))) continue;
                lifetime += dbl(rec, "savings");
                if (calendar(num(rec, "date")).get(Calendar.YEAR) == year) thisYear += dbl(rec, "savings");
            }
            // Each category shows its savings this year and over all time. A redemption is matched
            // to a category by its merchant's category and the category's api_name.
            progress.add(obj("name", str(c, "display_name"), "currency", str(u, "currency"), "savings", thisYear, "total_savings", lifetime));
        }
        return obj("http_response", 200, "data", obj("currency", str(u, "currency"),
                "current_month", now.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.ENGLISH),
                "current_month_saving", savings(u, year, now.get(Calendar.MONTH)), "life_time_saving", savings(u, -1, -1),
                "graph_data", graph, "progress_data", progress));
    }

    // ---- sharing and friends ----

    private JsonObject shareSend(Req r) {
        JsonObject u = sessionUser(r, true), to = userByEmail(r.require("email"));
        List<Long> ids = new ArrayList<>();
        Map<Long, Integer> counts = new HashMap<>();
        for (String s : r.indexed("offer_id")) {
            ids.add(parseLong(s));
            // Duplicate offer ids are counted, so sending offer 5 twice needs at least 2 uses left
            // of it.
            counts.merge(parseLong(s), 1, Integer::sum);
        }
        // The checks run in order, and the first failure is kept. to == null is tested first, so
        // id(to) never sees null. With a yearly maximum of 10 and 8 shares already sent, sending 3
        // offers is refused.
        String problem = to == null ? "No member uses this email address." : id(to) == id(u) ? "You cannot send offers to yourself."
                : ids.isEmpty() ? "Please choose the offers to send." : offers.sharesThisYear(u) + ids.size() > num(data.getAsJsonObject("settings"),
                "max_shares_per_year") ? "You have no shares left this year." : null;
        for (Map.Entry<Long, Integer> e : counts.entrySet()) {
            JsonObject offer = offers.offer(e.getKey());
            // Every offer must exist, have redeemability 2, and have enough uses left for its
            // count.
            if (offer == null || offers.redeemability(u, offer) != 2 || offers.remaining(u, offer) < e.getValue()) {
                problem = problem != null ? problem : "One of these offers cannot be sent.";
            }
        }
        if (problem != null) return obj("success", false, "message", problem, "data", obj("status", false, "message", problem));
        // The share keeps the ids with their duplicates and waits as pending until the recipient
        // answers.
        records("shares").add(obj("entry_id", String.valueOf(nextEntryId++), "sender_id", id(u), "recipient_id", id(to),
                "offers", array(ids), "used", new JsonArray(), "status", "pending", "created", now()));
        notify(to, name(u) + " sent you " + ids.size() + " offer(s).");
        String message = "Your offers were sent to " + name(to) + ".";
        return obj("success", true, "message", message, "data", obj("status", true, "message", message));
    }

    private JsonObject shareAccept(Req r) {
        JsonObject u = sessionUser(r, true);
        for (JsonObject share : records("shares")) {
            // Only the recipient can answer a share.
            if (!r.require("entry_id").equals(str(share, "entry_id")) || num(share, "recipient_id") != id(u)) continue;
            if (!"pending".equals(str(share, "status"))) throw new ApiError(409, "You have already answered these offers.");
            String status = r.get("status", "").toLowerCase(Locale.ENGLISH);
            // The status is lower-cased first, so "1", "true", "Accept" and "Accepted" all accept.
            // Any other value declines.
            boolean accept = status.equals("1") || status.startsWith("accept") || status.equals("true");
            JsonObject sender = users.get(num(share, "sender_id"));
            share.addProperty("status", accept ? "accepted" : "declined");
            if (accept) {
                // Acceptance makes both users friends of each other and skips an id that is
                // already listed. Declining only marks the share.
                for (JsonObject[] pair : new JsonObject[][]{{u, sender}, {sender, u}}) {
                    if (!isFriend(pair[0], id(pair[1]))) arr(pair[0], "friends").add(id(pair[1]));
                }
                notify(sender, name(u) + " accepted your offers.");
            }
            String message = accept ? "The offers are now in your account." : "The offers were returned to " + name(sender) + ".";
            return obj("success", true, "message", message, "data", obj("status", true, "message", message));
        }
        throw new ApiError(404, "These offers are not waiting for you.");
    }

    private static boolean isFriend(JsonObject u, long other) {
        for (JsonElement f : arr(u, "friends")) if (f.getAsLong() == other) return true;
        return false;
    }

    /** The offers the user received (side "recipient_id") or sent ("sender_id"), not declined; each row names the other party. */
    private JsonObject sharedOffers(JsonObject u, String side) {
        JsonArray rows = new JsonArray();
        for (JsonObject share : records("shares")) {
            // Pending and accepted shares are listed. Each offer id gives one row, duplicates
            // included.
            if (num(share, side) != id(u) || "declined".equals(str(share, "status"))) continue;
            for (JsonElement o : arr(share, "offers")) {
                JsonObject m = offers.merchantOfOffer(o.getAsLong());
                rows.add(obj("offer_name", str(offers.offer(o.getAsLong()), "name"), "merchant_name", str(m, "name"),
                        "sender_name", side.equals("sender_id") ? null : name(users.get(num(share, "sender_id"))),
                        "recipient_name", side.equals("sender_id") ? name(users.get(num(share, "recipient_id"))) : null,
                        "created_date", gmt(num(share, "created")), "category", str(m, "category"), "logo_small_url", ""));
            }
        }
        return obj("results", obj("shared_offers", rows));
    }

    /** The user and their friends, by savings this year. */
    private JsonObject friendsRanking(JsonObject u) {
        List<JsonObject> rows = new ArrayList<>();
        List<JsonElement> people = new ArrayList<>();
        // The user ranks among their friends.
        people.add(u.get("id"));
        for (JsonElement f : arr(u, "friends")) people.add(f);
        for (JsonElement id : people) {
            JsonObject p = users.get(id.getAsLong());
            rows.add(obj("user_id", id(p), "name", name(p), "profile_image", str(p, "profile_image"), "currency", str(p, "currency"),
                    "savings", (long) savings(p, year(), -1)));
        }
        // The ranking sorts by whole-unit savings, highest first. The sort is stable, so on a tie
        // the user stays ahead of friends, and friends keep their list order.
        Collections.sort(rows, (a, b) -> Long.compare(num(b, "savings"), num(a, "savings")));
        return obj("data", obj("user_friends_ranking", array(rows)));
    }

    private JsonObject unfriend(Req r) {
        JsonObject u = sessionUser(r, true), friend = users.get(parseLong(r.require("friend_id")));
        if (friend == null || !isFriend(u, id(friend))) throw new ApiError(404, "This member is not your friend.");
        // Each side's list is rebuilt without the other's id, which removes the friendship in both
        // directions.
        for (JsonObject[] pair : new JsonObject[][]{{u, friend}, {friend, u}}) {
            JsonArray kept = new JsonArray();
            for (JsonElement f : arr(pair[0], "friends")) if (f.getAsLong() != id(pair[1])) kept.add(f);
            pair[0].add("friends", kept);
        }
        return obj("data", obj("unfriend_status", name(friend) + " is no longer your friend."));
    }

    // ---- hotel enquiry ----

    private JsonObject hotelEnquiry(Req r) {
        JsonObject m = offers.merchants.get(parseLong(r.require("merchant_id"))), outlet = offers.outlets.get(parseLong(r.require("outlet_id")));
        // The merchant must take booking requests. The outlet must be one that Offers maps to this
        // merchant.
        if (m == null || !"1".equals(str(m, "booking_request"))) throw new ApiError(400, "This hotel does not take enquiries.");
        if (outlet == null || offers.merchantOfOutlet(id(outlet)) != m) throw new ApiError(400, "Please choose a hotel of this merchant.");
        // These fields are checked only for presence.
        for (String k : new String[]{"first_name", "family_name", "check_in_date", "check_out_date", "number_of_rooms", "number_of_guests"}) r.require(k);
        if (!r.require("email").contains("@")) throw new ApiError(400, "Please enter a valid email address.");
        JsonObject u = sessionUser(r, false), enquiry = r.fields();
        // Sign-in is optional, so user_id is null for an anonymous enquiry.
        enquiry.addProperty("user_id", u == null ? null : id(u));
        records("hotel_enquiries").add(enquiry);
        return obj("success", true, "message", "success",
                "data", obj("is_enquiry_saved", true, "message", "Your enquiry has been sent to " + str(outlet, "name") + "."));
    }
}
