/*
 * Static helpers that start the app's screens and a share chooser from any Context. Each launch
 * intent carries FLAG_ACTIVITY_NEW_TASK, so callers may pass a non-Activity context, and each
 * helper ends with AdUtils.countAndShowAd. openDeleteContacts and openSwipeButton do their launch
 * and ad call on a new single-thread executor, while the other helpers run on the calling thread.
 */
package com.example.ugidnavar.favorites.actions;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.widget.Toast;

import com.example.ugidnavar.favorites.ui.AddContactsActivity;
import com.example.ugidnavar.favorites.ui.DeleteContactsActivity;
import com.example.ugidnavar.favorites.ui.SettingsActivity;
import com.example.ugidnavar.favorites.ui.SwipeButtonActivity;
import com.example.ugidnavar.favorites.ui.direct.SwapDirectContactActivity;
import com.quamelio.adslibrary.ads.AdUtils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class IntentLauncher {


    public static void openAddContacts(Context context) {
        Intent intent = new Intent(context, AddContactsActivity.class);
        // Starting an activity from a non-Activity context requires NEW_TASK.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        AdUtils.countAndShowAd(context);
    }

    public static void openDeleteContacts(final Context context) {
        // A new executor per call: the launch and the ad call happen on its worker thread, so this
        // method returns before the activity is started.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.submit(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(context, DeleteContactsActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                AdUtils.countAndShowAd(context);
            }
        });
        // shutdown lets the submitted task finish and then ends the thread, and the executor
        // accepts no further tasks.
        executor.shutdown();
    }

    public static void openSettings(Context context) {
        Intent intent = new Intent(context, SettingsActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        AdUtils.countAndShowAd(context);
    }

    public static void shareApp(Context context) {
        try {
            final String appPackageName = context.getPackageName();
            final PackageManager pm = context.getPackageManager();
            final ApplicationInfo ai = context.getApplicationInfo();

            // The shared text is the store page address built from this app's package name.
            String shareBody = "https://play.google.com/store/apps/details?id=" + appPackageName;
            final Intent emailIntent = new Intent(Intent.ACTION_SEND);
            emailIntent.setType("text/plain");
            // Subject is the app label followed directly by "Share", with no space between them.
            emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, ai.loadLabel(pm) + "Share");
            emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
            emailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The chooser is the intent that is actually started, so it needs NEW_TASK too.
            Intent chooserIntent = Intent.createChooser(emailIntent, "Share via");
            chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(chooserIntent);
        } catch (final ActivityNotFoundException e) {
            Toast.makeText(context, "No App Name Found!", Toast.LENGTH_SHORT).show();
        }
        AdUtils.countAndShowAd(context);
    }

    public static void openSwipeButton(final Context context) {
        // Same pattern as openDeleteContacts: the launch runs on a throwaway worker thread and
        // this method returns at once.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.submit(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(context, SwipeButtonActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                AdUtils.countAndShowAd(context);
            }
        });
        executor.shutdown();
    }

    public static void openSwapDirect(Context context) {

        Intent intent = new Intent(context, SwapDirectContactActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        AdUtils.countAndShowAd(context);

    }



}
