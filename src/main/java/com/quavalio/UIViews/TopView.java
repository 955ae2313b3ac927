package com.quavalio.UIViews;

import android.app.Activity;

/**
 * In-app message shown as a strip across the top of the screen; it appears as soon as it is made.
 */
public class TopView extends InAppMessageView {

    /**
     * A full-width in-app message 160 dp tall with 8 dp margins, placed by its position argument.
     */
    public TopView(Activity activity, String link, String position) {
        super(activity, link, position, 160, 8);
    }
}
