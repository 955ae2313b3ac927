/*
 * Drives the hotel booking form that a travel merchant's page opens. Text fields are set directly,
 * while country, dates, counts and child ages go through the popups the form opens, as a user
 * would tap them. The first test submits a full form and checks every field of the enquiry the
 * backend records, and the success message. The second submits incomplete or inconsistent forms
 * and checks that each is refused with the right message and that nothing is recorded. Dates
 * always fall in next year, so they stay in the future.
 */
package com.zalmefen.connect.dialogs;

import com.zalmefen.uaeexchange.BackendTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.zalmefen.connect.offerstabs.ActivityMerchentDetailContainer;
import com.zalmefen.uaeexchange.LocalBackend;
import com.zalmefen.uaeexchange.R;
import com.zalmefen.uaeexchange.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;


@RunWith(RobolectricTestRunner.class)
public class BookingRequestDialogTest extends BackendTest {

    @Test
    public void filledFormIsRecordedAsAHotelEnquiry() {
        Dialog form = openBookingForm();
        fillDetails(form);
        pickCountry(form, "Oman", R.id.btn_done);
        // a country tapped and then cancelled leaves the one shown
        pickCountry(form, "Bahrain", R.id.btn_cancal);
        // Cancelling the second country popup must keep the first choice.
        assertEquals("Oman", ((TextView) form.findViewById(R.id.tvcountry_text)).getText().toString());
        // from the last day of March to the first of April
        pickDate(form, R.id.tvhotal_check_in_text, Calendar.MARCH, 31);
        // Check-out one day after check-in, across a month boundary, must be accepted.
        pickDate(form, R.id.tvhotal_check_out_text, Calendar.APRIL, 1);
        // List positions start at 0: position 1 gives the 2 rooms and 2 adults asserted below, and
        // one child.
        pick(form.findViewById(R.id.tvno_of_room_text), 1);
        pick(form.findViewById(R.id.tvno_of_guest_adults_text), 1);
        pick(form.findViewById(R.id.tvno_of_guest_children_text), 1);
        LinearLayout ages = form.findViewById(R.id.ll_ages_container);
        // One child gives exactly one age row.
        assertEquals(1, ages.getChildCount());
        pick(ages.getChildAt(0).findViewById(R.id.tv_child), 5);

        form.findViewById(R.id.btn_submit).performClick();
        // The newest recorded enquiry is read, so records left by earlier requests do not matter.
        LocalBackend.waitFor(() -> !server.received("hotel_enquiries").isEmpty());
        List<JsonObject> enquiries = server.received("hotel_enquiries");
        JsonObject enquiry = enquiries.get(enquiries.size() - 1);
        assertEquals("5", enquiry.get("merchant_id").getAsString());
        assertEquals("51", enquiry.get("outlet_id").getAsString());
        assertEquals("Oman", enquiry.get("country").getAsString());
        // day() builds the day/month/year string the form sends, e.g. March 31 becomes "31/03/"
        // followed by next year.
        assertEquals(day(Calendar.MARCH, 31), enquiry.get("check_in_date").getAsString());
        assertEquals(day(Calendar.APRIL, 1), enquiry.get("check_out_date").getAsString());
        assertEquals("2", enquiry.get("number_of_rooms").getAsString());
        assertEquals("2", enquiry.get("number_of_guests").getAsString());
        assertEquals("1", enquiry.get("number_of_children").getAsString());
        assertEquals("5", enquiry.get("children_ages[0]").getAsString());

        LocalBackend.waitFor(() -> ShadowDialog.getLatestDialog() instanceof SuccessDialog);
        assertEquals("Your enquiry has been sent to Desert Oasis Resort.", message(ShadowDialog.getLatestDialog()));
        // A successful send closes the form.
        assertTrue(!form.isShowing());
    }

