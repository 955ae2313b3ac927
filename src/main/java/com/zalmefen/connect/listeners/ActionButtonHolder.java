/*
 * Lets the offers screen reach the host's share button and report count changes or a reset.
 */
package com.zalmefen.connect.listeners;

import android.widget.Button;

/**
 * Host of the merchant offers screen, which owns the share action button.
 */
public interface ActionButtonHolder {
    Button getActionButton();

    void onCountChanged(int count);

    void onReset();
}
