/*
 * Declares the contact storage operations: bulk insert, update and delete of DBContact
 * collections, single update, lookup by id, listing all rows, clearing the table and running an
 * arbitrary query that returns a raw Cursor.
 */
package com.example.ugidnavar.favorites.db;

import android.database.Cursor;

import androidx.sqlite.db.SupportSQLiteQuery;

import java.util.Collection;
import java.util.List;

public interface ContactDao {

    void insertAll(Collection<DBContact> favContacts);

    public abstract List<DBContact> getAll();

    public abstract void deleteAll(Collection<DBContact> contacts);

    public abstract Cursor rawQuery(SupportSQLiteQuery query);

    public abstract DBContact getById(long id);

    public abstract void clearAll();

    public void updateAll(Collection<DBContact> contacts);

    public void update(DBContact contact);
}
