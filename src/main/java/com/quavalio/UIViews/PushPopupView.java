/*
 * Builds the whole dialog in the constructor but shows nothing until show is called. Each look
 * value is chosen in order: first what the message carries, then the registered user's setting,
 * then a fixed default. With no Engagement instance or no user, only message values and defaults
 * are used. All sizes come from one padding of 16 dp, scaled by the screen density.
 */
package com.quavalio.UIViews;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavalio.Engagement;
import com.quavalio.callbacks.StringCallback;
import com.quavalio.model.EngagementUser;

/**
 * A push message shown in a popup over the current activity: icon and title, body, an Open button
 * when the message has a link (handed to the callback) and a Close button. The icon is an image
 * resource named by the message, else the registered user's header image; the colours are the
 * message's background, else the user's header colours.
 */
public class PushPopupView {

    private final Dialog dialog;

    public PushPopupView(Activity activity, String title, String body, String image, String backgroundColor,
                         final String link, final StringCallback callback) {
        // Checks the instance first, so the popup can be built before initialize or registerUser
        // has run.
        EngagementUser user = Engagement.getInstance() != null ? Engagement.getInstance().getUser() : null;
        // At density 3.0 this is 48 px; the icon is three paddings square, which is 48 dp.
        int padding = (int) (16 * activity.getResources().getDisplayMetrics().density);
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(padding, padding, padding, padding);
        layout.setBackgroundColor(parseColor(backgroundColor,
                user != null ? user.getPushNotificationHeaderBackgroundColor() : null, Color.WHITE));

        LinearLayout header = new LinearLayout(activity);
        header.setGravity(Gravity.CENTER_VERTICAL);
        // An empty image name from the message counts as none, so the user's header image is used
        // instead.
        String imageName = !TextUtils.isEmpty(image) ? image : (user != null ? user.getPushNotificationHeaderImage() : null);
        // imagesDirectoryName is the resource type searched, and "drawable" is used when the user
        // gives none.
        String imageType = user != null && user.getImagesDirectoryName() != null ? user.getImagesDirectoryName() : "drawable";
        // getIdentifier returns 0 when no resource matches, and 0 also stands for no name; in
        // either case no icon is added.
        int imageId = imageName == null ? 0
                : activity.getResources().getIdentifier(imageName, imageType, activity.getPackageName());
        // A found icon is still left out when the registered user hides banner icons.
        if (imageId != 0 && (user == null || !user.isPushBannerIconHidden())) {
            ImageView iconView = new ImageView(activity);
            iconView.setImageResource(imageId);
            header.addView(iconView, new LinearLayout.LayoutParams(padding * 3, padding * 3));
        }
        TextView titleView = new TextView(activity);
        titleView.setText(title);
        titleView.setTextSize(18);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        titleView.setPadding(padding / 2, 0, 0, 0);
        // Title and body colours come only from the user, never from the message; black is used
        // when they are unset or do not parse.
        titleView.setTextColor(parseColor(user != null ? user.getPushNotificationHeaderTitleTextColor() : null, null, Color.BLACK));
        header.addView(titleView);
        layout.addView(header);

        TextView bodyView = new TextView(activity);
        bodyView.setText(body);
        bodyView.setPadding(0, padding, 0, padding);
        bodyView.setTextColor(parseColor(user != null ? user.getPushNotificationHeaderBodyTextColor() : null, null, Color.BLACK));
        layout.addView(bodyView);

        LinearLayout buttons = new LinearLayout(activity);
        buttons.setGravity(Gravity.END);
        // Without a link there is only Close, so the callback can never run.
        if (!TextUtils.isEmpty(link)) {
            Button openButton = new Button(activity);
            openButton.setText("Open");
            openButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog closes before the callback runs, so the app can open the link
                    // without the popup over it.
                    dialog.dismiss();
                    if (callback != null) {
                        callback.onResult(link);
                    }
                }
            });
            buttons.addView(openButton);
        }
        Button closeButton = new Button(activity);
        closeButton.setText("Close");
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        buttons.addView(closeButton);
        layout.addView(buttons);

        dialog.setContentView(layout);
    }

    /**
     * The first of the two colour texts ("#RRGGBB") that parses, else the default.
     */
    private static int parseColor(String color, String fallback, int defaultColor) {
        // Tries color, then fallback: for ("#GG0000", "#FF0000", white) the first throws and is
        // skipped, giving red; two empty or unparseable texts give the default.
        for (String value : new String[]{color, fallback}) {
            if (!TextUtils.isEmpty(value)) {
                try {
                    return Color.parseColor(value);
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
            }
        }
        return defaultColor;
    }

    public void show() {
        dialog.show();
    }
}
