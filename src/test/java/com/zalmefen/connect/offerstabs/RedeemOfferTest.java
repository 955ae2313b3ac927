/*
 * Walks an offer redemption on the merchant screen. A signed-in member opens an offer's detail
 * dialog and types the merchant PIN on its keypad, and the test watches both the server's
 * redemptions log and the dialog. Each test first grants product 1 to the account and signs in
 * through SignIn.byRequest, so the merchant screen opens for an entitled member. enterPin taps the
 * round PIN view, presses each digit through OfferDetailDialogPinTest.press, then idles the main
 * looper so that work the clicks posted runs. The class runs on a 360 by 1400 dp screen
 * configuration.
 */
package com.zalmefen.connect.offerstabs;

import com.zalmefen.uaeexchange.BackendTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.zalmefen.connect.customlibs.com.github.orangegangsters.lollipin.lib.views.KeyboardView;
import com.zalmefen.connect.dbhandlers.EntertainerDatabaseHandler;
import com.zalmefen.connect.dialogs.ErrorDialog;
import com.zalmefen.connect.dialogs.SocialShareDialog;
import com.zalmefen.connect.models.ModelRedeemptionValues;
import com.zalmefen.connect.utils.RedeemptionSyncThread;
import com.zalmefen.uaeexchange.LocalBackend;
import com.zalmefen.uaeexchange.R;
import com.zalmefen.uaeexchange.Screens;
import com.zalmefen.uaeexchange.SignIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;


