/*
 * Keeps launch-based rating state in a private preferences file. showRateIfNeeded reads and
 * updates that state on each call, while remindLater and optOut change it so that later calls wait
 * again or stop showing the screen. criteria is static and shared by all callers, and setCriteria
 * replaces it for every later check.
 */
package com.example.ugidnavar.favorites.contact.image;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import com.example.ugidnavar.favorites.ui.RateAppActivity;

import java.util.concurrent.TimeUnit;

/**
 * The app-launch twin of WidgetRateManager, with its own preferences file. The install date is
 * recorded on the first launch and every launch is counted. After the first launch, the rate
 * screen is shown once the launch count reaches launchesToShow, or once both the install date and
 * the last "ask later" date are at least daysToShow days old. After opting out it is never shown
 * again.
 */
public class ActivityRateManager {
    private static final String PREFS_NAME = "RateThisApp";
    private static final String KEY_INSTALL_DATE = "rta_install_date";
    private static final String KEY_LAUNCH_TIMES = "rta_launch_times";
    private static final String KEY_OPT_OUT = "rta_opt_out";
    private static final String KEY_ASK_LATER_DATE = "rta_ask_later_date";
    /**
     * Defaults to 7 days and 10 launches. The no-argument constructor is package-private, so other
     * packages use the two-argument one.
     */
    private static Criteria criteria = new Criteria();

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static void setCriteria(Criteria criteria) {
        ActivityRateManager.criteria = criteria;
    }

    /**
     * Counts every call. Opens RateAppActivity without the "from" extra, so its buttons come back
     * to this class. The first launch never shows the screen.
     */
    public static void showRateIfNeeded(Context context) {
        SharedPreferences prefs = getPrefs(context);
        // An install date of 0 means nothing is stored, which is also the state right after
        // remindLater.
        boolean firstTime = prefs.getLong(KEY_INSTALL_DATE, 0) == 0L;
        // The count includes this call, so the first call stores 1.
        int launchTimes = prefs.getInt(KEY_LAUNCH_TIMES, 0) + 1;
        SharedPreferences.Editor editor = prefs.edit();
        if (firstTime) {
            editor.putLong(KEY_INSTALL_DATE, getInstallTime(context));
        }
        editor.putInt(KEY_LAUNCH_TIMES, launchTimes);
        editor.apply();
        if (firstTime || prefs.getBoolean(KEY_OPT_OUT, false))
            return;

        // Example: the default 7 days is 604,800,000 milliseconds.
        long millisecondsToWait = TimeUnit.DAYS.toMillis(criteria.daysToShow);
        long now = System.currentTimeMillis();
        // With no stored ask-later date this is the epoch, leaving the install date as the only
        // date check.
        if (launchTimes >= criteria.launchesToShow
                || (now - prefs.getLong(KEY_INSTALL_DATE, 0) >= millisecondsToWait
                && now - prefs.getLong(KEY_ASK_LATER_DATE, 0) >= millisecondsToWait)) {
            // Once the count reaches launchesToShow, every later call shows the screen again until
            // remindLater clears the count or optOut is set. Example with the defaults: the 10th
            // counted launch shows it even on day one.
            Intent intent = new Intent(context, RateAppActivity.class);
            // Needed because startActivity from a context that is not an activity requires a new
            // task.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /**
     * Like WidgetRateManager.reset: the opt-out flag is kept, the next launch counts as the first
     * again, and the ask-later date saved here restarts the daysToShow wait.
     */
    public static void remindLater(Context context) {
        // The install date stored on the next call comes from firstInstallTime, the package's
        // original install time. For an app installed long ago, only the ask-later date then holds
        // back the next prompt.
        getPrefs(context).edit()
                .remove(KEY_INSTALL_DATE)
                .remove(KEY_LAUNCH_TIMES)
                .putLong(KEY_ASK_LATER_DATE, System.currentTimeMillis())
                .apply();
    }

    /**
     * Opens the store page, then opts out of both the widget and the activity prompts.
     */
    public static void rateNow(Context context) {
        // The store page opens first; both opt-out flags are set afterwards.
        AppActions.rateApp(context);
        WidgetRateManager.optOut(context);
        optOut(context);
    }

    public static void optOut(Context context) {
        getPrefs(context).edit().putBoolean(KEY_OPT_OUT, true).apply();
    }

    /**
     * Prefers the package's first install time and falls back to now.
     */
    private static long getInstallTime(Context context) {
        try {
            // firstInstallTime is in milliseconds since the epoch, like System.currentTimeMillis,
            // so the two can be subtracted in showRateIfNeeded.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).firstInstallTime;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return System.currentTimeMillis();
        }
    }

    public static class Criteria {
        /**
         * Both limits are final, so a change of rules needs a new Criteria passed to setCriteria.
         */
        private final int daysToShow;
        private final int launchesToShow;

        Criteria() {
            daysToShow = 7;
            launchesToShow = 10;
        }

        public Criteria(int daysToShow, int launchesToShow) {
            this.daysToShow = daysToShow;
            this.launchesToShow = launchesToShow;
        }
    }
}
