/*
 * Checks the analytics flow end to end. Events logged on the login screen are stored on the
 * device, uploaded when home opens, and then deleted. A failed upload keeps them stored. When the
 * fetched configuration switches analytics off, nothing more is stored or sent. The checks compare
 * counts of uploads recorded by the backend and of session and event rows in the local database
 * before and after each step.
 */
package com.zalmefen.connect.analyticshandlers;

import com.zalmefen.uaeexchange.BackendTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.zalmefen.connect.credentials.CredentialsFragmentActivity;
import com.zalmefen.connect.homecontrolers.HomeFragmentActivity;
import com.zalmefen.connect.models.AnalyticsEventDataModel;
import com.zalmefen.connect.models.AnalyticsSessionDataModel;
import com.zalmefen.connect.utils.ConfigPreferences;
import com.zalmefen.uaeexchange.AppClass;
import com.zalmefen.uaeexchange.LocalBackend;
import com.zalmefen.uaeexchange.SignIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;


@RunWith(RobolectricTestRunner.class)
public class AnalyticsSyncTest extends BackendTest {

    @Test
    public void eventsOfTheLoginScreenAreUploadedByHomeAndLeaveTheDevice() {
        // Counts the uploads already received, so that only uploads made later in this test are
        // examined.
        int before = server.received("analytics").size();
        Intent home = signInOnTheLoginScreen();
        // logged against the session AppClass started when the first screen came up
        LocalBackend.waitFor(() -> storedEvents().contains("login_success"));

        // Setting up home is what triggers the upload of the stored events.
        Robolectric.buildActivity(HomeFragmentActivity.class, home).setup();
        LocalBackend.waitFor(() -> server.received("analytics").size() > before);
        JsonObject upload = server.received("analytics").get(before);
        // The upload header carries the session id, which must start with "and-".
        assertTrue(upload.getAsJsonObject("header").get("session_id").getAsString().startsWith("and-"));
        assertTrue(upload.get("events").toString().contains("\"action\":\"login_success\""));
        // After a successful upload the stored sessions are removed, which this waits for.
        LocalBackend.waitFor(() -> AnalyticsDatabaseHandler.getEventsEntriesCounts(AnalyticsSessionDataModel.class) == 0);
    }

    @Test
    public void aFailedUploadKeepsTheEvents() {
        int before = server.received("analytics").size();
        // Saved so the finally block can restore it for the tests that run afterwards.
        String analyticsUrl = System.getProperty("c_game.getAnalyticsUrl");
        // a path the stand-in does not serve: the upload ends with a 404
        System.setProperty("c_game.getAnalyticsUrl", server.rootUrl() + "/gone");
        try {
            Intent home = signInOnTheLoginScreen();
            LocalBackend.waitFor(() -> storedEvents().contains("login_success"));
            AtomicBoolean failed = new AtomicBoolean();
            // The queue listener runs for every finished request, failed ones included; matching
            // the URL suffix picks out the upload sent to the broken path.
            AppClass.getRequestQueue().addRequestFinishedListener(request -> {
                if (request.getUrl().endsWith("/gone")) {
                    failed.set(true);
                }
            });

            Robolectric.buildActivity(HomeFragmentActivity.class, home).setup();
            LocalBackend.waitFor(failed::get);
            // The events are still stored and no upload was recorded, because the request went
            // elsewhere and failed.
            assertTrue(storedEvents().contains("login_success"));
            assertEquals(before, server.received("analytics").size());
        } finally {
            System.setProperty("c_game.getAnalyticsUrl", analyticsUrl);
        }
    }

    @Test
    public void analyticsSwitchedOffByTheConfigurationStoresAndSendsNothing() {
        // Signs in by request and keeps the first screen's controller, so it can be sent to the
        // background later.
        ActivityController<Activity> first = SignIn.byRequest("alice@example.com", "password1");
        // home fetches the configuration, whose log_analytics is "false" for android
        ActivityController<HomeFragmentActivity> home = Robolectric.buildActivity(HomeFragmentActivity.class).setup();
        // Waits until the configuration's value has been stored, so the switch is in effect before
        // the counts are taken.
        LocalBackend.waitFor(() -> "false".equals(ConfigPreferences.getAnalyticsOff(AppClass.getAppContext())));
        settle();
        // Pausing and stopping both activities sends the app to the background before the counts
        // are recorded.
        home.pause().stop();
        first.pause().stop();
        long sessions = AnalyticsDatabaseHandler.getEventsEntriesCounts(AnalyticsSessionDataModel.class);
        long events = AnalyticsDatabaseHandler.getEventsEntriesCounts(AnalyticsEventDataModel.class);
        int sent = server.received("analytics").size();

        // back in the foreground: a new session, home's screen event and an upload, were analytics on
        Robolectric.buildActivity(HomeFragmentActivity.class).setup();
        settle();
        assertEquals(sessions, AnalyticsDatabaseHandler.getEventsEntriesCounts(AnalyticsSessionDataModel.class));
        assertEquals(events, AnalyticsDatabaseHandler.getEventsEntriesCounts(AnalyticsEventDataModel.class));
        assertEquals(sent, server.received("analytics").size());
    }

    /** Signs alice in on the login screen the app opens and returns the intent it starts home with. */
    private static Intent signInOnTheLoginScreen() {
        CredentialsFragmentActivity activity = SignIn.throughScreens("alice@example.com", "password1");
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Lets the app's threads and requests run for a while. */
    private static void settle() {
        // Ten rounds of 100 ms of main looper time plus 100 ms of real sleep let both posted tasks
        // and background threads advance for about a second.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                // An interrupt is turned into a test failure instead of being swallowed.
                throw new AssertionError(e);
            }
        }
    }

    /** The event JSON stored for the newest session, joined. */
    private static String storedEvents() {
        // Initialises the database handler before the query, since this may run before the app has
        // touched it.
        AnalyticsDatabaseHandler.intialiseDBOBject(AppClass.getAppContext());
        AnalyticsSessionDataModel session = (AnalyticsSessionDataModel) AnalyticsDatabaseHandler
                .getLastAddedObject(AnalyticsSessionDataModel.class, "session_info_id");
        StringBuilder events = new StringBuilder();
        if (session != null) {
            List<?> rows = AnalyticsDatabaseHandler.getObjectsByID(AnalyticsEventDataModel.class,
                    "session_info_id", session.getSession_info_id());
            for (Object row : rows) {
                // Event JSON texts are concatenated, so callers can look for an action name
                // anywhere in the result.
                events.append(((AnalyticsEventDataModel) row).getEvent_json());
            }
        }
        return events.toString();
    }
}
