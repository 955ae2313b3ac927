package com.zalmefen.connect.homecontrolers;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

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

import java.io.IOException;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class HomeRequestFailureTest {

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
