/*
 * Opens a merchant page from the stub server and checks its 360 hero image from tap to viewer. It
 * waits until the hero pager has bound one page with its 360 marker shown, taps the image, and
 * checks that the captured intent targets Activity360ImageDisplay with the image url. It then
 * builds that viewer from the same intent and uses reflection to wait until VrPanoramaView has
 * received a bitmap. Finally it checks that the loading spinner is hidden and that the back button
 * finishes the screen. BackendTest supplies the server and clears static caches after the test.
 */
package com.zalmefen.connect.utils;

import com.zalmefen.uaeexchange.BackendTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.google.vr.sdk.widgets.pano.VrPanoramaView;
import com.zalmefen.connect.offerstabs.ActivityMerchentDetailContainer;
import com.zalmefen.uaeexchange.LocalBackend;
import com.zalmefen.uaeexchange.R;
import com.zalmefen.uaeexchange.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;


@RunWith(RobolectricTestRunner.class)
public class PanoramaTest extends BackendTest {

    @Test
    public void heroImageWithA360ViewOpensThePanorama() throws Exception {
        ActivityMerchentDetailContainer merchantPage = Screens.openMerchant("5");

        // the list is built off the main thread, then the header binds the merchant's hero images
        ViewGroup heroPager = merchantPage.findViewById(R.id.pager_hero_images_merchant);
        // Both parts are needed: the pager can hold its page before the 360 icon is made visible,
        // and the click below only opens the viewer for a bound image.
        LocalBackend.waitFor(() -> heroPager.getChildCount() == 1
                && heroPager.getChildAt(0).findViewById(R.id.tv_360_icon).getVisibility() == View.VISIBLE);
        View heroPage = heroPager.getChildAt(0);
        heroPage.findViewById(R.id.imageView_slide).performClick();
        // The click only records the intent; no viewer is started, so the viewer is built from
        // this intent by hand below.
        Intent opened = shadowOf(merchantPage).getNextStartedActivity();
        assertEquals(Activity360ImageDisplay.class.getName(), opened.getComponent().getClassName());
        assertEquals("assets://backgrounds/loc_night_3.jpg", opened.getStringExtra("url"));

        // setup runs the viewer through create, start and resume, which starts the image load that
        // the wait below depends on.
        Activity360ImageDisplay viewer = Robolectric.buildActivity(Activity360ImageDisplay.class, opened).setup().get();
        VrPanoramaView panorama = viewer.findViewById(R.id.pano_view);
        // The view's declared field bitmap is read by reflection. It turns non-null once the
        // loaded image has been handed to the panorama.
        Field image = VrPanoramaView.class.getDeclaredField("bitmap");
        image.setAccessible(true);
        // the loader's bitmap is handed to the panorama view
        LocalBackend.waitFor(() -> {
            try {
                return image.get(panorama) != null;
            } catch (IllegalAccessException e) {
                // BooleanSupplier cannot throw checked exceptions, so an access failure is
                // rethrown as an AssertionError that fails the test.
                throw new AssertionError(e);
            }
        });
        // This is checked only after the bitmap has arrived, the point at which the spinner should
        // already be gone.
        assertEquals(View.GONE, viewer.findViewById(R.id.progressBar_loading_hero).getVisibility());
        assertFalse(viewer.isFinishing());

        // Back only marks the viewer as finishing; the activity is not destroyed in this test.
        viewer.findViewById(R.id.iv_back).performClick();
        assertTrue(viewer.isFinishing());
    }
}
