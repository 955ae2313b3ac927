// Stand-in for the Facebook SDK's LoginManager. Sign-in services are not rebuilt here: a login
// ends at once as cancelled, which reaches the fragment as a cancelled activity result, the way
// the real login screen's result comes back.
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;

import java.util.Collection;

public class LoginManager {
    static final int LOGIN_REQUEST_CODE = 1;
    private static final LoginManager INSTANCE = new LoginManager();

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    /**
     * The permissions are ignored. The real LoginManager opens Facebook's login screen and asks
     * for them there.
     */
    public void logInWithReadPermissions(final Fragment fragment, Collection<String> permissions) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                fragment.onActivityResult(LOGIN_REQUEST_CODE, Activity.RESULT_CANCELED, null);
            }
        });
    }
}
