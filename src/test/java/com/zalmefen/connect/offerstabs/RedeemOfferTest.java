package com.zalmefen.connect.offerstabs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.zalmefen.connect.customlibs.recyclerviewpager.PullZoomRecyclerView;
import com.zalmefen.connect.dbhandlers.EntertainerDatabaseHandler;
import com.zalmefen.connect.dialogs.ErrorDialog;
import com.zalmefen.connect.history.Member;
import com.zalmefen.connect.models.ModelRedeemptionValues;
import com.zalmefen.connect.utils.RedeemptionSyncThread;
import com.zalmefen.uaeexchange.AppStatics;
import com.zalmefen.uaeexchange.LocalBackend;
import com.zalmefen.uaeexchange.R;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.time.Duration;
import java.util.List;

import stubserver.StubServer;

/** Redeeming an offer on the merchant screen with the merchant's PIN, as a signed-in member. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1400dp")
public class RedeemOfferTest {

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
    public void merchantPinRedeemsTheOfferAndShowsTheServersCode() {
        server.grantProduct("alice@example.com", 1);
        Member.signIn("alice@example.com", "password1");
        ActivityMerchentDetailContainer screen = openMerchant("1");

        Dialog detail = openOffer(screen, "Buy one main course, get one free");
        enterPin(detail, "1234");
        LocalBackend.waitFor(() -> server.received("redemptions").size() == 1);
        shadowOf(Looper.getMainLooper()).idle();

        JsonObject redemption = server.received("redemptions").get(0);
        assertEquals(101, redemption.get("offer_id").getAsInt());
        assertEquals(11, redemption.get("outlet_id").getAsInt());
        assertEquals(redemption.get("code").getAsString(), text(detail, R.id.tv_refernce_code));

        detail.findViewById(R.id.btn_redeem).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog success = ShadowDialog.getLatestDialog();
        assertTrue(success instanceof RedemptionSuccessDialog);
        assertEquals("85 AED", text(success, R.id.tvRedemtionPriceValue));
    }

    @Test
    public void wrongPinShowsTheServersErrorAndClearsThePad() {
        server.grantProduct("bob@example.com", 1);
        Member.signIn("bob@example.com", "password2");
        ActivityMerchentDetailContainer screen = openMerchant("1");

        Dialog detail = openOffer(screen, "Buy one main course, get one free");
        enterPin(detail, "9999");
        LocalBackend.waitFor(() -> ShadowDialog.getLatestDialog() instanceof ErrorDialog);

        assertEquals("The merchant PIN is incorrect.", text(ShadowDialog.getLatestDialog(), R.id.textview_error_message));
        assertEquals(0, filledMarks(detail));
        assertTrue(server.received("redemptions").stream().noneMatch(r -> r.get("user_id").getAsLong() == 1002));
    }

    @Test
    public void deliveryRedemptionOfflineIsKeptAndSyncedLater() {
        server.grantProduct("carol@example.com", 1);
        Member.signIn("carol@example.com", "password3");
        ActivityMerchentDetailContainer screen = openMerchant("2&show_delivery=1");

        Dialog detail = openOffer(screen, "Delivery: two pasta dishes for one");
        ConnectivityManager network = (ConnectivityManager) screen.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo online = network.getActiveNetworkInfo();
        shadowOf(network).setActiveNetworkInfo(null);
        enterPin(detail, "2345");

        String code = text(detail, R.id.tv_refernce_code);
        assertTrue(code, code.startsWith("DLO-"));
        List<ModelRedeemptionValues> kept = EntertainerDatabaseHandler.queryAll(ModelRedeemptionValues.class);
        assertEquals(1, kept.size());
        assertEquals(code, kept.get(0).getRedeemption_ref_no());
        assertTrue(server.received("redemptions").stream().noneMatch(r -> r.get("user_id").getAsLong() == 1003));

        shadowOf(network).setActiveNetworkInfo(online);
        new RedeemptionSyncThread(screen, null).start();
        LocalBackend.waitFor(() -> EntertainerDatabaseHandler.queryAll(ModelRedeemptionValues.class).isEmpty());
        JsonObject synced = server.received("redemptions").stream().filter(r -> r.get("user_id").getAsLong() == 1003).findFirst().get();
        assertEquals(code, synced.get("code").getAsString());
        assertEquals(202, synced.get("offer_id").getAsInt());
    }

    /** The merchant screen as a deep link opens it, once its offers are listed. */
    static ActivityMerchentDetailContainer openMerchant(String query) {
        ActivityMerchentDetailContainer screen = Robolectric.buildActivity(ActivityMerchentDetailContainer.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("uaeexchange://merchantdetail?merchant_id=" + query))).setup().get();
        LocalBackend.waitFor(() -> screen.findViewById(R.id.recycler_merchent_offers) != null);
        // the screen hands the loaded merchant to its list after 700 ms
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        LocalBackend.waitFor(() -> list(screen).getChildCount() > 2);
        return screen;
    }

    /** Taps the offer's row (confirming the outlet where asked) and returns the dialog that opens. */
    static Dialog openOffer(ActivityMerchentDetailContainer screen, String offer) {
        RecyclerView list = list(screen);
        shadowOf(Looper.getMainLooper()).idle();
        View row = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.tv_offer_name);
            if (name != null && offer.contentEquals(name.getText())) {
                row = list.getChildAt(i);
            }
        }
        long t = SystemClock.uptimeMillis();
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
        View goOn = ShadowDialog.getLatestDialog().findViewById(R.id.textview_popup_contniue);
        if (goOn != null) {
            goOn.performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        return ShadowDialog.getLatestDialog();
    }

    static void enterPin(Dialog detail, String pin) {
        detail.findViewById(R.id.pin_code_round_view).performClick();
        ViewGroup keyboard = detail.findViewById(R.id.pin_code_keyboard_view);
        for (char digit : pin.toCharArray()) {
            for (int r = 0; r < keyboard.getChildCount(); r++) {
                ViewGroup row = (ViewGroup) keyboard.getChildAt(r);
                for (int k = 0; k < row.getChildCount(); k++) {
                    TextView key = (TextView) row.getChildAt(k);
                    if (String.valueOf(digit).contentEquals(key.getText())) {
                        key.performClick();
                    }
                }
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static RecyclerView list(ActivityMerchentDetailContainer screen) {
        return ((PullZoomRecyclerView) screen.findViewById(R.id.recycler_merchent_offers)).getRecyclerView();
    }

    private static int filledMarks(Dialog detail) {
        ViewGroup marks = detail.findViewById(R.id.pin_code_round_view);
        int count = 0;
        for (int i = 0; i < marks.getChildCount(); i++) {
            count += marks.getChildAt(i).isActivated() ? 1 : 0;
        }
        return count;
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }
}
