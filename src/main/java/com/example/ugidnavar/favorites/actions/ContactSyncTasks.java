/*
 * Copies device contacts into the app's contact table, or removes them from it, on background
 * threads while a notification shows progress. Each public method checks its input, builds a
 * notification with createNotificationBuilder, then starts a new Thread. That thread walks the
 * cursor or map, collects DBContact objects into batches of 30 and hands each batch to the contact
 * DAO, raising the progress bar once per batch. Every worker ends in a finally block that asks
 * AppActions for a widget update and, for cursor input, closes the cursor. Each method returns as
 * soon as its thread starts, so callers get no completion signal.
 */
package com.example.ugidnavar.favorites.actions;

import android.app.NotificationManager;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.graphics.drawable.IconCompat;

import com.example.ugidnavar.favorites.AppClass;
import com.example.ugidnavar.favorites.contact.image.AppActions;
import com.example.ugidnavar.favorites.contact.image.ContactHelper;
import com.example.ugidnavar.favorites.db.DBContact;
import com.example.ugidnavar.favorites.db.DatabaseManager;
import com.quamelio.favorites.free.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Holds no fields, so instances are interchangeable and concurrent calls share only the database
 * and the notification manager.
 */
public class ContactSyncTasks {


    /**
     * Reads the cursor's contact_id column and passes the rows kept by the selection filter to
     * contactDao().deleteAll in batches of 30. The cursor reads and the close happen on the new
     * thread, so the caller must leave the cursor alone after calling. A null or empty cursor does
     * nothing, and in that case the cursor is not closed.
     */
    public void saveContactIds(final Context context, final Cursor cursor, final Map<Long, DBContact> selectedContacts, final Set<Long> deselectedIds) {
        if (cursor != null && cursor.getCount() > 0) {

            // Obtained on the calling thread and captured by the worker, together with the
            // builder, which the worker keeps mutating.
            final NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            //We Shall show progress
            final NotificationCompat.Builder builder = createNotificationBuilder(context);

            Thread t = new Thread(new Runnable() {
                @Override
                public void run() {

                    // A random id gives each run its own notification, so concurrent runs normally
                    // update separate progress bars.
                    int NOTIFICATION_ID = UUID.randomUUID().hashCode();

                    List<DBContact> contactArrays = new ArrayList<>();

                    //think as total size divide buffer
                    int maxProgress = cursor.getCount() / 30;
                    // Counts flushed batches against maxProgress, which is computed from all
                    // cursor rows, whether they are filtered out or not.
                    int currentProgress = 0;
                    // Counts only the rows kept by the filter, so batch boundaries follow kept
                    // rows rather than the cursor position.
                    int i = 0;

                    try {
                        // A do-while reads the current row before moving, so the cursor must
                        // already sit on its first row, for example after moveToFirst, or the
                        // first read fails.
                        do {
                            //first convert it to contact
                            final long contactId = cursor.getLong(cursor.getColumnIndex("contact_id"));

                            // A row is kept when its id is a key of selectedContacts or is absent
                            // from deselectedIds, so selection wins over deselection. Example: id
                            // 7, both selected and deselected, is kept; id 8, only deselected, is
                            // skipped; id 9, in neither, is kept.
                            if (selectedContacts.containsKey(contactId) || !deselectedIds.contains(contactId)) {
                                DBContact dbContact = new DBContact();
                                dbContact.setContactId(contactId);
                                contactArrays.add(dbContact);
                                i++;
                            }

                            //When buffer size reach
                            if (i % 30 == 0) {
                                currentProgress++;

                                // Each flush goes through DatabaseManager with the application
                                // context and passes contacts that carry only their contact id.
                                DatabaseManager.getInstance(context.getApplicationContext()).getDatabase().contactDao().deleteAll(contactArrays);

                                // Starts a fresh list so the next kept rows form a new batch.
                                contactArrays = new ArrayList<>();//Reset

                                //Update Progress
                                builder.setProgress(maxProgress, currentProgress, false);
                                manager.notify(NOTIFICATION_ID, builder.build());
                            }

                        } while (cursor.moveToNext());

                        //If any objects available lets save it to db...
                        if (!contactArrays.isEmpty()) {
                            // Handles the final partial batch of fewer than 30 rows and sets the
                            // bar to its maximum.
                            DatabaseManager.getInstance(context.getApplicationContext()).getDatabase().contactDao().deleteAll(contactArrays);

                            //Update Progress
                            builder.setProgress(maxProgress, maxProgress, false);
                            manager.notify(NOTIFICATION_ID, builder.build());
                        }

                        //Update the result
                        builder.setContentText("Task completed successfully");
                        builder.setProgress(0, 0, false);  // Removes the progress bar
                        manager.notify(NOTIFICATION_ID, builder.build());
                        // cancel removes this run's ongoing notification; it is reached only when
                        // the loop and every flush succeed, because an exception jumps straight to
                        // finally.
                        manager.cancel(NOTIFICATION_ID);
                    } finally {
                        // Runs whether or not the loop threw, so the widget refreshes even after a
                        // partial run; an exception still propagates and ends the thread after
                        // this block.
                        AppActions.sendWidgetUpdate(context);

                        // Closing here ties the cursor's lifetime to the worker thread.
                        if (cursor != null && !cursor.isClosed()) {
                            cursor.close();
                        }

                    }

                }
            });
            t.start();


        }
    }

