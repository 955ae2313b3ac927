/*
 * A full-width in-app message 160 dp tall with 8 dp margins; the position argument decides where
 * it sits.
 */
package com.quavalio.UIViews;

import android.app.Activity;

/**
 * In-app message shown as a strip across the bottom of the screen; it appears as soon as it is made.
 */
public class BottomView extends InAppMessageView {

    public BottomView(Activity activity, String link, String position) {
        super(activity, link, position, 160, 8);
    }
}
