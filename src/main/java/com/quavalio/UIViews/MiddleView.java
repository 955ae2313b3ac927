/*
 * A full-width in-app message 320 dp tall with 24 dp margins, placed by its position argument.
 */
package com.quavalio.UIViews;

import android.app.Activity;

/**
 * In-app message shown as a box in the middle of the screen; it appears as soon as it is made.
 */
public class MiddleView extends InAppMessageView {

    public MiddleView(Activity activity, String link, String position) {
        super(activity, link, position, 320, 24);
    }
}