    @Test
    public void missingFieldsAndCheckOutBeforeCheckInAreRefused() {
        // Counted first, so the final check proves that none of the refused submits recorded
        // anything.
        int recorded = server.received("hotel_enquiries").size();
        Dialog form = openBookingForm();
        fillDetails(form);
        // Check-out falls before check-in, but that error only shows once no field is missing.
        pickDate(form, R.id.tvhotal_check_in_text, Calendar.APRIL, 2);
        pickDate(form, R.id.tvhotal_check_out_text, Calendar.MARCH, 31);
        pick(form.findViewById(R.id.tvno_of_room_text), 0);
        pick(form.findViewById(R.id.tvno_of_guest_adults_text), 0);

        // the number of children is still unset
        form.findViewById(R.id.btn_submit).performClick();
        // The form checks itself synchronously on the click, so the message is read without
        // waiting.
        assertEquals(form.getContext().getString(R.string.please_fill_required_fields), message(ShadowDialog.getLatestDialog()));

        // each child gets an age row; two children with no age picked are still missing fields
        LinearLayout ages = form.findViewById(R.id.ll_ages_container);
        pick(form.findViewById(R.id.tvno_of_guest_children_text), 2);
        assertEquals(2, ages.getChildCount());
        form.findViewById(R.id.btn_submit).performClick();
        assertEquals(form.getContext().getString(R.string.please_fill_required_fields), message(ShadowDialog.getLatestDialog()));
        // one of the two ages is still missing
        pick(ages.getChildAt(0).findViewById(R.id.tv_child), 5);
        form.findViewById(R.id.btn_submit).performClick();
        assertEquals(form.getContext().getString(R.string.please_fill_required_fields), message(ShadowDialog.getLatestDialog()));

        // Picking zero children removes the age rows and leaves only the date error.
        pick(form.findViewById(R.id.tvno_of_guest_children_text), 0);
        assertEquals(0, ages.getChildCount());
        form.findViewById(R.id.btn_submit).performClick();
        assertEquals(form.getContext().getString(R.string.check_out_date_greater), message(ShadowDialog.getLatestDialog()));

        // A second of idling lets any delayed request go out before counting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(recorded, server.received("hotel_enquiries").size());
        assertTrue(form.isShowing());
    }

    /** The travel merchant's page, and its booking icon. */
    private static Dialog openBookingForm() {
        ActivityMerchentDetailContainer activity = Screens.openMerchant("5");
        activity.findViewById(R.id.iv_booking_merchant).performClick();
        Dialog form = ShadowDialog.getLatestDialog();
        assertTrue(form instanceof BookingRequestDialog);
        return form;
    }

    private static void fillDetails(Dialog form) {
        ((EditText) form.findViewById(R.id.etfname_text)).setText("Carol");
        ((EditText) form.findViewById(R.id.etlast_name_text)).setText("Jones");
        ((EditText) form.findViewById(R.id.etemail_text)).setText("carol@example.com");
        ((EditText) form.findViewById(R.id.etmobile_text)).setText("+971500000003");
    }

    /** Opens the country popup (waiting while the list still loads), taps the country, then the button. */
    private static void pickCountry(Dialog form, String name, int buttonId) {
        // Each round taps the field again until a popup with the country list is open, since an
        // early tap may open no list while the countries still load.
        LocalBackend.waitFor(() -> {
            form.findViewById(R.id.tvcountry_text).performClick();
            return ShadowDialog.getLatestDialog().findViewById(R.id.listview_countries) != null;
        });
        Dialog popup = ShadowDialog.getLatestDialog();
        ListView list = popup.findViewById(R.id.listview_countries);
        // getView builds a row only to read its name; every row whose name matches is clicked at
        // its position.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (name.contentEquals(((TextView) row.findViewById(R.id.textview_countryname)).getText())) {
                list.performItemClick(row, i, 0);
            }
        }
        // The button decides: btn_done keeps the tapped country, btn_cancal drops it.
        popup.findViewById(buttonId).performClick();
    }

    /** Picks that day of next year. */
    private static void pickDate(Dialog form, int fieldId, int month, int day) {
        form.findViewById(fieldId).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Month constants and updateDate both count months from 0, and next year keeps the date
        // ahead of today.
        picker.updateDate(Calendar.getInstance().get(Calendar.YEAR) + 1, month, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the date callback so the field shows the picked date.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the field, then the row at that position of the list it opens, then Done. */
    private static void pick(View field, int position) {
        field.performClick();
        Dialog selection = ShadowDialog.getLatestDialog();
        assertTrue(selection instanceof ItemSelectionDialog);
        ListView list = selection.findViewById(R.id.listview_items);
        // Only the position is given, so the list's click handling must not need the row view.
        list.performItemClick(null, position, 0);
        selection.findViewById(R.id.btn_done).performClick();
    }

    private static String day(int month, int day) {
        // Day comes first, and the month gets 1 added because Calendar months start at 0.
        return String.format(Locale.ENGLISH, "%02d/%02d/%04d", day, month + 1, Calendar.getInstance().get(Calendar.YEAR) + 1);
    }

    private static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(R.id.textview_error_message)).getText().toString();
    }
}
