/*
 * Builds a twelve-cell keypad in code and passes each tapped key to a single listener. init walks
 * KEYS in order and opens a new horizontal row at every third entry, so the array's order is the
 * grid: four rows of three. Each live cell stores its enum in its view tag, and onClick reads it
 * back from there. A press reaches the listener only while the view is enabled and a listener is
 * set, and onKeyboardClick is always followed at once by onRippleAnimationEnd.
 */
package com.zalmefen.connect.customlibs.com.github.orangegangsters.lollipin.lib.views;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalmefen.connect.customlibs.com.github.orangegangsters.lollipin.lib.interfaces.KeyboardButtonClickedListener;
import com.zalmefen.connect.customlibs.com.github.orangegangsters.lollipin.lib.enums.KeyboardButtonEnum;

/**
 * A PIN keypad of four rows: 1-3, 4-6, 7-9 and 0 with the clear button. Each press goes to the
 * listener while the view is enabled.
 */
public class KeyboardView extends LinearLayout implements View.OnClickListener {
    /**
     * Read three entries per row; the null entry makes a blank cell with no tag or click listener,
     * which keeps 0 in the middle column under 8.
     */
    private static final KeyboardButtonEnum[] KEYS = {
            KeyboardButtonEnum.BUTTON_1, KeyboardButtonEnum.BUTTON_2, KeyboardButtonEnum.BUTTON_3,
            KeyboardButtonEnum.BUTTON_4, KeyboardButtonEnum.BUTTON_5, KeyboardButtonEnum.BUTTON_6,
            KeyboardButtonEnum.BUTTON_7, KeyboardButtonEnum.BUTTON_8, KeyboardButtonEnum.BUTTON_9,
            null, KeyboardButtonEnum.BUTTON_0, KeyboardButtonEnum.BUTTON_CLEAR};

    private KeyboardButtonClickedListener listener;

    public KeyboardView(Context context) {
        super(context);
        init(context);
    }

    public KeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public KeyboardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        setOrientation(VERTICAL);
        // Row height is 56 dp in pixels; at density 2.0 each row is 112 px.
        int rowHeight = Math.round(56 * getResources().getDisplayMetrics().density);
        LinearLayout row = null;
        for (int i = 0; i < KEYS.length; i++) {
            // Indexes 0, 3, 6 and 9 start rows, and because i = 0 always creates one first, row is
            // never null when a key is added.
            if (i % 3 == 0) {
                row = new LinearLayout(context);
                addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, rowHeight));
            }
            TextView key = new TextView(context);
            key.setGravity(Gravity.CENTER);
            key.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
            if (KEYS[i] != null) {
                // Digits show their value; clear shows a label instead of -1.
                key.setText(KEYS[i] == KeyboardButtonEnum.BUTTON_CLEAR ? "Del" : String.valueOf(KEYS[i].getButtonValue()));
                // The tag is the only link from a cell back to its button, and onClick casts it
                // back to the enum.
                key.setTag(KEYS[i]);
                StateListDrawable background = new StateListDrawable();
                background.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(0x33000000));
                background.addState(new int[0], new ColorDrawable(0));
                key.setBackground(background);
                key.setOnClickListener(this);
            }
            // Width 0 with weight 1 splits every row into three equal cells, the blank one
            // included.
            row.addView(key, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
    }

    public void setKeyboardButtonClickedListener(KeyboardButtonClickedListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        if (isEnabled() && listener != null) {
            listener.onKeyboardClick((KeyboardButtonEnum) v.getTag());
            listener.onRippleAnimationEnd();
        }
    }
}
