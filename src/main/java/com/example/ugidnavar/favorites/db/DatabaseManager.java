/*
 * Lazily creates one shared manager that holds the AppDatabase singleton. getInstance is
 * synchronized, so racing first calls still create a single manager, and later calls ignore the
 * context they pass.
 */
package com.example.ugidnavar.favorites.db;

import android.content.Context;

public class DatabaseManager {
    private final AppDatabase database;

    private static DatabaseManager instance;

    private DatabaseManager(Context applicationContext) {
        database = AppDatabase.getInstance(applicationContext);
    }

    public static synchronized DatabaseManager getInstance(Context applicationContext) {
        if (null == instance) {
            instance = new DatabaseManager(applicationContext);
        }
        return instance;
    }

    public AppDatabase getDatabase() {
        return this.database;
    }

}
