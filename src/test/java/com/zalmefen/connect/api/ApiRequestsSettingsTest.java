/*
 * Checks that the app's URLs and the gamification SDK's base URL both point at the backend the
 * tests run against. It then sends a real location request and requires a parsed answer that lists
 * at least one location.
 */
package com.zalmefen.connect.api;

import com.zalmefen.uaeexchange.BackendTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zalmefen.connect.common.ApiUrls;
import com.zalmefen.connect.models.ModelLocationApiResponce;
import com.zalmefen.uaeexchange.LocalBackend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;


@RunWith(RobolectricTestRunner.class)
public class ApiRequestsSettingsTest extends BackendTest {

    @Test
    public void bothSdksAndTheAppTalkToTheConfiguredServerWithItsCredentials() {
        // The app's location URL must lie under the backend root followed by "/api/".
        assertTrue(ApiUrls.locationsUrl().startsWith(server.rootUrl() + "/api/"));
        // set by AppClass.onCreate from the same settings
        assertEquals(server.rootUrl() + "/api", com.calvitor.api.ApiUrls.getBaseUrl());

        final AtomicReference<Object> answer = new AtomicReference<>();
        // Either callback fills the answer, so the wait ends on success and on error alike.
        ApiRequests.fetchLocation(new RequestCallback() {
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

        // the stand-in answers 401 without the Basic credentials of the c_game settings
        assertTrue(String.valueOf(answer.get()), answer.get() instanceof ModelLocationApiResponce);
        assertTrue(((ModelLocationApiResponce) answer.get()).getData().getLocations().size() > 0);
    }
}
