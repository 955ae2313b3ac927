package com.zalmefen.connect.offerstabs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.zalmefen.connect.api.ApiRequests;
import com.zalmefen.connect.api.RequestCallback;
import com.zalmefen.connect.common.UserPrefs;
import com.zalmefen.connect.homecontrolers.HomeFragment;
import com.zalmefen.connect.homecontrolers.HomeFragmentActivity;
import com.zalmefen.connect.models.ModelOffersTab;
import com.zalmefen.connect.models.ModelLocationApiResponce;
import com.zalmefen.connect.models.ModelLocationItem;
import com.zalmefen.connect.models.ModelLoginResponse;
import com.zalmefen.connect.utils.AppPreferences;
import com.zalmefen.uaeexchange.LocalBackend;
import com.zalmefen.uaeexchange.R;

import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import stubserver.StubServer;

/**
 * What the offers tests share: a user signed in through the app's own request and stored as
 * LoginFragment stores it, with a location picked as the location picker stores it; and small
 * readers of what a list shows.
 */
public final class SignedInUser {

    private SignedInUser() {
    }

    public static void signIn(String email, String password, String locationName) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AppPreferences.setLanguage(activity, "en");
        // a device has one; Robolectric leaves it unset
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        ModelLoginResponse login = (ModelLoginResponse) answer(r -> ApiRequests.loginUser(activity, email, password, null, r));
        UserPrefs.saveLoginInfo(login.getData(), activity);
        ModelLocationApiResponce locations = (ModelLocationApiResponce) answer(ApiRequests::fetchLocation);
        for (ModelLocationItem item : locations.getData().getLocations()) {
            if (item.getName().equals(locationName)) {
                UserPrefs.saveSelectedLocation(activity, item);
            }
        }
    }

    /**
     * With a product granted in the stand-in, the user signs in, the home screen opens and the user
     * taps a category tile (the tile's callback into HomeFragment).
     */
    public static HomeFragmentActivity openCategory(StubServer server, long productId, String category) {
        HomeFragmentActivity home = openHome(server, productId);
        find(home, HomeFragment.class).onStringResult(category);
        elapse(1000);
        return home;
    }

    /** With a product granted in the stand-in, the user signs in and the home screen opens. */
    public static HomeFragmentActivity openHome(StubServer server, long productId) {
        server.grantProduct("alice@example.com", productId);
        signIn("alice@example.com", "password1", "Dubai");
        HomeFragmentActivity home = Robolectric.buildActivity(HomeFragmentActivity.class).setup().get();
        // the home screen stores the filter options while it starts
        elapse(2000);
        return home;
    }

    /** The list of the first offers tab ("All") once it shows more than its trailing row. */
    public static RecyclerView firstTabList(FragmentActivity activity) {
        until(() -> firstTab(activity) != null);
        RecyclerView list = firstTab(activity).getView().findViewById(R.id.recycler_outlets);
        until(() -> list.getAdapter().getItemCount() > 1);
        return list;
    }

    public static AllOffersFragment firstTab(FragmentActivity activity) {
        OffersTabFragment tabs = find(activity, OffersTabFragment.class);
        for (Fragment f : tabs == null ? new ArrayList<Fragment>() : tabs.getChildFragmentManager().getFragments()) {
            if (f instanceof AllOffersFragment && f.getView() != null
                    && ((ModelOffersTab) f.getArguments().getSerializable("offers_tab")).getSection_type() == 1) {
                return (AllOffersFragment) f;
            }
        }
        return null;
    }

    /** The merchant names on the outlet rows of a list, in alphabetical order. */
    public static List<String> outletNames(RecyclerView list) {
        List<String> names = texts(list, R.id.textview_offername);
        Collections.sort(names);
        return names;
    }

    private static Object answer(Consumer<RequestCallback> request) {
        AtomicReference<Object> answer = new AtomicReference<>();
        request.accept(new RequestCallback() {
            @Override
            public void requestCompleted(Object response) {
                answer.set(response);
            }

            @Override
            public void requestEndedWithError(VolleyError error) {
                answer.set(error);
            }
        });
        LocalBackend.waitFor(() -> answer.get() != null);
        return answer.get();
    }

    /** Waits as LocalBackend.waitFor does, letting the clock run so delayed work happens too. */
    public static void until(BooleanSupplier condition) {
        LocalBackend.waitFor(() -> {
            elapse(50);
            return condition.getAsBoolean();
        });
    }

    /** Lets delayed work (posted runnables, animations) run. */
    public static void elapse(int millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The texts of the given view id in the rows a list shows. */
    public static List<String> texts(RecyclerView list, int textId) {
        // laid out tall enough to hold every row, then back in its place
        int left = list.getLeft(), top = list.getTop(), width = list.getWidth(), height = list.getHeight();
        layout(list, 0, 0, 1080, 20000);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(textId);
            if (text != null && text.getText().length() > 0) {
                out.add(text.getText().toString());
            }
        }
        if (width > 0) {
            layout(list, left, top, width, height);
        }
        return out;
    }

    private static void layout(View view, int left, int top, int width, int height) {
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(left, top, left + width, top + height);
    }

    /** The fragment of the given type among those shown, searched through child fragments too. */
    public static <T extends Fragment> T find(FragmentActivity activity, Class<T> type) {
        return find(activity.getSupportFragmentManager().getFragments(), type);
    }

    private static <T extends Fragment> T find(List<Fragment> fragments, Class<T> type) {
        for (Fragment f : fragments) {
            if (type.isInstance(f) && f.isAdded()) {
                return type.cast(f);
            }
            T inner = f.isAdded() ? find(f.getChildFragmentManager().getFragments(), type) : null;
            if (inner != null) {
                return inner;
            }
        }
        return null;
    }

    /** Taps the first row of the list that shows the text in the view of that id. */
    public static void tapRow(RecyclerView list, int textId, String text) {
        int position = texts(list, textId).indexOf(text);
        if (position < 0) {
            throw new AssertionError("no row shows " + text);
        }
        // the position among the rows that show such a text, made an adapter position
        for (int i = 0, seen = -1; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            layout(list, list.getLeft(), list.getTop(), list.getWidth(), list.getHeight());
            View row = list.getLayoutManager().findViewByPosition(i);
            TextView shown = row == null ? null : row.findViewById(textId);
            if (shown != null && shown.getText().length() > 0 && ++seen == position) {
                long now = SystemClock.uptimeMillis();
                float x = row.getLeft() + 5, y = row.getTop() + 5;
                list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
                list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("row " + text + " not found");
    }
}
