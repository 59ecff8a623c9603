/*
 * Refreshes the widgets on every content change it is told of, through AppActions.sendWidgetUpdate
 * with the context given at construction. selfChange is ignored, so changes the app makes itself
 * also trigger an update.
 */
package com.example.ugidnavar.favorites.app.service;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;

import com.example.ugidnavar.favorites.contact.image.AppActions;

/**
 * Registered by ContactWatchService on the contacts provider. Every change refreshes the widgets,
 * on the thread of the handler it was given.
 */
public class ContactObserver extends ContentObserver {
    private final Context context;

    public ContactObserver(Handler handler, Context context) {
        super(handler);
        this.context = context;
    }

    @Override
    public void onChange(boolean selfChange) {
        AppActions.sendWidgetUpdate(context);
    }
}
