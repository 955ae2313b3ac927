/*
 * Covers three dialogs opened from partner entry points. The merchant website dialog loads the
 * merchant's URL and blanks its WebView when closed. The start button of KaligoAdvertDialog opens
 * a KaligoDialog, which asks for confirmation on back or close. The try-the-app option of the
 * new-user screen shows AskQuestionDialog, then opens home. Page loads are checked through the
 * WebView shadow's last loaded URL, since no page is fetched.
 */
package com.zalmefen.connect.dialogs;

import com.zalmefen.uaeexchange.BackendTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.zalmefen.connect.common.UserPrefs;
import com.zalmefen.connect.credentials.ActivityNewUser;
import com.zalmefen.connect.homecontrolers.HomeFragmentActivity;
import com.zalmefen.connect.offerstabs.ActivityMerchentDetailContainer;
import com.zalmefen.uaeexchange.R;
import com.zalmefen.uaeexchange.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;



@RunWith(RobolectricTestRunner.class)
public class PartnerDialogsTest extends BackendTest {

    @Test
    public void merchantWebsiteOpensInTheWebDialogAndStaysLoading() {
        ActivityMerchentDetailContainer activity = Screens.openMerchant("5");

        activity.findViewById(R.id.iv_website_merchant).performClick();
        Dialog web = ShadowDialog.getLatestDialog();
        assertTrue(web instanceof WebViewDialog);
        // The header shows the merchant's name.
        assertEquals("Desert Oasis Resort", ((TextView) web.findViewById(R.id.textview_header_title)).getText().toString());
        WebView page = web.findViewById(R.id.webview_fragmnet);
        assertEquals("https://oasis.example", shadowOf(page).getLastLoadedUrl());
        // no page arrives from the vendor's host here, so the spinner stays
        assertEquals(View.VISIBLE, web.findViewById(R.id.progressbar_buy_loading).getVisibility());

        web.findViewById(R.id.iv_close).performClick();
        assertFalse(web.isShowing());
        // Closing hands the WebView a blank page, so the last URL loaded becomes about:blank.
        assertEquals("about:blank", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void kaligoAdvertOpensTheBookingPageWhichClosesOnlyAfterConfirming() {
        // A bare Activity is enough as the context for these dialogs.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // what the home answer hands on: the sign-in end point, and the encrypted query for it
        UserPrefs.setKaligoEncryptedString("token=abc");
        new KaligoAdvertDialog(activity, "https://kaligo.example/sign_in").show();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_start_booking).performClick();

        Dialog booking = ShadowDialog.getLatestDialog();
        assertTrue(booking instanceof KaligoDialog);
        WebView page = booking.findViewById(R.id.webview_kaligo);
        // The URL is the endpoint, a fixed "__dummy=__dummy" pair, then "&" and the stored query,
        // so the query always follows an existing parameter.
        assertEquals("https://kaligo.example/sign_in?__dummy=__dummy&token=abc", shadowOf(page).getLastLoadedUrl());
        assertEquals(View.VISIBLE, booking.findViewById(R.id.progressbar_loading_page).getVisibility());

        // Back does not close the booking page; it opens a YesNoDialog asking first.
        booking.onBackPressed();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm instanceof YesNoDialog);
        assertEquals(activity.getString(R.string.close_get_away_message),
                ((TextView) confirm.findViewById(R.id.textview_error_message)).getText().toString());
        // Answering no must leave the booking page open.
        confirm.findViewById(R.id.textview_popup_no).performClick();
        assertTrue(booking.isShowing());

        // The close text asks the same question, and yes closes the page.
        booking.findViewById(R.id.tv_close).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.textview_popup_yes).performClick();
        assertFalse(booking.isShowing());
    }

    @Test
    public void tryingTheAppExplainsQuestionsThenOpensHomeLocked() {
        ActivityNewUser activity = Robolectric.buildActivity(ActivityNewUser.class).setup().get();
        activity.findViewById(R.id.rl_container_try_new).performClick();
        Dialog explanation = ShadowDialog.getLatestDialog();
        assertTrue(explanation instanceof AskQuestionDialog);

        explanation.findViewById(R.id.tv_ask_question).performClick();
        assertFalse(explanation.isShowing());
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(HomeFragmentActivity.class.getName(), home.getComponent().getClassName());
        // The extra keyed by ActivityNewUser's class name must be false; the default of true makes
        // a missing extra fail.
        assertFalse(home.getBooleanExtra(ActivityNewUser.class.getName(), true));
    }
}
