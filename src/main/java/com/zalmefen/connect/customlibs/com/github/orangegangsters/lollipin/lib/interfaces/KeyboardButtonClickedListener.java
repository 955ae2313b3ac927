package com.zalmefen.connect.customlibs.com.github.orangegangsters.lollipin.lib.interfaces;

import com.zalmefen.connect.customlibs.com.github.orangegangsters.lollipin.lib.enums.KeyboardButtonEnum;

/**
 * Hears the buttons of a KeyboardView.
 */
public interface KeyboardButtonClickedListener {

    /**
     * @param keyboardButton the button pressed
     */
    void onKeyboardClick(KeyboardButtonEnum keyboardButton);

    /**
     * Called once a pressed button has finished reacting to the press.
     */
    void onRippleAnimationEnd();
}
