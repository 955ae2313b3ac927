/*
 * Builds one invite text from the message and an optional link, shows the message with optional
 * large and small images, and sends the text through the app behind the tapped button. WhatsApp
 * and Messenger get a plain-text share aimed at their package, with the chooser as fallback, and
 * SMS opens the messaging app with the text as the body. Every launch goes through start, which
 * uses the fragment when it is attached and turns a failed launch into false. The callback hears
 * of a channel only when its launch succeeded.
 */
package com.zalmefen.connect.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalmefen.connect.common.CommonUtils;
import com.zalmefen.uaeexchange.R;

/**
 * Invites a friend to a merchant by WhatsApp, Messenger or SMS: the message and the merchant's
 * link go out through the chosen app, and the callback hears which channel was used.
 */
public class InviteDialog extends Dialog implements View.OnClickListener {

    private Activity activity;
    private Fragment fragment;
    private String inviteText;
    /**
     * Optional and set after construction; without it, invites still go out but are not reported.
     */
    private InviteCallback callback;

    private View whatsappButton;
    private View messengerButton;
    private View smsButton;
    private ImageView closeButton;

    public interface InviteCallback {
        void onWhatsappInvite();

        void onMessengerInvite();

        void onSmsInvite();
    }

    public InviteDialog(Activity activity, Fragment fragment, String message, String largeImageUrl,
                        String smallImageUrl, String url) {
        super(activity, R.style.dialog_style_animation);
        setContentView(R.layout.dialog_screens_invite);
        this.activity = activity;
        this.fragment = fragment;
        // Example: the message "Join me" and a link give "Join me", a newline, then the link; an
        // empty or null link adds nothing, and a null message starts from an empty string.
        inviteText = message != null ? message : "";
        if (url != null && !url.equals("")) {
            inviteText = inviteText + "\n" + url;
        }

        ((TextView) findViewById(R.id.tv_screens_invite_message)).setText(message);

        ImageView largeImage = findViewById(R.id.iv_screens_invite_image);
        // An image without a URL is hidden rather than left blank, and the small logo follows the
        // same rule.
        if (largeImageUrl != null && !largeImageUrl.equals("")) {
            CommonUtils.loadImage(largeImage, largeImageUrl);
        } else {
            largeImage.setVisibility(View.GONE);
        }
        ImageView logo = findViewById(R.id.iv_screens_invite_logo);
        if (smallImageUrl != null && !smallImageUrl.equals("")) {
            CommonUtils.loadImage(logo, smallImageUrl);
        } else {
            logo.setVisibility(View.GONE);
        }

        whatsappButton = findViewById(R.id.btn_screens_invite_whatsapp);
        whatsappButton.setOnClickListener(this);
        messengerButton = findViewById(R.id.btn_screens_invite_messenger);
        messengerButton.setOnClickListener(this);
        smsButton = findViewById(R.id.btn_screens_invite_sms);
        smsButton.setOnClickListener(this);
        closeButton = findViewById(R.id.iv_close);
        closeButton.setOnClickListener(this);
    }

    public void setInviteCallback(InviteCallback callback) {
        this.callback = callback;
    }

    /**
     * The text goes to the given app, or through the system chooser when that app is missing.
     */
    private boolean sendTo(String packageName) {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_TEXT, inviteText);
        send.setPackage(packageName);
        // A null result means no activity in that package takes the share, so the package is
        // cleared and the user picks an app from the chooser.
        if (send.resolveActivity(activity.getPackageManager()) == null) {
            send.setPackage(null);
            return start(Intent.createChooser(send, activity.getResources().getString(R.string.screens_invite_title)));
        }
        return start(send);
    }

    private boolean start(Intent intent) {
        try {
            // A fragment that is absent or not attached falls back to the activity.
            if (fragment != null && fragment.isAdded()) {
                fragment.startActivity(intent);
            } else {
                activity.startActivity(intent);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public void onClick(View view) {
        if (view == closeButton) {
            cancel();
            return;
        }
        if (view == whatsappButton) {
            if (sendTo("com.whatsapp") && callback != null) {
                callback.onWhatsappInvite();
            }
        } else if (view == messengerButton) {
            if (sendTo("com.facebook.orca") && callback != null) {
                callback.onMessengerInvite();
            }
        } else if (view == smsButton) {
            // smsto with no number lets the user pick the recipient; the text goes in the sms_body
            // extra rather than in EXTRA_TEXT.
            Intent sms = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
            sms.putExtra("sms_body", inviteText);
            if (start(sms) && callback != null) {
                callback.onSmsInvite();
            }
        } else {
            // Other views leave the dialog open.
            return;
        }
        // Reached after any channel button, so the dialog closes even when the launch failed.
        dismiss();
    }
}
