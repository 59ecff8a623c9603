/*
 * Keeps the last values read from the RateThisApp_Widget preferences in static fields, and only
 * recordLaunch refreshes them. showRateIfNeeded must therefore record the launch before
 * shouldShowRate reads those fields. optOutAll also opts out of ActivityRateManager and opens the
 * store page. reset clears the install date and count, so the next launch counts as a first launch
 * again.
 */
package com.example.ugidnavar.favorites.contact.image;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.example.ugidnavar.favorites.ui.RateAppActivity;

import java.util.Date;

/**
 * Decides when the widget shows the rate screen. The install date is recorded on the first launch
 * and every launch is counted. After the first launch, the rate screen is shown once the launch
 * count reaches launchesToShow, or once both the install date and the last "ask later" date are at
 * least daysToShow days old. After opting out it is never shown again.
 */
public class WidgetRateManager {
    /**
     * Cached copies of stored values; they keep these defaults until recordLaunch runs in this
     * process.
     */
    private static Date installDate = new Date();
    private static int launchTimes = 0;
    private static boolean optedOut = false;
    private static Date askLaterDate = new Date();
    /**
     * Defaults of 7 days and 10 launches apply until setCriteria replaces them.
     */
    private static Criteria criteria = new Criteria();

    private static void clearPrefs(Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences("RateThisApp_Widget", Context.MODE_PRIVATE).edit();
        editor.remove("rta_install_date_Widget");
        editor.remove("rta_launch_times_Widget");
        editor.apply();
    }

    public static void setCriteria(Criteria criteria) {
        WidgetRateManager.criteria = criteria;
    }

    /**
     * Returns true only when no install date is stored yet. The incremented count is applied
     * before the fields are reread, and apply updates the in-memory preferences at once, so the
     * reads see the new values. For example, a stored count of 9 is saved as 10, and launchTimes
     * becomes 10.
     */
    private static boolean recordLaunch(Context context) {
        boolean firstTime = false;
        SharedPreferences prefs
                = context.getSharedPreferences("RateThisApp_Widget", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        if (prefs.getLong("rta_install_date_Widget", 0) == 0L) {
            saveInstallDate(context, editor);
            firstTime = true;
        }

        editor.putInt("rta_launch_times_Widget", prefs.getInt("rta_launch_times_Widget", 0) + 1);
        editor.apply();
        installDate = new Date(prefs.getLong("rta_install_date_Widget", 0));
        launchTimes = prefs.getInt("rta_launch_times_Widget", 0);
        optedOut = prefs.getBoolean("rta_opt_out_Widget", false);
        askLaterDate = new Date(prefs.getLong("rta_ask_later_date_Widget", 0));

        return firstTime;
    }

    /**
     * Removes the install date and launch count but keeps the opt-out flag. It stamps the
     * ask-later date as now, so the day check waits another daysToShow days.
     */
    public static void reset(Context context) {
        clearPrefs(context);
        saveAskLaterDate(context);
    }

    public static void optOutAll(Context context) {
        AppActions.rateApp(context);
        ActivityRateManager.optOut(context);
        saveOptOut(context);

    }

    private static void saveOptOut(Context context) {
        SharedPreferences.Editor editor =
                context.getSharedPreferences("RateThisApp_Widget", Context.MODE_PRIVATE).edit();
        editor.putBoolean("rta_opt_out_Widget", true);
        editor.apply();
        optedOut = true;
    }

    public static void optOut(Context context) {
        saveOptOut(context);
    }

    /**
     * With the defaults, a launch count of 10 shows the screen at once. Otherwise the 7-day wait
     * is 604,800,000 ms, and both dates must be at least that old. An ask-later date that was
     * never saved reads as 0, the epoch, so until reset only the install date matters.
     */
    private static boolean shouldShowRate() {
        if (optedOut)
            return false;

        if (launchTimes >= criteria.launchesToShow)
            return true;

        long millisecondsToWait = criteria.daysToShow * 24 * 60 * 60 * 1000L;
        return new Date().getTime() - installDate.getTime() >= millisecondsToWait
                && new Date().getTime() - askLaterDate.getTime() >= millisecondsToWait;
    }

    private static void startRateActivity(Context context) {
        Intent intent = new Intent(context, RateAppActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("from", "widget");
        context.startActivity(intent);
    }

    public static void showRateIfNeeded(Context context) {
        // On the first launch recordLaunch returns true and the short-circuit skips the check, so
        // the rate screen never appears on that launch.
        if (!recordLaunch(context) && shouldShowRate()) {
            startRateActivity(context);
        }
    }

    private static void saveAskLaterDate(Context context) {
        SharedPreferences.Editor editor =
                context.getSharedPreferences("RateThisApp_Widget", Context.MODE_PRIVATE).edit();
        editor.putLong("rta_ask_later_date_Widget", System.currentTimeMillis());
        editor.apply();
    }

    /**
     * Uses the package's firstInstallTime when it can be read and the current time otherwise. The
     * value goes into the caller's editor and is saved by that editor's apply.
     */
    private static void saveInstallDate(Context context, SharedPreferences.Editor editor) {
        Date now = new Date();
        PackageManager packageManager = context.getPackageManager();
        PackageInfo info = null;
        try {
            info = packageManager.getPackageInfo(context.getPackageName(), 0);
            now = new Date(info.firstInstallTime);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        editor.putLong("rta_install_date_Widget", now.getTime());
    }

    /**
     * Thresholds read by shouldShowRate. The fields are final, so a change means building a new
     * Criteria and passing it to setCriteria.
     */
    public static class Criteria {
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
