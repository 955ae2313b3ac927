/*
 * Lists the keypad buttons, each carrying the int a listener reads through getButtonValue: 0 to 9
 * for the digits and -1 for clear, a value no digit can take, so one int tells every button apart.
 */
package com.zalmefen.connect.customlibs.com.github.orangegangsters.lollipin.lib.enums;

/**
 * The buttons of the PIN keyboard: the digits, with their values, and the clear button, which
 * takes back the last digit.
 */
public enum KeyboardButtonEnum {
    BUTTON_0(0),
    BUTTON_1(1),
    BUTTON_2(2),
    BUTTON_3(3),
    BUTTON_4(4),
    BUTTON_5(5),
    BUTTON_6(6),
    BUTTON_7(7),
    BUTTON_8(8),
    BUTTON_9(9),
    BUTTON_CLEAR(-1);

    private final int value;

    KeyboardButtonEnum(int value) {
        this.value = value;
    }

    /**
     * @return the digit of the button, -1 for the clear button
     */
    public int getButtonValue() {
        return value;
    }
}
