/*
 * Tests the tutorial screens: ActivityTutorial's server-fed pages and its behaviour offline, the
 * location tutorial home shows to a signed-in member, and the tutorial images on a merchant's
 * delivery offer. Pages are ViewPager fragments, so pageTitle finds a page by the tag
 * FragmentPagerAdapter gives it, built from the pager id and the page index. Time moves through
 * LocalBackend.waitFor and by idling the main looper. idleFor also lets timed work finish, such as
 * the pager settling after a drag.
 */
package com.zalmefen.connect.tutorials;

import com.zalmefen.uaeexchange.BackendTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalmefen.connect.dialogs.ErrorDialog;
import com.zalmefen.connect.homecontrolers.HomeFragmentActivity;
import com.zalmefen.connect.offerstabs.ActivityMerchentDetailContainer;
import com.zalmefen.uaeexchange.LocalBackend;
import com.zalmefen.uaeexchange.R;
import com.zalmefen.uaeexchange.Screens;
import com.zalmefen.uaeexchange.SignIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.HashSet;
import java.util.Set;


@RunWith(RobolectricTestRunner.class)
public class TutorialTest extends BackendTest {

    @Test
    public void pagesComeFromTheServerSwipeAndBackCloses() {
        ActivityTutorial activity = Robolectric.buildActivity(ActivityTutorial.class).setup().get();
        ViewPager pager = activity.findViewById(R.id.pager);
        // Three pages arrive from the server. The adapter count is polled because it is only known
        // once they load.
        LocalBackend.waitFor(() -> pager.getAdapter().getCount() == 3);
        assertEquals("Find offers", pageTitle(activity, pager, 0));

        // a finger drags the page to the left
        pager.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        // The pager is measured and laid out at 1080 by 1920 by hand so a drag has a width to move
        // across. Twelve steps of -60 px drag 720 px to the left, more than half that width.
        pager.layout(0, 0, 1080, 1920);
        pager.beginFakeDrag();
        for (int i = 0; i < 12; i++) {
            pager.fakeDragBy(-60);
        }
        pager.endFakeDrag();
        // One second of looper time lets the settling scroll finish before the current item is
        // read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1, pager.getCurrentItem());
        assertEquals("Redeem", pageTitle(activity, pager, 1));

        // The back view finishes the activity.
        activity.findViewById(R.id.iv_back).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withoutNetworkTheMessageShowsAndNoPages() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The application's ConnectivityManager reports no active network before the activity is
        // built.
        shadowOf(connectivity).setActiveNetworkInfo(null);

        ActivityTutorial activity = Robolectric.buildActivity(ActivityTutorial.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        Dialog shown = ShadowDialog.getLatestDialog();
        assertTrue(shown instanceof ErrorDialog);
        assertEquals(activity.getString(R.string.internet_connection_issue),
                ((TextView) shown.findViewById(R.id.textview_error_message)).getText().toString());
        // No pages load, and the activity stays open behind the error dialog.
        assertEquals(0, ((ViewPager) activity.findViewById(R.id.pager)).getAdapter().getCount());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void homeWithoutALocationShowsTheLocationTutorialWhichOpensThePicker() {
        SignIn.byRequest("alice@example.com", "password1");
        HomeFragmentActivity home = Robolectric.buildActivity(HomeFragmentActivity.class).setup().get();
        LocalBackend.waitFor(() -> ShadowDialog.getLatestDialog() instanceof LocationTutorialDialog);
        Dialog tutorial = ShadowDialog.getLatestDialog();
        // The location panel is the second child of the sliding layout, and it stays invisible
        // while the tutorial is up.
        View locationPanel = ((ViewGroup) home.findViewById(R.id.sliding_layout)).getChildAt(1);
        assertEquals(View.INVISIBLE, locationPanel.getVisibility());

        // The tutorial's button dismisses it, and after a second of looper time the panel is
        // visible.
        tutorial.findViewById(R.id.btn_next_ok).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(tutorial.isShowing());
        assertEquals(View.VISIBLE, locationPanel.getVisibility());
    }

    @Test
    public void deliveryTabShowsTheMerchantsTutorialImages() {
        ActivityMerchentDetailContainer activity = Screens.openMerchant("2&show_delivery=1");

        // one page per tutorial image, each shown through the image loader (which decodes to RGB_565)
        LocalBackend.waitFor(() -> {
            // The pager is looked up on every poll because it may not exist yet. A slide's image
            // counts only as an RGB_565 BitmapDrawable, and one pixel per bitmap goes into a set,
            // so two distinct images are needed for the set to reach two.
            ViewPager pager = activity.findViewById(R.id.pager);
            Set<Integer> shown = new HashSet<>();
            for (Fragment page : activity.getSupportFragmentManager().getFragments()) {
                Drawable image = page instanceof ImageSlideFragment
                        ? ((ImageView) page.getView().findViewById(R.id.imageView_slide)).getDrawable() : null;
                if (image instanceof BitmapDrawable && ((BitmapDrawable) image).getBitmap().getConfig() == Bitmap.Config.RGB_565) {
                    shown.add(((BitmapDrawable) image).getBitmap().getPixel(32, 18));
                }
            }
            // The condition holds only when the adapter has two pages and two distinct pixel
            // values were collected.
            return pager != null && pager.getAdapter().getCount() == 2 && shown.size() == 2;
        });
    }

    /**
     * Relies on the "android:switcher:" tag format. It throws NullPointerException if the fragment
     * for that page has not been created.
     */
    private static String pageTitle(ActivityTutorial activity, ViewPager pager, int page) {
        View view = activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + pager.getId() + ":" + page).getView();
        return ((TextView) view.findViewById(R.id.tv_slide_title)).getText().toString();
    }
}
