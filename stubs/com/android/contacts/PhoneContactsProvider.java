/*
 * Matcher codes double as indexes into TABLES, so a data query reads data_view, and a phones or
 * emails query reads the filtered views.
 */
package com.android.contacts;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.ContactsContract;

/**
 * Stand-in for the phone's contacts database (authority com.android.contacts), which Robolectric
 * does not have. A small provider on an in-memory SQLite database that answers the queries the app
 * makes (contacts, raw_contacts, data, data/phones, data/emails) and takes inserts, so a run can
 * put contacts on the "phone". Data rows get their contact_id through their raw contact. Photo
 * requests find nothing.
 */
public class PhoneContactsProvider extends ContentProvider {

    private static final String[] TABLES = {"contacts", "raw_contacts", "data_view", "phones", "emails"};
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        MATCHER.addURI(ContactsContract.AUTHORITY, "contacts", 0);
        MATCHER.addURI(ContactsContract.AUTHORITY, "raw_contacts", 1);
        MATCHER.addURI(ContactsContract.AUTHORITY, "data", 2);
        MATCHER.addURI(ContactsContract.AUTHORITY, "data/phones", 3);
        MATCHER.addURI(ContactsContract.AUTHORITY, "data/emails", 4);
    }

    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        helper = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY, display_name TEXT, starred INTEGER NOT NULL DEFAULT 0)");
                db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY, contact_id INTEGER, account_type TEXT)");
                db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY, raw_contact_id INTEGER, mimetype TEXT, data1 TEXT)");
                db.execSQL("CREATE VIEW data_view AS SELECT data.*, raw_contacts.contact_id AS contact_id"
                        + " FROM data JOIN raw_contacts ON raw_contacts._id = data.raw_contact_id");
                db.execSQL("CREATE VIEW phones AS SELECT * FROM data_view WHERE mimetype = '"
                        + ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE + "'");
                db.execSQL("CREATE VIEW emails AS SELECT * FROM data_view WHERE mimetype = '"
                        + ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE + "'");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    /** Unknown paths, photos among them, give no cursor. */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        int match = MATCHER.match(uri);
        if (match < 0) {
            return null;
        }
        Cursor cursor = helper.getReadableDatabase().query(TABLES[match], projection, selection, selectionArgs, null, null, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    /** Inserts go to the contacts, raw_contacts and data tables; phones and e-mails are data rows. */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        int match = MATCHER.match(uri);
        // Rows can be put straight into contacts here, which the platform's provider refuses
        // because it builds aggregate contacts itself.
        String table = match == 0 ? "contacts" : match == 1 ? "raw_contacts" : match == 2 ? "data" : null;
        if (table == null) {
            throw new IllegalArgumentException("Unsupported insert: " + uri);
        }
        long id = helper.getWritableDatabase().insertOrThrow(table, null, values);
        getContext().getContentResolver().notifyChange(ContactsContract.Contacts.CONTENT_URI, null);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Deletes and updates throw here, while the platform's provider carries them out.
        throw new UnsupportedOperationException("delete");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("update");
    }

    @Override
    public String getType(Uri uri) {
        // No MIME type is given for any path, unlike the platform's provider.
        return null;
    }
}
