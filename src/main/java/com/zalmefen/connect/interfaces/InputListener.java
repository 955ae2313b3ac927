/*
 * Sign-in fragments pass up a chosen index, one text, or a text with its repeat.
 */
package com.zalmefen.connect.interfaces;

/**
 * What the sign-in fragments report to their host activity.
 */
public interface InputListener {
    void onIndexSelected(int index);

    void onTextEntered(String text);

    void onPairSubmitted(String text, String repeat);
}
