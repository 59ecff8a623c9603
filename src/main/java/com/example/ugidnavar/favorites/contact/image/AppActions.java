/*
 * Collects static helpers shared by the app screens and the widget: permission checks, rate-prompt
 * setup, opening the store or a document viewer, dialog titles and toasts, and the sort toggle.
 * The rate helpers load thresholds from integer resources into ActivityRateManager or
 * WidgetRateManager before asking it to decide. rateApp first tries a store-pinned intent and then
 * falls back to a web address. toggleSortDirection writes through SettingsPrefs, and
 * sendWidgetUpdate broadcasts before having WidgetUpdater rebuild every widget. No state is kept
 * in this class.
 */
package com.example.ugidnavar.favorites.contact.image;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;

import com.example.ugidnavar.favorites.actions.ClassNames;
import com.quamelio.favorites.free.R;

import java.util.List;

public class AppActions {

    /**
     * Returns true only when every listed permission is granted on SDK 23 and up. An empty array
     * returns true, and on older SDKs the loop is skipped entirely.
     */
    public static boolean hasPermissions(Context context, String[] permissions) {
        // below SDK 23 all permissions are granted at install time from the manifest
        if (Build.VERSION.SDK_INT >= 23)
            for (String permission : permissions)
                if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED)
                    return false;

