/*
 * Feeds engagement push messages to the app under Robolectric and checks where each one surfaces:
 * an in-app page over the top screen, a popup dialog, a posted notification whose tap opens home
 * with a popup, or a notification opened from a killed app that goes through ActivityLanding to
 * home and reports receipt. Each test signs a user in against the stub server and waits until the
 * app has registered that user with the messaging endpoint. It then calls onTop to set the process
 * importance that decides foreground or background handling. Messages enter through the app's
 * FirebaseMessagingService (deliver) or directly through Engagement.handleMessage.
 */
package com.zalmefen.uaeexchange;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.quavalio.Engagement;
import com.quavalio.UIViews.BottomView;
import com.zalmefen.connect.gamification.activity.FragmentActivityBadges;
import com.zalmefen.connect.homecontrolers.HomeFragmentActivity;
import com.zalmefen.uaeexchange.LocalBackend;
import com.zalmefen.uaeexchange.SignIn;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.util.Collections;


/**
 * FCM data messages: the "alert" key holds the engagement message. PushHandler tells foreground
 * from background by the importance of the app's process, which a device reports and Robolectric
 * leaves at foreground, so each test says what is on top.
 */
@RunWith(RobolectricTestRunner.class)
public class PushMessagesTest extends BackendTest {

    @Test
    public void whileTheAppIsOpenAnInAppMessageShowsItsPageOverTheScreen() throws JSONException {
        // The messaging SDK must point at the stub server's root, or the registration waits below
        // would never see a request.
        assertEquals(server.rootUrl() + "/messaging", Engagement.getInstance().getMessagingUrl());
        SignIn.byRequest("alice@example.com", "password1");
        // the app registers the user with the messaging stand-in two seconds after signing in
        LocalBackend.until(() -> LocalBackend.messaging(server, "1001").contains("/token/register"));
        // The in-app view attaches to this screen's content view. onTop marks the screen's own
        // package as on top, so the process reads as foreground.
        Activity screen = Robolectric.buildActivity(FragmentActivityBadges.class).setup().get();
        onTop(new ComponentName(screen, screen.getClass()));
        String link = server.rootUrl() + "/files/summer.html";

        // a message for another user is dropped
        deliver("{\"is_hero_platform\":true,\"is_silent\":false,\"user_id\":\"1002\",\"campaign_type\":\"inapp\","
                + "\"message_type\":\"dialogue\",\"position\":\"bottom\",\"inapp_view_link\":\"" + link + "\"}");
        // A message addressed to another user adds no view to the screen's content.
        assertEquals(null, messageView(screen));

        deliver("{\"is_hero_platform\":true,\"is_silent\":false,\"user_id\":\"1001\",\"campaign_type\":\"inapp\","
                + "\"message_type\":\"dialogue\",\"position\":\"bottom\",\"inapp_view_link\":\"" + link + "\"}");
        // The message view's first child is the WebView that loads inapp_view_link.
        BottomView view = messageView(screen);
        assertEquals(link, shadowOf((WebView) view.getChildAt(0)).getLastLoadedUrl());

        // a push campaign whose notification has a body and no title pops up with the body
        Engagement.handleMessage(screen, Collections.singletonMap("alert", "{\"is_hero_platform\":true,\"is_silent\":false,"
                        + "\"user_id\":\"1001\",\"campaign_type\":\"push\",\"data\":\"\"}"),
                new JSONObject().put("engagement_push_body", "Double smiles today"), HomeFragmentActivity.class, R.drawable.ic_launcher, null, null);
        // One flush of the looper lets the popup dialog show before it is looked up.
        LocalBackend.waitFor(() -> true);
        // getLatestDialog is the last dialog shown. texts gathers the text of every TextView under
        // its decor view, so contains matches the body wherever it appears.
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Double smiles today"));
    }

    @Test
    public void inTheBackgroundAPushPostsANotificationWhoseTapShowsTheMessageAtHome() {
        SignIn.byRequest("bob@example.com", "password2");
        // the app registers the user with the messaging stand-in two seconds after signing in
        LocalBackend.until(() -> LocalBackend.messaging(server, "1002").contains("/token/register"));
        // The launcher's package differs from the app's, so onTop marks the process as cached,
        // meaning background.
        onTop(new ComponentName("com.android.launcher", "com.android.launcher.Launcher"));

        deliver("{\"is_hero_platform\":true,\"is_silent\":false,\"user_id\":\"1002\",\"campaign_type\":\"push\",\"data\":\"Double smiles today\"}");
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // Exactly one notification must have been posted for the background push.
        assertEquals(1, shadowOf(manager).size());
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Double smiles today", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // The PendingIntent's saved intent is what a tap would start; building
        // HomeFragmentActivity with that intent plays the tap.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(HomeFragmentActivity.class.getName(), tap.getComponent().getClassName());
        Robolectric.buildActivity(HomeFragmentActivity.class, tap).setup();
        Dialog popup = ShadowDialog.getLatestDialog();
        assertTrue(texts(popup.getWindow().getDecorView()).contains("Double smiles today"));
    }

