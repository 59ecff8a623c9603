/*
 * Builds the home-screen widget. updateAllWidgets finds every widget id of
 * WidgetService.WidgetProvider, and updateWidget rebuilds each one's RemoteViews. It binds the
 * grid to WidgetService and wires each menu button to a broadcast back to the provider. Button
 * icons and background colors follow the sort direction and transparency read from SettingsPrefs,
 * so calling updateAllWidgets after those settings change redraws them. The openContactPopup
 * methods start PopupActivity for a contact id from outside an activity.
 */
package com.example.ugidnavar.favorites.contact.image;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.widget.RemoteViews;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;

import com.example.ugidnavar.favorites.app.widget.WidgetService;
import com.example.ugidnavar.favorites.ui.PopupActivity;
import com.quamelio.favorites.free.R;

public class WidgetUpdater {

    /**
     * Differs from the other two popup methods only by the SelectedArrow extra: 104 here, 105 in
     * the bottom variant, and none in openContactPopup. NEW_TASK allows starting from a widget or
     * receiver context, and NO_HISTORY keeps the popup out of the back stack once the user leaves
     * it.
     */
    public static void openContactPopupTop(Context context, long contactId) {
        Intent intent = new Intent(context, PopupActivity.class);
        intent.putExtra("contact_id", contactId);
        intent.putExtra("SelectedArrow", 104);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        context.startActivity(intent);
    }

    public static void openContactPopupBottom(Context context, long contactId) {
        Intent intent = new Intent(context, PopupActivity.class);
        intent.putExtra("contact_id", contactId);
        intent.putExtra("SelectedArrow", 105);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        context.startActivity(intent);
    }

    public static void openContactPopup(Context context, long contactId) {
        Intent intent = new Intent(context, PopupActivity.class);
        intent.putExtra("contact_id", contactId);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        context.startActivity(intent);
    }

    /**
     * On SDK 21 and up, only the resource id is sent to the widget host. Below that, the drawable
     * is loaded through AppCompat, drawn at its intrinsic size into an ARGB_8888 bitmap, and sent
     * as pixels instead.
     */
    public static void setCompatImage(Context context, RemoteViews remoteViews, int viewId, int drawableId) {
        if (Build.VERSION.SDK_INT >= 21) {
            remoteViews.setImageViewResource(viewId, drawableId);
        } else {
            // older RemoteViews cannot load vector drawables, so draw it into a bitmap
            Drawable drawable = AppCompatResources.getDrawable(context, drawableId);
            Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
                    drawable.getIntrinsicHeight(),
                    Bitmap.Config.ARGB_8888);

            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);