    /**
     * Imports every row of the cursor by _id, with no filtering. Like the other cursor methods,
     * this one closes the cursor when done.
     */
    public void importContacts(final Context context, final Cursor cursor) {
        if (cursor != null && cursor.getCount() > 0) {

            // Uses NotificationManagerCompat, while the other methods use the platform
            // NotificationManager; both post and cancel by the same id.
            final NotificationManagerCompat manager = NotificationManagerCompat.from(context);

            //We Shall show progress
            final NotificationCompat.Builder builder = createNotificationBuilder(context);

            Thread t = new Thread(new Runnable() {
                @Override
                public void run() {

                    int NOTIFICATION_ID = UUID.randomUUID().hashCode();

                    List<DBContact> contactArrays = new ArrayList<>();

                    //think as total size divide buffer
                    int maxProgress = cursor.getCount() / 30;
                    int currentProgress = 0;
                    int i = 0;

                    try {
                        do {
                            // Incremented before the check, so every row counts. With 75 rows,
                            // batches of 30 are inserted at rows 30 and 60, the last 15 go in
                            // after the loop, and maxProgress is 75 / 30 = 2.
                            i++;
                            //first convert it to contact
                            long contactId = cursor.getLong(cursor.getColumnIndex("_id"));
                            // ContactHelper.getContact builds the full DBContact from the id, one
                            // call per row, on this worker thread.
                            contactArrays.add(ContactHelper.getContact(context, contactId));

                            //When buffer size reach
                            if (i % 30 == 0) {
                                currentProgress++;

                                // Unlike the other methods, this one also requests a widget
                                // refresh at each batch, and it sends the request before that
                                // batch is inserted.
                                AppActions.sendWidgetUpdate(context);

                                DatabaseManager.getInstance(context.getApplicationContext()).getDatabase().contactDao().insertAll(contactArrays);

                                contactArrays = new ArrayList<>();//Reset

                                //Update Progress
                                builder.setProgress(maxProgress, currentProgress, false);
                                manager.notify(NOTIFICATION_ID, builder.build());
                            }

                        } while (cursor.moveToNext());

                        //If any objects available lets save it to db...
                        if (!contactArrays.isEmpty()) {
                            // Inserts the remaining rows and fills the bar; with exactly 60 rows
                            // the list is empty here and this step is skipped.
                            DatabaseManager.getInstance(context.getApplicationContext()).getDatabase().contactDao().insertAll(contactArrays);

                            //Update Progress
                            builder.setProgress(maxProgress, maxProgress, false);
                            manager.notify(NOTIFICATION_ID, builder.build());
                        }

                        //Update the result
                        builder.setContentText("Task completed successfully");
                        builder.setProgress(0, 0, false);  // Removes the progress bar
                        manager.notify(NOTIFICATION_ID, builder.build());
                        manager.cancel(NOTIFICATION_ID);
                    } finally {
                        AppActions.sendWidgetUpdate(context);

                        if (cursor != null && !cursor.isClosed()) {
                            cursor.close();
                        }
                    }
                }
            });
            t.start();


        }
    }

