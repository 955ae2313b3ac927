package com.zalmefen.connect.gamification;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.provider.Settings;

import com.android.volley.VolleyError;
import com.google.gson.JsonObject;
import com.zalmefen.connect.api.ApiRequests;
import com.zalmefen.connect.api.RequestCallback;
import com.zalmefen.connect.common.UserPrefs;
import com.zalmefen.connect.models.ModelLoginResponse;
import com.zalmefen.uaeexchange.LocalBackend;

import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import stubserver.StubServer;

/**
 * A seed user signed in through the app's sign-in request and stored as LoginFragment stores it;
 * the app then registers the user and the push token with the messaging stand-in, two seconds
 * later, which this waits for.
 */
public final class SignedInPlayer {

    private SignedInPlayer() {
    }

    public static void signIn(StubServer server, String email, String password) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A device has an ANDROID_ID, which the app sends with the sign-in; Robolectric starts without one.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "job19device");
        AtomicReference<Object> answer = new AtomicReference<>();
        ApiRequests.loginUser(activity, email, password, null, new RequestCallback() {
            @Override
            public void requestCompleted(Object response) {
                answer.set(response);
            }

            @Override
            public void requestEndedWithError(VolleyError error) {
                answer.set(error);
            }
        });
        LocalBackend.waitFor(() -> answer.get() != null);
        UserPrefs.saveLoginInfo(((ModelLoginResponse) answer.get()).getData(), activity);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        String userId = UserPrefs.getUserId(activity);
        LocalBackend.waitFor(() -> messaging(server, userId).contains("/token/register"));
    }

    /** The paths of the messaging stand-in that the user's requests reached, in order; an action as /action:CODE. */
    public static List<String> messaging(StubServer server, String userId) {
        List<String> paths = new ArrayList<>();
        for (JsonObject request : server.received("engagement")) {
            JsonObject body = request.getAsJsonObject("body");
            if (body.has("user_id") && !body.get("user_id").isJsonNull() && userId.equals(body.get("user_id").getAsString())) {
                String path = request.get("path").getAsString();
                paths.add(path.equals("/action") ? path + ":" + body.getAsJsonObject("data").get("code").getAsString() : path);
            }
        }
        return paths;
    }
}
