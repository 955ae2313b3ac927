/*
 * Checks two gates on offers. A member whose offer has been redeemed twice and who has too few
 * smiles is shown a balance dialog, and nothing is bought back. The cheers consent dialog applies
 * the age limit from the configuration. chooseBirthDate enters the birth date through a clickable
 * span in the consent text and a date picker dialog. Submitting then either opens an error dialog
 * or calls the consent callback.
 */
package com.zalmefen.connect.offerstabs;

import com.zalmefen.uaeexchange.BackendTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.TextView;

import com.zalmefen.connect.dialogs.CheersAcceptDialog;
import com.zalmefen.connect.dialogs.ErrorDialog;
import com.zalmefen.uaeexchange.LocalBackend;
import com.zalmefen.uaeexchange.R;
import com.zalmefen.uaeexchange.Screens;
import com.zalmefen.uaeexchange.SignIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.concurrent.atomic.AtomicBoolean;


/** What the cheers rules of the configuration and the smiles balance let a member do with an offer. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1400dp")
public class CheersAndBuyBackTest extends BackendTest {

    @Test
    public void usedUpOfferWithTooFewSmilesShowsTheBalanceAndBuysNothing() {
        server.grantProduct("alice@example.com", 1);
        SignIn.byRequest("alice@example.com", "password1");
        // The offer is redeemed twice through the backend before the merchant screen opens.
        LocalBackend.redeem("201", "21", "2345");
        LocalBackend.redeem("201", "21", "2345");
        ActivityMerchentDetailContainer screen = Screens.openMerchant("2");

        Dialog shown = Screens.openOffer(screen, "Buy one pizza, get one free");
        assertTrue(shown instanceof NoBalanceDialog);
        // two redemptions earned 10 smiles each; buying the offer back takes 40
        assertEquals("20 Smiles", ((TextView) shown.findViewById(R.id.tv_total_smiles)).getText().toString());
        // No buy-back request may reach the server; received lists what the backend got for that
        // route.
        assertTrue(server.received("buy_backs").isEmpty());
    }

    @Test
    public void cheersConsentFollowsTheAgeLimitOfTheConfiguration() {
        SignIn.byRequest("bob@example.com", "password2");
        // A bare Activity is enough to host the consent dialog, so no offers screen is needed.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AtomicBoolean accepted = new AtomicBoolean();
        // The callback only sets the flag, so accepted shows whether submit let the user through.
        CheersAcceptDialog consent = new CheersAcceptDialog(activity, "1", () -> accepted.set(true));
        consent.show();
        TextView date = consent.findViewById(R.id.tv_cheers_date);
        // The consent text is filled asynchronously; the "born on" part shows the date line is
        // ready to tap.
        LocalBackend.waitFor(() -> date.getText().toString().contains("born on"));
        assertEquals("Drink responsibly.", ((TextView) consent.findViewById(R.id.tv_cheers_warning_message)).getText().toString());
        ((CheckBox) consent.findViewById(R.id.checkbox_accept_cheers)).setChecked(true);

        // Birth years are taken relative to the current year, and 1 January is always chosen, so
        // the age is whole on any day: thisYear - 20 gives 20, under the limit of 21; thisYear -
        // 21 gives exactly 21.
        int thisYear = Calendar.getInstance().get(Calendar.YEAR);
        chooseBirthDate(date, thisYear - 20);
        consent.findViewById(R.id.btn_submit_cheers).performClick();
        // Under the limit, an ErrorDialog opens with the configured message.
        assertTrue(ShadowDialog.getLatestDialog() instanceof ErrorDialog);
        assertEquals("You must be 21 or older to see these offers.",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.textview_error_message)).getText().toString());

        // exactly at the limit passes
        chooseBirthDate(date, thisYear - 21);
        consent.findViewById(R.id.btn_submit_cheers).performClick();
        assertTrue(accepted.get());
    }

    /** Taps the date in the consent text and picks 1 January of the year. */
    private static void chooseBirthDate(TextView date, int year) {
        Spanned text = (Spanned) date.getText();
        // The first clickable span in the consent text is taken to be the date link; tapping it
        // opens the picker as the latest dialog.
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(date);
        Dialog picker = ShadowDialog.getLatestDialog();
        ((DatePicker) picker.findViewById(R.id.date_picker_ent)).updateDate(year, 0, 1);
        // DatePicker months count from 0, so updateDate(year, 0, 1) set 1 January before this
        // confirm.
        picker.findViewById(R.id.textview_popup_yes).performClick();
        // Idling lets the confirmed date reach the consent text before the caller submits.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
