package com.zalmefen.connect.history;

import android.app.Activity;
import android.provider.Settings;

import com.zalmefen.connect.api.ApiRequests;
import com.zalmefen.connect.api.RequestCallback;
import com.zalmefen.connect.common.UserPrefs;
import com.zalmefen.connect.models.ModelLoginResponse;
import com.zalmefen.connect.models.ModelRedeemptionResponce;
import com.zalmefen.uaeexchange.LocalBackend;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

/** A seed member of the backend stand-in, as the app's own requests sign them in and redeem. */
public final class Member {

    private Member() {
    }

    /** Signs in through the app's sign-in request and stores the answer as LoginFragment does. */
    public static void signIn(String email, String password) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // a device has an id; Robolectric's has none
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "test-device");
        UserPrefs.saveLoginInfo(((ModelLoginResponse) answer(callback -> ApiRequests.loginUser(activity, email, password, null, callback))).getData(), activity);
    }

    /** Posts a redemption with the fields OfferDetailDialog sends, and returns the code it answers. */
    public static String redeem(String offer, String outlet, String pin) {
        Map<String, String> params = new HashMap<>();
        ApiRequests.putLanguageAndCommonParams(RuntimeEnvironment.getApplication(), params);
        params.put("offer_id", offer);
        params.put("outlet_id", outlet);
        params.put("quantity", "1");
        params.put("merchant_pin", pin);
        params.put("isshared", "0");
        params.put("transaction_id", "and-" + System.nanoTime());
        ModelRedeemptionResponce done = (ModelRedeemptionResponce) answer(callback -> ApiRequests.postRedemption(params, false, callback));
        return done.getData().getReferenceNo().getRedemption_code();
    }

    private static Object answer(java.util.function.Consumer<RequestCallback> request) {
        AtomicReference<Object> answer = new AtomicReference<>();
        request.accept(new RequestCallback() {
            @Override
            public void requestCompleted(Object response) {
                answer.set(response);
            }
        });
        LocalBackend.waitFor(() -> answer.get() != null);
        return answer.get();
    }
}