    /**
     * Uses the same filter and batching as saveContactIds, but reads the _id column, builds full
     * contacts with ContactHelper.getContact and inserts them with insertAll. The cursor must be
     * positioned on its first row, and the worker closes it.
     */
    public void importFilteredContacts(final Context context, final Cursor cursor, final Map<Long, DBContact> selectedContacts, final Set<Long> deselectedIds) {
        if (cursor != null && cursor.getCount() > 0) {

            final NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            //We Shall show progress
            final NotificationCompat.Builder builder = createNotificationBuilder(context);

            Thread t = new Thread(new Runnable() {
                @Override
                public void run() {

                    int NOTIFICATION_ID = UUID.randomUUID().hashCode();

                    List<DBContact> contactArrays = new ArrayList<>();

                    //think as total size divide buffer
                    int maxProgress = cursor.getCount() / 30;
                    int currentProgress = 0;
                    int i = 0;

                    try {
                        do {
                            //first convert it to contact
                            long contactId = cursor.getLong(cursor.getColumnIndex("_id"));

                            // Same rule as in saveContactIds: selection overrides deselection, and
                            // ids in neither set are imported too.
                            if (selectedContacts.containsKey(contactId) || !deselectedIds.contains(contactId)) {
                                contactArrays.add(ContactHelper.getContact(context, contactId));
                                i++;
                            }

                            //When buffer size reach
                            if (i % 30 == 0) {

                                currentProgress++;

                                DatabaseManager.getInstance(context.getApplicationContext()).getDatabase().contactDao().insertAll(contactArrays);

                                contactArrays = new ArrayList<>();//Reset

                                //Update Progress
                                builder.setProgress(maxProgress, currentProgress, false);
                                manager.notify(NOTIFICATION_ID, builder.build());
                            }

                        } while (cursor.moveToNext());

                        //If any objects available lets save it to db...
                        if (!contactArrays.isEmpty()) {
                            DatabaseManager.getInstance(context.getApplicationContext()).getDatabase().contactDao().insertAll(contactArrays);

                            //Update Progress
                            builder.setProgress(maxProgress, maxProgress, false);
                            manager.notify(NOTIFICATION_ID, builder.build());
                        }

                        //Update the result
                        builder.setContentText("Task completed successfully");
                        builder.setProgress(0, 0, false);  // Removes the progress bar
                        manager.notify(NOTIFICATION_ID, builder.build());
                        manager.cancel(NOTIFICATION_ID);
                    } finally {
                        AppActions.sendWidgetUpdate(context);

                        if (cursor != null && !cursor.isClosed()) {
                            cursor.close();
                        }

                    }

                }
            });
            t.start();


        }
    }

