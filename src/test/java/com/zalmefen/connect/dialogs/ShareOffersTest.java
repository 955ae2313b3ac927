/*
 * Follows one offer from sharer to recipient. The sharer, granted a product, selects an offer in
 * share mode on the merchant's screen and sends it to the recipient's email, after her own address
 * is refused. The recipient then signs in, is offered the share in an OffersDialog when home
 * starts, and accepts it. The server's shares record is checked at each step, and each side's
 * sharing history must list the offer with the other party's name. RecyclerView builds only the
 * rows that fit, so the tall screen qualifier keeps the offer's row built.
 */
package com.zalmefen.connect.dialogs;

import com.zalmefen.uaeexchange.BackendTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.zalmefen.connect.history.SharingHistoryDialogFragment;
import com.zalmefen.connect.homecontrolers.HomeFragmentActivity;
import com.zalmefen.connect.offerstabs.ActivityMerchentDetailContainer;
import com.zalmefen.connect.utils.ProfileThread;
import com.zalmefen.connect.utils.ThreadCallbacks;
import com.zalmefen.uaeexchange.LocalBackend;
import com.zalmefen.uaeexchange.R;
import com.zalmefen.uaeexchange.Screens;
import com.zalmefen.uaeexchange.SignIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;


@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1400dp")
public class ShareOffersTest extends BackendTest {

    /**
     * The name identifies the offer's row in the merchant list and in both histories.
     */
    private static final String OFFER = "Buy one main course, get one free";

