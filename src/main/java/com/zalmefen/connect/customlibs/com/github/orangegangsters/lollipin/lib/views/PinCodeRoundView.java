/*
 * Shows PIN progress as a row of dots. setPinLength must run first: it clears the row and adds one
 * child view per digit, each backed by a state list that draws a filled oval while the view is
 * activated and a ring otherwise. refresh then only flips each child's activated flag, so no
 * drawables are rebuilt on each keystroke. Calling setPinLength again throws away the old marks
 * and their state.
 */
package com.zalmefen.connect.customlibs.com.github.orangegangsters.lollipin.lib.views;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A row of round marks, one for each digit of the PIN: a ring while the digit is missing, a
 * filled dot once it is entered.
 */
public class PinCodeRoundView extends LinearLayout {
    private static final int DOT_COLOR = 0xFF333333;

    public PinCodeRoundView(Context context) {
        super(context);
        init();
    }

    public PinCodeRoundView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PinCodeRoundView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
    }

    public void setPinLength(int pinLength) {
        removeAllViews();
        float density = getResources().getDisplayMetrics().density;
        // Marks are 14 dp with an 8 dp margin on every side; at density 2.0 that gives 28 px dots
        // with 32 px between neighbours.
        int size = Math.round(14 * density);
        int margin = Math.round(8 * density);
        for (int i = 0; i < pinLength; i++) {
            GradientDrawable filled = new GradientDrawable();
            filled.setShape(GradientDrawable.OVAL);
            filled.setColor(DOT_COLOR);
            GradientDrawable empty = new GradientDrawable();
            empty.setShape(GradientDrawable.OVAL);
            // The ring's stroke is about one dp but never below 1 px, so it stays visible at low
            // densities.
            empty.setStroke(Math.max(1, Math.round(density)), DOT_COLOR);
            StateListDrawable dot = new StateListDrawable();
            // A state list uses the first entry that matches, so the activated entry must come
            // before the empty catch-all or no mark would ever fill.
            dot.addState(new int[]{android.R.attr.state_activated}, filled);
            dot.addState(new int[0], empty);

            View mark = new View(getContext());
            mark.setBackground(dot);
            LayoutParams params = new LayoutParams(size, size);
            params.setMargins(margin, margin, margin, margin);
            addView(mark, params);
        }
    }

    /**
     * Fills the marks of the digits entered so far and empties the rest.
     *
     * @param enteredLength how many digits are entered
     */
    public void refresh(int enteredLength) {
        // With enteredLength 2 on four marks, marks 0 and 1 fill and 2 and 3 empty; a value above
        // the child count fills all of them, and zero or less fills none.
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setActivated(i < enteredLength);
        }
    }
}