    /**
     * Inserts the DBContact values of selectedContacts as they are, in batches of 30, without
     * reading any cursor. The map is iterated on the worker thread after this method returns, so
     * the caller should not change it until the import finishes. A null or empty map does nothing.
     */
    public void importContactMap(final Context context, final Map<Long, DBContact> selectedContacts) {
        if (selectedContacts != null && selectedContacts.size() > 0) {

            final NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            //We Shall show progress
            final NotificationCompat.Builder builder = createNotificationBuilder(context);

            Thread t = new Thread(new Runnable() {
                @Override
                public void run() {

                    int NOTIFICATION_ID = UUID.randomUUID().hashCode();

                    Collection<DBContact> contactArrays = new ArrayList<>();

                    //think as total size divide buffer
                    int maxProgress = selectedContacts.size() / 30;
                    int currentProgress = 0;
                    int i = 0;

                    try {

                        // Batches follow the map's own iteration order.
                        Iterator<Map.Entry<Long, DBContact>> it = selectedContacts.entrySet().iterator();

                        while (it.hasNext()) {
                            Map.Entry<Long, DBContact> contact = it.next();
                            contactArrays.add(contact.getValue());
                            i++;

                            //When buffer size reach
                            if (i % 30 == 0) {
                                currentProgress++;

                                // Passes the given context directly, rather than its application
                                // context as the cursor methods do.
                                DatabaseManager.getInstance(context).getDatabase().contactDao().insertAll(contactArrays);

                                contactArrays = new ArrayList<>();//Reset

                                //Update Progress
                                builder.setProgress(maxProgress, currentProgress, false);
                                manager.notify(NOTIFICATION_ID, builder.build());
                            }
                        }

                        //If any objects available lets save it to db...
                        if (!contactArrays.isEmpty()) {
                            // With 45 entries, one batch of 30 goes in inside the loop and the
                            // other 15 go in here; maxProgress is 45 / 30 = 1.
                            DatabaseManager.getInstance(context).getDatabase().contactDao().insertAll(contactArrays);

                            //Update Progress
                            builder.setProgress(maxProgress, maxProgress, false);
                            manager.notify(NOTIFICATION_ID, builder.build());
                        }

                        //Update the result
                        builder.setContentText("Task completed successfully");
                        builder.setProgress(0, 0, false);  // Removes the progress bar
                        manager.notify(NOTIFICATION_ID, builder.build());
                        manager.cancel(NOTIFICATION_ID);
                    } finally {
                        // Only the widget update runs in finally, because there is no cursor to
                        // close.
                        AppActions.sendWidgetUpdate(context);
                    }

                }
            });
            t.start();


        }
    }


    /**
     * Create notification builder
     *
     * @param context Activity/Service context
     * @return Returns notification builder
     */
    @NonNull
    private NotificationCompat.Builder createNotificationBuilder(@NonNull Context context) {

        // The channel id comes from AppClass; on Android 8 and later the notification appears only
        // if a channel with this id has been created.
        String NOTIFICATION_CHANNEL_ID = AppClass.getChannelName();

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, NOTIFICATION_CHANNEL_ID);
        builder.setContentTitle(context.getResources().getString(R.string.app_name));
        builder.setContentText("Processing...");
        builder.setPriority(NotificationCompat.PRIORITY_DEFAULT);

        builder.setColor(ContextCompat.getColor(context, R.color.c9));
        // Ongoing, so the user cannot swipe it away while the worker runs; each worker removes it
        // with cancel on success.
        builder.setOngoing(true);

        // The small icon is set only on API 23 and later, from a bitmap of ic_contact drawn at
        // 25sdp square.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //Contact icon as bitmap
            Bitmap bitmap = ContactSyncTasks.drawableToBitmap(context, R.drawable.ic_contact, R.dimen._25sdp, R.dimen._25sdp);
            builder.setSmallIcon(IconCompat.createWithBitmap(bitmap));
        }

        return builder;
    }

    /**
     * Renders a drawable resource into a new ARGB_8888 bitmap whose width and height are the pixel
     * sizes of the dimension resources dim1 and dim2.
     */
    public static Bitmap drawableToBitmap(Context context, int drawableRes, int dim1, int dim2) {

        // AppCompatResources also loads vector drawables on older API levels.
        Drawable drawable = AppCompatResources.getDrawable(context, drawableRes);

        // Below API 21 the drawable is wrapped and mutated, so any tint or state change stays on
        // this copy instead of the shared cached drawable.
        if (Build.VERSION.SDK_INT < 21) {
            //Only for lesser devices
            drawable = DrawableCompat.wrap(drawable).mutate();
        }

        // getDimensionPixelOffset truncates the scaled size to whole pixels; for example, 25.9 px
        // becomes 25.
        Bitmap bitmap = Bitmap.createBitmap(context.getResources().getDimensionPixelOffset(dim1),
                context.getResources().getDimensionPixelOffset(dim2), Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bitmap);
        // The bounds cover the whole canvas, so the drawable is scaled to fill the bitmap whatever
        // its intrinsic size.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);

        return bitmap;
    }


}