    @Test
    public void thePopupOfATappedNotificationOpensTheCampaignLink() throws JSONException, IOException {
        // User 1001 may already have registered earlier against this same server, so the wait
        // below looks for a count higher than the current one rather than for any registration.
        int registered = Collections.frequency(LocalBackend.messaging(server, "1001"), "/token/register");
        SignIn.byRequest("alice@example.com", "password1");
        // the app registers the user with the messaging stand-in two seconds after signing in
        LocalBackend.until(() -> Collections.frequency(LocalBackend.messaging(server, "1001"), "/token/register") > registered);
        onTop(new ComponentName("com.android.launcher", "com.android.launcher.Launcher"));
        String link = server.rootUrl() + "/files/summer.html";

        // a push campaign whose notification has a body and a link, tapped while in the background
        Engagement.handleMessage(RuntimeEnvironment.getApplication(), Collections.singletonMap("alert", "{\"is_hero_platform\":true,"
                        + "\"is_silent\":false,\"user_id\":\"1001\",\"campaign_type\":\"push\",\"data\":\"\"}"),
                new JSONObject().put("engagement_push_body", "Double smiles today").put("engagement_push_link", link),
                HomeFragmentActivity.class, R.drawable.ic_launcher, null, null);
        // The message was handled with the application as its context while the process was in the
        // background, so it should have posted a notification.
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        Intent tap = shadowOf(shadowOf(manager).getAllNotifications().get(0).contentIntent).getSavedIntent();
        Robolectric.buildActivity(HomeFragmentActivity.class, tap).setup();

        Dialog popup = ShadowDialog.getLatestDialog();
        assertTrue(texts(popup.getWindow().getDecorView()).contains("Double smiles today"));
        // Finds the button labelled exactly "Open" anywhere in the popup and taps it.
        button(popup.getWindow().getDecorView(), "Open").performClick();
        // The link is started from the application context, so its intent is recorded on the
        // application's shadow rather than on an activity's.
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(link, opened.getDataString());
        // started from the application context: Android requires a new task for it
        assertTrue((opened.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // the class's other tests wait for their user's registration on a fresh backend
        restartBackend();
    }

    @Test
    public void aNotificationOpenedFromAKilledAppReachesHomeThroughTheLandingScreen() {
        SignIn.byRequest("carol@example.com", "password3");
        // the app registers the user with the messaging stand-in two seconds after signing in
        LocalBackend.until(() -> LocalBackend.messaging(server, "1003").contains("/token/register"));
        // the notification the system showed itself hands its data to the launcher activity
        Intent launch = new Intent(RuntimeEnvironment.getApplication(), ActivityLanding.class).putExtra("alert",
                "{\"is_hero_platform\":true,\"is_silent\":false,\"user_id\":\"1003\",\"campaign_type\":\"push\",\"data\":\"Hi\",\"track_key\":\"tk-77\"}");
        // The alert extra reaches ActivityLanding the way a system-shown notification delivers it,
        // and ActivityLanding passes it on to home inside a bundle extra.
        ActivityLanding landing = Robolectric.buildActivity(ActivityLanding.class, launch).setup().get();
        Intent home = shadowOf(landing).getNextStartedActivity();
        assertEquals(HomeFragmentActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(home.getBundleExtra("engagement_push_notification_data_payload_in_kill_state").containsKey("alert"));

        // Building home with that intent makes the app report /campaign/receive for the message,
        // and waitFor idles until the stub server has recorded it.
        Robolectric.buildActivity(HomeFragmentActivity.class, home).setup();
        LocalBackend.waitFor(() -> LocalBackend.messaging(server, "1003").contains("/campaign/receive"));
        JsonObject receipt = null;
        // Every recorded engagement request is scanned, and the body of the last /campaign/receive
        // among them is kept.
        for (JsonObject request : server.received("engagement")) {
            if (request.get("path").getAsString().equals("/campaign/receive")) {
                receipt = request.getAsJsonObject("body");
            }
        }
        // The track_key from the alert must be carried through unchanged into the receipt.
        assertEquals("tk-77", receipt.get("track_key").getAsString());
    }

    /** The app's process is in the foreground only while one of its screens is on top. */
    private static void onTop(ComponentName top) {
        // Robolectric's ActivityManager reports the processes set here. The one entry is the app's
        // package on the current pid, foreground when the top component's package equals the app's
        // and cached otherwise.
        Context app = RuntimeEnvironment.getApplication();
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(
                app.getPackageName(), android.os.Process.myPid(), new String[]{app.getPackageName()});
        process.importance = top.getPackageName().equals(app.getPackageName())
                ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                : ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        ActivityManager manager = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(manager).setProcesses(Collections.singletonList(process));
    }

    /** An FCM data message, handed to the app's FirebaseMessagingService. */
    private static void deliver(String alert) {
        Intent message = new Intent().putExtra("alert", alert);
        // create followed by startCommand (flags 0, start id 1) runs the service's command
        // handling for this intent. The flush after it lets any work the service posted to the
        // main looper run.
        Robolectric.buildService(FirebaseMessagingService.class, message).create().startCommand(0, 1);
        LocalBackend.waitFor(() -> true);
    }

    private static BottomView messageView(Activity screen) {
        // Only direct children of the content view are searched; the first BottomView wins, and
        // null means no message view is shown.
        ViewGroup content = screen.findViewById(android.R.id.content);
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i) instanceof BottomView) {
                return (BottomView) content.getChildAt(i);
            }
        }
        return null;
    }

    private static View button(View view, String text) {
        // Depth-first search. The first Button whose text equals the given text exactly is
        // returned, or null if none does.
        if (view instanceof Button && text.contentEquals(((Button) view).getText())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = button(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static String texts(View view) {
        // A TextView's text is returned followed by a newline. Buttons are TextViews, so their
        // labels count too. Groups join their children in order, and any other view gives an empty
        // string.
        if (view instanceof TextView) {
            return ((TextView) view).getText() + "\n";
        }
        StringBuilder all = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                all.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return all.toString();
    }
}
