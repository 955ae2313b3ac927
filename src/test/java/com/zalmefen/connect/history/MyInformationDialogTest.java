/*
 * Opens two dialogs from the account screen for a signed-in user. The purchase history lists one
 * product granted on the server. In "my information", the nationality, currency and date of birth
 * are chosen, saved and read back. The choices go through the app's own picker and date dialogs.
 * The saved values are checked in the server's user record, and then the dialog is opened again to
 * see them loaded. The tall screen set in @Config lets the lists lay out enough rows to be read by
 * child index, which both text helpers and pick rely on.
 */
package com.zalmefen.connect.history;

import com.zalmefen.uaeexchange.BackendTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;

import com.zalmefen.connect.account.FragmentActivityAccounts;
import com.zalmefen.uaeexchange.LocalBackend;
import com.zalmefen.uaeexchange.R;
import com.zalmefen.uaeexchange.SignIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;



/** The account screen's purchase history and "my information", for a signed-in member. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1400dp")
public class MyInformationDialogTest extends BackendTest {

    @Test
    public void purchasedProductIsListed() {
        // The product is granted before sign-in, so the purchases request made later finds it.
        server.grantProduct("bob@example.com", 2);
        SignIn.byRequest("bob@example.com", "password2");
        FragmentActivityAccounts account = Robolectric.buildActivity(FragmentActivityAccounts.class).setup().get();

        account.findViewById(R.id.tv_screens_account_purchases).performClick();
        Dialog purchases = ShadowDialog.getLatestDialog();
        ListView list = purchases.findViewById(R.id.lv_purchased_history);
        // getChildCount counts only laid-out rows, so the wait ends once the single purchase is on
        // screen.
        LocalBackend.waitFor(() -> list.getChildCount() == 1);
        assertEquals("Abu Dhabi Leisure Pass", text(list, R.id.tv_purchased_offer_name));
        assertEquals("AED", text(list, R.id.tv_purchase_offer_currency));
        assertEquals("150", text(list, R.id.tv_purchase_offer_price));
    }

    @Test
    public void editedDetailsAreSavedAndShownWhenReopened() {
        SignIn.byRequest("carol@example.com", "password3");
        FragmentActivityAccounts account = Robolectric.buildActivity(FragmentActivityAccounts.class).setup().get();
        Dialog info = openMyInformation(account);

        // Each picker is the latest dialog right after its field is tapped. pick closes it with
        // Done before the next field is opened.
        info.findViewById(R.id.tv_nationality).performClick();
        pick(ShadowDialog.getLatestDialog(), "Bahrain");
        info.findViewById(R.id.rlCurrency).performClick();
        pick(ShadowDialog.getLatestDialog(), "US Dollar (USD)");
        info.findViewById(R.id.tv_dob).performClick();
        Dialog date = ShadowDialog.getLatestDialog();
        ((DatePicker) date.findViewById(R.id.date_picker_ent)).updateDate(1990, 2, 5);
        date.findViewById(R.id.textview_popup_yes).performClick();
        info.findViewById(R.id.btn_update_my_info).performClick();
        // The wait covers the update reaching the server. Nationality and date are then checked
        // against the same user record.
        LocalBackend.waitFor(() -> "USD".equals(server.user("carol@example.com").get("currency").getAsString()));
        // Bahrain is saved as its two-letter code.
        assertEquals("BH", server.user("carol@example.com").get("nationality").getAsString());
        assertEquals("05/03/1990", server.user("carol@example.com").get("date_of_birth").getAsString());

        // A new dialog opened from the same account screen loads the profile again, so these
        // values come back from the server.
        Dialog again = openMyInformation(account);
        LocalBackend.waitFor(() -> "Bahrain".equals(text(again, R.id.tv_nationality)));
        assertEquals("USD", text(again, R.id.btn_curecny));
        assertEquals("05/03/1990", text(again, R.id.tv_dob));
    }

    private static Dialog openMyInformation(FragmentActivityAccounts account) {
        account.findViewById(R.id.tv_screens_account_my_info).performClick();
        Dialog info = ShadowDialog.getLatestDialog();
        // the profile, the countries and the currencies load behind the dialog
        LocalBackend.waitFor(() -> text(info, R.id.tv_email).contains("@"));
        shadowOf(Looper.getMainLooper()).idle();
        return info;
    }

    /** Taps the row that shows the name, then Done. */
    private static void pick(Dialog picker, String name) {
        ListView list = picker.findViewById(R.id.listview_countries);
        shadowOf(Looper.getMainLooper()).idle();
        // Only laid-out children are searched. If no row matches, nothing is selected and Done is
        // still tapped.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (name.contentEquals(((TextView) list.getChildAt(i).findViewById(R.id.textview_countryname)).getText())) {
                list.performItemClick(list.getChildAt(i), i, 0);
            }
        }
        picker.findViewById(R.id.btn_done).performClick();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static String text(ListView list, int id) {
        // Always reads the first child, so it suits lists that hold a single row.
        return ((TextView) list.getChildAt(0).findViewById(id)).getText().toString();
    }
}