            remoteViews.setImageViewBitmap(viewId, bitmap);

        }
    }

    /**
     * Does nothing for a null context. When no widget is placed, the id array is empty and no
     * widget is updated.
     */
    public static void updateAllWidgets(Context context) {
        if (context != null) {
            ComponentName myWidget =
                    new ComponentName(context.getPackageName(), WidgetService.WidgetProvider.class.getName());
            AppWidgetManager manager = AppWidgetManager.getInstance(context);
            int[] ids = manager.getAppWidgetIds(myWidget);
            for (int id : ids) {
                updateWidget(context, id, manager);
            }
        }
    }

    public static void updateWidget(Context context, int appWidgetId, AppWidgetManager appWidgetManager) {
        // Intent that binds the grid to WidgetService
        Intent intent = new Intent(context, WidgetService.class);
        // Add the app widget ID to the intent extras.
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        // Writing the intent into its own data URI makes each widget's service intent distinct,
        // because Intent.filterEquals ignores extras. Without it, widgets with different ids could
        // share one adapter binding.
        intent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));

        // Instantiate the RemoteViews object for the app widget layout.
        RemoteViews remoteView = new RemoteViews(context.getPackageName(),
                R.layout.my_app_widget);

        remoteView.setRemoteAdapter(R.id.gridView, intent);

        // Grid items fill in this template with their own extras when tapped. Its data URI keeps
        // one template per widget id, and FLAG_UPDATE_CURRENT replaces the extras of an existing
        // match.
        Intent itemIntent = new Intent(context, WidgetService.WidgetProvider.class);
        itemIntent.setAction("com.acme.favorites.widget.GRID_ITEM_ACTION");
        itemIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        itemIntent.setData(Uri.parse(itemIntent.toUri(Intent.URI_INTENT_SCHEME)));
        remoteView.setPendingIntentTemplate(R.id.gridView,
                PendingIntent.getBroadcast(context, 0, itemIntent, PendingIntent.FLAG_UPDATE_CURRENT));

        // Each menu button gets a broadcast to the provider with its own action and no widget id.
        // All of them use request code 0, so only the differing actions keep these PendingIntents
        // apart.
        intent = new Intent(context, WidgetService.WidgetProvider.class);
        intent.setAction("com.acme.favorites.widget.EXTRA_ITEM_ADD_MULTI");
        remoteView.setOnClickPendingIntent(R.id.addMenu,
                PendingIntent.getBroadcast(context, 0, intent, 0));

        intent = new Intent(context, WidgetService.WidgetProvider.class);
        intent.setAction("com.acme.favorites.widget.EXTRA_ITEM_DEL_CON");
        remoteView.setOnClickPendingIntent(R.id.deleteMenu,
                PendingIntent.getBroadcast(context, 0, intent, 0));

        intent = new Intent(context, WidgetService.WidgetProvider.class);
        intent.setAction("com.acme.favorites.widget.EXTRA_ITEM_SORT_CONTACTS");
        remoteView.setOnClickPendingIntent(R.id.sortMenu,
                PendingIntent.getBroadcast(context, 0, intent, 0));

        intent = new Intent(context, WidgetService.WidgetProvider.class);
        intent.setAction("com.acme.favorites.widget.EXTRA_ITEM_SWAP_DIRECT_CONTACT");
        remoteView.setOnClickPendingIntent(R.id.swapMenu,
                PendingIntent.getBroadcast(context, 0, intent, 0));

        intent = new Intent(context, WidgetService.WidgetProvider.class);
        intent.setAction("com.acme.favorites.widget.EXTRA_ITEM_SETTINGS");
        remoteView.setOnClickPendingIntent(R.id.settingsMenu,
                PendingIntent.getBroadcast(context, 0, intent, 0));

        intent = new Intent(context, WidgetService.WidgetProvider.class);
        intent.setAction("com.acme.favorites.widget.REFRESH");
        remoteView.setOnClickPendingIntent(R.id.refreshMenu,
                PendingIntent.getBroadcast(context, 0, intent, 0));

        intent = new Intent(context, WidgetService.WidgetProvider.class);
        intent.setAction("com.acme.favorites.widget.SHARE");
        remoteView.setOnClickPendingIntent(R.id.shareMenu,
                PendingIntent.getBroadcast(context, 0, intent, 0));


        setCompatImage(context, remoteView, R.id.addMenu, R.drawable.ic_add_multiple);
        setCompatImage(context, remoteView, R.id.deleteMenu, R.drawable.ic_delete);
        // The sort icon and color follow the same values as SettingsPrefs.getSortOrder: 1 is
        // descending, 2 is the custom order, and anything else is ascending.
        int sortDirection = SettingsPrefs.getContactsSortDirection(context);
        int color = R.color.c4;
        switch (sortDirection) {
            case 1:
                setCompatImage(context, remoteView, R.id.sortMenu, R.drawable.ic_sort_descending_white_24dp);
                color = R.color.c8;
                break;
            case 2:
                setCompatImage(context, remoteView, R.id.sortMenu, R.drawable.ic_sort_custom_white);
                color = R.color.c10;
                break;
            default:
                setCompatImage(context, remoteView, R.id.sortMenu, R.drawable.ic_sort_ascending_white_24dp);
                color = R.color.c4;
        }
        setCompatImage(context, remoteView, R.id.swapMenu, R.drawable.ic_swap_horiz_24dp);
        setCompatImage(context, remoteView, R.id.settingsMenu, R.drawable.ic_settings_24dp);
        setCompatImage(context, remoteView, R.id.refreshMenu, R.drawable.ic_refresh_white_24dp);
        setCompatImage(context, remoteView, R.id.shareMenu, R.drawable.ic_share_white_24dp);
        // The stored value is used as the alpha of every button background, with a floor of 65. A
        // stored 30 becomes 65, while 200 stays 200.
        int transparency = SettingsPrefs.getTransparentAction(context);
        if (transparency < 65) transparency = 65;

        int transparentColor = ColorUtils.setAlphaComponent(ContextCompat.getColor(context,
                        R.color.c2),
                transparency);
        remoteView.setInt(R.id.addMenu, "setBackgroundColor", transparentColor);

        transparentColor = ColorUtils.setAlphaComponent(ContextCompat.getColor(context,
                        R.color.c3),
                transparency);
        remoteView.setInt(R.id.deleteMenu, "setBackgroundColor", transparentColor);

        transparentColor = ColorUtils.setAlphaComponent(ContextCompat.getColor(context,
                        color),
                transparency);
        remoteView.setInt(R.id.sortMenu, "setBackgroundColor", transparentColor);

        transparentColor = ColorUtils.setAlphaComponent(ContextCompat.getColor(context, R.color.c21), transparency);
        remoteView.setInt(R.id.swapMenu, "setBackgroundColor", transparentColor);

        transparentColor = ColorUtils.setAlphaComponent(ContextCompat.getColor(context, R.color.darker_gray), transparency);
        remoteView.setInt(R.id.settingsMenu, "setBackgroundColor", transparentColor);

        transparentColor = ColorUtils.setAlphaComponent(ContextCompat.getColor(context, R.color.c5), transparency);
        remoteView.setInt(R.id.refreshMenu, "setBackgroundColor", transparentColor);

        transparentColor = ColorUtils.setAlphaComponent(ContextCompat.getColor(context, R.color.c7), transparency);
        remoteView.setInt(R.id.shareMenu, "setBackgroundColor", transparentColor);


        // notifyAppWidgetViewDataChanged asks the grid's factory to reload its items.
        // updateAppWidget then replaces the widget's views with the ones built above.
        appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetId, R.id.gridView);
        // Instruct the widget manager to update the widget
        appWidgetManager.updateAppWidget(appWidgetId, remoteView);
    }
}
