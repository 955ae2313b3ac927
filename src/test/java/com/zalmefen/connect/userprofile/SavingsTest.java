/*
 * Follows one redemption into the savings displays: the profile total, the breakdown chart by
 * month and by year, and the category list. It then checks the profile's links to the levels and
 * badges screens. The product grant and LocalBackend.redeem create the saving before any screen is
 * built, so every view gets it from a backend reply. The breakdown activity is built by hand from
 * the intent the profile started. Its chart is read through the data set's entries rather than
 * through drawn pixels.
 */
package com.zalmefen.connect.userprofile;

import com.zalmefen.uaeexchange.BackendTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.zalmefen.connect.gamification.activity.FragmentActivityBadges;
import com.zalmefen.connect.gamification.activity.FragmentActivityLevel;
import com.zalmefen.connect.homecontrolers.HomeFragmentActivity;
import com.zalmefen.uaeexchange.LocalBackend;
import com.zalmefen.uaeexchange.R;
import com.zalmefen.uaeexchange.SignIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;


@RunWith(RobolectricTestRunner.class)
public class SavingsTest extends BackendTest {

    @Test
    public void aRedemptionsSavingsShowInTheProfileAndTheMonthlyChart() {
        server.grantProduct("alice@example.com", 1);
        SignIn.byRequest("alice@example.com", "password1");
        LocalBackend.redeem("101", "11", "1234");
        // Confirms the redemption reached the server before any screen asks for the savings.
        assertEquals(1, server.received("redemptions").size());

        // The profile's savings page shows what the offer saved: AED 85.
        HomeFragmentActivity home = Robolectric.buildActivity(HomeFragmentActivity.class).setup().get();
        View profile = ProfilePictureTest.openProfile(home);
        // The value view may not be in the tree until the savings page is inflated, so the wait
        // checks that it exists.
        LocalBackend.waitFor(() -> profile.findViewById(R.id.textview_total_saving_profile_value) != null);
        assertEquals("85", text(profile, R.id.textview_total_saving_profile_value));
        assertEquals("AED", text(profile, R.id.textview_total_saving_profile_currency));

        // Its breakdown draws this year's months, with the saving in the current one.
        profile.findViewById(R.id.textview_saving_breakdown).performClick();
        Intent breakdown = shadowOf(home).getNextStartedActivity();
        View page = Robolectric.buildActivity(ActivityBreakDownContainer.class, breakdown).setup().get()
                .findViewById(R.id.swipe_saving_break_down).getRootView();
        LineChart chart = page.findViewById(R.id.breakdown_chart);
        LocalBackend.waitFor(() -> chart.getData() != null);
        List<Entry> months = chart.getData().getDataSet().getEntries();
        assertEquals(12, months.size());
        // The expected month index is taken in the Asia/Dubai zone; near a month boundary, another
        // zone could name a different month.
        int month = Calendar.getInstance(TimeZone.getTimeZone("Asia/Dubai")).get(Calendar.MONTH);
        for (Entry entry : months) {
            // Only the current month may hold the saving, and all the others must be exactly zero.
            // For example, with month 0, entry 0 must be 85 and entries 1 to 11 must be 0.
            assertEquals(entry.getXIndex() == month ? 85f : 0f, entry.getVal(), 0f);
        }
        assertEquals("AED 85", text(page, R.id.tv_breakdown_saving));
        RecyclerView categories = page.findViewById(R.id.recycler_savings_breakdown);
        // Idling lets the RecyclerView lay out its rows before the child count is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(categories.getChildCount() > 0);
        assertEquals("Food & Drink", text(categories.getChildAt(0), R.id.tv_breakdown_item_title));
        assertEquals("AED 85", text(categories.getChildAt(0), R.id.tv_breakdown_saving_amount));

        // The lifetime option draws the last five years instead.
        ((ViewGroup) page.findViewById(R.id.rb_this_month_breakdown).getParent()).getChildAt(1).performClick();
        assertEquals(home.getString(R.string.life_time_saving), text(page, R.id.tv_total_saving_title));
        // both summaries are asked for at once; a lifetime answer that lands after the click draws then
        LocalBackend.waitFor(() -> chart.getData() != null);
        // Five yearly entries are expected, and the last one, index 4, must hold the 85.
        List<Entry> years = chart.getData().getDataSet().getEntries();
        assertEquals(5, years.size());
        assertEquals(85f, years.get(4).getVal(), 0f);

        // The profile's levels-and-badges row opens the levels and the badges screens.
        profile.findViewById(R.id.tv_view_all_level).performClick();
        // Each started intent is taken right after its click, so each assertion reads the activity
        // that click opened.
        assertEquals(FragmentActivityLevel.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        profile.findViewById(R.id.tv_view_all_badge).performClick();
        assertEquals(FragmentActivityBadges.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
