package com.example.ugidnavar.favorites;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.contacts.PhoneContactsProvider;
import com.example.ugidnavar.favorites.contact.image.ContactHelper;
import com.example.ugidnavar.favorites.db.AppDatabase;
import com.example.ugidnavar.favorites.db.ContactDao;
import com.example.ugidnavar.favorites.db.DatabaseManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

/**
 * Test support: the phone a user holds. Registers the contacts stand-in, puts contacts on it,
 * grants the permissions as the user would, and waits for work the app runs off the main thread.
 */
public final class Phone {

    /**
     * Clears the app's database singletons left by an earlier test, registers the contacts and, as
     * a phone does at start, creates the app's providers (Picasso's holds the context that
     * Picasso.get() needs; Robolectric creates it only on first use).
     */
    public static void setUp() {
        try {
            for (Class<?> type : new Class<?>[]{AppDatabase.class, DatabaseManager.class}) {
                Field field = type.getDeclaredField("instance");
                field.setAccessible(true);
                field.set(null, null);
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        Robolectric.setupContentProvider(PhoneContactsProvider.class, ContactsContract.AUTHORITY);
        app().getContentResolver().acquireContentProviderClient(app().getPackageName() + ".com.squareup.picasso").close();
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public static void grantPermissions() {
        shadowOf(app()).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.CALL_PHONE);
    }

    public static ContactDao dao() {
        return DatabaseManager.getInstance(app()).getDatabase().contactDao();
    }

    /** Runs database work off the main thread, which Room refuses. */
    public static <T> T io(Callable<T> work) {
        try {
            return Executors.newSingleThreadExecutor().submit(work).get();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Stores the phone's contact as a favourite, as the add screen does, and returns its id. */
    public static long favourite(long contactId) {
        io(() -> {
            dao().insertAll(Collections.singletonList(ContactHelper.getContact(app(), contactId)));
            return null;
        });
        return contactId;
    }

    /** Adds a contact with its phone numbers and returns its id. */
    public static long addContact(String name, boolean starred, String... numbers) {
        ContentValues contact = new ContentValues();
        contact.put(ContactsContract.Contacts.DISPLAY_NAME, name);
        contact.put(ContactsContract.Contacts.STARRED, starred ? 1 : 0);
        long id = insert(ContactsContract.Contacts.CONTENT_URI, contact);
        long rawId = addRawContact(id, null);
        for (String number : numbers) {
            addData(rawId, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE, number);
        }
        return id;
    }

    public static void addEmail(long contactId, String address) {
        addData(addRawContact(contactId, null), ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE, address);
    }

    /** WhatsApp keeps its own raw contact whose data holds "<number>@s.whatsapp.net". */
    public static void addWhatsApp(long contactId, String number) {
        addData(addRawContact(contactId, "com.whatsapp"), "vnd.android.cursor.item/vnd.com.whatsapp.profile", number + "@s.whatsapp.net");
    }

    private static long addRawContact(long contactId, String accountType) {
        ContentValues raw = new ContentValues();
        raw.put(ContactsContract.RawContacts.CONTACT_ID, contactId);
        raw.put(ContactsContract.RawContacts.ACCOUNT_TYPE, accountType);
        return insert(ContactsContract.RawContacts.CONTENT_URI, raw);
    }

    private static void addData(long rawId, String mimeType, String value) {
        ContentValues data = new ContentValues();
        data.put(ContactsContract.Data.RAW_CONTACT_ID, rawId);
        data.put(ContactsContract.Data.MIMETYPE, mimeType);
        data.put(ContactsContract.Data.DATA1, value);
        insert(ContactsContract.Data.CONTENT_URI, data);
    }

    private static long insert(Uri uri, ContentValues values) {
        ContentResolver resolver = app().getContentResolver();
        return Long.parseLong(resolver.insert(uri, values).getLastPathSegment());
    }

    /** Counts the widget updates sent; a worker thread may still be sending, so under the list's lock. */
    public static int widgetUpdates() {
        List<Intent> sent = shadowOf(app()).getBroadcastIntents();
        int updates = 0;
        synchronized (sent) {
            for (Intent intent : sent) {
                if ("com.appmaker.favorites.widget.updateBroadcast".equals(intent.getAction())) {
                    updates++;
                }
            }
        }
        return updates;
    }

    /** Runs the main looper until the condition holds, letting background threads post to it. */
    public static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The system's permission dialog pauses the screen and answers each permission alike. */
    public static void answerPermissionRequest(ActivityController<? extends Activity> controller, int result) {
        Activity activity = controller.get();
        waitUntil(() -> shadowOf(activity).getLastRequestedPermission() != null);
        int requestCode = shadowOf(activity).getLastRequestedPermission().requestCode;
        String[] permissions = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        int[] results = new int[permissions.length];
        Arrays.fill(results, result);
        controller.pause();
        activity.onRequestPermissionsResult(requestCode, permissions, results);
        controller.resume();
        waitUntil(() -> true);
    }

    /** Starts the screen without the contacts permissions, then grants them at its request as a user does. */
    public static <T extends AppCompatActivity> T grantAtTheRequest(ActivityController<T> screen) {
        shadowOf(app()).denyPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.CALL_PHONE);
        screen.setup();
        grantPermissions();
        answerPermissionRequest(screen, 0);
        return screen.get();
    }

    /**
     * Text toasts as the platform makes them for an app that targets API 29: with a view holding
     * android.R.id.message, which Robolectric's Toast leaves out. Tests that read a toast's view
     * take it with {@code @Config(shadows = Phone.LegacyToast.class)}.
     */
    @Implements(Toast.class)
    public static class LegacyToast extends ShadowToast {
        @Implementation
        protected static Toast makeText(Context context, CharSequence text, int duration) {
            Toast toast = new Toast(context);
            TextView message = new TextView(context);
            message.setId(android.R.id.message);
            message.setText(text);
            toast.setView(message);
            toast.setDuration(duration);
            return toast;
        }
    }
}
