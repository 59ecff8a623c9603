/*
 * On process start, creates a notification channel (API 26 and up) and keeps its name in a static
 * field for other code to read, then writes default values for four settings that are not yet
 * stored. onCreate runs the channel step before the preference step. getChannelName returns null
 * until onCreate has run.
 */
package com.example.ugidnavar.favorites;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import androidx.multidex.MultiDexApplication;

import com.example.ugidnavar.favorites.contact.image.SettingsPrefs;
import com.quamelio.favorites.free.R;

public class AppClass extends MultiDexApplication {

    private static String channelName;

    /**
     * Below API 26 this returns the package name. From API 26 on, the app label is both the
     * channel id and its name, so the returned string equals the new channel's id.
     */
    private String ensureNotificationChannel(Context context) {
        String name = context.getPackageName();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence label = context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
            name = label == null ? context.getPackageName() : label.toString();
            NotificationChannel notificationChannel = new NotificationChannel(name, label, NotificationManager.IMPORTANCE_DEFAULT);
            notificationChannel.setDescription(name);
            // Runs on every app start. Creating a channel whose id already exists does not make a
            // second channel.
            context.getSystemService(NotificationManager.class).createNotificationChannel(notificationChannel);
        }
        return name;
    }

    public static String getChannelName() {
        return channelName;
    }

    /**
     * Only keys missing from the store get a default taken from resources, so values the user has
     * already changed survive each start.
     */
    private void initDefaultPreferences() {
        final Context applicationContext = getApplicationContext();
        final SharedPreferences prefs = SettingsPrefs.getPrefs(applicationContext);
        final SharedPreferences.Editor edit = prefs.edit();
        if (!prefs.contains(applicationContext.getString(R.string.PREF_KEY_DIRECT_ACTION))) {
            edit.putBoolean(applicationContext.getString(R.string.PREF_KEY_DIRECT_ACTION), applicationContext.getResources().getBoolean(R.bool.PREF_DEFAULT_VALUE_DIRECT_ACTION));
        }
        if (!prefs.contains(applicationContext.getString(R.string.PREF_KEY_CONTACTS_SORT_DIRECTION))) {
            edit.putInt(applicationContext.getString(R.string.PREF_KEY_CONTACTS_SORT_DIRECTION), applicationContext.getResources().getInteger(R.integer.PREF_DEFAULT_VALUE_SORT_DIRECTION));
        }
        if (!prefs.contains(applicationContext.getString(R.string.PREF_KEY_TRANSPARENT_ACTION))) {
            edit.putInt(applicationContext.getString(R.string.PREF_KEY_TRANSPARENT_ACTION), applicationContext.getResources().getInteger(R.integer.PREF_DEFAULT_VALUE_TRANSPARENT_ACTION));
        }
        if (!prefs.contains(applicationContext.getString(R.string.PREF_KEY_BITMAP_ROUND_ACTION))) {
            edit.putInt(applicationContext.getString(R.string.PREF_KEY_BITMAP_ROUND_ACTION), applicationContext.getResources().getInteger(R.integer.PREF_DEFAULT_VALUE_BITMAP_ROUND_ACTION));
        }
        // apply() writes to disk in the background. Readers in the same process see the new values
        // from memory at once.
        edit.apply();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Application.onCreate runs before any activity, service or receiver is created, so the
        // channel name is set before those components can read it.
        channelName = ensureNotificationChannel(getApplicationContext());
        initDefaultPreferences();
    }


}