    @Test
    public void anOfferSentToAFriendIsListedOnBothSidesAndAccepted() {
        server.grantProduct("alice@example.com", 1);
        // An empty FragmentActivity hosts the history dialog fragments, apart from the merchant
        // screen.
        FragmentActivity screen = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        signIn("alice@example.com", "password1");

        // Alice picks the offer in share mode on the merchant's screen.
        ActivityMerchentDetailContainer merchant = Screens.openMerchant("1");
        RecyclerView list = Screens.offers(merchant);
        // Idling inside the loop lets the list bind rows between checks.
        LocalBackend.waitFor(() -> {
            idle();
            return find(list, R.id.tv_offer_name, OFFER) != null;
        });
        // The first share icon found in the list, from any row.
        View shareIcon = find(list, R.id.iv_shareing_merchant, null);
        assertEquals(View.VISIBLE, shareIcon.getVisibility());
        shareIcon.performClick();
        idle();
        View row = (View) find(list, R.id.tv_offer_name, OFFER).getParent();
        // Climbs from the name view to the nearest ancestor that holds a checkbox, which is the
        // offer's row.
        while (row.findViewById(R.id.cb_share_offer) == null) {
            row = (View) row.getParent();
        }
        row.findViewById(R.id.cb_share_offer).performClick();
        merchant.findViewById(R.id.btn_sharing_selector).performClick();
        idle();

        // Her own address is refused before anything is sent; a friend's goes out on confirmation.
        Dialog share = ShadowDialog.getLatestDialog();
        assertTrue(share instanceof ShareOffersDialog);
        ((EditText) share.findViewById(R.id.et_share_email)).setText("alice@example.com");
        share.findViewById(R.id.btn_send).performClick();
        // The sharer's own address is refused at once, and the server's shares stay empty.
        assertEquals(merchant.getString(R.string.cant_share_with_you),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.textview_error_message)).getText().toString());
        assertTrue(server.received("shares").isEmpty());
        ((EditText) share.findViewById(R.id.et_share_email)).setText("bob@example.com");
        share.findViewById(R.id.btn_send).performClick();
        // Send opens a confirmation, and only yes sends the share.
        ShadowDialog.getLatestDialog().findViewById(R.id.textview_popup_yes).performClick();
        LocalBackend.waitFor(() -> ShadowDialog.getLatestDialog() instanceof SuccessDialog);
        List<JsonObject> shares = server.received("shares");
        assertEquals(1, shares.size());
        assertEquals(1002, shares.get(0).get("recipient_id").getAsLong());
        // Compared as JSON text, so both the count and the id of the offers must match.
        assertEquals("[101]", shares.get(0).get("offers").toString());
        // Page 1 is the sent tab, which names the recipient.
        assertEquals(merchant.getString(R.string.pinged_to, "Bob Example"), historyRow(screen, 1));

        // Bob is offered it when the home screen starts, accepts, and finds it among his received offers.
        signIn("bob@example.com", "password2");
        // Starting home brings up the pending share for the recipient.
        Robolectric.buildActivity(HomeFragmentActivity.class).setup();
        LocalBackend.waitFor(() -> shown(OffersDialog.class) != null);
        Dialog offered = shown(OffersDialog.class);
        ListView offers = offered.findViewById(R.id.lv_screens_shared_offers);
        assertEquals(OFFER, ((TextView) offers.getAdapter().getView(0, null, offers).findViewById(R.id.textview_offer_name))
                .getText().toString());
        offered.findViewById(R.id.textview_popup_yes).performClick();
        // Accepting updates the status of the same share record on the server.
        LocalBackend.waitFor(() -> "accepted".equals(server.received("shares").get(0).get("status").getAsString()));
        // Page 0 is the received tab, which names the sharer.
        assertEquals(merchant.getString(R.string.pinged_by, "Alice Example"), historyRow(screen, 0));
    }

    /** Signs in, and stores the profile as the ProfileThread that signing in starts does: its email is the user's own. */
    private static void signIn(String email, String password) {
        // Signs in by request alone, then runs a ProfileThread and waits for its onFinish flag, so
        // the profile is stored before the next step.
        SignIn.byRequest(email, password);
        AtomicBoolean stored = new AtomicBoolean();
        new ProfileThread(RuntimeEnvironment.getApplication(), new ThreadCallbacks() {
            @Override
            public void onFinish(Context context) {
                stored.set(true);
            }
        }).start();
        LocalBackend.waitFor(stored::get);
    }

    /** Opens the sharing history as the home screen does and reads the first row of a page. */
    private static String historyRow(FragmentActivity activity, int page) {
        SharingHistoryDialogFragment history = SharingHistoryDialogFragment.newInstance();
        history.show(activity.getSupportFragmentManager(), "dialog");
        idle();
        // Page 0 taps the received radio button and any other page taps sent; the child fragment
        // at that index must be the matching page.
        history.getView().findViewById(page == 0 ? R.id.radiobtn_received : R.id.radiobtn_sent).performClick();
        idle();
        ListView rows = (ListView) history.getChildFragmentManager().getFragments().get(page).getView()
                .findViewById(R.id.listview_offers);
        // The rows load asynchronously, so the test waits until at least one is present.
        LocalBackend.waitFor(() -> rows.getAdapter().getCount() > 0);
        View row = rows.getAdapter().getView(0, null, rows);
        assertEquals(OFFER, ((TextView) row.findViewById(R.id.textview_offer_name)).getText().toString());
        String party = ((TextView) row.findViewById(R.id.textview_offers_redeem_date_time)).getText().toString();
        // Dismissed so the next call can show a fresh history.
        history.dismiss();
        idle();
        return party;
    }

    private static Dialog shown(Class<? extends Dialog> type) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Dialogs already dismissed are skipped, and the first showing match in show order
            // wins.
            if (type.isInstance(dialog) && dialog.isShowing()) {
                return dialog;
            }
        }
        return null;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** The first view under root with the id (and the text, when one is given). */
    private static View find(View root, int id, String text) {
        // With a null text a view matches by id alone; with a text, the view is cast to TextView,
        // so the id must belong to one. The search is depth-first, in child order.
        if (root.getId() == id && (text == null || text.contentEquals(((TextView) root).getText()))) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), id, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
