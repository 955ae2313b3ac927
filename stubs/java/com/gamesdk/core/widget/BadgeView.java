// Stand-in for the game SDK's BadgeView: a plain view.
package com.gamesdk.core.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class BadgeView extends View {
    public BadgeView(Context context) {
        super(context);
    }

    public BadgeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
