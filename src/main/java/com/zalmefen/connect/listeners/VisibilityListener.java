/*
 * Reports, per list position, a change of visibility or of selection.
 */
package com.zalmefen.connect.listeners;

public interface VisibilityListener {
    void onVisibilityChanged(boolean isVisible, int position);

    void onStateChanged(boolean isSelected, int position);
}
