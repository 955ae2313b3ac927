/*
 * Feeds a fixed outlets JSON page to GsonRequest.parseNetworkResponse, with no network involved,
 * and checks a few parsed fields. It then writes the first outlet into a Bundle, passes it through
 * a Parcel and reads it back, checking that nested merchant and attribute data survive the round
 * trip.
 */
package com.zalmefen.connect.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.os.Parcel;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.zalmefen.connect.models.ModelOutletAttributes;
import com.zalmefen.connect.models.ModelOutletItem;
import com.zalmefen.connect.models.ModelOutletsApiResult;

import java.nio.charset.StandardCharsets;

import com.zalmefen.uaeexchange.AppStatics;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * An outlets page as the backend answers it, parsed the way the app's request does, and the chosen
 * outlet handed on in a Bundle the way the merchant screen receives it.
 */
@RunWith(RobolectricTestRunner.class)
public class OutletsResponseTest {

    @After
    public void clearAppStatics() {
        // Resets AppStatics after each test, so state left there by this test does not reach the
        // next one.
        AppStatics.reset();
    }

    /**
     * Holds one outlet with a nested merchant and one attribute, one featured merchant whose flag
     * is the string "1", and a promotion block.
     */
    private static final String PAGE = "{\"data\":{"
            + "\"outlets\":[{\"id\":11,\"name\":\"Marina Walk\",\"merchant_name\":\"Sea Cafe\","
            + "\"lat\":25.07,\"lng\":55.13,\"distance\":2500,\"top_offer_redeemability\":\"1\","
            + "\"merchant\":{\"id\":7,\"name\":\"Sea Cafe\",\"category\":\"Restaurants and Bars\","
            + "\"categories\":[\"Restaurants and Bars\"],\"logo_small_url\":\"http://x/l.png\"},"
            + "\"attributes\":[{\"type\":\"text\",\"value\":\"Sea view\",\"is_featured\":true}]}],"
            + "\"featured_merchants\":[{\"id\":8,\"name\":\"Spa One\",\"is_featured\":\"1\"}],"
            + "\"promote_user_to_buy_product\":{\"description\":\"Buy a product\","
            + "\"bottom_button_title\":\"See products\"}}}";

    @Test
    public void outletsPageParsesAndTheChosenOutletSurvivesTheBundle() {
        // The listeners are empty because only parsing is exercised; the request is never queued.
        GsonRequest<ModelOutletsApiResult> request = new GsonRequest<>(Request.Method.GET,
                "http://127.0.0.1/outlets", ModelOutletsApiResult.class, null, r -> { }, e -> { });
        Response<ModelOutletsApiResult> response = request.parseNetworkResponse(
                new NetworkResponse(PAGE.getBytes(StandardCharsets.UTF_8)));

        assertTrue(response.isSuccess());
        ModelOutletsApiResult.Data data = response.result.getData();
        // The featured flag comes back as the string "1" exactly as sent, not as a boolean.
        assertEquals("1", data.getFeatured_merchants().get(0).isFeatured());
        assertEquals("See products", data.getPromoteUserToBuyProduct().getBottomButtonTitle());

        Bundle args = new Bundle();
        args.putParcelable("currentSelectedOutlet", data.getOutlets().get(0));
        Parcel parcel = Parcel.obtain();
        // Writing, rewinding to position 0 and recreating the Bundle copies it the way one passed
        // between screens would be copied.
        args.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Bundle received = Bundle.CREATOR.createFromParcel(parcel);
        // Without ModelOutletItem's class loader, the Bundle could not rebuild the outlet it
        // carries.
        received.setClassLoader(ModelOutletItem.class.getClassLoader());
        ModelOutletItem outlet = received.getParcelable("currentSelectedOutlet");
        // Returns the parcel to its pool once the outlet has been read.
        parcel.recycle();

        assertEquals(11, outlet.getId());
        assertEquals(2500, outlet.getDistance());
        // A delta of 0.0 requires the longitude to come back exactly as it was parsed.
        assertEquals(55.13, outlet.getLng(), 0.0);
        assertEquals(7, outlet.getMerchant().getId());
        assertEquals("Restaurants and Bars", outlet.getMerchant().getCategory());
        ModelOutletAttributes attribute = outlet.getAttributes().get(0);
        assertEquals("Sea view", attribute.getValue());
        // Parsing turned the JSON boolean true into a featured flag, and the flag survived the
        // round trip.
        assertTrue(attribute.isFeatured());
    }
}
