/*
 * Declares a callback whose single method, notifyDone, takes no arguments and returns nothing.
 */
package com.example.ugidnavar.favorites.contacts;

public interface ActionCallback {
    void notifyDone();
}
