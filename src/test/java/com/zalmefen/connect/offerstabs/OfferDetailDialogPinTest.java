/*
 * Drives the redemption PIN pad of OfferDetailDialog inside a bare Robolectric activity by
 * pressing keys by their visible label and counting the activated round marks. press walks the
 * keyboard's rows and keys and clicks the first key whose text matches, and filled counts the
 * activated children of the mark view. Both helpers are static, so RedeemOfferTest reuses them.
 * AppStatics is reset after each test, so state that one test leaves there does not reach the
 * next.
 */
package com.zalmefen.connect.offerstabs;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalmefen.connect.customlibs.com.github.orangegangsters.lollipin.lib.views.KeyboardView;
import com.zalmefen.connect.customlibs.com.github.orangegangsters.lollipin.lib.views.PinCodeRoundView;
import com.zalmefen.uaeexchange.R;

import com.zalmefen.uaeexchange.AppStatics;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OfferDetailDialogPinTest {

    @After
    public void clearAppStatics() {
        AppStatics.reset();
    }

    @Test
    public void keypadDigitsFillTheRedemptionPinMarks() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        OfferDetailDialog dialog = new OfferDetailDialog(activity);
        KeyboardView keyboard = dialog.findViewById(R.id.pin_code_keyboard_view);
        PinCodeRoundView marks = dialog.findViewById(R.id.pin_code_round_view);
        // Four marks mean a four-digit PIN. The three presses below fill three marks, and Del
        // takes back the last one, which leaves two.
        assertEquals(4, marks.getChildCount());

        press(keyboard, "1");
        press(keyboard, "2");
        press(keyboard, "3");
        assertEquals(3, filled(marks));

        press(keyboard, "Del");
        assertEquals(2, filled(marks));
    }

    /**
     * Assumes every child of the keyboard is a ViewGroup row and every child of a row is a
     * TextView. Another layout throws ClassCastException before the AssertionError at the end can
     * be reached.
     */
    static void press(KeyboardView keyboard, String label) {
        for (int r = 0; r < keyboard.getChildCount(); r++) {
            ViewGroup row = (ViewGroup) keyboard.getChildAt(r);
            for (int k = 0; k < row.getChildCount(); k++) {
                TextView key = (TextView) row.getChildAt(k);
                // contentEquals compares the label against the key's CharSequence by its
                // characters. The first match is clicked and ends the search, so duplicate labels
                // always resolve to the earliest row.
                if (label.contentEquals(key.getText())) {
                    key.performClick();
                    return;
                }
            }
        }
        throw new AssertionError("no key " + label);
    }

    static int filled(PinCodeRoundView marks) {
        int count = 0;
        for (int i = 0; i < marks.getChildCount(); i++) {
            View mark = marks.getChildAt(i);
            // A mark counts as filled only when it is activated; its drawable is not looked at.
            if (mark.isActivated()) {
                count++;
            }
        }
        return count;
    }
}