        return true;
    }

    /**
     * Builds a new two-element array on each call, so a caller can change it freely. This is the
     * set to pass to hasPermissions.
     */
    public static String[] getRequiredPermissions() {
        return new String[]{
                Manifest.permission.READ_CONTACTS,
                Manifest.permission.CALL_PHONE};
    }

    /**
     * Criteria must be set before showRateIfNeeded because the decision reads the stored criteria.
     * This variant uses the activity launch-count resource; initRateFromWidget uses the widget one
     * with the same day threshold.
     */
    public static void initRateFromActivity(Context context) {
        ActivityRateManager.setCriteria(new ActivityRateManager.Criteria(
                context.getResources().getInteger(R.integer.DAYS_TO_SHOW_RATE_APP),
                context.getResources().getInteger(R.integer.NUMBER_OF_LAUNCHES_TO_SHOW_RATE_APP_FROM_ACTIVITY)));
        ActivityRateManager.showRateIfNeeded(context);
    }

    public static void initRateFromWidget(Context context) {
        WidgetRateManager.setCriteria(new WidgetRateManager.Criteria(
                context.getResources().getInteger(R.integer.DAYS_TO_SHOW_RATE_APP),
                context.getResources().getInteger(R.integer.NUMBER_OF_LAUNCHES_TO_SHOW_RATE_APP_FROM_WIDGET)));
        WidgetRateManager.showRateIfNeeded(context);
    }

    /**
     * Lists the activities that can handle the intent and starts the first one from the package
     * com.android.vending, pinning the intent to that component so no chooser appears. It returns
     * false when there is no such match or when anything throws, including a start failure.
     */
    private static boolean tryStartPlayStore(Context context, Intent intent) {
        try {
            PackageManager pm = context.getPackageManager();
            List<ResolveInfo> resInfos = pm.queryIntentActivities(intent, 0);
            boolean startedActivity = false;
            for (ResolveInfo resInfo : resInfos) {
                String packageName = resInfo.activityInfo.applicationInfo.packageName;
                if (packageName.equals("com.android.vending")) {
                    intent.setComponent(new ComponentName(resInfo.activityInfo.applicationInfo.packageName,
                            resInfo.activityInfo.name));
                    context.startActivity(intent);
                    startedActivity = true;
                    break;
                }
            }
            return startedActivity;
        } catch (Exception ignored) {
        }
        return false;
    }

    /**
     * Returns false only for ActivityNotFoundException; any other exception reaches the caller.
     */
    private static boolean tryStartIntent(Context context, Intent intent) {
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException ignored) {
        }
        return false;
    }

    /**
     * Starts the viewer only when resolveActivity finds a handler, so with no handler the call
     * does nothing instead of throwing. NEW_TASK lets a non-activity context start it.
     */
    public static void openDocument(Context context) {
        String url = "https://docs.google.com/document/d/DOCUMENT_ID/edit?usp=sharing";
        Intent implicitIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        implicitIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (implicitIntent.resolveActivity(context.getPackageManager()) != null)
            context.startActivity(implicitIntent);
    }

    public static void rateApp(Context context) {
        try {
            String marketString = "market://details?id=" + context.getPackageName();
            String webString = "https://play.google.com/store/apps/details?id=" + context.getPackageName();
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // NEW_TASK is needed when the caller is a widget or another non-activity context.
            // CLEAR_TOP and RESET_TASK_IF_NEEDED act on a task the target may already have.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_ACTIVITY_CLEAR_TOP |
                    Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            intent.setData(Uri.parse(marketString));
            // The same intent object is reused: if the store app cannot take the market URI, its
            // data is swapped for the web URL and any handler may open it. The toast appears only
            // when both attempts fail.
            if (!tryStartPlayStore(context, intent)) {
                intent.setData(Uri.parse(webString));
                if (!tryStartIntent(context, intent)) {
                    showToast(context, "Launch failed");
                }
            }
        } catch (ActivityNotFoundException | NullPointerException e) {
            // Only ActivityNotFoundException and NullPointerException are logged here; other
            // exceptions escape.
            Log.e(ClassNames.serviceHelperClassName, "rateAppAction(): catch block !", e);
        }
    }

    /**
     * Builds a custom title view from the text and icon resources and sets it on the builder; the
     * caller still has to create or show the dialog. The layout is inflated through the
     * application context with no parent.
     */
    public static void showTitledDialog(Activity activity, int titleId,
                                        int iconId, AlertDialog.Builder builder) {
        LayoutInflater inflater =
                (LayoutInflater) activity.getApplicationContext().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        View titleLayout = inflater.inflate(R.layout.alert_title, null, false);

        ((TextView) titleLayout.findViewById(R.id.title_Text)).setText(titleId);
        ((AppCompatImageView) titleLayout.findViewById(R.id.title_image)).setImageResource(iconId);
        builder.setCustomTitle(titleLayout);
    }

    public static void showIconToast(Context context, int icon, String text) {
        // The toast is created with empty text and its default message view is then restyled. If
        // the toast has no view or no message TextView, it is shown with that empty text.
        Toast toast = Toast.makeText(context, "", Toast.LENGTH_SHORT);
        View view = toast.getView();
        if (view != null) {
            TextView message = view.findViewById(android.R.id.message);
            if (message != null) {
                // The text gets three trailing spaces, and the icon sits on its left with zero
                // padding and a c5 background.
                message.setText(text + "   ");
                message.setGravity(Gravity.CENTER);
                message.setCompoundDrawablesWithIntrinsicBounds(AppCompatResources.getDrawable(context, icon),
                        null, null, null); //Set Icon
                message.setCompoundDrawablePadding(0);
                message.setBackgroundColor(ContextCompat.getColor(context, R.color.c5));
            }
        }
        toast.show();
    }

    public static void showToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
    }

    /**
     * Flips 0 to 1 and any other value to 0, so a stored 2 (phone_priority in getSortOrder)
     * returns to 0, name ascending. Widgets are not redrawn here; sendWidgetUpdate does that.
     */
    public static void toggleSortDirection(Context context) {
        int sortDirection = SettingsPrefs.getContactsSortDirection(context);
        if (sortDirection == 0) sortDirection = 1;
        else sortDirection = 0;
        SettingsPrefs.setContactsSortDirection(context, sortDirection);
    }

    /**
     * Sends the update action as a plain broadcast when a context is available, then redraws every
     * widget directly through WidgetUpdater, which itself does nothing for a null context.
     */
    public static void sendWidgetUpdate(Context context) {
        Intent updateIntent = new Intent();
        updateIntent.setAction("com.appmaker.favorites.widget.updateBroadcast");
        if (context != null) {
            context.sendBroadcast(updateIntent);
        }
        WidgetUpdater.updateAllWidgets(context);
    }
}
