/*
 * Stand-in for the app's backend: merchants, outlets and offers from the seed data, seen by one
 * user (what they own, used, shared and were sent), filtered, searched, sorted and paged as the
 * app's outlet and merchant requests ask.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import stubserver.StubServer.Req;

import static stubserver.Backend.id;

class Offers extends Json {

    private final Backend b;
    final Map<Long, JsonObject> merchants = new LinkedHashMap<>(), outlets = new LinkedHashMap<>();
    private final Map<Long, JsonObject> offers = new HashMap<>(), merchantOf = new HashMap<>(), merchantOfOutlet = new HashMap<>();
    /** filter option key -> display name */
    private final Map<String, String> optionNames = new HashMap<>();

    Offers(Backend b) {
        this.b = b;
        for (JsonObject m : objects(arr(b.data, "merchants"))) {
            merchants.put(id(m), m);
            for (JsonObject o : objects(arr(m, "outlets"))) {
                outlets.put(id(o), o);
                merchantOfOutlet.put(id(o), m);
            }
            for (JsonObject o : objects(arr(m, "offers"))) {
                offers.put(id(o), o);
                merchantOf.put(id(o), m);
            }
        }
        for (JsonObject c : objects(arr(b.data, "filters"))) {
            for (JsonObject s : objects(arr(c, "filter_sections"))) {
                for (JsonObject o : objects(arr(s, "options"))) optionNames.put(str(o, "key"), str(o, "name"));
            }
        }
    }

    JsonObject offer(long id) {
        return offers.get(id);
    }

    JsonObject merchantOfOffer(long offerId) {
        return merchantOf.get(offerId);
    }

    JsonObject merchantOfOutlet(long outletId) {
        return merchantOfOutlet.get(outletId);
    }

    String validTo(JsonObject offer) {
        return gmt(endOfDay(str(b.products.get(num(offer, "product_id")), "valid_to", "2030-12-31")));
    }

    /** A merchant of the location asked for ("0": any); location 0 merchants are everywhere. */
    boolean inLocation(JsonObject m, String location) {
        return "0".equals(location) || num(m, "location_id") == 0 || String.valueOf(num(m, "location_id")).equals(location);
    }

    // ---- one user's view ----

    List<JsonObject> redemptions(JsonObject u) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject r : b.records("redemptions")) if (u != null && num(r, "user_id") == id(u)) out.add(r);
        return out;
    }

    private static int count(JsonArray ids, long offerId) {
        int n = 0;
        for (JsonElement o : ids) if (o.getAsLong() == offerId) n++;
        return n;
    }

    /** What is left of the user's own allowance of the offer after redemptions and shares not declined. */
    int remaining(JsonObject u, JsonObject offer) {
        int left = (int) num(offer, "quantity");
        for (JsonObject r : redemptions(u)) if (num(r, "offer_id") == id(offer) && !bool(r, "shared")) left -= num(r, "quantity");
        for (JsonObject s : b.records("shares")) {
            if (num(s, "sender_id") == id(u) && !"declined".equals(str(s, "status"))) left -= count(arr(s, "offers"), id(offer));
        }
        return left;
    }

    /** 0: needs a product the user lacks (or no user); 1: used up; 2: can be redeemed. */
    int redeemability(JsonObject u, JsonObject offer) {
        return !b.owns(u, num(offer, "product_id")) ? 0 : remaining(u, offer) > 0 ? 2 : 1;
    }

    private List<JsonObject> acceptedShares(JsonObject u) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject s : b.records("shares")) {
            if (u != null && num(s, "recipient_id") == id(u) && "accepted".equals(str(s, "status"))) out.add(s);
        }
        return out;
    }

    /** Offers sent to the user, accepted and not used yet. */
    int pingedAvailable(JsonObject u, long offerId) {
        int available = 0;
        for (JsonObject s : acceptedShares(u)) available += count(arr(s, "offers"), offerId) - count(arr(s, "used"), offerId);
        return available;
    }

    void useShare(JsonObject u, long offerId, int quantity) {
        for (JsonObject s : acceptedShares(u)) {
            for (int left = count(arr(s, "offers"), offerId) - count(arr(s, "used"), offerId); left > 0 && quantity > 0; left--, quantity--) {
                arr(s, "used").add(offerId);
            }
        }
    }

    int sharesThisYear(JsonObject u) {
        int n = 0;
        for (JsonObject s : b.records("shares")) {
            boolean thisYear = calendar(num(s, "created")).get(java.util.Calendar.YEAR) == year();
            if (num(s, "sender_id") == id(u) && !"declined".equals(str(s, "status")) && thisYear) n += arr(s, "offers").size();
        }
        return n;
    }

    void checkRedeemable(JsonObject u, JsonObject offer, int quantity, boolean shared) {
        if (shared && pingedAvailable(u, id(offer)) < quantity) throw new ApiError(409, "There is no shared offer left to use.");
        if (shared) return;
        if (redeemability(u, offer) == 0) throw new ApiError(400, "This offer needs a product you do not have yet.");
        if (remaining(u, offer) < quantity) throw new ApiError(409, "You have already used this offer.");
    }

    JsonObject checkOutlet(JsonObject m, JsonObject offer, long outletId) {
        List<String> only = strings(arr(offer, "outlet_ids"));
        if (merchantOfOutlet.get(outletId) != m || (!only.isEmpty() && !only.contains(String.valueOf(outletId)))) {
            throw new ApiError(400, "This offer is not valid at this outlet.");
        }
        return outlets.get(outletId);
    }

    /** The app sends the PIN as typed; the data holds its MD5 hex, as the app checks it too. */
    boolean pinMatches(JsonObject m, String pin) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(pin.getBytes(StandardCharsets.UTF_8));
            return strings(arr(m, "pins")).contains(String.format("%032x", new BigInteger(1, digest)));
        } catch (Exception e) {
            return false;
        }
    }

    private int topRedeemability(JsonObject u, JsonObject m) {
        int top = 0;
        for (JsonObject o : objects(arr(m, "offers"))) top = Math.max(top, pingedAvailable(u, id(o)) > 0 ? 2 : redeemability(u, o));
        return top;
    }

    private static boolean anyOffer(JsonObject m, String flag) {
        for (JsonObject o : objects(arr(m, "offers"))) if (bool(o, flag)) return true;
        return false;
    }

    // ---- JSON views ----

    /** The data file's view_defaults (empty image URLs and fixed texts), with the given fields over them. */
    private JsonObject view(String kind, JsonObject fields) {
        JsonObject out = b.data.getAsJsonObject("view_defaults").getAsJsonObject(kind).deepCopy();
        for (Map.Entry<String, JsonElement> e : fields.entrySet()) out.add(e.getKey(), e.getValue());
        return out;
    }

    private List<String> names(JsonObject m, String list) {
        List<String> out = new ArrayList<>();
        for (String key : strings(arr(m, list))) out.add(optionNames.containsKey(key) ? optionNames.get(key) : key);
        return out;
    }

    private JsonArray attributes(JsonObject m) {
        JsonArray a = new JsonArray();
        for (String name : names(m, "cuisines")) a.add(obj("type", "text", "value", name, "is_featured", true));
        for (String name : names(m, "amenities")) a.add(obj("type", "text", "value", name, "is_featured", false));
        return a;
    }

    private JsonObject merchantSummary(JsonObject m, JsonObject u) {
        return view("merchant", obj("id", id(m), "name", str(m, "name"), "category", str(m, "category"),
                "categories", array(Collections.singletonList(str(m, "category"))), "categories_analytics", str(m, "category"),
                "cuisine", String.join(", ", names(m, "cuisines")), "description", str(m, "description"), "email", str(m, "email"),
                "website", str(m, "website"), "booking_request", str(m, "booking_request", "0"),
                "has_delivery_offers", String.valueOf(anyOffer(m, "is_delivery")), "is_featured", str(m, "is_featured", "0"),
                "is_pingable", topRedeemability(u, m) == 2, "smiles_total_balance", u == null ? 0 : b.smiles(u)[0],
                "outlets_info", arr(m, "outlets").size() + " outlet(s)", "attributes", attributes(m), "hero_urls", arr(m, "hero_urls")));
    }

    private JsonObject outletJson(JsonObject m, JsonObject o, JsonObject u, double[] from) {
        JsonObject out = view("outlet", obj("merchant_name", str(m, "name"), "merchant", merchantSummary(m, u),
                "distance", distance(from, o), "email", str(m, "email"), "delivery_telephone", str(m, "delivery_telephone", ""),
                "human_location", (str(o, "mall", "") + ", " + str(o, "neighborhood", "")).replaceAll("^, |, $", ""),
                "top_offer_redeemability", String.valueOf(topRedeemability(u, m)),
                "merchant_categories_analytics", str(m, "category"), "attributes", attributes(m)));
        for (Map.Entry<String, JsonElement> e : o.entrySet()) out.add(e.getKey(), e.getValue());
        return out;
    }

    private JsonObject offerJson(JsonObject m, JsonObject o, int redeemability, boolean pinged) {
        String savings = String.valueOf(num(o, "savings")), details = str(o, "details", str(o, "name"));
        JsonArray only = arr(o, "outlet_ids"), vouchers = new JsonArray();
        vouchers.add(obj("title", num(o, "product_id") == 0 ? "Complimentary" : "Buy one get one", "image", "", "color", "#C62828"));
        return view("offer", obj("offer_id", id(o), "name", str(o, "name"), "details", details, "offer_detail", details,
                "is_cheers", bool(o, "is_cheers"), "savings_estimate", savings, "savings_estimate_aed", savings,
                "savings_estimate_local_currency", savings, "is_topup_offer_allowed", num(o, "smiles_burn") > 0,
                "is_pingable", redeemability == 2 && !pinged, "is_pinged", pinged, "is_show_smiles", num(o, "smiles_earn") > 0,
                "smiles_earn_value", num(o, "smiles_earn"), "smiles_burn_value", num(o, "smiles_burn"),
                "expiration_date", validTo(o), "validity_date", validTo(o), "outlet_ids", only.size() == 0 ? null : only.deepCopy(),
                "redeemability", redeemability, "offer_pay_back_app_action_id", num(o, "smiles_burn") > 0 ? 11 : 0,
                "category", str(m, "category"), "voucher_details", vouchers, "additional_details", arr(o, "additional_details"),
                "is_barcode_enabled", bool(o, "is_barcode_enabled"), "item_code", str(o, "item_code", "")));
    }

    private JsonObject section(String name, long productId, boolean delivery, boolean pinged, JsonArray list) {
        JsonObject p = b.products.get(productId);
        return obj("section_name", name, "product_id", productId, "product_sku", str(p, "sku", ""), "purchase_product_id", productId,
                "is_delivery_section", delivery, "is_pinged_section", pinged, "is_show_purchase_button", p != null && !pinged,
                "offers_to_display", list);
    }

    // ---- GET /merchants/{id} ----

    JsonObject merchantDetail(Req r, JsonObject u, long merchantId) {
        JsonObject m = merchants.get(merchantId);
        if (m == null) throw new ApiError(404, 70, "This merchant is no longer available.");
        boolean lockedOnly = "not_redeemable".equals(r.get("redeemability"));
        JsonObject out = merchantSummary(m, u);
        JsonArray outletList = new JsonArray(), sections = new JsonArray(), pinged = new JsonArray(), attributeSections = new JsonArray();
        for (JsonObject o : objects(arr(m, "outlets"))) outletList.add(outletJson(m, o, u, point(r)));
        Map<String, JsonObject> groups = new LinkedHashMap<>();
        for (JsonObject o : objects(arr(m, "offers"))) {
            if (!lockedOnly && pingedAvailable(u, id(o)) > 0) pinged.add(offerJson(m, o, 2, true));
            int red = redeemability(u, o);
            long productId = num(o, "product_id");
            boolean delivery = bool(o, "is_delivery");
            if (lockedOnly && red != 0) continue;
            String name = str(b.products.get(productId), "name", "Welcome offers") + (delivery ? " - Delivery" : "");
            JsonObject group = groups.computeIfAbsent(name, k -> section(k, productId, delivery, false, new JsonArray()));
            group.addProperty("is_show_purchase_button", productId > 0 && !b.owns(u, productId));
            arr(group, "offers_to_display").add(offerJson(m, o, red, false));
        }
        if (pinged.size() > 0) sections.add(section("Sent to you", 0, false, true, pinged));
        for (JsonObject group : groups.values()) sections.add(group);
        for (String[] kind : new String[][]{{"cuisines", "Cuisine"}, {"amenities", "Amenities"}}) {
            JsonArray items = new JsonArray();
            for (String key : strings(arr(m, kind[0]))) {
                items.add(obj("key", key, "name", optionNames.getOrDefault(key, key), "image_url", "assets://attributes_icons/" + key + ".png"));
            }
            if (items.size() > 0) attributeSections.add(obj("section_name", kind[1], "attributes", items));
        }
        int shares = u == null ? 0 : sharesThisYear(u);
        out.add("customer", u == null ? null : obj("is_demographics_updated", str(b.profile(u, null), "is_demographics_updated"),
                "verification_state", str(u, "verification_state"), "member_type", str(u, "member_type"),
                "membership_expiration_date", str(u, "membership_expiration_date"), "using_trial", str(u, "using_trial"),
                "total_shares", shares, "max_number_allowed_shares", num(b.data.getAsJsonObject("settings"), "max_shares_per_year"),
                "noboarding_redemptions_count", String.valueOf(redemptions(u).size())));
        for (Object[] kv : new Object[][]{{"outlets", outletList}, {"offers_sections", sections}, {"merchant_attributes", attributeSections},
                {"merchant_pin", String.join(",", strings(arr(m, "pins")))}, {"hero_images_360", m.has("hero_images_360") ? m.get("hero_images_360") : new JsonObject()},
                {"delivery_section", obj("delivery_tutorials_info", arr(m, "delivery_tutorials"), "menu_section", new JsonArray())}}) {
            out.add((String) kv[0], GSON.toJsonTree(kv[1]));
        }
        return obj("data", out);
    }

    // ---- GET /outlets ----

    JsonObject outlets(Req r, JsonObject u) {
        double[] from = point(r);
        double radius = parseDouble(r.get("radius"));
        String query = r.get("query", "").trim().toLowerCase(Locale.ENGLISH), country = r.get("billing_country", "");
        List<JsonObject[]> rows = new ArrayList<>();
        JsonArray featured = new JsonArray(), suggestions = new JsonArray();
        for (JsonObject m : merchants.values()) {
            if (!merchantMatches(r, u, m)) continue;
            int before = rows.size();
            for (JsonObject o : objects(arr(m, "outlets"))) {
                if (!country.isEmpty() && !country.equalsIgnoreCase(str(o, "billingcountry", ""))) continue;
                if (!(str(m, "name") + " " + str(o, "name")).toLowerCase(Locale.ENGLISH).contains(query)) continue;
                if (from == null || !(radius > 0) || distance(from, o) <= radius) rows.add(new JsonObject[]{m, o});
            }
            if (rows.size() == before) continue;
            if (query.isEmpty() && "1".equals(str(m, "is_featured")) && parseLong(r.get("offset", "0")) == 0) featured.add(merchantSummary(m, u));
            if (!query.isEmpty()) suggestions.add(obj("name", str(m, "name"), "icon", "", "type", "merchant", "value", str(m, "id")));
        }
        Collections.sort(rows, from != null && "default".equals(r.get("sort"))
                ? Comparator.comparingLong((JsonObject[] row) -> distance(from, row[1]))
                : Comparator.comparing((JsonObject[] row) -> (str(row[0], "name") + "\u0000" + str(row[1], "name")).toLowerCase(Locale.ENGLISH)));
        JsonArray page = new JsonArray();
        for (JsonObject[] row : page(rows, r)) page.add(outletJson(row[0], row[1], u, from));
        boolean ownsAny = u != null && arr(u, "products").size() > 0;
        return obj("data", obj("outlets", page, "featured_merchants", featured, "search_results", suggestions,
                "promote_user_to_buy_product", ownsAny ? null : b.data.get("promote_product").deepCopy()));
    }

    private boolean merchantMatches(Req r, JsonObject u, JsonObject m) {
        String category = r.get("category", "All"), redeemability = r.get("redeemability", "All");
        List<String> sub = r.all("sub_category_filter"), cuisines = r.all("cuisine_filter[]"), amenities = strings(arr(m, "amenities"));
        return inLocation(m, r.get("location_id", "0"))
                && r.get("merchant", str(m, "id")).equals(str(m, "id"))
                && ("All".equalsIgnoreCase(category) || category.equalsIgnoreCase(str(m, "category")))
                && (sub.isEmpty() || sub.contains(str(m, "sub_category", "")))
                && (cuisines.isEmpty() || !Collections.disjoint(cuisines, strings(arr(m, "cuisines"))))
                && amenities.containsAll(r.all("filters_selected_for_yes[]"))
                && Collections.disjoint(amenities, r.all("filters_selected_for_no[]"))
                && (!"true".equals(r.get("show_new_offers")) || anyOffer(m, "is_new"))
                && (!"true".equals(r.get("is_delivery")) || anyOffer(m, "is_delivery"))
                && (!"true".equals(r.get("is_cheers")) || anyOffer(m, "is_cheers"))
                && (!"true".equals(r.get("is_monthly")) || anyOffer(m, "is_monthly"))
                && (!"true".equals(r.get("is_more_sa")) || bool(m, "is_more_sa"))
                && (!"not_redeemable".equals(redeemability) || topRedeemability(u, m) == 0)
                && (!"redeemable".equals(redeemability) || topRedeemability(u, m) == 2);
    }

    private static double[] point(Req r) {
        double lat = parseDouble(r.get("lat")), lng = parseDouble(r.get("lng"));
        return Double.isNaN(lat) || Double.isNaN(lng) ? null : new double[]{lat, lng};
    }

    private static double parseDouble(String s) {
        try {
            return Double.parseDouble(s.trim());
        } catch (RuntimeException e) {
            return Double.NaN;
        }
    }

    /** Metres along the ground, 0 when no position was sent. */
    private static long distance(double[] from, JsonObject o) {
        if (from == null) return 0;
        double lat = Math.toRadians(dbl(o, "lat")), dLat = lat - Math.toRadians(from[0]), dLng = Math.toRadians(dbl(o, "lng") - from[1]);
        double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(from[0])) * Math.cos(lat) * Math.pow(Math.sin(dLng / 2), 2);
        return Math.round(6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a)));
    }

    // ---- GET /merchants (a product's merchants) and GET /merchantname ----

    JsonObject productMerchants(Req r) {
        long productId = parseLong(r.get("product_id", "0"));
        String sku = r.get("product_sku", "");
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject m : merchants.values()) {
            boolean in = false;
            for (JsonObject o : objects(arr(m, "offers"))) {
                JsonObject p = b.products.get(num(o, "product_id"));
                in |= p != null && (id(p) == productId || str(p, "sku").equalsIgnoreCase(sku));
            }
            if (in && inLocation(m, r.get("location", "0"))) list.add(m);
        }
        list.sort(Comparator.comparing(m -> str(m, "name").toLowerCase(Locale.ENGLISH)));
        JsonArray page = new JsonArray();
        for (JsonObject m : page(list, r)) {
            page.add(obj("name", str(m, "name"), "logo_small_url", "", "cuisine", String.join(", ", names(m, "cuisines")),
                    "category", str(m, "category"), "is_cheers", anyOffer(m, "is_cheers") ? "1" : "0",
                    "is_delivery", anyOffer(m, "is_delivery") ? "1" : "0", "is_more_sa", bool(m, "is_more_sa") ? "1" : "0"));
        }
        return obj("data", obj("merchants", page));
    }

    /** The merchant's and offer's names, the offer's in the asked language when the data has it. */
    JsonObject merchantName(Req r) {
        JsonObject m = merchants.get(parseLong(r.get("merchant_id", "0"))), o = offers.get(parseLong(r.get("offer_id", "0")));
        if (m == null || o == null || m != merchantOf.get(id(o))) throw new ApiError(404, "No such merchant or offer.");
        JsonObject names = o.getAsJsonObject("names");
        String language = r.get("language", "en");
        return obj("success", true, "data", obj("merchant_name", str(m, "name"),
                "offer_name", names != null && names.has(language) ? str(names, language) : str(o, "name")));
    }
}
