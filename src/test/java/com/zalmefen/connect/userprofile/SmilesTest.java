/*
 * Checks the profile's smiles tab. Redeeming the granted product earns a balance, and only reward
 * tiles within that balance show a buy action. Buying one through the confirmation dialog ends in
 * an unpaid result. The smiles page is a child fragment of the profile fragment, so smiles finds
 * it through the child fragment manager after idling the main looper. find walks the page's view
 * tree for a tile by its heading. The last assertions compare the result dialog with the server's
 * recorded purchase and the user's unchanged points.
 */
package com.zalmefen.connect.userprofile;

import com.zalmefen.uaeexchange.BackendTest;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalmefen.connect.dialogs.SmileBuyBackConfirmationDialog;
import com.zalmefen.connect.dialogs.SmilesBuyBackSuccessDialog;
import com.zalmefen.connect.homecontrolers.HomeFragmentActivity;
import com.zalmefen.uaeexchange.LocalBackend;
import com.zalmefen.uaeexchange.R;
import com.zalmefen.uaeexchange.SignIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;



@RunWith(RobolectricTestRunner.class)
public class SmilesTest extends BackendTest {

    @Test
    public void theBalanceShowsAndBuyingWithSmilesIsNotPaid() {
        // A stay at the resort earns 50 smiles.
        server.grantProduct("alice@example.com", 3);
        SignIn.byRequest("alice@example.com", "password1");
        LocalBackend.redeem("501", "51", "5678");

        HomeFragmentActivity home = Robolectric.buildActivity(HomeFragmentActivity.class).setup().get();
        View profile = ProfilePictureTest.openProfile(home);
        LocalBackend.waitFor(() -> ((TabLayout) profile.findViewById(R.id.tablayout_profile)).getTabCount() == 3);
        ((TabLayout) profile.findViewById(R.id.tablayout_profile)).getTabAt(1).select();
        // smiles returns null until the child fragment is attached, so each part is checked before
        // the next one is used; the tile lookup also waits for the rewards to be bound.
        LocalBackend.waitFor(() -> smiles(home) != null && smiles(home).findViewById(R.id.smileBalanceTv) != null
                && find(smiles(home), "Cinema ticket") != null);
        View page = smiles(home);
        assertEquals("50", ((TextView) page.findViewById(R.id.smileBalanceTv)).getText().toString());
        assertEquals("0", ((TextView) page.findViewById(R.id.expireBalanceTv)).getText().toString());

        // Only what the balance reaches can be bought.
        assertEquals(View.INVISIBLE, find(page, "Cinema ticket").findViewById(R.id.tv_buy_now_smiles_1).getVisibility());
        // A tile within the balance shows its buy action as VISIBLE. The cinema tile's action is
        // INVISIBLE rather than GONE, so it keeps its space in the layout.
        View reward = find(page, "One extra offer");
        assertEquals(View.VISIBLE, reward.findViewById(R.id.tv_buy_now_smiles_1).getVisibility());
        reward.findViewById(R.id.tv_buy_now_smiles_1).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals(SmileBuyBackConfirmationDialog.class, confirm.getClass());
        confirm.findViewById(R.id.tv_buy_now).performClick();

        // The purchase is asked for and not paid: the balance stays as it was.
        LocalBackend.waitFor(() -> ShadowDialog.getLatestDialog() instanceof SmilesBuyBackSuccessDialog);
        // The same dialog class carries the failed outcome; its heading, new balance and message
        // are what show the payment did not go through.
        Dialog result = ShadowDialog.getLatestDialog();
        assertEquals(home.getString(R.string.opps), ((TextView) result.findViewById(R.id.tv_bb_success)).getText().toString());
        assertEquals("50 " + home.getString(R.string.smiles),
                ((TextView) result.findViewById(R.id.tv_bb_new_smile_balance)).getText().toString());
        assertEquals("The payment was not completed.",
                ((TextView) result.findViewById(R.id.tv_bb_success_message)).getText().toString());
        // The server recorded a request for 50 points, yet the user's stored smiles still hold 50,
        // so nothing was deducted.
        assertEquals("50", server.received("smiles_purchases").get(0).get("points").getAsString());
        assertEquals(50, server.user("alice@example.com").getAsJsonArray("smiles").get(0).getAsJsonObject().get("points").getAsInt());
    }

    /**
     * Returns the view of the profile's ProfileSmilesFragment, or null while it is not among the
     * child fragments. Idling first lets pending fragment transactions commit.
     */
    private static View smiles(HomeFragmentActivity home) {
        shadowOf(Looper.getMainLooper()).idle();
        // If the profile fragment is absent, getChildFragmentManager is called on null, so this is
        // used only after openProfile.
        for (Fragment page : home.getSupportFragmentManager().findFragmentByTag(MyProfileFragment.class.getName())
                .getChildFragmentManager().getFragments()) {
            if (page instanceof ProfileSmilesFragment) {
                return page.getView();
            }
        }
        return null;
    }

    /** The reward tile whose heading is the name. */
    private static View find(View root, String heading) {
        // Depth-first search: each view is first tested for a heading child with exactly this
        // text, then its children are searched. The first match in tree order wins, and null means
        // no tile has that heading.
        TextView title = root.findViewById(R.id.tv_smile_heading_1);
        if (title != null && heading.contentEquals(title.getText())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), heading);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
