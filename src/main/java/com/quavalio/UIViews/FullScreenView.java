/*
 * Passes MATCH_PARENT as the height and no margin, so the message covers the whole content area.
 */
package com.quavalio.UIViews;

import android.app.Activity;

/**
 * In-app message that fills the screen; it appears as soon as it is made.
 */
public class FullScreenView extends InAppMessageView {

    public FullScreenView(Activity activity, String link, String position) {
        super(activity, link, position, LayoutParams.MATCH_PARENT, 0);
    }
}
