/*
 * Keeps one Room database for the whole process and builds it lazily under a lock, using the
 * application context of whatever context is passed in. contactDao gives access to the stored
 * contacts.
 */
package com.example.ugidnavar.favorites.db;

import android.content.Context;

import androidx.room.Room;
import androidx.room.RoomDatabase;

public abstract class AppDatabase extends RoomDatabase {

    private static AppDatabase instance;
    private final static Object lock = new Object();

    public static AppDatabase getInstance(Context context) {
        synchronized (lock) {
            if (instance == null) {
                RoomDatabase.Builder<AppDatabase> builder = Room.databaseBuilder(context.getApplicationContext(),
                        AppDatabase.class,
                        "myfavcontactsdb");
                // When the schema version changes and no migration is supplied, Room drops the
                // existing tables and recreates them, so the stored contacts are lost.
                builder.fallbackToDestructiveMigration();
                instance = builder.build();
            }
        }
        return instance;
    }

    public abstract ContactDao contactDao();
}
