/*
 * Checks under Robolectric that the recent reviews screen asks its reviews host for the reviews
 * and shows no rows when that host is unreachable or answers with an empty list. Each test builds
 * a RequestQueue on a stub network and installs it as the app's queue by reflection. It then opens
 * the activity and waits for the loading spinner to hide before asserting. Shared app statics are
 * reset after every test.
 */
package com.zalmefen.connect.gamification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.NoCache;
import com.zalmefen.connect.gamification.activity.RecentReviewsActivity;
import com.zalmefen.uaeexchange.AppClass;
import com.zalmefen.uaeexchange.AppStatics;
import com.zalmefen.uaeexchange.LocalBackend;
import com.zalmefen.uaeexchange.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class RecentReviewsHostTest {

    /**
     * Resetting after each test keeps values set by one test out of the next.
     */
    @After
    public void clearAppStatics() {
        AppStatics.reset();
    }

    @Test
    public void reviewsAskTheHostTheCodeNamesAndAnUnreachableHostLeavesAnEmptyList() throws Exception {
        // The reviews come from an outside host that no test may call: the app's queue gets a
        // network that is offline, as a device without a route to that host would be.
        List<String> asked = new CopyOnWriteArrayList<>();
        // The stub records each URL it is given, then fails the way a host with no route would.
        // NoCache sends every request to this network.
        RequestQueue offline = new RequestQueue(new NoCache(), request -> {
            asked.add(request.getUrl());
            throw new NoConnectionError(new UnknownHostException(request.getUrl()));
        });
        try {
            RecentReviewsActivity activity = openReviewsThrough(offline);
            // The outlet id "306529" given as the intent extra must appear in the path of the
            // first request.
            assertEquals("https://api.tripadvisor.com/api/partner/2.0/location/306529/reviews/?key=", asked.get(0));
            // A failed request leaves the list with no adapter, so it shows no rows.
            assertNull(((ListView) activity.findViewById(R.id.listRecentReviews)).getAdapter());
        } finally {
            // This stops the queue's dispatcher threads even when an assertion fails.
            offline.stop();
        }
    }

    @Test
    public void anAnswerWithNoReviewsStopsTheSpinnerAndShowsNoRows() throws Exception {
        // Every request gets this body: a data array with no entries.
        RequestQueue answering = new RequestQueue(new NoCache(),
                request -> new NetworkResponse("{\"data\":[]}".getBytes(StandardCharsets.UTF_8)));
        try {
            RecentReviewsActivity activity = openReviewsThrough(answering);
            assertNull(((ListView) activity.findViewById(R.id.listRecentReviews)).getAdapter());
        } finally {
            answering.stop();
        }
    }

    /** Opens the reviews with the app's queue on the given network, and waits for the spinner to go. */
    private static RecentReviewsActivity openReviewsThrough(RequestQueue network) throws Exception {
        network.start();
        // The field is static, so passing null as the target replaces the queue for the whole app.
        Field queue = AppClass.class.getDeclaredField("requestQueue");
        queue.setAccessible(true);
        queue.set(null, network);
        // as the merchant page starts it for an outlet's TripAdvisor id
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RecentReviewsActivity.class).putExtra("id", "306529");
        // setup() runs create, start and resume, so the activity sends its request during this
        // call.
        RecentReviewsActivity activity = Robolectric.buildActivity(RecentReviewsActivity.class, intent).setup().get();
        View spinner = activity.findViewById(R.id.progressbarLevelLoading);
        // Replies are handled off the test thread. The spinner turning GONE marks that the reply
        // was handled before the caller asserts.
        LocalBackend.waitFor(() -> spinner.getVisibility() == View.GONE);
        return activity;
    }
}
