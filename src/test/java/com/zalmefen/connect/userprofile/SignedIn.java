package com.zalmefen.connect.userprofile;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.provider.Settings;

import com.android.volley.VolleyError;

import com.zalmefen.connect.api.ApiRequests;
import com.zalmefen.connect.api.RequestCallback;
import com.zalmefen.connect.common.UserPrefs;
import com.zalmefen.connect.models.ModelLoginResponse;
import com.zalmefen.connect.utils.ProfileThread;
import com.zalmefen.connect.utils.ThreadCallbacks;
import com.zalmefen.uaeexchange.LocalBackend;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Signs a user in the way LoginFragment does on success: the login request, the login info kept
 * in UserPrefs, and the profile that ProfileThread fetches and stores.
 */
public final class SignedIn {

    private SignedIn() {
    }

    public static void as(Activity activity, String email, String password) {
        // a device has an id, which the app sends; Robolectric starts without one
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "job18device");
        final AtomicReference<Object> answer = new AtomicReference<>();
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
        assertTrue(String.valueOf(answer.get()), answer.get() instanceof ModelLoginResponse);
        UserPrefs.saveLoginInfo(((ModelLoginResponse) answer.get()).getData(), activity);

        final AtomicBoolean stored = new AtomicBoolean();
        new ProfileThread(activity.getApplicationContext(), new ThreadCallbacks() {
            @Override
            public void onFinish(Context context) {
                stored.set(true);
            }
        }).start();
        LocalBackend.waitFor(stored::get);
    }
}
