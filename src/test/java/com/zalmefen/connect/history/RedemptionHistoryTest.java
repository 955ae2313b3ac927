/*
 * Makes redemptions through the app's request, then opens the breakdown screen to check the
 * month's savings, the history rows, a row's detail dialog and its share button.
 * LocalBackend.redeem returns each redemption's reference number, which the detail dialog must
 * show. The second test opens the screen with only the redemption history extra. It checks that
 * the screen still holds both pages and moves to the redemptions page after a delay. The tall
 * screen from @Config lets the expandable list lay out all its rows, so they can be read by child
 * index.
 */
package com.zalmefen.connect.history;

import com.zalmefen.uaeexchange.BackendTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.zalmefen.connect.dialogs.SocialShareDialog;
import com.zalmefen.connect.userprofile.ActivityBreakDownContainer;
import com.zalmefen.uaeexchange.LocalBackend;
import com.zalmefen.uaeexchange.R;
import com.zalmefen.uaeexchange.SignIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;



/** Redemptions made through the app's request, as the savings and redemption history screen shows them. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1400dp")
public class RedemptionHistoryTest extends BackendTest {

    @Test
    public void redemptionsShowInTheHistoryAndTheirSavingsAddUp() {
        // Each test grants a product to the account before signing in and redeeming.
        server.grantProduct("alice@example.com", 1);
        SignIn.byRequest("alice@example.com", "password1");
        // This redemption's reference is kept so it can be matched in the detail dialog. The
        // second redemption's reference is not needed.
        String coffee = LocalBackend.redeem("102", "11", "1234");
        LocalBackend.redeem("101", "12", "1234");

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityBreakDownContainer.class)
                .putExtra("showSaving", true).putExtra("showRedemption", true);
        ActivityBreakDownContainer screen = Robolectric.buildActivity(ActivityBreakDownContainer.class, intent).setup().get();
        TextView monthSavings = screen.findViewById(R.id.tv_breakdown_saving);
        LocalBackend.waitFor(() -> monthSavings.getText().length() > 0);
        // The two redemptions' savings add up: AED 85 and AED 20 make the AED 105 shown for the
        // month.
        assertEquals("AED 105", monthSavings.getText().toString());

        ((ViewPager) screen.findViewById(R.id.pager_breakdown)).setCurrentItem(1);
        ExpandableListView history = screen.findViewById(R.id.expandableListView_history);
        // Two redemptions give three children here, and one gives two in the next test. So child 0
        // is not a redemption row, and redemptions start at child 1.
        LocalBackend.waitFor(() -> history.getChildCount() == 3);
        assertEquals("2", ((TextView) screen.findViewById(R.id.totalOffersRedeemed_value)).getText().toString());
        assertEquals("Savings AED 85", savings(history.getChildAt(1)));
        assertEquals("Savings AED 20", savings(history.getChildAt(2)));

        // Child 2 is the redemption whose reference is coffee. Idling the main looper lets the
        // dialog from the click be shown before it is read.
        history.performItemClick(history.getChildAt(2), 2, 0);
        shadowOf(Looper.getMainLooper()).idle();
        Dialog detail = ShadowDialog.getLatestDialog();
        assertTrue(detail instanceof RedemptionDetailDialog);
        assertEquals(coffee, ((TextView) detail.findViewById(R.id.textview_referecne_no)).getText().toString());
        assertEquals("Al Fanar Cafe", ((TextView) detail.findViewById(R.id.textview_merchnet_name)).getText().toString());

        // each row's share button opens the share dialog
        View share = history.getChildAt(1).findViewById(R.id.share_btn);
        assertEquals(View.VISIBLE, share.getVisibility());
        share.performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof SocialShareDialog);
    }

    @Test
    public void theRedemptionHistoryExtraAloneStillShowsBothPages() {
        server.grantProduct("bob@example.com", 1);
        SignIn.byRequest("bob@example.com", "password2");
        LocalBackend.redeem("102", "11", "1234");

        // opened for the redemptions page, with neither display flag
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityBreakDownContainer.class)
                .putExtra("is_redemption_history", 1);
        ActivityBreakDownContainer screen = Robolectric.buildActivity(ActivityBreakDownContainer.class, intent).setup().get();
        assertEquals("Redemptions and savings breakdown",
                ((TextView) screen.findViewById(R.id.textview_header_title)).getText().toString());
        // With neither display flag set, the screen still builds both tabs, savings and
        // redemptions.
        assertEquals(2, ((TabLayout) screen.findViewById(R.id.tablayout_breakdown)).getTabCount());

        // the redemptions page is selected three seconds later
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(1, ((ViewPager) screen.findViewById(R.id.pager_breakdown)).getCurrentItem());
        ExpandableListView history = screen.findViewById(R.id.expandableListView_history);
        LocalBackend.waitFor(() -> history.getChildCount() == 2);
        // The single redemption's row holds AED 20, the same savings that redemption showed in the
        // first test.
        assertEquals("Savings AED 20", savings(history.getChildAt(1)));
    }

    /**
     * Reads the savings text of one history row, as passed in by child index.
     */
    private static String savings(View row) {
        return ((TextView) row.findViewById(R.id.textview_savings)).getText().toString();
    }
}
