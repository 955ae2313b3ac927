/*
 * Routes incoming push data to the host app. processNotification picks the message text from the
 * data map and passes it to handlePayload. That method sends silent or non-platform messages to a
 * PushDataHandler; for a platform message addressed to the stored user, it records the track key
 * and receive time, then either shows the message in-app through handleCampaign while the process
 * is in the foreground or posts a system notification through showPushNotification. Tapping that
 * notification reopens the given activity with the message and payload as extras, which
 * handleIntent passes back to handleCampaign and then removes. handleIntent also handles messages
 * delivered in a nested kill-state bundle.
 */
package com.quavalio.push;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.quavalio.Engagement;
import com.quavalio.R;
import com.quavalio.UIViews.BannerView;
import com.quavalio.UIViews.BottomView;
import com.quavalio.UIViews.FullScreenView;
import com.quavalio.UIViews.MiddleView;
import com.quavalio.UIViews.PushPopupView;
import com.quavalio.UIViews.TopView;
import com.quavalio.callbacks.ApiCallback;
import com.quavalio.callbacks.PushDataHandler;
import com.quavalio.callbacks.StringCallback;
import com.quavalio.utils.PreferenceStore;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class PushHandler {

    private static PushHandler instance;

    /**
     * Lazily creates the shared instance on the first call.
     */
    public static PushHandler getInstance() {
        if (instance==null)
            instance = new PushHandler();

        return instance;
    }

    /**
     * Views must be built on the UI thread, so construction is posted through runOnUiThread. Each
     * helper passes the message's link and a fixed position label to its view.
     */
    private void showTopView(final Activity activity, final String data){
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new TopView(activity,data,"top");
            }
        });
    }

    private void showBottomView(final Activity activity, final String data){
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new BottomView(activity,data,"bottom");
            }
        });
    }

    private void showMiddleView(final Activity activity, final String data){
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new MiddleView(activity,data,"middle");
            }
        });
    }

    private void showFullScreenView(final Activity activity, final String data){
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new FullScreenView(activity,data,"full");
            }
        });
    }

    private void showBannerView(final Activity activity, final String data){
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new BannerView(activity,data,"full");
            }
        });
    }

    /**
     * Builds and posts a system notification whose tap reopens runningClass, carrying the raw
     * message and, when present, the notification payload as extras. Any error is printed and
     * swallowed, so a failed post shows nothing.
     */
    private void showPushNotification(Context context, String message, Class<?> runningClass,
                                      int iconResource, JSONObject notificationPayload){

        NotificationCompat.Builder notificationBuilder = null;

        try{
            // On Android O and later the builder is tied to "default_channel_id". A
            // NoSuchMethodError means the support library lacks the channel constructor, so the
            // builder without a channel is used instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                try {
                    notificationBuilder = new NotificationCompat.Builder(context, "default_channel_id")
                            .setAutoCancel(true)
                            .setDefaults(1)
                            .setContentTitle(context.getResources().getString(R.string.app_name));
                }catch (NoSuchMethodError e){
                    notificationBuilder = new NotificationCompat.Builder(context)
                            .setAutoCancel(true)
                            .setDefaults(1)
                            .setContentTitle(context.getResources().getString(R.string.app_name));
                }
            }else{
                notificationBuilder = new NotificationCompat.Builder(context)
                        .setAutoCancel(true)
                        .setDefaults(1)
                        .setContentTitle(context.getResources().getString(R.string.app_name));
            }

            try {
                // The body text is the message's data field only when campaign_type is "push". Any
                // other type, a missing key or a message that is not JSON falls back to the
                // notification_alert_without_push string. Example:
                // {"campaign_type":"push","data":"Sale"} shows "Sale".
                JSONObject jsonObj = new JSONObject(message);
                if(jsonObj.getString("campaign_type") != null && jsonObj.getString("campaign_type").equals("push")){
                    if(jsonObj.getString("data") != null){
                        notificationBuilder.setContentText(jsonObj.getString("data"));
                    }else{
                        notificationBuilder.setContentText(context.getResources().getString(R.string.notification_alert_without_push));
                    }
                }else{
                    notificationBuilder.setContentText(context.getResources().getString(R.string.notification_alert_without_push));
                }
            }catch (Exception e){
                notificationBuilder.setContentText(context.getResources().getString(R.string.notification_alert_without_push));
            }

            // The colour is applied only from Lollipop onward; the small icon is set on every
            // version.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                notificationBuilder.setSmallIcon(iconResource);
                notificationBuilder.setColor(context.getResources().getColor(R.color.color_primary));
            }else {
                notificationBuilder.setSmallIcon(iconResource);
            }

            // These extra keys are the ones handleIntent looks for when the activity is opened
            // from the notification.
            Bundle bundle = new Bundle();
            bundle.putString("engagement_push_notification_data_payload", message);
            if (notificationPayload != null){
                bundle.putString("engagement_notification_payload", notificationPayload.toString());
            }
            Intent intent = new Intent(context, runningClass);
            // NEW_TASK lets the activity start from a context that is not an activity. CLEAR_TASK
            // replaces any existing task with the launched activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.putExtras(bundle);

            // A random request code from 0 to 899999 keeps this PendingIntent apart from earlier
            // ones for the same activity. Extras are ignored when the system matches
            // PendingIntents, so without it an earlier message's extras could be reused.
            PendingIntent pIntent = PendingIntent.getActivity(context, new Random().nextInt(900000), intent, 0);
            notificationBuilder.setContentIntent(pIntent);
            NotificationManager notificationManager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel channel = notificationManager.getNotificationChannel("default_channel_id");
                // The channel is created only when it does not exist yet, so the settings of an
                // existing channel are left unchanged.
                if(channel == null){
                    channel = new NotificationChannel("default_channel_id", "Default Channel", NotificationManager.IMPORTANCE_HIGH);
                    channel.enableVibration(true);
                    channel.setVibrationPattern(new long[]{100,200,300,400,500,400, 300, 200, 400});
                    notificationManager.createNotificationChannel(channel);
                }
            }
            // A random id lets a new notification appear alongside earlier ones instead of
            // replacing one that has the same id.
            notificationManager.notify(new Random().nextInt(900000) , notificationBuilder.build());
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Parses the message text as JSON and chooses its route from is_hero_platform and is_silent.
     * payload_object is the raw map, passed unchanged to the PushDataHandler.
     */
    private void handlePayload(final Context context, Map<String, String> payload_object,
                               JSONObject notificationPayload, String data, Class<?> runningClass, int iconResource,
                               PushDataHandler pushDataHandler, final StringCallback callback){

        try {

            final JSONObject messageJSONObject = new JSONObject(data);
            // A message without is_hero_platform set to true goes to onOpened. A value that cannot
            // be read as a boolean throws, and the exception is printed, so no handler is called.
            if (messageJSONObject.has("is_hero_platform") && messageJSONObject.get("is_hero_platform") != null && messageJSONObject.getBoolean("is_hero_platform")){

                // When is_silent is absent, neither branch runs and the message is dropped.
                if (messageJSONObject.has("is_silent") && messageJSONObject.get("is_silent") != null && messageJSONObject.getBoolean("is_silent")){

                    if (pushDataHandler != null){
                        pushDataHandler.onReceived(payload_object);
                    }

                }else if (messageJSONObject.has("is_silent") && messageJSONObject.get("is_silent") != null && !messageJSONObject.getBoolean("is_silent")){
                    // The message is handled only when its user_id equals the stored user_id,
                    // ignoring case. If no user is stored, nothing happens.
                    if (messageJSONObject.has("user_id") && messageJSONObject.get("user_id") != null && messageJSONObject.getString("user_id") != null
                            && PreferenceStore.getStringWithContext("user_id",null,context)!=null
                            && messageJSONObject.getString("user_id").equalsIgnoreCase(PreferenceStore.getStringWithContext("user_id",null,context))) {

                        try {
                            if (messageJSONObject.has("track_key") && messageJSONObject.get("track_key") != null && messageJSONObject.getString("track_key") != null) {
                                // The receive time is stored even when track_key is absent. It is
                                // formatted as yyyy-MM-dd HH:mm:ss with the English locale in the
                                // device's default time zone.
                                PreferenceStore.putString("track_key", messageJSONObject.getString("track_key"));
                            }
                            String myFormat = "yyyy-MM-dd HH:mm:ss";
                            PreferenceStore.putString("campaign_receive_date", new SimpleDateFormat(myFormat, Locale.ENGLISH).format(new Date()));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // getMyMemoryState fills in the importance of this app's own process. Only
                        // IMPORTANCE_FOREGROUND leads to in-app display; any other state, such as
                        // visible, posts a notification instead.
                        ActivityManager.RunningAppProcessInfo processInfo = new ActivityManager.RunningAppProcessInfo();
                        ActivityManager.getMyMemoryState(processInfo);

                        // App in the foreground: show the campaign in-app, otherwise post a notification
                        if (processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                            handleCampaign(data, notificationPayload, callback);
                        } else {
                            showPushNotification(context, data, runningClass, iconResource, notificationPayload);
                        }

                    }
                }

            }else{
                if (pushDataHandler != null){
                    pushDataHandler.onOpened(payload_object);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Shows a campaign in the current activity. It does nothing unless the message's user_id
     * matches the stored one ignoring case, the current activity is not finishing and
     * campaign_type is present. A missing key throws and ends the method through the catch.
     */
    private void handleCampaign(String data, final JSONObject payload, final StringCallback callback){
        try {
            final JSONObject messageJSONObject = new JSONObject(data);

            if (messageJSONObject.has("user_id") && messageJSONObject.get("user_id") != null
                    && messageJSONObject.getString("user_id") != null
                    && Engagement.getInstance()!=null && !Engagement.getInstance().getCurrentActivity().isFinishing()
                    && messageJSONObject.getString("user_id").equalsIgnoreCase(PreferenceStore.getString("user_id", null))
                    && messageJSONObject.getString("campaign_type") != null){

                // For "push" campaigns the popup content comes from the notification payload when
                // there is one; otherwise it comes from the message's data text alone.
                if (messageJSONObject.getString("campaign_type").equals("push")) {
                    if (payload != null) {
                        final String pushImage;
                        // Icon, background colour and link are optional, and each defaults to an
                        // empty string.
                        if(payload.has("engagement_push_icon") && payload.getString("engagement_push_icon") != null){
                            pushImage = payload.getString("engagement_push_icon");
                        }else{
                            pushImage = "";
                        }
                        final String pushBackgroundColor;
                        if (payload.has("engagement_push_background_color") && payload.getString("engagement_push_background_color") != null){
                            pushBackgroundColor = payload.getString("engagement_push_background_color");
                        }else{
                            pushBackgroundColor = "";
                        }
                        final String pushButtonLink;
                        if (payload.has("engagement_push_link") && payload.getString("engagement_push_link") != null){
                            pushButtonLink = payload.getString("engagement_push_link");
                        }else {
                            pushButtonLink = "";
                        }
                        // A popup shows the title and body that the payload has; a campaign
                        // with only one of them shows that one alone.
                        if (payload.has("engagement_push_title") && payload.getString("engagement_push_title") != null
                                && payload.has("engagement_push_body") && payload.getString("engagement_push_body") != null) {
                            // The popup is built on the UI thread. Title and body are read again
                            // inside the runnable, so a JSON error there is only printed.
                            Engagement.getInstance().getCurrentActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        new PushPopupView(Engagement.getInstance().getCurrentActivity(),
                                                payload.getString("engagement_push_title"),payload.getString("engagement_push_body"),pushImage,pushBackgroundColor,pushButtonLink,callback).show();
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        } else if (!payload.has("engagement_push_title")
                                && payload.has("engagement_push_body") && payload.getString("engagement_push_body") != null) {
                            Engagement.getInstance().getCurrentActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        new PushPopupView(Engagement.getInstance().getCurrentActivity(),
                                                "", payload.getString("engagement_push_body"),pushImage,pushBackgroundColor,pushButtonLink,callback).show();
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        } else if (payload.has("engagement_push_title") && payload.getString("engagement_push_title") != null
                                && !payload.has("engagement_push_body")) {
                            Engagement.getInstance().getCurrentActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        new PushPopupView(Engagement.getInstance().getCurrentActivity(),
                                                payload.getString("engagement_push_title"), "" ,pushImage,pushBackgroundColor,pushButtonLink,callback).show();
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }

                        // The receive event is sent after any payload is handled, even one with
                        // neither title nor body, where no popup is shown. The callback ignores
                        // every result.
                        CampaignSender.getInstance().sendReceiveEvent(new ApiCallback() {
                            @Override
                            public void onStarted() {
                            }

                            @Override
                            public void onSuccess(JSONObject result) {
                            }

                            @Override
                            public void onFailure(String error) {
                            }
                        });

                    } else {

                        // With no payload, the popup has an empty title and the data text as its
                        // body, with no image, colour, link or callback.
                        if (messageJSONObject.getString("data") != null) {
                            Engagement.getInstance().getCurrentActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        new PushPopupView(Engagement.getInstance().getCurrentActivity(),
                                                "", messageJSONObject.getString("data"),null,null,null,null).show();
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }
                    }
                }else if (messageJSONObject.getString("message_type") != null && messageJSONObject.getString("message_type").equals("dialogue")
                        &&  messageJSONObject.getString("inapp_view_link") != null){
                    if (messageJSONObject.getString("position") != null && messageJSONObject.getString("position").equals("top")) {
                        showTopView(Engagement.getInstance().getCurrentActivity(), messageJSONObject.getString("inapp_view_link"));
                    }else if (messageJSONObject.getString("position") != null && messageJSONObject.getString("position").equals("bottom")){
                        showBottomView(Engagement.getInstance().getCurrentActivity(), messageJSONObject.getString("inapp_view_link"));
                    }else if (messageJSONObject.getString("position") != null && messageJSONObject.getString("position").equals("middle")){
                        showMiddleView(Engagement.getInstance().getCurrentActivity(), messageJSONObject.getString("inapp_view_link"));
                    }
                }else if (messageJSONObject.getString("message_type") != null && messageJSONObject.getString("message_type").equals("full screen")
                        &&  messageJSONObject.getString("inapp_view_link") != null){
                    showFullScreenView(Engagement.getInstance().getCurrentActivity(), messageJSONObject.getString("inapp_view_link"));
                }else if (messageJSONObject.getString("message_type") != null && messageJSONObject.getString("message_type").equals("banner")
                        && messageJSONObject.getString("inapp_view_link") != null) {
                    showBannerView(Engagement.getInstance().getCurrentActivity(), messageJSONObject.getString("inapp_view_link"));
                }

            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Entry point for a received data message. The message text is the map's alert value, or is
     * taken from the map's string form when there is no alert. Nothing happens when data is null.
     */
    public void processNotification(final Context context, Map<String,String> data, JSONObject notificationPayload,
                                     Class<?> runningClass, int iconResource, PushDataHandler pushDataHandler,
                                     final StringCallback callback){
        try {
            String message = null;
            if(data != null){
                if (data.containsKey("alert") && data.get("alert") != null){
                    message = data.get("alert");
                }else if (data.toString()!= null && data.toString().split("=") != null
                        && data.toString().split("=").length>0
                        && data.toString().split("=")[1] != null){
                    message = data.toString().split("=")[1];
                }else{
                    return;
                }

                handlePayload(context,data,notificationPayload,message,runningClass,iconResource
                        ,pushDataHandler,callback);
            }
        }catch(IndexOutOfBoundsException e){
            e.printStackTrace();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Handles the intent that started or resumed the activity: either the extras that
     * showPushNotification stored, or a kill-state bundle. It returns at once when the SDK
     * instance or its context is missing, or when the current activity is finishing.
     */
    public void handleIntent(Intent intent, final StringCallback callback, PushDataHandler pushDataHandler){

        if (Engagement.getInstance()==null || Engagement.getInstance().getContext() == null || Engagement.getInstance().getCurrentActivity().isFinishing()) return;

        Bundle bundle = intent.getExtras();
        if(bundle != null){
            // If a notification payload is present but is not valid JSON, nothing is shown, though
            // the extras are still removed below.
            if(bundle.containsKey("engagement_push_notification_data_payload")){
                if(intent.getExtras().getString("engagement_push_notification_data_payload") != null
                        && intent.getExtras().getString("engagement_notification_payload") != null ){

                    JSONObject payload = null;
                    try {
                        payload = new JSONObject(intent.getExtras().getString("engagement_notification_payload"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (payload != null){
                        handleCampaign(intent.getExtras().getString("engagement_push_notification_data_payload"),payload,callback);
                    }

                } else if(intent.getExtras().getString("engagement_push_notification_data_payload") != null){
                    handleCampaign(intent.getExtras().getString("engagement_push_notification_data_payload"),null,callback);
                }
                // Removing the extras from the intent stops a later call with the same intent from
                // showing the campaign a second time.
                bundle.remove("engagement_push_notification_data_payload");
                intent.removeExtra("engagement_push_notification_data_payload");
                bundle.remove("engagement_notification_payload");
                intent.removeExtra("engagement_notification_payload");
            }else if(bundle.containsKey("engagement_push_notification_data_payload_in_kill_state")){
                if (bundle.getBundle("engagement_push_notification_data_payload_in_kill_state") != null){
                    try{
                        Bundle messageKillState = bundle.getBundle("engagement_push_notification_data_payload_in_kill_state");
                        if (messageKillState.containsKey("alert") && messageKillState.get("alert") != null
                                && messageKillState.getString("alert") != null){

                            JSONObject messageJSONObject = new JSONObject(messageKillState.getString("alert"));
                            if (messageJSONObject.has("is_hero_platform") && messageJSONObject.get("is_hero_platform") != null && messageJSONObject.getBoolean("is_hero_platform")){

                                if (messageJSONObject.has("is_silent") && messageJSONObject.get("is_silent") != null && messageJSONObject.getBoolean("is_silent")){

                                    if (pushDataHandler != null){
                                        // Here the handler receives the nested Bundle rather than
                                        // a map.
                                        pushDataHandler.onReceived(messageKillState);
                                    }

                                }else if (messageJSONObject.has("is_silent") && messageJSONObject.get("is_silent") != null && !messageJSONObject.getBoolean("is_silent")){
                                    if (messageJSONObject.has("user_id") && messageJSONObject.get("user_id") != null && messageJSONObject.getString("user_id") != null
                                            && PreferenceStore.getStringWithContext("user_id",null,Engagement.getInstance().getContext())!=null
                                            && messageJSONObject.getString("user_id").equalsIgnoreCase(PreferenceStore.getStringWithContext("user_id",null,Engagement.getInstance().getContext()))) {

                                        try {
                                            if (messageJSONObject.has("track_key") && messageJSONObject.get("track_key") != null && messageJSONObject.getString("track_key") != null) {
                                                PreferenceStore.putString("track_key", messageJSONObject.getString("track_key"));
                                            }
                                            String myFormat = "yyyy-MM-dd HH:mm:ss";
                                            PreferenceStore.putString("campaign_receive_date", new SimpleDateFormat(myFormat, Locale.ENGLISH).format(new Date()));
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                        CampaignSender.getInstance().sendReceiveEvent(new ApiCallback() {
                                            @Override
                                            public void onStarted() {
                                            }

                                            @Override
                                            public void onSuccess(JSONObject result) {
                                            }

                                            @Override
                                            public void onFailure(String error) {
                                            }
                                        });

                                    }
                                }
                            }else{
                                if (pushDataHandler != null){
                                    pushDataHandler.onOpened(messageKillState);
                                }
                            }
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}
