/*
 * A full-width in-app message 72 dp tall without margins, placed by the position argument it is
 * given.
 */
package com.quavalio.UIViews;

import android.app.Activity;

/**
 * In-app message shown as a banner across the full width, at the top; it appears as soon as it
 * is made.
 */
public class BannerView extends InAppMessageView {

    public BannerView(Activity activity, String link, String position) {
        super(activity, link, position, 72, 0);
    }
}
