package com.example.ugidnavar.favorites.db;

import android.database.Cursor;

import androidx.room.j;
import androidx.room.m;
import androidx.room.p;

import b.q.a.e_2;
import b.q.a.f_2;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class ContactDaoImpl implements ContactDao {
  private final j __db;

  private final androidx.room.c_2<DBContact> __insertionAdapterOfDBContact;

  private final androidx.room.b_2<DBContact> __deletionAdapterOfDBContact;

  private final androidx.room.b_2<DBContact> __updateAdapterOfDBContact;

  private final p __preparedStmtOfClearAll;

  public ContactDaoImpl(j __db) {
    this.__db = __db;
    this.__insertionAdapterOfDBContact = new androidx.room.c_2<DBContact>(__db) {
      @Override
      public String d() {
        // OR IGNORE means a contact whose contact_id already exists is skipped without error,
        // leaving the stored row as it was.
        return "INSERT OR IGNORE INTO `myfavcontactstable` (`contact_id`,`name`,`phone_number`,`phone_email`,`whatsapp_number`,`phone_priority`) VALUES (?,?,?,?,?,?)";
      }

      @Override
      public void g(f_2 stmt, DBContact value) {
        // Positions 1–6 follow the column order of the INSERT. Reordering either the columns or
        // these bindings breaks the mapping. Each text field has its own null branch.
        stmt.J(1, value.getContactId());
        if (value.getName() == null) {
          stmt.r(2);
        } else {
          stmt.k(2, value.getName());
        }
        if (value.getPhoneNumber() == null) {
          stmt.r(3);
        } else {
          stmt.k(3, value.getPhoneNumber());
        }
        if (value.getPhoneEmail() == null) {
          stmt.r(4);
        } else {
          stmt.k(4, value.getPhoneEmail());
        }
        if (value.getWhatsappNumber() == null) {
          stmt.r(5);
        } else {
          stmt.k(5, value.getWhatsappNumber());
        }
        stmt.J(6, value.getPhonePriority());
      }
    };
    this.__deletionAdapterOfDBContact = new androidx.room.b_2<DBContact>(__db) {
      @Override
      public String d() {
        // Only contact_id is bound. The other fields of the passed contact play no part in the
        // delete.
        return "DELETE FROM `myfavcontactstable` WHERE `contact_id` = ?";
      }

      @Override
      public void g(f_2 stmt, DBContact value) {
        stmt.J(1, value.getContactId());
      }
    };
    this.__updateAdapterOfDBContact = new androidx.room.b_2<DBContact>(__db) {
      @Override
      public String d() {
        // contact_id is bound twice. Position 7 selects the row and position 1 writes the same
        // value back, so this update never changes an id. A contact with no matching row changes
        // nothing.
        return "UPDATE OR ABORT `myfavcontactstable` SET `contact_id` = ?,`name` = ?,`phone_number` = ?,`phone_email` = ?,`whatsapp_number` = ?,`phone_priority` = ? WHERE `contact_id` = ?";
      }

      @Override
      public void g(f_2 stmt, DBContact value) {
        stmt.J(1, value.getContactId());
        if (value.getName() == null) {
          stmt.r(2);
        } else {
          stmt.k(2, value.getName());
        }
        if (value.getPhoneNumber() == null) {
          stmt.r(3);
        } else {
          stmt.k(3, value.getPhoneNumber());
        }
        if (value.getPhoneEmail() == null) {
          stmt.r(4);
        } else {
          stmt.k(4, value.getPhoneEmail());
        }
        if (value.getWhatsappNumber() == null) {
          stmt.r(5);
        } else {
          stmt.k(5, value.getWhatsappNumber());
        }
        stmt.J(6, value.getPhonePriority());
        stmt.J(7, value.getContactId());
      }
    };
    this.__preparedStmtOfClearAll = new p(__db) {
      @Override
      public String d() {
        final String _query = "DELETE FROM myfavcontactstable";
        return _query;
      }
    };
  }

  @Override
  public void insertAll(Collection<DBContact> favContacts) {
    // c() is called before the try and g() in finally, so g() runs even if a contact fails. r() is
    // reached only after every contact in the collection has been processed.
    __db.b();
    __db.c();
    try {
      __insertionAdapterOfDBContact.h(favContacts);
      __db.r();
    } finally {
      __db.g();
    }
  }

  @Override
  public List<DBContact> getAll() {
    final String _sql = "SELECT * FROM myfavcontactstable";
    final m _statement = m.M(_sql, 0);
    __db.b();
    final Cursor _cursor = androidx.room.s.c_2.b(__db, _statement, false, null);
    try {
      final int _cursorIndexOfContactId = androidx.room.s.b_2.b(_cursor, "contact_id");
      final int _cursorIndexOfName = androidx.room.s.b_2.b(_cursor, "name");
      final int _cursorIndexOfPhoneNumber = androidx.room.s.b_2.b(_cursor, "phone_number");
      final int _cursorIndexOfPhoneEmail = androidx.room.s.b_2.b(_cursor, "phone_email");
      final int _cursorIndexOfWhatsappNumber = androidx.room.s.b_2.b(_cursor, "whatsapp_number");
      final int _cursorIndexOfPhonePriority = androidx.room.s.b_2.b(_cursor, "phone_priority");
      // The list is sized from the row count. An empty table returns an empty list, never null.
      final List<DBContact> _result = new ArrayList<DBContact>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final DBContact _item;
        _item = new DBContact();
        // Values read back pass through the setters, so a stored phone_priority of 0 returns as
        // Integer.MAX_VALUE.
        _item.setContactId(_cursor.getLong(_cursorIndexOfContactId));
        _item.setName(_cursor.getString(_cursorIndexOfName));
        _item.setPhoneNumber(_cursor.getString(_cursorIndexOfPhoneNumber));
        _item.setPhoneEmail(_cursor.getString(_cursorIndexOfPhoneEmail));
        _item.setWhatsappNumber(_cursor.getString(_cursorIndexOfWhatsappNumber));
        _item.setPhonePriority(_cursor.getInt(_cursorIndexOfPhonePriority));
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed and the statement released even if mapping a row throws.
      _cursor.close();
      _statement.Z();
    }
  }

  @Override
  public void deleteAll(Collection<DBContact> contacts) {
    __db.b();
    __db.c();
    try {
      __deletionAdapterOfDBContact.i(contacts);
      __db.r();
    } finally {
      __db.g();
    }
  }

  @Override
  public Cursor rawQuery(e_2 query) {
    // The query runs as given, and this method does not close the returned cursor; that is left to
    // the caller.
    return __db.p(query);
  }

  @Override
  public DBContact getById(long id) {
    final String _sql = "SELECT * FROM myfavcontactstable WHERE contact_id = ?";
    final m _statement = m.M(_sql, 1);
    int _argIndex = 1;
    _statement.J(_argIndex, id);
    __db.b();
    final Cursor _cursor = androidx.room.s.c_2.b(__db, _statement, false, null);
    try {
      final int _cursorIndexOfContactId = androidx.room.s.b_2.b(_cursor, "contact_id");
      final int _cursorIndexOfName = androidx.room.s.b_2.b(_cursor, "name");
      final int _cursorIndexOfPhoneNumber = androidx.room.s.b_2.b(_cursor, "phone_number");
      final int _cursorIndexOfPhoneEmail = androidx.room.s.b_2.b(_cursor, "phone_email");
      final int _cursorIndexOfWhatsappNumber = androidx.room.s.b_2.b(_cursor, "whatsapp_number");
      final int _cursorIndexOfPhonePriority = androidx.room.s.b_2.b(_cursor, "phone_priority");
      final DBContact _result;
      // Only the first row is read. contact_id is the primary key, so at most one row can match.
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
      _statement.Z();
    }
  }

  @Override
  public void clearAll() {
    __db.b();
    // The statement is obtained before the transaction and handed back with f in the finally
    // block, after g.
    final f_2 _stmt = __preparedStmtOfClearAll.a();
    __db.c();
    try {
      // Removes every row without touching the table schema.
      _stmt.n();
      __db.r();
    } finally {
      __db.g();
      __preparedStmtOfClearAll.f(_stmt);
    }
  }

  @Override
  public void updateAll(Collection<DBContact> contacts) {
    __db.b();
    __db.c();
    try {
      __updateAdapterOfDBContact.i(contacts);
      __db.r();
    } finally {
      __db.g();
    }
  }

  @Override
  public void update(DBContact contact) {
    __db.b();
    __db.c();
    try {
      // OR ABORT applies here. A contact whose contact_id has no row leaves the table unchanged.
      __updateAdapterOfDBContact.h(contact);
      __db.r();
    } finally {
      __db.g();
    }
  }
}
