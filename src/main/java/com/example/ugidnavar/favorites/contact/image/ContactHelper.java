/*
 * Reads contacts from the Android contacts provider and from the app's own database, builds
 * rounded contact images, and starts call, SMS, e-mail and WhatsApp screens. Photos come from
 * fetchContactImages, which loads the display photo and the thumbnail through Picasso on a small
 * thread pool. getContactBitmap waits for that result on the calling thread, while
 * loadContactImage runs it on an RxJava io thread and sets the view on the main thread. When no
 * photo is found, a bundled drawable is drawn into a bitmap and its corners are rounded by
 * roundCorners; for views it is first written to the cache directory and loaded through Picasso.
 * Contact details come from separate provider queries for name, phone, e-mail and WhatsApp
 * raw-contact rows, and each cursor is closed before the next query runs.
 */
package com.example.ugidnavar.favorites.contact.image;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberUtils;
import android.util.Log;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.app.ActivityCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.example.ugidnavar.favorites.actions.CircleTransformer;
import com.example.ugidnavar.favorites.actions.ClassNames;
import com.example.ugidnavar.favorites.db.DBContact;
import com.example.ugidnavar.favorites.db.DatabaseManager;
import com.example.ugidnavar.favorites.model.StringBucket;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.quamelio.favorites.free.R;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class ContactHelper {

    /**
     * Index 0 is the row id used in the selection and index 1 is the display name column, as
     * getContact reads them.
     */
    public static final String[] projection = new String[]{ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME};

    /**
     * Does nothing for a null number, and returns silently when CALL_PHONE is not granted, so the
     * caller gets no signal that no call was placed.
     */
    public static void call(Context context, String contactNumber) {
        if (contactNumber != null) {
            Intent callIntent = new Intent(Intent.ACTION_CALL);
            callIntent.setData(Uri.parse("tel:" + contactNumber));
            callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // ACTION_CALL dials at once and needs the runtime permission, so the check comes
            // before startActivity.
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            context.startActivity(callIntent);
        }
    }

    /**
     * Draws a vector or bitmap resource at bitmapSize by borderSize pixels, then hands it to
     * roundCorners, which recycles this intermediate bitmap and returns a new one.
     */
    private static Bitmap drawableToRoundedBitmap(Context context, int drawableId, int bitmapRoundAction, int bitmapSize, int borderSize) {
        Drawable drawable = AppCompatResources.getDrawable(context, drawableId);
        // Below API 21 the drawable is wrapped and mutated so that changes to it do not reach the
        // shared instance held by the resource cache.
        if (Build.VERSION.SDK_INT < 21) {
            drawable = DrawableCompat.wrap(drawable).mutate();
        }
        // bitmapSize is used as the width and borderSize as the height, the same order used by
        // roundCorners and CircleTransformer.
        Bitmap bitmap = Bitmap.createBitmap(bitmapSize, borderSize, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return ContactHelper.roundCorners(bitmap, bitmapRoundAction, bitmapSize, borderSize);
    }

    // Writes the rounded drawable into the cache directory once and returns its file URI.
    private static Uri getBitmapUri(Context context, int drawableId, int bitmapRoundAction, int bitmapSize, int borderSize) {
        File file = null;
        Bitmap bitmap = ContactHelper.drawableToRoundedBitmap(context, drawableId, bitmapRoundAction, bitmapSize, borderSize);
        File cacheDir = context.getApplicationContext().getCacheDir();
        // The cache key holds only the drawable id and the round action. For example, id 7 with
        // action 10 gives "7-10.png", so a later call with other sizes gets the file written for
        // the first sizes.
        String fileName = drawableId + "-" + bitmapRoundAction + ".png";
        File cachedFile = new File(cacheDir.getPath(), fileName);
        // On a cache hit, the bitmap already drawn above is not used.
        if (cachedFile.exists() && cachedFile.isFile()) {
            return Uri.fromFile(cachedFile);
        }
        OutputStream outputStream = null;
        try {
            file = new File(cacheDir.getPath(), fileName);
            outputStream = new FileOutputStream(file);
            // PNG is lossless, so the quality value 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
            outputStream.flush();
        } catch (IOException e) {
            Log.d(ClassNames.imageHelperClassName, "getBitmapURI(): Bitmap URI fetch failed!", e);
            // A partly written file is not left behind to be served from the cache later.
            file.delete();
        } finally {
            try {
                if (null != outputStream) {
                    outputStream.close();
                }
            } catch (IOException e) {
                Log.e(ClassNames.imageHelperClassName, "getBitmapURI(): finally block !", e);
            }
        }
        // After a failed write, this is the URI of the deleted file, so a Picasso load of it fails
        // and the caller's error path draws the image locally.
        return Uri.fromFile(file);
    }

    // Loads the display photo (optional) and the thumbnail in parallel; missing images map to null.
    private static Map<ImageType, Bitmap> fetchContactImages(boolean contactImage, long contactID, int bitmapRoundAction, int bitmapSize, int borderSize) {
        ExecutorService executorService;
        Map<ImageType, Uri> imageUris = new HashMap<>();
        // One task for the thumbnail, plus one for the display photo when contactImage is true.
        int taskLength = 1;
        if (contactImage) {
            taskLength += 1;
            imageUris.put(ImageType.DISPLAY, Uri.withAppendedPath(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactID), ContactsContract.Contacts.Photo.DISPLAY_PHOTO));
        }
        imageUris.put(ImageType.THUMBNAIL, Uri.withAppendedPath(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactID), ContactsContract.Contacts.Photo.CONTENT_DIRECTORY));
        // The pool has as many threads as there are tasks, so both images load at the same time
        // and the slower load sets the total wait.
        executorService = Executors.newFixedThreadPool(taskLength);
        Map<ImageType, Future<Bitmap>> futureMap = new HashMap<>();
        for (Map.Entry<ImageType, Uri> uriEntry : imageUris.entrySet()) {
            futureMap.put(uriEntry.getKey(), executorService.submit(new ImageFetchTask(uriEntry.getValue(), bitmapRoundAction, bitmapSize, borderSize)));
        }
        // The submitted loads still run; the threads end once they finish.
        executorService.shutdown();
        Map<ImageType, Bitmap> returnValue = new HashMap<>();
        for (Map.Entry<ImageType, Future<Bitmap>> uriEntry : futureMap.entrySet()) {
            Bitmap bitmap = null;
            try {
                // Blocks until that task ends. A Picasso IOException arrives here wrapped in an
                // ExecutionException and becomes a null bitmap.
                bitmap = uriEntry.getValue().get();
            } catch (InterruptedException | ExecutionException ignored) {
            }
            // Each requested type gets a key. DISPLAY is absent when contactImage is false, and
            // map.get then also returns null.
            returnValue.put(uriEntry.getKey(), bitmap);
        }
        return returnValue;
    }

    /**
     * Builds a DBContact from three provider queries and a WhatsApp lookup. Fields whose query
     * finds no row stay unset.
     */
    public static DBContact getContact(Context context, long contactID) {
        DBContact dbContact = new DBContact();
        dbContact.setContactId(contactID);
        Cursor cursor = null;
        try {
            // The id is joined into the selection text. Only the display name column is requested.
            cursor = context.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, new String[]{projection[1]}, projection[0] + "=" + contactID, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                dbContact.setName(cursor.getString(cursor.getColumnIndex(projection[1])));
            }
        } catch (Throwable th) {
            if (cursor != null) {
                cursor.close();
            }
            throw th;
        }
        if (cursor != null) {
            cursor.close();
        }
        try {
            // Phone rows are matched on CONTACT_ID, so numbers from every raw contact merged into
            // this contact are returned.
            cursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER}, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=" + contactID, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                // Of several numbers, the last row in the provider's order is kept.
                // getContactPhones returns all of them.
                cursor.moveToLast();
                dbContact.setPhoneNumber(cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)));
            }
        } catch (Throwable th) {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            throw th;
        }
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        try {
            // Unlike the two queries above, the id is passed as a selection argument.
            cursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, new String[]{ContactsContract.CommonDataKinds.Email.ADDRESS}, ContactsContract.Data.CONTACT_ID + "=?", new String[]{String.valueOf(contactID)}, null);
            if (cursor != null && cursor.getCount() > 0) {
                // As with the phone, the last e-mail row is the one stored.
                cursor.moveToLast();
                dbContact.setPhoneEmail(cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.ADDRESS)));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // The last WhatsApp number found is kept. With none, the field stays unset.
        List<String> whatsappNumbers = getWhatsAppNumbers(context, contactID);
        if (!whatsappNumbers.isEmpty()) {
            dbContact.setWhatsappNumber(whatsappNumbers.get(whatsappNumbers.size() - 1));
        }
        return dbContact;
    }

    /**
     * Blocks the caller until the image tasks finish, so it must not be called on the main thread.
     * loadContactImage is the asynchronous form.
     */
    public static Bitmap getContactBitmap(Context context, long contactID, boolean contactImage, int bitmapSize, int borderSize) {
        int bitmapRoundAction = SettingsPrefs.getBitmapRoundAction(context);
        Map<ImageType, Bitmap> map = ContactHelper.fetchContactImages(contactImage, contactID, bitmapRoundAction, bitmapSize, borderSize);
        // The order is the display photo, then the thumbnail, then the bundled drawable, so the
        // result is never null unless drawing the drawable itself throws.
        if (map.get(ImageType.DISPLAY) != null) {
            return map.get(ImageType.DISPLAY);
        }
        if (map.get(ImageType.THUMBNAIL) != null) {
            return map.get(ImageType.THUMBNAIL);
        }
        return ContactHelper.drawableToRoundedBitmap(context, R.drawable.ic_contact, bitmapRoundAction, bitmapSize, borderSize);
    }

    /**
     * Reads only the display name. Phone, e-mail and WhatsApp stay unset, unlike getContact.
     */
    public static DBContact getContactName(Context context, long contactID) {
        DBContact dbContact = new DBContact();
        dbContact.setContactId(contactID);
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, new String[]{ContactsContract.Contacts.DISPLAY_NAME}, ContactsContract.Contacts._ID + "=" + contactID, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                dbContact.setName(cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME)));
            }
            return dbContact;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    // Reads the stored contact off the calling thread, giving up after 10 seconds.
    public static DBContact getContactWithTimeout(final Context context, final long contactID) {
        // A new single thread is created per call and stopped in the finally block, so nothing
        // outlives the call.
        ScheduledExecutorService service = Executors.newSingleThreadScheduledExecutor();
        Callable<DBContact> callable = new Callable<DBContact>() {
            @Override
            public DBContact call() {
                return DatabaseManager.getInstance(context).getDatabase().contactDao().getById(contactID);
            }
        };
        Future<DBContact> dbContactFuture = service.submit(callable);
        DBContact dbContact = null;
        try {
            // Waits at most 10 seconds for the Room lookup. A timeout, an interrupt or a DAO
            // failure all leave dbContact null.
            dbContact = dbContactFuture.get(10, TimeUnit.SECONDS);
        } catch (ExecutionException | InterruptedException | TimeoutException e) {
            e.printStackTrace();
        } finally {
            // Cancels a lookup still running after the timeout and ends the thread.
            service.shutdownNow();
        }
        // Null when the lookup failed or timed out, and otherwise whatever getById returned for
        // the id.
        return dbContact;
    }

    /**
     * Returns every e-mail row of the contact in provider order. The list is empty when the cursor
     * is null or has no rows.
     */
    public static List<String> getContactEmails(Context context, long contactID) {
        List<String> emailValues = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, new String[]{ContactsContract.CommonDataKinds.Email.ADDRESS}, ContactsContract.Data.CONTACT_ID + "=?", new String[]{String.valueOf(contactID)}, null);
            if (cursor != null && cursor.getCount() > 0) {
                int i = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.ADDRESS);
                // A new cursor sits before the first row, so moveToNext reaches every row,
                // including the first.
                while (cursor.moveToNext()) {
                    emailValues.add(cursor.getString(i));
                }
                return emailValues;
            }
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return emailValues;
    }

    /**
     * Returns every phone number of the contact in provider order, with the same empty-list rule
     * as getContactEmails.
     */
    public static List<String> getContactPhones(Context context, long contactID) {
        List<String> numberValues = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER}, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=" + contactID, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    numberValues.add(cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)));
                }
                return numberValues;
            }
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return numberValues;
    }

    /**
     * Collects a full DBContact for each contact starred in the system contacts. Errors are logged
     * and yield the contacts gathered so far.
     */
    public static List<DBContact> getStarredContacts(Context context) {
        List<DBContact> dbContacts = new ArrayList<>();
        Cursor cursor = null;
        try {
            // STARRED is stored as 0 or 1, so this selects the favourites marked in the contacts
            // app.
            cursor = context.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, new String[]{ContactsContract.Contacts._ID, ContactsContract.Contacts.STARRED}, ContactsContract.Contacts.STARRED + "=1", null, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    try {
                        // Each row costs a getContact call, which runs three queries plus a
                        // WhatsApp lookup, so the total time grows with the number of starred
                        // contacts.
                        dbContacts.add(getContact(context, cursor.getInt(cursor.getColumnIndex(ContactsContract.Contacts._ID))));
                    } catch (NumberFormatException e) {
                        Log.e(ClassNames.imageHelperClassName, "getStarredFavoriteContacts(): " + e.getMessage());
                    }
                }
            }
        } catch (Exception e) {
            Log.e(ClassNames.imageHelperClassName, "getStarredFavoriteContacts(): " + e.getMessage());
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return dbContacts;
    }

    // Collects phone numbers, e-mails and WhatsApp numbers for each contact.
    public static List<StringBucket> getContacts(Context context, List<Long> contactsIDs) {
        List<StringBucket> stringBucketList = new ArrayList<>();
        // Returns one bucket per given id, in the same order. An empty id list gives an empty
        // result.
        for (long contactID : contactsIDs) {
            StringBucket stringBucket = new StringBucket(contactID);
            Cursor cursor = null;
            try {
                cursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER}, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=" + contactID, null, null);
                if (cursor != null && cursor.getCount() > 0) {
                    // moveToFirst is only reached after getCount() > 0, so the do-while reads the
                    // first row and then every later one.
                    cursor.moveToFirst();
                    do {
                        stringBucket.addPrimaryItem(cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)));
                    } while (cursor.moveToNext());
                }
            } finally {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }
            // The phone cursor above is closed by its finally block before this query reuses the
            // variable.
            try {
                cursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, new String[]{ContactsContract.CommonDataKinds.Email.ADDRESS}, ContactsContract.Data.CONTACT_ID + "=?", new String[]{String.valueOf(contactID)}, null);
                if (cursor != null && cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    do {
                        stringBucket.addSecondaryItem(cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.ADDRESS)));
                    } while (cursor.moveToNext());
                }
            } finally {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }
            // Every WhatsApp number is kept as a tertiary item. getContact keeps only the last
            // one.
            List<String> whatsappNumbers = getWhatsAppNumbers(context, contactID);
            for (String whatsApp : whatsappNumbers) {
                stringBucket.addTertiaryItem(whatsApp);
            }

            stringBucketList.add(stringBucket);
        }
        return stringBucketList;
    }

    // WhatsApp keeps its own raw contacts whose data rows hold "<number>@s.whatsapp.net".
    public static List<String> getWhatsAppNumbers(Context context, long contactID) {
        List<String> numbers = new ArrayList<>();
        Cursor rawContactsCursor = null, dataCursor = null;
        try {
            // Lists the raw contacts merged into this contact with their account types, so that
            // WhatsApp's own raw contact can be found among them.
            rawContactsCursor = context.getContentResolver().query(ContactsContract.RawContacts.CONTENT_URI,
                    new String[]{ContactsContract.RawContacts._ID, ContactsContract.RawContacts.ACCOUNT_TYPE},
                    ContactsContract.RawContacts.CONTACT_ID + "=?",
                    new String[]{String.valueOf(contactID)}, null);
            int rawContactIndex = rawContactsCursor != null ? rawContactsCursor.getColumnIndex(ContactsContract.RawContacts._ID) : 0;
            int accountType = rawContactsCursor.getColumnIndex(ContactsContract.RawContacts.ACCOUNT_TYPE);
            while (rawContactsCursor.moveToNext()) {
                String type = rawContactsCursor.getString(accountType);
                // Only raw contacts owned by the WhatsApp account type are searched for data rows.
                if ("com.whatsapp".equals(type)) {
                    String id = rawContactsCursor.getString(rawContactIndex);
                    // When several WhatsApp raw contacts exist, the cursor from the previous one
                    // is closed before it is replaced.
                    if (dataCursor != null) {
                        dataCursor.close();
                    }
                    dataCursor = context.getContentResolver().query(ContactsContract.Data.CONTENT_URI,
                            new String[]{ContactsContract.Data.DATA1},
                            ContactsContract.Data.RAW_CONTACT_ID + " = ?",
                            new String[]{id}, null);
                    while (dataCursor != null && dataCursor.moveToNext()) {
                        String number = dataCursor.getString(dataCursor.getColumnIndex(ContactsContract.Data.DATA1));
                        if (number != null && number.contains("@s.whatsapp.net")) {
                            number = number.replace("@s.whatsapp.net", "");
                            numbers.add(number);
                        }
                    }
                }
            }
        } finally {
            // Both cursors are closed here, including when a query or a read throws.
            if (rawContactsCursor != null && !rawContactsCursor.isClosed()) {
                rawContactsCursor.close();
            }
            if (dataCursor != null && !dataCursor.isClosed()) {
                dataCursor.close();
            }
        }
        return numbers;
    }

    // Fetches the contact images in the background and shows the best one, or the default image.
    public static void loadContactImage(final Context context, final long contactID, final ImageView imageView, final boolean contactImage, final int width, final int height) {
        // The work is deferred until subscription. The round action is read from settings inside
        // the callable, on the background thread.
        Observable<Map<ImageType, Bitmap>> fetchImagesObservable = Observable.fromCallable(new Callable<Map<ImageType, Bitmap>>() {
            @Override
            public Map<ImageType, Bitmap> call() {
                return fetchContactImages(contactImage, contactID, SettingsPrefs.getBitmapRoundAction(context), width, height);
            }
        });

        // The Picasso loads and the provider access run on an io thread, and the view is changed
        // only on the main thread.
        fetchImagesObservable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Map<ImageType, Bitmap>>() {
                    @Override
                    public void onComplete() {

                    }

                    @Override
                    public void onSubscribe(Disposable objectObservable) {

                    }

                    @Override
                    public void onNext(Map<ImageType, Bitmap> bitmapMap) {
                        // Same choice order as getContactBitmap, but the view is filled directly.
                        if (bitmapMap.get(ImageType.DISPLAY) != null) {
                            imageView.setImageBitmap(bitmapMap.get(ImageType.DISPLAY));
                        } else if (bitmapMap.get(ImageType.THUMBNAIL) != null) {
                            imageView.setImageBitmap(bitmapMap.get(ImageType.THUMBNAIL));
                        } else {
                            // The bitmap returned by loadDefaultImage is not used here. That
                            // method puts the image on the view itself.
                            ContactHelper.loadDefaultImage(context, imageView, SettingsPrefs.getBitmapRoundAction(context), width, height);
                        }
                    }

                    // If the fetch throws, the error is dropped and the view keeps whatever image
                    // it already shows.
                    @Override
                    public void onError(Throwable throwable) {

                    }
                });
    }

    /**
     * Loads the bundled contact drawable through the cached PNG file with the same circle
     * transform as contact photos. With a view, Picasso sets the image asynchronously; without
     * one, the bitmap is loaded synchronously and returned.
     */
    private static Bitmap loadDefaultImage(final Context context, final ImageView imageView, final int bitmapRoundAction, final int bitmapSize, final int borderSize) {
        Bitmap bitmapImage = null;
        try {
            // Writes the PNG on the first call for this drawable and round action, and reuses the
            // file after that.
            Uri contactImagePath = ContactHelper.getBitmapUri(context, R.drawable.ic_contact, bitmapRoundAction, bitmapSize, borderSize);
            RequestCreator picassoRequest = Picasso.get().load(contactImagePath);
            picassoRequest.noFade();
            // The file URI is used as the cache key, so repeated loads of the same file can be
            // served from Picasso's memory cache.
            picassoRequest.stableKey(contactImagePath.toString());
            picassoRequest.transform(new CircleTransformer(bitmapRoundAction, bitmapSize, borderSize));
            if (imageView != null) {
                // into() is asynchronous and must be called on the main thread, which is where
                // onNext runs.
                picassoRequest.into(imageView, new com.squareup.picasso.Callback() {
                    @Override
                    public void onError(Exception e) {
                        // When Picasso cannot load the file, for example after a failed write, the
                        // drawable is drawn and rounded on the spot instead.
                        imageView.setImageBitmap(ContactHelper.drawableToRoundedBitmap(context, R.drawable.ic_contact, bitmapRoundAction, bitmapSize, borderSize));
                    }

                    @Override
                    public void onSuccess() {
                    }
                });
            } else {
                // get() loads synchronously and throws when called on the main thread. That
                // exception falls into the catch below and the method returns null.
                bitmapImage = picassoRequest.get();
            }
            // With an ImageView, bitmapImage is still null at this point, so the locally drawn
            // default is returned. Without one, it replaces a null result from get().
            if (null == bitmapImage) {
                bitmapImage = ContactHelper.drawableToRoundedBitmap(context, R.drawable.ic_contact, bitmapRoundAction, bitmapSize, borderSize);
            }
        } catch (Exception e) {
            // Any failure, in the file write, in Picasso or in drawing, is logged, and the bitmap
            // held so far is returned, possibly null.
            Log.d(ClassNames.imageHelperClassName, "loadDefaultImage(): default image fetch failed!", e);
        }
        return bitmapImage;
    }

    // The corner radius is the given percentage of the output's diagonal; the source bitmap is recycled.
    public static Bitmap roundCorners(Bitmap bitmap, int action, int bitmapSize, int borderSize) {
        // The output keeps the source size unless the target is larger in either direction.
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Bitmap scaledBitmap = null;
        // The image is scaled to exactly bitmapSize by borderSize whenever one target dimension
        // exceeds the source. A 50x50 source with a 100x80 target becomes 100x80, while a 200x200
        // source with a 100x100 target stays 200x200.
        if (bitmapSize > width || borderSize > height) {
            scaledBitmap = Bitmap.createScaledBitmap(bitmap, bitmapSize, borderSize, true);
            width = scaledBitmap.getWidth();
            height = scaledBitmap.getHeight();
        }
        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        // CLAMP repeats edge pixels outside the bitmap, but the rectangle matches the shader
        // bitmap's size, so no clamping shows.
        paint.setShader(new BitmapShader(scaledBitmap == null ? bitmap : scaledBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        // Twice the squared width. Its square root is the diagonal of a square of that width. With
        // width 100 and action 10: sqrt(20000) is about 141.4, times 10 over 100 gives 14.14, so
        // the radius is 14 pixels.
        double curve = output.getWidth() * output.getWidth() * 2;
        double halfBorderValue = action * Math.sqrt(curve) / 100D;
        RectF rectF = new RectF(0, 0, width, height);
        // The radius is truncated to whole pixels. An action of 50 or more on a square gives a
        // radius of at least half the side, so the result is a circle.
        canvas.drawRoundRect(rectF, (int) halfBorderValue, (int) halfBorderValue, paint);
        // The caller's bitmap is recycled, so it must not be drawn or reused after this call.
        bitmap.recycle();
        return output;
    }

    // Opens a WhatsApp chat with the number, or its store page if WhatsApp is missing.
    public static void openWhatsApp(Context context, String phone) {
        Intent whatsappIntent;
        if (isWhatsAppInstalled(context)) {
            whatsappIntent = new Intent(Intent.ACTION_MAIN);
            whatsappIntent.setComponent(new ComponentName("com.whatsapp", "com.whatsapp.Conversation"));
            whatsappIntent.putExtra("jid", PhoneNumberUtils.stripSeparators(phone) + "@s.whatsapp.net");
        } else {
            // The market scheme opens the store app's page for WhatsApp, and the toast tells the
            // user why.
            Uri uri = Uri.parse("market://details?id=com.whatsapp");
            whatsappIntent = new Intent(Intent.ACTION_VIEW, uri);
            Toast.makeText(context, "WhatsApp not Installed", Toast.LENGTH_SHORT).show();
        }
        // Callers may pass a non-activity context, which needs NEW_TASK to start an activity.
        whatsappIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(whatsappIntent);
    }

    public static void sendEmail(Context context, String email) {
        if (email != null) {
            // Does nothing for a null address. A filled message is offered through a chooser.
            Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
            emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{email});
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Subject");
            // The greeting uses the part before the first "@", so "ann@mail" gives "Hi ann". An
            // address without "@" is used whole.
            emailIntent.putExtra(Intent.EXTRA_TEXT, "Hi " + email.split("@")[0]);
            // This MIME type limits the choice to e-mail clients rather than every app that
            // accepts ACTION_SEND.
            emailIntent.setType("message/rfc822");
            Intent chooser = Intent.createChooser(emailIntent, context.getResources().getString(R.string.choose_em_client));
            // The chooser is the intent actually started, so it is the one that carries NEW_TASK.
            chooser.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(chooser);
        }
    }

    @SuppressLint("IntentReset")
    public static void sendSms(Context context, String number) {
        if (number != null) {
            try {
                // Does nothing for a null number. Opens the SMS app on a new conversation with the
                // number.
                Intent smsIntent = new Intent(Intent.ACTION_SENDTO);
                smsIntent.addCategory(Intent.CATEGORY_DEFAULT);
                smsIntent.setType("vnd.android-dir/mms-sms");
                // setData clears the type set above, so the intent resolves by the sms: URI alone.
                // The IntentReset lint warning is suppressed for this.
                smsIntent.setData(Uri.parse("sms:" + number));
                smsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(smsIntent);
            } catch (Exception e) {
                Log.e(ClassNames.imageHelperClassName, "sendSMS(): No activity found to handle SMS!" + e.getMessage());
            }
        }
    }

    private static boolean isWhatsAppInstalled(Context context) {
        PackageManager packageManager = context.getPackageManager();
        boolean app_installed;
        try {
            // Throws NameNotFoundException when the WhatsApp package is not visible to this app.
            // The returned info is not used.
            packageManager.getPackageInfo("com.whatsapp", PackageManager.GET_ACTIVITIES);
            app_installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed;
    }

    /**
     * Keys of the map that fetchContactImages returns. DISPLAY is the full-size photo and
     * THUMBNAIL the small photo.
     */
    enum ImageType {
        DISPLAY,
        THUMBNAIL
    }

    /**
     * One Picasso load per image URI, run on the executor in fetchContactImages.
     */
    static class ImageFetchTask implements Callable<Bitmap> {
        private Uri uri;
        private int width;
        private int height;
        private int radius;

        /**
         * The field names differ from the parameters: bitmapSize goes to width, borderSize to
         * height and bitmapRoundAction to radius.
         */
        ImageFetchTask(Uri uri, int bitmapRoundAction, int bitmapSize, int borderSize) {
            this.uri = uri;
            this.width = bitmapSize;
            this.height = borderSize;
            this.radius = bitmapRoundAction;
        }

        @Override
        public Bitmap call() throws IOException {
            RequestCreator picassoRequest = Picasso.get().load(uri);
            picassoRequest.noFade();
            // The memory cache is neither read nor written, so a photo changed in the contacts app
            // is picked up on the next load.
            picassoRequest.memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE);
            picassoRequest.transform(new CircleTransformer(radius, width, height));
            // Synchronous, which is allowed here because it runs on a pool thread. An IOException
            // for a missing photo surfaces in fetchContactImages as a null bitmap.
            return picassoRequest.get();
        }
    }
}
