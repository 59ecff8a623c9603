/*
 * Supplies the cells of a home screen widget grid from the favorites table. onCreate and
 * onDataSetChanged both reload a cursor through loadCursor, which runs the query on a separate
 * thread and blocks for at most 10 seconds. getCount and getViewAt then read that cursor, and
 * onDestroy closes it. Each cell shows the contact photo, plus SMS, WhatsApp and email buttons
 * only for columns that are non-null. Each clickable part gets a fill-in intent with the contact
 * id and a marker key, which the widget provider reads back to choose the action.
 */
package com.example.ugidnavar.favorites.app.widget;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import androidx.sqlite.db.SimpleSQLiteQuery;

import com.example.ugidnavar.favorites.contact.image.AppActions;
import com.example.ugidnavar.favorites.contact.image.ContactHelper;
import com.example.ugidnavar.favorites.contact.image.SettingsPrefs;
import com.example.ugidnavar.favorites.contact.image.WidgetUpdater;
import com.example.ugidnavar.favorites.db.DatabaseManager;
import com.quamelio.favorites.free.R;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

class WidgetRemoteViewsFactory implements RemoteViewsService.RemoteViewsFactory {

    private final Context context;
    /**
     * Each factory, one per widget, keeps its own cursor, so a reload for one widget leaves the
     * others' cursors open.
     */
    private Cursor cursor;


    public WidgetRemoteViewsFactory(Context context) {
        this.context = context;
    }

    // Reloads the favorites cursor on a worker thread, waiting up to 10 seconds for it.
    private void loadCursor() throws InterruptedException {
        // The old cursor is closed before the new query starts, so until the worker assigns a new
        // one, getCount reports 0 and getViewAt returns blank cells.
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }

