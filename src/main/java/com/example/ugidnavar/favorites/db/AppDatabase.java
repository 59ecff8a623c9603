package com.example.ugidnavar.favorites.db;

import android.content.Context;

import androidx.room.i;
import androidx.room.j;

public abstract class AppDatabase extends j {

    private static AppDatabase instance;
    private final static Object lock = new Object();

    /**
     * Builds the single shared database under lock on first use. The application context is used
     * so the instance does not keep a shorter-lived context alive.
     */
    public static AppDatabase getInstance(Context context) {
        synchronized (lock) {
            if (instance == null) {
                j.a_2<AppDatabase> builder = i.a(context.getApplicationContext(),
                        AppDatabase.class,
                        "myfavcontactsdb");
                builder.b();
                instance = builder.a();
            }
        }
        return instance;
    }

    public abstract ContactDao contactDao();
}
