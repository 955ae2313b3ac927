/*
 * ACTION is the only value, so every event goes out typed "ACTION".
 */
package com.quavalio.utils;

/**
 * The kinds of event that the app reports to the messaging server; the name is sent as the
 * event's type.
 */
public enum ActionsEnums {
    ACTION
}