        // The latch starts at 1 and the worker counts it down only after the query and moveToFirst
        // succeed. If the query throws, the wait runs the full 10 seconds.
        CountDownLatch countDownLatch = new CountDownLatch(1);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The ORDER BY clause takes the settings value verbatim, so it must be a valid
                // column expression for this table.
                cursor = DatabaseManager.getInstance(context).getDatabase().contactDao().rawQuery(new SimpleSQLiteQuery("Select * from myfavcontactstable ORDER BY " + SettingsPrefs.getSortOrder(context)));
                cursor.moveToFirst();
                countDownLatch.countDown();
            }
        }).start();
        // The boolean result of await is ignored. After a timeout the method returns anyway, and
        // the field is set whenever the worker finishes.
        countDownLatch.await(10, TimeUnit.SECONDS);
    }


    @Override
    public void onCreate() {
        try {
            loadCursor();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDataSetChanged() {
        try {
            loadCursor();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        if (cursor != null) {
            cursor.close();
        }
    }

    @Override
    public int getCount() {
        // With no cursor or a closed one, the grid shows no cells.
        if (cursor != null && !cursor.isClosed()) {
            return cursor.getCount();
        }
        return 0;
    }

    @Override
    public RemoteViews getViewAt(int position) {
        RemoteViews view = new RemoteViews(context.getPackageName(), R.layout.grid_contact_item);

        // This guards against a position past the end, for example when a reload shrinks the
        // result between getCount and getViewAt. Such a cell is the bare inflated layout.
        if (cursor == null || cursor.isClosed() || position >= cursor.getCount()) {
            return view;
        }

        cursor.moveToPosition(position);
        long contactID = cursor.getLong(cursor.getColumnIndex("contact_id"));
        String name = cursor.getString(cursor.getColumnIndex("name"));
        String number = cursor.getString(cursor.getColumnIndex("phone_number"));
        String email = cursor.getString(cursor.getColumnIndex("phone_email"));
        String whatsApp = cursor.getString(cursor.getColumnIndex("whatsapp_number"));

        // Without the contact permissions, or with a contact id of 0 or less, the cell stays the
        // bare layout with no photo or click handlers.
        boolean hasPermission = AppActions.hasPermissions(context, AppActions.getRequiredPermissions());

        if (contactID > 0 && hasPermission) {
            // Both sides come from the same dimension, so the requested bitmap is square.
            int height = context.getResources().getDimensionPixelOffset(R.dimen._78sdp);
            int width = context.getResources().getDimensionPixelOffset(R.dimen._78sdp);

            Bitmap bitmap = ContactHelper.getContactBitmap(context, contactID, true, width, height);
            view.setImageViewBitmap(R.id.image_photo_home, bitmap);

            // The marker extra's value is its own key; the provider only checks containsKey. A
            // fresh Intent and Bundle are built for each clickable view so that each tap carries
            // only its own marker and the contact id.
            Bundle extra = new Bundle();
            extra.putLong("com.acme.favorites.widget.ITEM_POSITION.ITEM_CONTACT_ID", contactID);
            Intent fillInIntent = new Intent();
            fillInIntent.putExtra("com.acme.favorites.widget.EXTRA_ITEM_CONTACT", "com.acme.favorites.widget.EXTRA_ITEM_CONTACT");
            fillInIntent.putExtras(extra);
            view.setOnClickFillInIntent(R.id.image_photo_home, fillInIntent);

            if (SettingsPrefs.isContactNameVisible(context)) {
                view.setViewVisibility(R.id.name_layout, View.VISIBLE);
                if (name != null) {
                    view.setTextViewText(R.id.text_name_home, name);
                } else if (email != null) {
                    view.setTextViewText(R.id.text_name_home, email);
                } else {
                    view.setTextViewText(R.id.text_name_home, "");
                }

                extra = new Bundle();
                extra.putLong("com.acme.favorites.widget.ITEM_POSITION.ITEM_CONTACT_ID", contactID);
                fillInIntent = new Intent();
                fillInIntent.putExtra("com.acme.favorites.widget.EXTRA_ITEM_CONTACT_NAME", "com.acme.favorites.widget.EXTRA_ITEM_CONTACT_NAME");
                fillInIntent.putExtras(extra);
                view.setOnClickFillInIntent(R.id.text_name_home, fillInIntent);
            } else {
                view.setViewVisibility(R.id.name_layout, View.GONE);
            }

            // Set Actions Button Visibility and set Onclick
            if(number!=null) {
                view.setViewVisibility(R.id.img_sms_home, View.VISIBLE);
                WidgetUpdater.setCompatImage(context, view, R.id.img_sms_home, R.drawable.ic_sms);

                extra = new Bundle();
                extra.putLong("com.acme.favorites.widget.ITEM_POSITION.ITEM_CONTACT_ID", contactID);
                fillInIntent = new Intent();
                fillInIntent.putExtra("com.acme.favorites.widget.EXTRA_ITEM_SMS", "com.acme.favorites.widget.EXTRA_ITEM_SMS");
                fillInIntent.putExtras(extra);
                view.setOnClickFillInIntent(R.id.img_sms_home, fillInIntent);
            }
            else {
                view.setViewVisibility(R.id.img_sms_home, View.GONE);
            }

            if (whatsApp != null) {
                view.setViewVisibility(R.id.img_whatsapp_home, View.VISIBLE);
                WidgetUpdater.setCompatImage(context, view, R.id.img_whatsapp_home, R.drawable.ic_whatsapp);

                extra = new Bundle();
                extra.putLong("com.acme.favorites.widget.ITEM_POSITION.ITEM_CONTACT_ID", contactID);
                fillInIntent = new Intent();
                fillInIntent.putExtra("com.acme.favorites.widget.EXTRA_ITEM_WHATSAPP_CONTACT", "com.acme.favorites.widget.EXTRA_ITEM_WHATSAPP_CONTACT");
                fillInIntent.putExtras(extra);
                view.setOnClickFillInIntent(R.id.img_whatsapp_home, fillInIntent);
            } else {
                view.setViewVisibility(R.id.img_whatsapp_home, View.GONE);
            }

            if (email != null) {
                view.setViewVisibility(R.id.img_email_home, View.VISIBLE);
                WidgetUpdater.setCompatImage(context, view, R.id.img_email_home, R.drawable.ic_email_24dp);

                extra = new Bundle();
                extra.putLong("com.acme.favorites.widget.ITEM_POSITION.ITEM_CONTACT_ID", contactID);
                fillInIntent = new Intent();
                fillInIntent.putExtra("com.acme.favorites.widget.EXTRA_ITEM_EMAIL", "com.acme.favorites.widget.EXTRA_ITEM_EMAIL");
                fillInIntent.putExtras(extra);
                view.setOnClickFillInIntent(R.id.img_email_home, fillInIntent);
            } else {
                view.setViewVisibility(R.id.img_email_home, View.GONE);
            }

            // setInt calls setAlpha(int) on each view by reflection, so every target view must
            // have that method. The same settings value is used for the photo and all three
            // buttons.
            int alpha = SettingsPrefs.getTransparentAction(context);
            view.setInt(R.id.image_photo_home, "setAlpha", alpha);
            view.setInt(R.id.img_sms_home, "setAlpha", alpha);
            view.setInt(R.id.img_email_home, "setAlpha", alpha);
            view.setInt(R.id.img_whatsapp_home, "setAlpha", alpha);
        }
        return view;
    }

    @Override
    public RemoteViews getLoadingView() {
        // Returning null lets the host use its default loading view.
        return null;
    }

    @Override
    public int getViewTypeCount() {
        // All cells use the single grid_contact_item layout.
        return 1;
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the item id.
        return position;
    }

    @Override
    public boolean hasStableIds() {
        // Ids follow positions, so they are not stable across a reorder.
        return false;
    }

}
