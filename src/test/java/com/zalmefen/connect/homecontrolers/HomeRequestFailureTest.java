/*
 * Checks how the home screen reports a failed data load. Each test first opens a home for Dubai
 * with HomeScreenTest.openHomeIn, then stops the shared backend server from BackendTest so that
 * later requests get no answer. The first test builds a fresh home and expects the generic error
 * text, with the spinner hidden. The second removes the shadowed network before resume and expects
 * the offline text. It then restores the network and broadcasts the connectivity change to make
 * the home retry.
 */
package com.zalmefen.connect.homecontrolers;

import com.zalmefen.uaeexchange.BackendTest;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.TextView;

import com.zalmefen.uaeexchange.LocalBackend;
import com.zalmefen.uaeexchange.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;



@RunWith(RobolectricTestRunner.class)
public class HomeRequestFailureTest extends BackendTest {

    @Test
    public void homeThatCannotBeLoadedShowsTheErrorText() {
        HomeScreenTest.openHomeIn("Dubai");
        // the device is online, but the backend no longer answers
        server.stop();

        // setup() runs the whole lifecycle, so the home asks for its data at once and meets the
        // stopped server.
        HomeFragmentActivity home = Robolectric.buildActivity(HomeFragmentActivity.class).setup().get();
        TextView error = home.findViewById(R.id.tv_internet_error_home);
        // The failure arrives asynchronously, so the test polls until the error view turns visible
        // instead of asserting right away.
        LocalBackend.waitFor(() -> error.getVisibility() == View.VISIBLE);
        assertEquals(home.getString(R.string.opps_wrong), error.getText().toString());
        // Once the failure shows, the loading spinner must be hidden rather than left running
        // beside the message.
        assertEquals(View.GONE, home.findViewById(R.id.pb_home_loading).getVisibility());
    }

    @Test
    public void homeCutOffWhileLoadingShowsTheOfflineTextThenReloadsWhenOnline() throws IOException {
        // the class's other test leaves the backend stopped: this one starts from a fresh one
        restartBackend();
        HomeScreenTest.openHomeIn("Dubai");
        server.stop();

        // home starts online and asks for its data; the network drops before the answer
        ActivityController<HomeFragmentActivity> screen = Robolectric.buildActivity(HomeFragmentActivity.class).create().start();
        HomeFragmentActivity home = screen.get();
        ConnectivityManager network = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network info is kept so the same connection can be put back later; setting
        // null makes getActiveNetworkInfo report no network while the home resumes.
        NetworkInfo online = network.getActiveNetworkInfo();
        shadowOf(network).setActiveNetworkInfo(null);
        screen.resume().visible();
        TextView error = home.findViewById(R.id.tv_internet_error_home);
        LocalBackend.waitFor(() -> error.getVisibility() == View.VISIBLE);
        assertEquals(home.getString(R.string.internet_connection_issue), error.getText().toString());

        // back online, home asks again: the backend still does not answer, which the error now says
        shadowOf(network).setActiveNetworkInfo(online);
        // Restoring the shadow's network notifies nothing by itself; this broadcast is what makes
        // the home notice the connection and ask for its data again.
        home.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // The text changes while the view stays visible, so the wait is on the text, not the
        // visibility.
        LocalBackend.waitFor(() -> home.getString(R.string.opps_wrong).contentEquals(error.getText()));
        assertEquals(View.VISIBLE, error.getVisibility());
        // the class's other test starts with the backend up, on the same address
        restartBackend();
    }
}
