/*
 * Declares a single no-argument callback, used to ask for a switch to products.
 */
package com.zalmefen.connect.fragments;

/**
 * A parent fragment that can move to its products tab when a child asks.
 */
public interface JumpToProductsListener {
    void onCallback();
}
