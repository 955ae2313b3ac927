package com.zalmefen.connect.utils;

import android.app.Activity;
import android.provider.Settings;

import com.zalmefen.connect.api.ApiRequests;
import com.zalmefen.connect.api.RequestCallback;
import com.zalmefen.connect.common.UserPrefs;
import com.zalmefen.connect.models.ModelLoginResponse;
import com.zalmefen.uaeexchange.LocalBackend;

import org.robolectric.Robolectric;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Signs a user in through the app's own request and stores the answer as LoginFragment does; no
 * location is picked.
 */
public final class SignInRequest {

    private SignInRequest() {
    }

    public static void as(String email, String password) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A device has an ANDROID_ID, which the app sends; Robolectric starts without one.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "job20device");
        AppPreferences.setLanguage(activity, "en");
        AtomicReference<Object> answer = new AtomicReference<>();
        ApiRequests.loginUser(activity, email, password, null, new RequestCallback() {
            @Override
            public void requestCompleted(Object response) {
                answer.set(response);
            }
        });
        LocalBackend.waitFor(() -> answer.get() != null);
        UserPrefs.saveLoginInfo(((ModelLoginResponse) answer.get()).getData(), activity);
    }
}
