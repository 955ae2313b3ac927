/*
 * Contract between the home screen's fragments and their host. Fragments ask the host to select a
 * tab, swap one fragment for another with or without a back-stack entry, open search with a query,
 * or pop the back stack. The on... methods report screen state back to the host. The default event
 * hooks let a host override only the events it reacts to.
 */
package com.zalmefen.connect.interfaces;

import android.support.v4.app.Fragment;

/**
 * Navigation that the home screen's fragments ask of their host activity (HomeFragmentActivity).
 */
public interface HomeNavigator {
    Fragment findFragmentByTag(String tag);

    void selectTab(int index);

    void replaceFragment(Fragment newFragment, Fragment currentFragment, String tag, boolean addToBackStack);

    void openSearch(String query);

    /**
     * Pops the top entry, then shows the newest offers screen left on the stack, or home.
     */
    void returnToHome();

    void popBackStack();

    void popToHome();

    void onHomeShown();

    void onBackHandled();

    void onHomeResumed();

    // Screen events that the host may react to; it does nothing by default.

    default void onCategoryOpened() { }

    default void onFilterOpened() { }

    default void onFilterDismissed() { }

    default void onLocationPickerOpen() { }

    default void onSearchScreenOpened() { }
}
