/*
 * Runs the app end to end under Robolectric for a person to watch, letting real time pass so the
 * backend's replies can arrive. start may sign a user in first, then relaunches ActivityLanding
 * and uses follow to walk through up to three started screens. settle alternates main-looper time
 * with short sleeps. If home shows the location tutorial, pickLocation chooses a location. Finally
 * printText dumps the visible text and the decor view is drawn into a PNG.
 */
package com.zalmefen.uaeexchange;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;


/**
 * The README's start command (mvn -B -q test -Pstart [-Demail=... -Dpassword=...]): not a test, it
 * asserts nothing. It starts the backend stand-in and points the c_game settings at it, lets
 * Robolectric create AppClass from the manifest, starts ActivityLanding as the launcher would and
 * follows the screen it opens; with an e-mail and password it first signs that user in on the
 * sign-in screen, so that the landing screen opens home. It prints the screen's visible text and
 * writes a PNG of it under target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends BackendTest {

    @Test
    public void start() throws IOException {
        // a device has an id (the sign-in request sends it); Robolectric's has none
        android.provider.Settings.Secure.putString(org.robolectric.RuntimeEnvironment.getApplication().getContentResolver(),
                android.provider.Settings.Secure.ANDROID_ID, "0123456789abcdef");
        // Without -Demail the sign-in block is skipped, so the launch below opens whatever a
        // signed-out start leads to. A missing password defaults to an empty string.
        String email = System.getProperty("email", "");
        if (!email.isEmpty()) {
            // This landing screen is built without the launcher intent and is expected to lead to
            // the sign-in screen. If it leads elsewhere, findViewById returns null and the setText
            // call below throws.
            Activity signIn = follow(Robolectric.buildActivity(ActivityLanding.class).setup().get());
            ((EditText) signIn.findViewById(R.id.et_email)).setText(email);
            ((EditText) signIn.findViewById(R.id.et_password)).setText(System.getProperty("password", ""));
            for (int consent : new int[]{R.id.checkbox_privacy_policy, R.id.checkbox_new_user}) {
                ((CheckBox) signIn.findViewById(consent)).setChecked(true);
            }
            signIn.findViewById(R.id.btn_login_progress).performClick();
            // settle(8) advances the looper clock by 8 s in 80 steps of 100 ms, with a 20 ms real
            // sleep after each step. That gives the backend's reply at least 1.6 s of wall time to
            // arrive.
            settle(8);
            // A dialog still showing after the answer, such as a refusal message, has its text
            // printed so the reason shows up in the output.
            if (org.robolectric.shadows.ShadowDialog.getLatestDialog() != null && org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing()) {
                printText(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView());
            }
            // Prints true only when UserPrefs holds a user ID after the attempt.
            System.out.println("Signed in as " + email + ": " + (com.zalmefen.connect.common.UserPrefs.getUserId(signIn) != null));
        }
        // A second, launcher-style start reads whatever the sign-in above stored. This is how a
        // stored user reaches home instead of the credentials screen.
        Activity screen = follow(Robolectric.buildActivity(ActivityLanding.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get());
        settle(8);
        android.app.Dialog tutorial = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // The tutorial step runs only when all four checks hold. Otherwise the screen is captured
        // exactly as it was reached.
        if (screen instanceof com.zalmefen.connect.homecontrolers.HomeFragmentActivity && tutorial != null && tutorial.isShowing()
                && tutorial instanceof com.zalmefen.connect.tutorials.LocationTutorialDialog) {
            // a new user picks a location first, as home asks: the tutorial leads to the picker
            tutorial.findViewById(R.id.btn_next_ok).performClick();
            // -Dlocation names the location to pick. If it is left out, the empty string picks the
            // first one listed.
            pickLocation(screen, System.getProperty("location", ""));
            settle(8);
        }

        View root = screen.getWindow().getDecorView();
        System.out.println("== " + screen.getClass().getSimpleName() + " ==");
        printText(root);
        // For example, reaching HomeFragmentActivity writes target/start-HomeFragmentActivity.png;
        // -DbuildDir changes the folder.
        File png = new File(System.getProperty("buildDir", "target"), "start-" + screen.getClass().getSimpleName() + ".png");
        // A view that was never laid out has width or height 0, and createBitmap rejects a zero
        // size. So each side is at least 1 pixel.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The bitmap starts out transparent. Filling it with white first means parts the view
        // leaves undrawn show up white in the PNG.
        canvas.drawColor(Color.WHITE);
        root.draw(canvas);
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }

    /** Lets the landing screen's delayed routing run and opens each screen it starts, in turn. */
    private static Activity follow(Activity activity) {
        // Makes at most three hops. For example, landing to credentials ends after the second
        // pass, because credentials starts nothing and next is null. A chain longer than three
        // returns the third screen built, and any later intents stay unread.
        for (int i = 0; i < 3; i++) {
            // Seven seconds of looper time lets the landing screen's delayed routing fire before
            // the started intents are read.
            settle(7);
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next == null) {
                break;
            }
            try {
                // The next screen's class is loaded from the intent's component name. It is built
                // with that intent, so its extras are passed on.
                activity = (Activity) Robolectric.buildActivity(
                        Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
        return activity;
    }

    /** Picks the named location (or the first listed) in home's location picker, then Done. */
    private static void pickLocation(Activity home, String name) {
        // Three seconds lets the location list be filled before the adapter is read.
        settle(3);
        android.widget.ExpandableListView list = home.findViewById(R.id.ex_listview_locations);
        android.widget.ExpandableListAdapter adapter = list.getExpandableListAdapter();
        // With no adapter or no groups there is nothing to pick. The method returns without
        // pressing Done.
        if (adapter == null || adapter.getGroupCount() == 0) {
            return;
        }
        // Item rows exist as child views only after layout. Measuring and laying the list out at
        // 1080x1920 creates them, so getChildAt can find the row to click.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        // Only the children of group 0 are searched. If no name matches, nothing is picked but
        // Done is still pressed.
        for (int i = 0; i < adapter.getChildrenCount(0); i++) {
            String location = ((com.zalmefen.connect.models.ModelLocationItem) adapter.getChild(0, i)).getName();
            if (name.isEmpty() || name.equals(location)) {
                // Converts the group and child into the list's flat row index. For example, with
                // group 0 expanded, its header is flat 0, so child 2 is flat 3. With first visible
                // position 0, that row is child view 3.
                int flat = list.getFlatListPosition(android.widget.ExpandableListView.getPackedPositionForChild(0, i));
                list.performItemClick(list.getChildAt(flat - list.getFirstVisiblePosition()), flat, 0);
                System.out.println("Picked the location " + location);
                break;
            }
        }
        home.findViewById(R.id.btn_done_location).performClick();
    }

    /** Runs the main looper, with the clock moving, while the backend's answers come in. */
    private static void settle(int seconds) {
        // Each step moves the looper clock 100 ms, so the clock moves exactly seconds in total.
        // The 20 ms sleep gives threads outside the looper real time to deliver their replies. An
        // interrupt ends the wait early without an error.
        for (int i = 0; i < seconds * 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    private static void printText(View view) {
        // A view that is hidden, or that has no visible rectangle on screen, is skipped together
        // with everything below it.
        if (!view.isShown() || !view.getGlobalVisibleRect(new android.graphics.Rect())) {
            return;
        }
        // Buttons and EditTexts are TextViews too, so their text is printed. Blank or
        // whitespace-only text is left out.
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                System.out.println(text.toString().trim());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                // Children are visited in order, depth first, so the text comes out in layout
                // order.
                printText(group.getChildAt(i));
            }
        }
    }
}
