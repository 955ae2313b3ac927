/*
 * Receives push messages and hands each one to the Engagement SDK, together with callbacks that
 * decide what happens next. onMessageReceived copies any notification fields into a JSON object
 * under engagement_push_ keys. The SDK's onReceived callbacks open the message link in a viewing
 * app, the onOpened callbacks feed the message's data map to handleDataPayload, and the
 * StringCallback opens the URL the SDK passes. handleDataPayload either broadcasts the payload to
 * the running app or, when the app is not in the foreground, posts a system notification that
 * opens the home screen. Errors at each stage are printed and swallowed.
 */
package com.zalmefen.uaeexchange;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import com.quavalio.Engagement;
import com.quavalio.callbacks.PushDataHandler;
import com.quavalio.callbacks.StringCallback;
import com.google.firebase.messaging.RemoteMessage;
import com.zalmefen.connect.homecontrolers.HomeFragmentActivity;

import java.util.Map;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class FirebaseMessagingService extends com.google.firebase.messaging.FirebaseMessagingService
{

    /**
     * Parses the data text and reads its "notification" object. If the app is in the foreground it
     * broadcasts the object; otherwise it posts a system notification. Any failure is logged and
     * dropped.
     */
    private void handleDataPayload(Context context, String data)
    {
        try
        {
            JSONObject jsonData = new JSONObject(data);
            // Data text without a "notification" object throws here, and the catch below then
            // drops the message.
            JSONObject pushData = jsonData.getJSONObject("notification");
            // The app counts as on top when its process has foreground importance.
            ActivityManager.RunningAppProcessInfo myProcess = new ActivityManager.RunningAppProcessInfo();
            // getMyMemoryState fills the given object with this process's state; its importance
            // decides between a broadcast and a notification.
            ActivityManager.getMyMemoryState(myProcess);
            if (myProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND)
            {
                // The same action and extra are sent twice: once in-process through
                // LocalBroadcastManager, and once as a system broadcast limited to this package by
                // setPackage, so receivers registered either way get it.
                LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(context);
                Intent bcIntent = new Intent("com.zalmefen.UEX");
                bcIntent.putExtra("push_notification_data_UEX", pushData.toString());
                localBroadcastManager.sendBroadcast(bcIntent);
                Intent intent = new Intent("com.zalmefen.UEX");
                intent.setPackage(context.getPackageName());
                intent.putExtra("push_notification_data_UEX", pushData.toString());
                context.sendBroadcast(intent);
            } else
            {
                showNotification(context, pushData);
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Builds and posts a notification whose text is the payload's "msg" value and whose tap opens
     * the home screen with the full payload as an extra. A missing "msg" throws, and nothing is
     * shown.
     */
    private void showNotification(Context context, JSONObject pushData)
    {
        try
        {
            NotificationCompat.Builder mBuilder;
            // Below Android O the builder takes no channel; from O on it is tied to
            // default_channel_id, which is created further down if it is missing.
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.O)
            {
                mBuilder = new NotificationCompat.Builder(context)
                        .setAutoCancel(true)
                        .setDefaults(Notification.DEFAULT_SOUND)
                        .setContentTitle(context.getResources().getString(R.string.app_name));
            } else
            {
                try
                {
                    mBuilder = new NotificationCompat.Builder(context, "default_channel_id")
                            .setAutoCancel(true)
                            .setDefaults(Notification.DEFAULT_SOUND)
                            .setContentTitle(context.getResources().getString(R.string.app_name));
                } catch (NoSuchMethodError e)
                {
                    // Older support libraries lack the two-argument constructor, so the call fails
                    // with NoSuchMethodError and falls back to the builder without a channel.
                    mBuilder = new NotificationCompat.Builder(context)
                            .setAutoCancel(true)
                            .setDefaults(Notification.DEFAULT_SOUND)
                            .setContentTitle(context.getResources().getString(R.string.app_name));
                }
            }

            mBuilder.setContentText(pushData.getString("msg"));// Content
            Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            // On O and later, the channel's sound settings apply instead of this per-notification
            // sound.
            mBuilder.setSound(soundUri);
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP)
            {
                mBuilder.setSmallIcon(R.drawable.ic_launcher);
                // The accent color is only set from Lollipop on.
                mBuilder.setColor(context.getResources().getColor(R.color.color_primary));
            } else
                mBuilder.setSmallIcon(R.drawable.ic_launcher);//icon

            Bundle bundle = new Bundle();
            bundle.putString("push_notification_data_UEX", pushData.toString());
            Intent launchIntent;
            launchIntent = new Intent(context, HomeFragmentActivity.class);
            // NEW_TASK is needed to start an activity from a non-activity context; together with
            // CLEAR_TASK it replaces any existing task of the app with the home screen.
            launchIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            launchIntent.putExtras(bundle);
            // A random request code from 0 to 899999 keeps each tap intent apart. With flags 0 and
            // a repeated code, Android would hand back the earlier PendingIntent with its old
            // extras, because intent matching ignores extras.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, new Random().nextInt(900000), launchIntent, 0);
            mBuilder.setContentIntent(pendingIntent);

            // A random id in the same range is used with the fixed tag; a repeated id for that tag
            // replaces the earlier notification instead of adding a new one.
            int notificationId = new Random().nextInt(900000);

            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            {
                // The channel is created only once; later calls find it and reuse its settings,
                // which Android does not let the app change after creation.
                NotificationChannel channel = notificationManager.getNotificationChannel("default_channel_id");
                CharSequence name = "Default Channel";
                if (channel == null)
                {
                    channel = new NotificationChannel("default_channel_id", name, NotificationManager.IMPORTANCE_HIGH);
                    channel.enableVibration(true);
                    AudioAttributes att = new AudioAttributes.Builder()
                            .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                            .setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE)
                            .build();
                    channel.setSound(soundUri, att);
                    // Values are milliseconds that alternate off and on, starting with a 100 ms
                    // wait before the first 200 ms vibration.
                    channel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
                    notificationManager.createNotificationChannel(channel);
                }
            }
            notificationManager.notify("default_channel_id", notificationId, mBuilder.build());
        } catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage)
    {
        // Nothing happens unless the message carries a data map; a notification part alone is not
        // enough.
        if (null != remoteMessage && null != remoteMessage.getData())
        {
            // Stays null when the message has no notification part, and the SDK then receives null
            // in place of these fields.
            JSONObject osJSONObject = null;
            if (null != remoteMessage && null != remoteMessage.getNotification())
            {
                osJSONObject = new JSONObject();
                // Each present field is copied under its own engagement_push_ key; absent fields
                // are left out rather than stored as null.
                if (null != remoteMessage && null != remoteMessage.getNotification().getBody())
                {
                    try
                    {
                        osJSONObject.put("engagement_push_body", remoteMessage.getNotification().getBody());
                    } catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                }
                if (null != remoteMessage && null != remoteMessage.getNotification().getTitle())
                {
                    try
                    {
                        osJSONObject.put("engagement_push_title", remoteMessage.getNotification().getTitle());
                    } catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                }
                if (null != remoteMessage && null != remoteMessage.getNotification().getIcon())
                {
                    try
                    {
                        osJSONObject.put("engagement_push_icon", remoteMessage.getNotification().getIcon());
                    } catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                }
                if (null != remoteMessage && null != remoteMessage.getNotification().getLink())
                {
                    try
                    {
                        osJSONObject.put("engagement_push_link", remoteMessage.getNotification().getLink());
                    } catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                }
                if (null != remoteMessage && null != remoteMessage.getNotification().getColor())
                {
                    try
                    {
                        osJSONObject.put("engagement_push_background_color", remoteMessage.getNotification().getColor());
                    } catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                }
            }
            // The SDK receives the home screen as the target activity, the launcher icon, and the
            // two callback objects below.
            Engagement.handleMessage(getApplicationContext(),
                    remoteMessage.getData(), osJSONObject, HomeFragmentActivity.class, R.drawable.ic_launcher, new PushDataHandler()
                    {
                        @Override
                        public void onReceived(Bundle data)
                        {
                            // Opens the notification's link, if there is one, in whatever app
                            // handles it; NEW_TASK is needed because the start goes through the
                            // application context.
                            if (null != remoteMessage && null != remoteMessage.getNotification() && null != remoteMessage.getNotification().getLink() && null != remoteMessage.getNotification().getLink().toString())
                            {
                                try
                                {
                                    Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                                    browserIntent.setData(Uri.parse(remoteMessage.getNotification().getLink().toString()));
                                    browserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    AppClass.getAppContext().startActivity(browserIntent);
                                } catch (Exception e)
                                {
                                    e.printStackTrace();
                                }
                            }
                        }

                        @Override
                        public void onReceived(Map<String, String> data)
                        {
                            // Same link handling for the map form of the callback.
                            if (null != remoteMessage && null != remoteMessage.getNotification() && null != remoteMessage.getNotification().getLink() && null != remoteMessage.getNotification().getLink().toString())
                            {
                                try
                                {
                                    Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                                    browserIntent.setData(Uri.parse(remoteMessage.getNotification().getLink().toString()));
                                    browserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    AppClass.getAppContext().startActivity(browserIntent);
                                } catch (Exception e)
                                {
                                    e.printStackTrace();
                                }
                            }
                        }

                        @Override
                        public void onOpened(Bundle payload)
                        {
                            // Only a non-empty data map is passed on; handleDataPayload parses the
                            // text that Map.toString() gives for it.
                            if (null != remoteMessage && null != remoteMessage.getData() && remoteMessage.getData().keySet().size() > 0)
                                handleDataPayload(getApplicationContext(), remoteMessage.getData().toString());
                        }

                        @Override
                        public void onOpened(Map<String, String> payload)
                        {
                            if (null != remoteMessage && null != remoteMessage.getData() && remoteMessage.getData().keySet().size() > 0)
                                handleDataPayload(getApplicationContext(), remoteMessage.getData().toString());
                        }
                    }, new StringCallback()
                    {
                        @Override
                        public void onResult(String payload)
                        {
                            // Opens the URL string from the SDK in a new task from the application
                            // context; a malformed or unhandled link is printed and ignored.
                            try
                            {
                                Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                                browserIntent.setData(Uri.parse(payload));
                                browserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                AppClass.getAppContext().startActivity(browserIntent);
                            } catch (Exception e)
                            {
                                e.printStackTrace();
                            }
                        }
                    });
        }
    }

}