/** Redeeming an offer on the merchant screen with the merchant's PIN, as a signed-in member. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1400dp")
public class RedeemOfferTest extends BackendTest {

    @Test
    public void merchantPinRedeemsTheOfferAndShowsTheServersCode() {
        server.grantProduct("alice@example.com", 1);
        SignIn.byRequest("alice@example.com", "password1");
        ActivityMerchentDetailContainer screen = Screens.openMerchant("1");

        Dialog detail = Screens.openOffer(screen, "Buy one main course, get one free");
        // Counting redemptions before the PIN is entered fixes the new redemption's index. It is
        // the entry at position before.
        int before = server.received("redemptions").size();
        enterPin(detail, "1234");
        LocalBackend.waitFor(() -> server.received("redemptions").size() == before + 1);
        // the server records the redemption before its answer, which brings the code, reaches the app
        LocalBackend.waitFor(() -> text(detail, R.id.tv_refernce_code).length() > 0);

        // The recorded redemption names offer 101 at outlet 11, and the dialog shows the code the
        // server stored for it.
        JsonObject redemption = server.received("redemptions").get(before);
        assertEquals(101, redemption.get("offer_id").getAsInt());
        assertEquals(11, redemption.get("outlet_id").getAsInt());
        assertEquals(redemption.get("code").getAsString(), text(detail, R.id.tv_refernce_code));

        // Pressing redeem once the code is shown opens the success dialog after the looper runs.
        // The price text is expected as the amount followed by the currency, here "85 AED".
        detail.findViewById(R.id.btn_redeem).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog success = ShadowDialog.getLatestDialog();
        assertTrue(success instanceof RedemptionSuccessDialog);
        assertEquals("85 AED", text(success, R.id.tvRedemtionPriceValue));
        View share = success.findViewById(R.id.btn_share_success_screen);
        assertEquals(View.VISIBLE, share.getVisibility());
        // The share button is visible for this offer, and tapping it shows a SocialShareDialog on
        // top.
        share.performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof SocialShareDialog);
    }

    @Test
    public void aUsedUpOffersCardShowsItsValidityAndNoPinPad() {
        server.grantProduct("alice@example.com", 1);
        SignIn.byRequest("alice@example.com", "password1");
        // Offer 102 is redeemed at outlet 11 directly on the backend before the screen opens, so
        // its card loads as already used.
        LocalBackend.redeem("102", "11", "1234");
        ActivityMerchentDetailContainer screen = Screens.openMerchant("1");

        Dialog detail = Screens.openOffer(screen, "Complimentary Arabic coffee");
        // A used offer shows its validity text and hides the mark row, the keypad and the prompt.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.tv_offer_validity).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.pin_code_round_view).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.pin_code_keyboard_view).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.tv_enter_pin_message).getVisibility());
    }

    @Test
    public void wrongPinShowsTheServersErrorAndClearsThePad() {
        server.grantProduct("bob@example.com", 1);
        SignIn.byRequest("bob@example.com", "password2");
        ActivityMerchentDetailContainer screen = Screens.openMerchant("1");

        Dialog detail = Screens.openOffer(screen, "Buy one main course, get one free");
        // The server rejects this PIN, and its message is shown in an ErrorDialog.
        enterPin(detail, "9999");
        LocalBackend.waitFor(() -> ShadowDialog.getLatestDialog() instanceof ErrorDialog);

        assertEquals("The merchant PIN is incorrect.", text(ShadowDialog.getLatestDialog(), R.id.textview_error_message));
        // The marks reset to zero so the PIN can be typed again. The redemptions check filters on
        // user_id 1002, so it passes only if nothing was recorded under that id.
        assertEquals(0, OfferDetailDialogPinTest.filled(detail.findViewById(R.id.pin_code_round_view)));
        assertTrue(server.received("redemptions").stream().noneMatch(r -> r.get("user_id").getAsLong() == 1002));
    }

    @Test
    public void deliveryRedemptionOfflineIsKeptAndSyncedLater() {
        server.grantProduct("carol@example.com", 1);
        SignIn.byRequest("carol@example.com", "password3");
        // The merchant argument also carries a show_delivery=1 parameter, which opens the delivery
        // offer.
        ActivityMerchentDetailContainer screen = Screens.openMerchant("2&show_delivery=1");

        Dialog detail = Screens.openOffer(screen, "Delivery: two pasta dishes for one");
        ConnectivityManager network = (ConnectivityManager) screen.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network info is kept so it can be restored later. Setting it to null makes
        // the app see no connection before the PIN goes in.
        android.net.NetworkInfo online = network.getActiveNetworkInfo();
        shadowOf(network).setActiveNetworkInfo(null);
        enterPin(detail, "2345");

        // Offline, the code is produced on the device with a "DLO-" prefix. Exactly one
        // ModelRedeemptionValues row holds it in the local database, and the server got nothing
        // for user id 1003.
        String code = text(detail, R.id.tv_refernce_code);
        assertTrue(code, code.startsWith("DLO-"));
        List<ModelRedeemptionValues> kept = EntertainerDatabaseHandler.queryAll(ModelRedeemptionValues.class);
        assertEquals(1, kept.size());
        assertEquals(code, kept.get(0).getRedeemption_ref_no());
        assertTrue(server.received("redemptions").stream().noneMatch(r -> r.get("user_id").getAsLong() == 1003));

        // Restoring the network and starting a RedeemptionSyncThread by hand sends the kept row.
        // The table emptying marks the sync as done, and the server then holds the same code for
        // offer 202.
        shadowOf(network).setActiveNetworkInfo(online);
        new RedeemptionSyncThread(screen, null).start();
        LocalBackend.waitFor(() -> EntertainerDatabaseHandler.queryAll(ModelRedeemptionValues.class).isEmpty());
        JsonObject synced = server.received("redemptions").stream().filter(r -> r.get("user_id").getAsLong() == 1003).findFirst().get();
        assertEquals(code, synced.get("code").getAsString());
        assertEquals(202, synced.get("offer_id").getAsInt());
    }

    /**
     * The round view is tapped before the keypad is used. The final looper idle runs whatever the
     * key clicks posted, such as the request sent once the last digit is entered.
     */
    static void enterPin(Dialog detail, String pin) {
        detail.findViewById(R.id.pin_code_round_view).performClick();
        KeyboardView keyboard = detail.findViewById(R.id.pin_code_keyboard_view);
        for (char digit : pin.toCharArray()) {
            OfferDetailDialogPinTest.press(keyboard, String.valueOf(digit));
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Casts the view to TextView, so a view of another type or an id missing from the dialog fails
     * here.
     */
    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }
}
