package com.zalmefen.connect.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalmefen.connect.customlibs.recyclerviewpager.PullZoomRecyclerView;
import com.zalmefen.connect.offerstabs.ActivityMerchentDetailContainer;
import com.zalmefen.uaeexchange.AppStatics;
import com.zalmefen.uaeexchange.LocalBackend;
import com.zalmefen.uaeexchange.R;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class BarcodeTaskTest {

    private static StubServer server;

    @BeforeClass
    public static void startBackend() throws IOException {
        server = StubServer.startForApp();
    }

    @AfterClass
    public static void stopBackend() {
        server.stop();
    }

    @After
    public void clearAppStatics() {
        AppStatics.reset();
    }

    @Test
    public void voucherCodeShowsAsABarcodeOnTheOfferCard() {
        server.grantProduct("alice@example.com", 3);
        SignInRequest.as("alice@example.com", "password1");
        ActivityMerchentDetailContainer activity = Robolectric.buildActivity(ActivityMerchentDetailContainer.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("uaeexchange://merchantdetail?merchant_id=5"))).setup().get();
        RecyclerView list = ((PullZoomRecyclerView) activity.findViewById(R.id.recycler_merchent_offers)).getRecyclerView();
        TextView title = activity.findViewById(R.id.textview_header_title);
        LocalBackend.waitFor(() -> "Desert Oasis Resort".contentEquals(title.getText()));
        // the page hands the merchant to its offers list 700 ms after it loads
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        AtomicReference<View> row = new AtomicReference<>();
        LocalBackend.waitFor(() -> {
            row.set(rowShowing(list, "Two nights for the price of one"));
            return row.get() != null;
        });
        tap(list, row.get());

        Dialog card = ShadowDialog.getLatestDialog();
        LocalBackend.waitFor(() -> card.findViewById(R.id.container_bar_code).getVisibility() == View.VISIBLE);
        assertEquals("OASIS501", ((TextView) card.findViewById(R.id.tv_barcode_text)).getText().toString());
        Bitmap barcode = ((BitmapDrawable) ((ImageView) card.findViewById(R.id.iv_barcode)).getDrawable()).getBitmap();
        assertEquals(320, barcode.getWidth());
        // a white quiet zone, then bars across the middle
        assertEquals(0xFFFFFFFF, barcode.getPixel(0, 64));
        int black = 0;
        for (int x = 0; x < barcode.getWidth(); x++) {
            black += barcode.getPixel(x, 64) == 0xFF000000 ? 1 : 0;
        }
        assertTrue(black > 50);
    }

    private static View rowShowing(RecyclerView list, String text) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        for (int i = 0; i < list.getChildCount(); i++) {
            ArrayList<View> found = new ArrayList<>();
            list.getChildAt(i).findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
            if (!found.isEmpty()) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    private static void tap(RecyclerView list, View row) {
        long now = SystemClock.uptimeMillis();
        float x = row.getLeft() + 5, y = row.getTop() + 5;
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
