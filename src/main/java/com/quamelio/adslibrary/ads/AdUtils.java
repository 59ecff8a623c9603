/*
 * Static helpers for the ads code. They check connectivity, which gates both banner and
 * interstitial ads, and launch the interstitial activity. They also give the banner size and keep
 * a counter in shared preferences that sets how often an interstitial is shown.
 */
package com.quamelio.adslibrary.ads;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;
import android.widget.Toast;

import com.google.android.gms.ads.AdSize;

import app.resources.IdResources;
import app.resources.ResString;

public class AdUtils {

    public static void showInterstitialAd(Context context) {

        if (AdUtils.isNetworkAvailable(context)) {
            Intent i = new Intent(context, InterstitialAdActivity.class);
            // The context may not be an Activity, and starting an activity from a non-activity
            // context requires this flag.
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(i);
        } else {
            // The toast is posted to the main looper, so this method can also be called from a
            // background thread.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, "Internet not connected!", Toast.LENGTH_SHORT).show();
                }
            });
        }

    }

    public static AdSize createAdSize(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        // Always a full-width banner whose height the ads SDK picks automatically.
        return new AdSize(AdSize.FULL_WIDTH, AdSize.AUTO_HEIGHT);
    }

    public static boolean isNetworkAvailable(Context context) {
        boolean isNetworkAvailable = false;

        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(context.CONNECTIVITY_SERVICE);

        // If there is no connectivity service, the method reports no network.
        if (cm != null) {
            NetworkInfo networkInfo = cm.getActiveNetworkInfo();
            // An active network must exist and be both available and connected or connecting; a
            // null active network gives false.
            isNetworkAvailable = networkInfo != null && networkInfo.isAvailable() &&
                    networkInfo.isConnectedOrConnecting();
        }

        return isNetworkAvailable;
    }

    /**
     * Shows an interstitial on every (threshold + 1)th call. With adThreshold 3, calls one to
     * three raise the stored counter to 1, 2 and 3. The fourth call finds 3 equal to the
     * threshold, resets it to 0 and shows the ad.
     */
    public static void countAndShowAd(Context context) {
        //count
        SharedPreferences preferences = context.getSharedPreferences(context.getString(ResString.prefsName), Context.MODE_PRIVATE);
        int counter = preferences.getInt(context.getString(ResString.adCounterKey), 0);
        if (counter < context.getResources().getInteger(IdResources.adThreshold)) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putInt(context.getString(ResString.adCounterKey), counter + 1);
            // commit writes synchronously, so the next call reads the updated count.
            editor.commit();
        } else if (counter == context.getResources().getInteger(IdResources.adThreshold)) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putInt(context.getString(ResString.adCounterKey), 0);
            editor.commit();
            AdUtils.showInterstitialAd(context);
        }
    }
}
