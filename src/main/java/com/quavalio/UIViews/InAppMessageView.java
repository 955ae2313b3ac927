/*
 * Builds the whole message in its constructor. A WebView with JavaScript turned on loads the link,
 * a close square sits over its top end corner, and the view then adds itself to the activity's
 * content frame. Subclasses choose only the height and margin in dp, which the screen density
 * turns into pixels.
 */
package com.quavalio.UIViews;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * An in-app message: the page at its link in a WebView, laid over the activity's content and
 * removed again with the close control in its corner. The position ("top", "middle", "bottom";
 * anything else counts as top) places it; each kind of view gives its height and margin.
 */
abstract class InAppMessageView extends FrameLayout {

    InAppMessageView(Activity activity, String link, String position, int heightDp, int marginDp) {
        super(activity);
        float density = activity.getResources().getDisplayMetrics().density;
        setBackgroundColor(Color.WHITE);

        WebView webView = new WebView(activity);
        webView.getSettings().setJavaScriptEnabled(true);
        // Links inside the message open in the message itself.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(link);
        addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        TextView closeView = new TextView(activity);
        closeView.setText("\u00D7");
        closeView.setContentDescription("Close");
        closeView.setTextSize(22);
        closeView.setTextColor(Color.WHITE);
        closeView.setBackgroundColor(0xAA000000);
        closeView.setGravity(Gravity.CENTER);
        closeView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        int closeSize = (int) (40 * density);
        // Added after the WebView so it is drawn over the page; 40 dp is 80 px at density 2.0.
        addView(closeView, new LayoutParams(closeSize, closeSize, Gravity.TOP | Gravity.END));

        int gravity;
        if ("bottom".equals(position)) {
            gravity = Gravity.BOTTOM;
        } else if ("middle".equals(position)) {
            gravity = Gravity.CENTER;
        } else {
            gravity = Gravity.TOP;
        }
        // MATCH_PARENT is -1 and must pass through unscaled: multiplied by density 2.0 it would
        // become -2, which is WRAP_CONTENT.
        int height = heightDp == LayoutParams.MATCH_PARENT ? LayoutParams.MATCH_PARENT : (int) (heightDp * density);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, height, gravity);
        // One margin on all four sides; for example, 8 dp at density 2.0 gives 16 px.
        int margin = (int) (marginDp * density);
        params.setMargins(margin, margin, margin, margin);
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(this, params);
    }

    public void dismiss() {
        // Returns quietly when already detached, so a second dismiss does nothing.
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }
}
