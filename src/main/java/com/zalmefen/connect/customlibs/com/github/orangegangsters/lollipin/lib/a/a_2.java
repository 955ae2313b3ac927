package com.zalmefen.connect.customlibs.com.github.orangegangsters.lollipin.lib.a;

import com.zalmefen.connect.customlibs.com.github.orangegangsters.lollipin.lib.enums.KeyboardButtonEnum;

/**
 * Hears the buttons of a KeyboardView.
 */
public interface a_2 {

    /**
     * @param keyboardButton the button pressed
     */
    void a(KeyboardButtonEnum keyboardButton);

    /**
     * Called once a pressed button has finished reacting to the press.
     */
    void a();
}
