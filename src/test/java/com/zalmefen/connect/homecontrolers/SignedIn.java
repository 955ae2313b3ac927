package com.zalmefen.connect.homecontrolers;

import android.app.Activity;
import android.provider.Settings;

import com.zalmefen.connect.api.ApiRequests;
import com.zalmefen.connect.api.RequestCallback;
import com.zalmefen.connect.common.UserPrefs;
import com.zalmefen.connect.models.ModelLoginResponse;
import com.zalmefen.uaeexchange.LocalBackend;

import org.robolectric.Robolectric;

import java.util.concurrent.atomic.AtomicReference;

/** Signs a seed user in through the app's own request and stores the answer as LoginFragment does. */
final class SignedIn {

    private SignedIn() {
    }

    static void as(String email, String password) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // a device has an id; Robolectric's settings start without one
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "job15device");
        final AtomicReference<Object> answer = new AtomicReference<>();
        ApiRequests.loginUser(activity, email, password, null, new RequestCallback() {
            @Override
            public void requestCompleted(Object response) {
                answer.set(response);
            }

            @Override
            public void requestEndedWithError(com.android.volley.VolleyError error) {
                answer.set(error);
            }
        });
        LocalBackend.waitFor(() -> answer.get() != null);
        if (answer.get() instanceof Throwable) {
            throw new AssertionError((Throwable) answer.get());
        }
        UserPrefs.saveLoginInfo(((ModelLoginResponse) answer.get()).getData(), activity);
    }
}
