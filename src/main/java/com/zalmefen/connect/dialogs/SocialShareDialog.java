/*
 * Shows a title chosen by shareType, the share text, an optional points line and image, and three
 * app buttons. A tap builds a plain-text intent with the text and the optional link, aims it at
 * that app's package or at the chooser, starts it for a result with the button's request code and
 * closes the dialog. pendingRequest ties that launch to handleActivityResult, which clears it and
 * calls the matching listener method. Each launch is therefore reported at most once, whatever the
 * result code.
 */
package com.zalmefen.connect.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalmefen.connect.common.CommonUtils;
import com.zalmefen.uaeexchange.R;

/**
 * Lets the user share a level (type 2), a badge (type 3) or a redemption (type 4) to Facebook,
 * Twitter or WhatsApp through an Android share intent. The share is started for a result from the
 * fragment when one is given, so the host must forward onActivityResult to handleActivityResult;
 * the listener hears of a share when the user comes back from the sharing app.
 */
public class SocialShareDialog extends Dialog implements View.OnClickListener {

    /**
     * Distinct codes below 0x10000, so they survive the low-16-bit comparison in
     * handleActivityResult and still tell the three apps apart.
     */
    private static final int REQUEST_FACEBOOK = 3101;
    private static final int REQUEST_TWITTER = 3102;
    private static final int REQUEST_WHATSAPP = 3103;

    private Activity activity;
    /**
     * When it is attached, the share starts from it, so the result comes back through the
     * fragment's onActivityResult.
     */
    private Fragment fragment;
    private String shareText;
    private String shareUrl;
    private ShareActionListener listener;
    /**
     * The request code of the share that was started last, 0 once its result has been handled.
     */
    private int pendingRequest;

    private View facebookButton;
    private View twitterButton;
    private View whatsAppButton;
    private ImageView closeButton;

    public interface ShareActionListener {
        void onFacebookShare();

        void onTwitterShare();

        void onWhatsAppShare();
    }

    /**
     * @param points smiles earned by sharing, "-1" when sharing earns none
     * @param shareType 2 level, 3 badge, 4 redemption; it picks the title
     */
    public SocialShareDialog(Activity activity, Fragment fragment, String shareText, String points,
                             String imageUrl, String shareUrl, int shareType) {
        super(activity, R.style.dialog_style_animation);
        setContentView(R.layout.dialog_screens_social_share);
        this.activity = activity;
        this.fragment = fragment;
        this.shareText = shareText;
        this.shareUrl = shareUrl;

        TextView titleView = findViewById(R.id.tv_screens_share_title);
        if (shareType == 2) {
            titleView.setText(R.string.screens_share_level_title);
        } else if (shareType == 3) {
            titleView.setText(R.string.screens_share_badge_title);
        } else if (shareType == 4) {
            titleView.setText(R.string.screens_share_savings_title);
        } else {
            // Any shareType other than 2, 3 or 4 gets the generic share title.
            titleView.setText(R.string.screens_share_title);
        }

        ((TextView) findViewById(R.id.tv_screens_share_text)).setText(shareText);

        TextView pointsView = findViewById(R.id.tv_screens_share_points);
        // Null, empty and "-1" all hide the line; any other value, "0" included, is put into the
        // earn message.
        if (points != null && !points.equals("") && !points.equals("-1")) {
            pointsView.setVisibility(View.VISIBLE);
            pointsView.setText(String.format(activity.getResources().getString(R.string.screens_share_earn_smiles), points));
        } else {
            pointsView.setVisibility(View.GONE);
        }

        ImageView imageView = findViewById(R.id.iv_screens_share_image);
        if (imageUrl != null && !imageUrl.equals("")) {
            CommonUtils.loadImage(imageView, imageUrl);
        } else {
            // With no image URL the image view is hidden rather than left as a blank space.
            imageView.setVisibility(View.GONE);
        }

        facebookButton = findViewById(R.id.btn_screens_share_facebook);
        facebookButton.setOnClickListener(this);
        twitterButton = findViewById(R.id.btn_screens_share_twitter);
        twitterButton.setOnClickListener(this);
        whatsAppButton = findViewById(R.id.btn_screens_share_whatsapp);
        whatsAppButton.setOnClickListener(this);
        closeButton = findViewById(R.id.iv_close);
        closeButton.setOnClickListener(this);
    }

    public void setShareActionListener(ShareActionListener listener) {
        this.listener = listener;
    }

    /**
     * Builds the text intent for the given app; when that app is not installed the user picks one
     * from the system chooser instead.
     */
    private void share(String packageName, int requestCode) {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        String text = shareText != null ? shareText : "";
        if (shareUrl != null && !shareUrl.equals("")) {
            text = text + "\n" + shareUrl;
        }
        send.putExtra(Intent.EXTRA_TEXT, text);
        send.setPackage(packageName);

        Intent intent = send;
        // If no activity in the named package takes the intent, the package is cleared and the
        // chooser wraps the intent, still under the same request code.
        if (send.resolveActivity(activity.getPackageManager()) == null) {
            send.setPackage(null);
            intent = Intent.createChooser(send, activity.getResources().getString(R.string.screens_share_title));
        }

        try {
            // Set before launching so the returning result can be matched; a launch that throws
            // resets it to 0, so no stale result is reported, and the dialog stays open.
            pendingRequest = requestCode;
            if (fragment != null && fragment.isAdded()) {
                fragment.startActivityForResult(intent, requestCode);
            } else {
                activity.startActivityForResult(intent, requestCode);
            }
            // The dialog is dismissed only when the launch call returned without throwing.
            dismiss();
        } catch (Exception e) {
            pendingRequest = 0;
            e.printStackTrace();
        }
    }

    /**
     * Reports the share that was started last to the listener, once. The code is compared on its
     * low 16 bits, as a fragment's request reaches the activity with its index in the high bits.
     */
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Example: a fragment request of 3101 that arrives as 134173 (2 * 65536 + 3101) masks back
        // to 3101, and a request started directly from the activity passes through unchanged.
        int code = requestCode & 0xffff;
        // Results for other requests, and any further result after the first one was handled, are
        // ignored.
        if (pendingRequest == 0 || code != pendingRequest) {
            return;
        }
        // Cleared before the listener check, so the result is used up even when no listener is
        // set.
        pendingRequest = 0;
        if (listener == null) {
            return;
        }
        if (code == REQUEST_FACEBOOK) {
            listener.onFacebookShare();
        } else if (code == REQUEST_TWITTER) {
            listener.onTwitterShare();
        } else if (code == REQUEST_WHATSAPP) {
            listener.onWhatsAppShare();
        }
    }

    @Override
    public void onClick(View view) {
        if (view == facebookButton) {
            share("com.facebook.katana", REQUEST_FACEBOOK);
        } else if (view == twitterButton) {
            share("com.twitter.android", REQUEST_TWITTER);
        } else if (view == whatsAppButton) {
            share("com.whatsapp", REQUEST_WHATSAPP);
        } else if (view == closeButton) {
            // Closing cancels the dialog without launching anything.
            cancel();
        }
    }
}
