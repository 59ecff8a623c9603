/*
 * Runs the contact table's SQL against a RoomDatabase. Each write opens a transaction, lets an
 * adapter run one prepared statement per contact, and marks the transaction successful only if no
 * exception escapes first. Reads acquire a pooled RoomSQLiteQuery, map each cursor row to a
 * DBContact by column name, and close the cursor and release the query in finally. The adapters
 * and the clear statement are built once in the constructor and reused by every call.
 */
package com.example.ugidnavar.favorites.db;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;

import androidx.sqlite.db.SupportSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class ContactDaoImpl implements ContactDao {
  // Every statement is compiled against this database, and each write is wrapped in one of its
  // transactions.
  private final RoomDatabase __db;

  private final androidx.room.EntityInsertionAdapter<DBContact> __insertionAdapterOfDBContact;

  private final androidx.room.EntityDeletionOrUpdateAdapter<DBContact> __deletionAdapterOfDBContact;

  private final androidx.room.EntityDeletionOrUpdateAdapter<DBContact> __updateAdapterOfDBContact;

  private final SharedSQLiteStatement __preparedStmtOfClearAll;

  public ContactDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    // INSERT OR IGNORE skips a contact whose contact_id already has a row, leaving that row
    // unchanged. Changing an existing row needs update or updateAll.
    this.__insertionAdapterOfDBContact = new androidx.room.EntityInsertionAdapter<DBContact>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR IGNORE INTO `myfavcontactstable` (`contact_id`,`name`,`phone_number`,`phone_email`,`whatsapp_number`,`phone_priority`) VALUES (?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DBContact value) {
        // Positions 1 to 6 follow the column list in createQuery. Each nullable string is bound as
        // SQL NULL when it is null and as text otherwise.
        stmt.bindLong(1, value.getContactId());
        if (value.getName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getName());
        }
        if (value.getPhoneNumber() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getPhoneNumber());
        }
        if (value.getPhoneEmail() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getPhoneEmail());
        }
        if (value.getWhatsappNumber() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getWhatsappNumber());
        }
        stmt.bindLong(6, value.getPhonePriority());
      }
    };
    // Rows are matched on contact_id alone. The other fields of the passed contact play no part,
    // and an id with no row deletes nothing.
    this.__deletionAdapterOfDBContact = new androidx.room.EntityDeletionOrUpdateAdapter<DBContact>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `myfavcontactstable` WHERE `contact_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DBContact value) {
        stmt.bindLong(1, value.getContactId());
      }
    };
    this.__updateAdapterOfDBContact = new androidx.room.EntityDeletionOrUpdateAdapter<DBContact>(__db) {
      @Override
      public String createQuery() {
        // UPDATE OR ABORT rewrites every column of the row whose contact_id matches. Because the
        // same id fills both the SET and the WHERE, the key stays as it was. A contact with no row
        // changes nothing.
        return "UPDATE OR ABORT `myfavcontactstable` SET `contact_id` = ?,`name` = ?,`phone_number` = ?,`phone_email` = ?,`whatsapp_number` = ?,`phone_priority` = ? WHERE `contact_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DBContact value) {
        stmt.bindLong(1, value.getContactId());
        if (value.getName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getName());
        }
        if (value.getPhoneNumber() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getPhoneNumber());
        }
        if (value.getPhoneEmail() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getPhoneEmail());
        }
        if (value.getWhatsappNumber() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getWhatsappNumber());
        }
        stmt.bindLong(6, value.getPhonePriority());
        // Parameter 7 is the WHERE clause. It binds the same id as parameter 1.
        stmt.bindLong(7, value.getContactId());
      }
    };
    this.__preparedStmtOfClearAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // There is no WHERE clause, so every row is deleted.
        final String _query = "DELETE FROM myfavcontactstable";
        return _query;
      }
    };
  }

  @Override
  public void insertAll(Collection<DBContact> favContacts) {
    // beginTransaction is called before the try and endTransaction in finally, so the transaction
    // ends even if a contact fails. setTransactionSuccessful is reached only after every contact
    // in the collection has been processed.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The adapter binds and executes the insert once per element. An empty collection commits an
      // empty transaction.
      __insertionAdapterOfDBContact.insert(favContacts);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<DBContact> getAll() {
    final String _sql = "SELECT * FROM myfavcontactstable";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = androidx.room.util.DBUtil.query(__db, _statement, false, null);
    try {
      // Column indices are resolved once before the loop. Each lookup throws if the column is
      // absent from the result.
      final int _cursorIndexOfContactId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "contact_id");
      final int _cursorIndexOfName = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfPhoneNumber = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "phone_number");
      final int _cursorIndexOfPhoneEmail = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "phone_email");
      final int _cursorIndexOfWhatsappNumber = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "whatsapp_number");
      final int _cursorIndexOfPhonePriority = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "phone_priority");
      // The list is sized to the row count up front.
      final List<DBContact> _result = new ArrayList<DBContact>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final DBContact _item;
        _item = new DBContact();
        _item.setContactId(_cursor.getLong(_cursorIndexOfContactId));
        _item.setName(_cursor.getString(_cursorIndexOfName));
        _item.setPhoneNumber(_cursor.getString(_cursorIndexOfPhoneNumber));
        _item.setPhoneEmail(_cursor.getString(_cursorIndexOfPhoneEmail));
        _item.setWhatsappNumber(_cursor.getString(_cursorIndexOfWhatsappNumber));
        // Through the setter, a stored priority of 0 comes back as Integer.MAX_VALUE, for example
        // 2147483647. A stored 5 stays 5. NULL text columns come back as null strings.
        _item.setPhonePriority(_cursor.getInt(_cursorIndexOfPhonePriority));
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      // Returns the query to Room's pool, so _statement must not be used after this.
      _statement.release();
    }
  }

  @Override
  public void deleteAll(Collection<DBContact> contacts) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The adapter runs the delete once per contact. The affected-row count it returns is
      // discarded.
      __deletionAdapterOfDBContact.handleMultiple(contacts);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public Cursor rawQuery(SupportSQLiteQuery query) {
    // Passes the query straight to the database. Nothing here closes the returned cursor, so the
    // caller must.
    return __db.query(query);
  }

  @Override
  public DBContact getById(long id) {
    final String _sql = "SELECT * FROM myfavcontactstable WHERE contact_id = ?";
    // The second argument is the number of bind arguments. Bind indices start at 1.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = androidx.room.util.DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfContactId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "contact_id");
      final int _cursorIndexOfName = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfPhoneNumber = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "phone_number");
      final int _cursorIndexOfPhoneEmail = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "phone_email");
      final int _cursorIndexOfWhatsappNumber = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "whatsapp_number");
      final int _cursorIndexOfPhonePriority = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "phone_priority");
      final DBContact _result;
      // Only the first row is read, and contact_id is the primary key, so at most one row can
      // match. If no row has this id, the result is null.
      if (_cursor.moveToFirst()) {
        _result = new DBContact();
        _result.setContactId(_cursor.getLong(_cursorIndexOfContactId));
        _result.setName(_cursor.getString(_cursorIndexOfName));
        _result.setPhoneNumber(_cursor.getString(_cursorIndexOfPhoneNumber));
        _result.setPhoneEmail(_cursor.getString(_cursorIndexOfPhoneEmail));
        _result.setWhatsappNumber(_cursor.getString(_cursorIndexOfWhatsappNumber));
        _result.setPhonePriority(_cursor.getInt(_cursorIndexOfPhonePriority));
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void clearAll() {
    __db.assertNotSuspendingTransaction();
    // The statement is obtained before the transaction and handed back with release in the
    // finally block, after endTransaction.
    final SupportSQLiteStatement _stmt = __preparedStmtOfClearAll.acquire();
    __db.beginTransaction();
    try {
      // The number of deleted rows is discarded.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfClearAll.release(_stmt);
    }
  }

  @Override
  public void updateAll(Collection<DBContact> contacts) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The adapter runs the update once per contact, and all of them share one transaction.
      __updateAdapterOfDBContact.handleMultiple(contacts);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(DBContact contact) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Runs the single-row update inside its own transaction, like the bulk methods.
      __updateAdapterOfDBContact.handle(contact);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }
}
