/*
 * Lets the user share a merchant's selected offers with an email address. The constructor works
 * out a tint color from pingSource, binds and tints the views, and sums the offer counts into the
 * description. It then fills in the remaining-shares note and logs an open event. Send checks for
 * an empty email, the user's own email and an invalid pattern, showing an ErrorDialog for each. A
 * valid address opens ConfirmShareDialog, whose confirm passes the trimmed email and the same map
 * to the listener and then closes this dialog. Analytics events go under "Ping Card" with the
 * merchant id as JSON.
 */
package com.zalmefen.connect.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalmefen.connect.analyticshandlers.AnalyticsEventJsonHandler;
import com.zalmefen.connect.common.CommonUtils;
import com.zalmefen.connect.common.UserPrefs;
import com.zalmefen.connect.models.ModelMerchant;
import com.zalmefen.uaeexchange.R;

import java.util.HashMap;
import java.util.Set;

public class ShareOffersDialog extends Dialog implements View.OnClickListener {

    private ImageView closeButton;
    private Button sendButton;
    private EditText emailInput;
    private TextView offersDescView;
    private Button cancelButton;
    private Context context;
    /**
     * Zero means no tint, and both tint helpers skip it; a parsed color that equals 0 is also
     * treated as no tint.
     */
    private int tintColor = 0;
    private OnShareListener listener;
    /**
     * Merchant id mapped to the number of offers selected for it; only the values are summed here.
     */
    private HashMap<Long, Integer> offersByMerchant;
    /**
     * Filled by updateTitle. Calling updateTitle again would add the counts a second time.
     */
    private int totalOffers = 0;
    private String pingSource;
    private ModelMerchant merchant;
    private TextView remainingNoteView;

    public interface OnShareListener {

        void onShare(String email, HashMap<Long, Integer> offersByMerchant);
    }

    public ShareOffersDialog(Context context, ModelMerchant merchant, String pingSource, HashMap<Long, Integer> offersByMerchant, OnShareListener listener) {

        super(context, R.style.dialog_style_animation);

        setContentView(R.layout.dialog_share_offers);

        this.merchant = merchant;

        this.context = context;

        this.listener = listener;

        this.offersByMerchant = offersByMerchant;

        this.pingSource = pingSource;

        // Must run before bindViews, because the tint helpers read tintColor while the views are
        // bound.
        loadTintColor();

        bindViews();

        // Must come after bindViews, which assigns remainingNoteView.
        updateRemainingNote();

        //Log - click_card_open
        if (merchant != null)
            AnalyticsEventJsonHandler.logEvent(context, "Ping Card", "click_card_open", "{\"merchant_id\":\"" + merchant.getId() + "\"}", true);

    }

    private void bindViews() {

        closeButton = findViewById(R.id.iv_close);
        closeButton.setOnClickListener(this);

        ImageView giftIconView = findViewById(R.id.iv_gift_icon);
        applyTint(giftIconView.getDrawable());

        sendButton = findViewById(R.id.btn_send);
        sendButton.setOnClickListener(this);

        applyTint(sendButton.getBackground());

        TextView titleView = findViewById(R.id.tv_title);
        applyTextTint(titleView);

        offersDescView = findViewById(R.id.tv_offers_sel_desc);
        applyTextTint(offersDescView);

        emailInput = findViewById(R.id.et_share_email);

        cancelButton = findViewById(R.id.btn_cancel);
        cancelButton.setOnClickListener(this);

        remainingNoteView = findViewById(R.id.tv_remainig_note);

        applyTint(cancelButton.getBackground());

        updateTitle();

    }

