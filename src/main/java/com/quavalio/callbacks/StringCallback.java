/*
 * PushPopupView calls onResult with the message's link after its Open button closes the dialog.
 */
package com.quavalio.callbacks;

/**
 * Hands one text result back to the app, such as the link a user taps in an in-app message.
 */
public interface StringCallback {

    void onResult(String result);
}
