/*
 * Opens the offer card of the granted product's merchant and checks that its voucher code is both
 * printed as text and drawn as a 320-pixel-wide barcode bitmap.
 */
package com.zalmefen.connect.utils;

import com.zalmefen.uaeexchange.BackendTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalmefen.uaeexchange.LocalBackend;
import com.zalmefen.uaeexchange.R;
import com.zalmefen.uaeexchange.Screens;
import com.zalmefen.uaeexchange.SignIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;



@RunWith(RobolectricTestRunner.class)
public class BarcodeTaskTest extends BackendTest {

    @Test
    public void voucherCodeShowsAsABarcodeOnTheOfferCard() {
        server.grantProduct("alice@example.com", 3);
        SignIn.byRequest("alice@example.com", "password1");
        Dialog card = Screens.openOffer(Screens.openMerchant("5"), "Two nights for the price of one");
        // The barcode container becomes visible only after the code is rendered, so the bitmap is
        // read after this wait.
        LocalBackend.waitFor(() -> card.findViewById(R.id.container_bar_code).getVisibility() == View.VISIBLE);
        assertEquals("OASIS501", ((TextView) card.findViewById(R.id.tv_barcode_text)).getText().toString());
        Bitmap barcode = ((BitmapDrawable) ((ImageView) card.findViewById(R.id.iv_barcode)).getDrawable()).getBitmap();
        assertEquals(320, barcode.getWidth());
        // a white quiet zone, then bars across the middle
        assertEquals(0xFFFFFFFF, barcode.getPixel(0, 64));
        // Row 64 crosses the bars. Counting pure black pixels there, more than 50 out of 320,
        // shows that bars were drawn rather than a blank image.
        int black = 0;
        for (int x = 0; x < barcode.getWidth(); x++) {
            black += barcode.getPixel(x, 64) == 0xFF000000 ? 1 : 0;
        }
        assertTrue(black > 50);
    }
}
