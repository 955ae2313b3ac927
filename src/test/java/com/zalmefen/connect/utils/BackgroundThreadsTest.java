/*
 * Exercises the app's background work against the local backend. It covers the profile fetch that
 * sign-in starts, the sync of an offline redemption once connectivity returns, and the fan-out of
 * one connectivity broadcast to listeners. The first test stores a redemption straight into the
 * database, sends a connectivity broadcast and advances the main looper so that home's delayed
 * sync runs. The row's removal from the database marks the sync as done. The second test counts
 * listener calls in an int array, which the lambdas can change where a captured local could not
 * be.
 */
package com.zalmefen.connect.utils;

import com.zalmefen.uaeexchange.BackendTest;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.zalmefen.connect.common.UserPrefs;
import com.zalmefen.connect.dbhandlers.EntertainerDatabaseHandler;
import com.zalmefen.connect.homecontrolers.HomeFragmentActivity;
import com.zalmefen.connect.models.ModelRedeemptionValues;
import com.zalmefen.uaeexchange.AppClass;
import com.zalmefen.uaeexchange.LocalBackend;
import com.zalmefen.uaeexchange.SignIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;


@RunWith(RobolectricTestRunner.class)
public class BackgroundThreadsTest extends BackendTest {

    @Test
    public void theProfileIsFetchedAtSignInAndAnOfflineRedemptionIsSentWhenTheConnectionComesBack() {
        server.grantProduct("alice@example.com", 1);
        // throughScreens returns the sign-in activity, and the home screen is later built from the
        // intent that screen started.
        Intent home = shadowOf(SignIn.throughScreens("alice@example.com", "password1")).getNextStartedActivity();
        // the profile thread that signing in starts stores what the sign-in answer lacks
        LocalBackend.waitFor(() -> "+971500000001".equals(UserPrefs.getUserMobileNo(AppClass.getAppContext())));
        HomeFragmentActivity activity = Robolectric.buildActivity(HomeFragmentActivity.class, home).setup().get();

        // a delivery offer redeemed while the phone was busy, stored as the offer card stores it
        ModelRedeemptionValues offline = new ModelRedeemptionValues();
        offline.setOffer_id("202");
        offline.setOutlet_id("21");
        offline.setMerchant_id("2");
        offline.setProduct_id("1");
        offline.setQuantity("1");
        offline.setIsshared("0");
        offline.setTransaction_id("1001-offline-1");
        offline.setTime_zone("Asia/Dubai");
        offline.setRedemption_time("2024-01-05 09:07:03 GST");
        offline.setRedeemption_ref_no("DLO-0001");
        // The database handler is initialised with the activity before the row is written.
        EntertainerDatabaseHandler.init(activity);
        EntertainerDatabaseHandler.createOrUpdateEntity(ModelRedeemptionValues.class, offline);

        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // home starts the sync thread three seconds after the connection is back
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // Advancing the looper by three seconds only starts the sync; the row disappearing from
        // the database is what shows it has finished.
        LocalBackend.waitFor(() -> EntertainerDatabaseHandler.queryAll(ModelRedeemptionValues.class).isEmpty());
        List<JsonObject> redemptions = server.received("redemptions");
        // The last recorded redemption is taken as the one the sync sent.
        JsonObject sent = redemptions.get(redemptions.size() - 1);
        assertEquals("DLO-0001", sent.get("code").getAsString());
        assertEquals(202, sent.get("offer_id").getAsInt());
    }

    @Test
    public void oneConnectivityBroadcastCallsEachListenerOnce() {
        int[] calls = new int[2];
        ConnectivityNotifier.ConnectivityListener first = () -> calls[0]++;
        ConnectivityNotifier.ConnectivityListener second = () -> calls[1]++;
        ConnectivityNotifier.addListener(first);
        ConnectivityNotifier.addListener(second);
        // Idling delivers anything posted when the listeners are added, and the reset below
        // discards those counts.
        shadowOf(Looper.getMainLooper()).idle();
        // what a listener is given when it is added is not counted
        Arrays.fill(calls, 0);

        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertArrayEquals(new int[]{1, 1}, calls);
        // Both listeners are removed so that later tests do not keep calling these lambdas.
        ConnectivityNotifier.removeListener(first);
        ConnectivityNotifier.removeListener(second);
    }
}
