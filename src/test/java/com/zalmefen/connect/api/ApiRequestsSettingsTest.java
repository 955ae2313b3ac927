package com.zalmefen.connect.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zalmefen.connect.common.ApiUrls;
import com.zalmefen.connect.models.ModelLocationApiResponce;
import com.zalmefen.uaeexchange.AppStatics;
import com.zalmefen.uaeexchange.LocalBackend;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicReference;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ApiRequestsSettingsTest {

    private static StubServer server;

    @BeforeClass
    public static void startBackend() throws IOException {
        server = StubServer.startForApp();
    }

    @AfterClass
    public static void stopBackend() {
        server.stop();
    }

    @After
    public void clearAppStatics() {
        AppStatics.reset();
    }

    @Test
    public void bothSdksAndTheAppTalkToTheConfiguredServerWithItsCredentials() {
        assertTrue(ApiUrls.locationsUrl().startsWith(server.rootUrl() + "/api/"));
        // set by AppClass.onCreate from the same settings
        assertEquals(server.rootUrl() + "/api", com.calvitor.api.ApiUrls.getBaseUrl());

        final AtomicReference<Object> answer = new AtomicReference<>();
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
