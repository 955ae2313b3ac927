package com.zalmefen.connect.homecontrolers;

import com.zalmefen.uaeexchange.BackendTest;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import com.zalmefen.uaeexchange.LocalBackend;
import com.zalmefen.uaeexchange.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;



@RunWith(RobolectricTestRunner.class)
public class HomeRequestFailureTest extends BackendTest {

    @Test
    public void homeThatCannotBeLoadedShowsTheErrorText() {
        HomeScreenTest.openHomeIn("Dubai");
        // the device is online, but the backend no longer answers
        server.stop();

        HomeFragmentActivity home = Robolectric.buildActivity(HomeFragmentActivity.class).setup().get();
        TextView error = home.findViewById(R.id.tv_internet_error_home);
        LocalBackend.waitFor(() -> error.getVisibility() == View.VISIBLE);
        assertEquals(home.getString(R.string.opps_wrong), error.getText().toString());
        assertEquals(View.GONE, home.findViewById(R.id.pb_home_loading).getVisibility());
    }
}