    private void applyTint(Drawable drawable) {

        try {
            if (tintColor != 0) {
                // SRC_IN replaces the drawable's colors with the tint and keeps its alpha, so the
                // icon shape stays.
                drawable.setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);
            }

        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void applyTextTint(TextView view) {

        try {

            if (tintColor != 0) {

                view.setTextColor(tintColor);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private boolean isValidEmail(CharSequence target) {

        // Null counts as invalid; otherwise the whole text must match Android's
        // Patterns.EMAIL_ADDRESS.
        if (target == null) {
            return false;
        } else {

            boolean status = false;

            try {
                status = Patterns.EMAIL_ADDRESS.matcher(target).matches();
            } catch (Exception e) {
                e.printStackTrace();
            }

            return status;
        }
    }

    private void updateTitle() {

        try {
            // For example, {10→2, 11→1} gives 3. An exception, such as unboxing a null count,
            // stops the loop and keeps the partial sum.
            Set<Long> merchantIds = offersByMerchant.keySet();

            for (Long id : merchantIds) {
                totalOffers = totalOffers + offersByMerchant.get(id);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        try {

            if (merchant.getName() != null) {

                // The plural string is used only above 1; a total of 0 or 1 uses the singular. A
                // null merchant name is replaced by an empty string.
                if (totalOffers > 1) {

                    offersDescView.setText(String.format(context.getResources().getString(R.string.you_want_to_share_offers), "" + totalOffers, merchant.getName()));
                } else {

                    offersDescView.setText(String.format(context.getResources().getString(R.string.you_want_to_share_offer), "" + totalOffers, merchant.getName()));
                }
            } else {

                if (totalOffers > 1) {

                    offersDescView.setText(String.format(context.getResources().getString(R.string.you_want_to_share_offers), "" + totalOffers, ""));
                } else {

                    offersDescView.setText(String.format(context.getResources().getString(R.string.you_want_to_share_offer), "" + totalOffers, ""));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadTintColor() {

        this.tintColor = CommonUtils.parseColor(pingSource);
    }

    private void confirmShare() {

        // The message shows totalOffers. The email is read again from the input when the user
        // confirms.
        ConfirmShareDialog dialog = new ConfirmShareDialog(context, String.format(context.getResources().getString(R.string.are_you_sure_you_want_to_share), totalOffers + ""), emailInput.getText().toString().trim(),
                new ConfirmShareDialog.OnConfirmShareListener() {

                    @Override
                    public void onConfirm() {

                        if (listener != null) {

                            listener.onShare(emailInput.getText().toString().trim(),
                                    offersByMerchant);
                        }

                        // Closes this dialog only after the listener has been told; onCancel
                        // leaves it open for editing.
                        cancel();
                    }

                    @Override
                    public void onCancel() {

                    }
                });

        dialog.show();
    }

    private void updateRemainingNote() {

        try {
            // Remaining equals the allowed maximum minus shares used. With max 5 and total 1,
            // remaining is 4 and the single string is used. With max 4 and total 3, remaining is 1
            // and the "remaining" string is used. A total of 0, or a total of 1 with remaining ≤
            // 1, falls through to the first-time text, which shows the maximum.
            int remaing = merchant.getCustomer().getMax_number_allowed_shares() - merchant.getCustomer().getTotal_shares();
            if (merchant.getCustomer().getTotal_shares() == 1 && remaing > 1) {
                // The replace call turns any double space in the formatted text into one.
                remainingNoteView.setText(String.format(context.getResources().getString(R.string.you_haved_pinged_single),
                        merchant.getCustomer().getTotal_shares() + "", remaing + "").replace("  ", " "));
            } else if (merchant.getCustomer().getTotal_shares() > 1 && remaing > 1) {
                remainingNoteView.setText(String.format(context.getResources().getString(R.string.you_haved_pinged_multi),
                        merchant.getCustomer().getTotal_shares() + "", remaing + "").replace("  ", " "));
            } else if (merchant.getCustomer().getTotal_shares() > 1 && remaing <= 1) {
                remainingNoteView.setText(String.format(context.getResources().getString(R.string.you_haved_pinged_multi_remaing),
                        merchant.getCustomer().getTotal_shares() + "", remaing + "").replace("  ", " "));
            } else {
                remainingNoteView.setText(String.format(context.getResources().getString(R.string.frist_time_ping),
                                merchant.getCustomer().getMax_number_allowed_shares() + "").replace("  ", " "));
            }
        } catch (Exception e) {
            // A failure here, such as a missing customer, leaves the note with its layout text.
            e.printStackTrace();
        }

    }

    @Override
    public void onClick(View view) {

        if (view == closeButton) {
            cancel();
            //Log - click_close
            AnalyticsEventJsonHandler.logEvent(context, "Ping Card", "click_close", "{\"merchant_id\":\"" + merchant.getId() + "\"}", false);
        }

        else if (view == sendButton) {

            // The checks run in order on the trimmed text; the own-email check uses an exact,
            // case-sensitive comparison.
            if (emailInput.getText().toString().trim().equals("")) {
                ErrorDialog dialog = new ErrorDialog(context, context.getResources().getString(R.string.please_enter_email));
                dialog.show();
            } else if (emailInput.getText().toString().trim().equals(UserPrefs.getUserEmail(context)))
            {
                ErrorDialog dialog = new ErrorDialog(context, context.getResources().getString(R.string.cant_share_with_you));
                dialog.show();
            }

            else if (isValidEmail(emailInput.getText())) {

                confirmShare();
            } else {

                ErrorDialog dialog = new ErrorDialog(context, context.getResources().getString(R.string.enter_valid_email));

                dialog.show();
            }

            //Log - click_ping

            AnalyticsEventJsonHandler.logEvent(context, "Ping Card", "click_ping", "{\"merchant_id\":\"" + merchant.getId() + "\"}", false);
        }

        else if (view == cancelButton) {

            // The event is logged before closing, while the close button closes first and logs
            // afterwards.
            AnalyticsEventJsonHandler.logEvent(context, "Ping Card", "click_cancel", "{\"merchant_id\":\"" + merchant.getId() + "\"}", false);

            cancel();
        }

    }

}
