/*
 * Checks that the locations the home screen downloads are saved locally and are listed from there
 * when the backend is unreachable. A first home screen fetches and saves them, and marks the save
 * done with the local_locations_v preference. A second home screen, built inside withoutBackend,
 * must fill its location picker from the saved rows alone.
 */
package com.zalmefen.connect.dbhandlers;

import com.zalmefen.uaeexchange.BackendTest;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.zalmefen.connect.homecontrolers.HomeFragmentActivity;
import com.zalmefen.connect.models.ModelLocationItem;
import com.zalmefen.connect.utils.AppPreferences;
import com.zalmefen.uaeexchange.AppClass;
import com.zalmefen.uaeexchange.LocalBackend;
import com.zalmefen.uaeexchange.R;
import com.zalmefen.uaeexchange.SignIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;


@RunWith(RobolectricTestRunner.class)
public class DatabaseTest extends BackendTest {

    @Test
    public void locationsSavedByTheHomeScreenAreListedFromTheDatabaseWhenTheServerIsGone() {
        // The intent that sign-in starts is reused to build both home screens.
        Intent home = shadowOf(SignIn.throughScreens("alice@example.com", "password1")).getNextStartedActivity();
        Robolectric.buildActivity(HomeFragmentActivity.class, home).setup();
        // the location picker looks for locations two seconds after the screen resumes, saves what
        // the server sent, then the version it saved
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Waiting on the version preference rather than on the list means the save has finished
        // before the backend is taken away.
        LocalBackend.waitFor(() -> AppPreferences.getPreference(AppClass.getAppContext(), "local_locations_v") != null);

        LocalBackend.withoutBackend(() -> {
            HomeFragmentActivity again = Robolectric.buildActivity(HomeFragmentActivity.class, home).setup().get();
            ExpandableListView picker = again.findViewById(R.id.ex_listview_locations);
            // The picker's two-second delay must pass again for the second screen.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            LocalBackend.waitFor(() -> picker.getExpandableListAdapter().getGroupCount() > 0);
            ExpandableListAdapter listed = picker.getExpandableListAdapter();
            List<String> names = new ArrayList<>();
            // Only the first group is read; it must hold exactly these two names, in this order.
            for (int i = 0; i < listed.getChildrenCount(0); i++) {
                names.add(((ModelLocationItem) listed.getChild(0, i)).getName());
            }
            assertEquals(Arrays.asList("Abu Dhabi", "Dubai"), names);
        });
    }
}
