/*
 * Keeps one content observer on the device contacts registered for as long as the service lives.
 * onCreate starts a background HandlerThread, each onStartCommand posts a message to it, and the
 * handler creates and registers the observer only if none exists yet. onDestroy unregisters the
 * observer and quits that looper. The observer field is volatile because the worker thread writes
 * it and onDestroy reads it on the main thread.
 */
package com.example.ugidnavar.favorites.app.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.provider.ContactsContract;
import android.widget.Toast;

public class ContactWatchService extends Service {
    private WatchHandler handler;
    private volatile ContactObserver observer;

    /**
     * Returning null means clients cannot bind; the service only runs through start requests.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        // A dedicated looper thread keeps the registration work off the main thread; its looper
        // lives until onDestroy quits it.
        HandlerThread handlerThread = new HandlerThread("ServiceStartArguments", Process.THREAD_PRIORITY_BACKGROUND);
        handlerThread.start();
        this.handler = new WatchHandler(handlerThread.getLooper());
    }

    @Override
    public void onDestroy() {
        if (observer != null) {
            getContentResolver().unregisterContentObserver(observer);
        }
        // Quitting the looper stops the worker thread, and any start messages still queued are
        // dropped.
        handler.getLooper().quit();
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Every start request queues one message; only the first handled one registers the
        // observer. The start id in arg1 is not read by the handler.
        Message message = this.handler.obtainMessage();
        message.arg1 = startId;
        this.handler.sendMessage(message);
        // If the process is killed, the system recreates the service and may call this again with
        // a null intent.
        return START_STICKY;
    }

    private final class WatchHandler extends Handler {
        WatchHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message message) {
            try {
                registerObserver();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void registerObserver() {
        try {
            // The toast shows on every handled start, even when the early return below skips
            // registration.
            Toast.makeText(getApplicationContext(), "ContactWatchService Started", Toast.LENGTH_SHORT).show();
            if (observer != null) {
                return;
            }
            // new Handler() binds to the looper of the calling thread, here the worker thread,
            // because this runs from handleMessage.
            observer = new ContactObserver(new Handler(), getApplicationContext());
            getApplication().getContentResolver().registerContentObserver(ContactsContract.Contacts.CONTENT_URI, true, observer);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
