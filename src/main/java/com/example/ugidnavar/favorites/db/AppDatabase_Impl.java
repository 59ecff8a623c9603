package com.example.ugidnavar.favorites.db;

import androidx.room.g;
import androidx.room.l;
import androidx.room.s.e_2;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

@SuppressWarnings({"unchecked", "deprecation"})
public final class AppDatabase_Impl extends AppDatabase {
  private volatile ContactDao _contactDao;

  // The identity hash passed to the helper is the same string written into room_master_table when
  // the table is created; both must change together.
  @Override
  protected b.q.a.c_2 f(androidx.room.a_2 config) {
    // Schema version 3 is declared here. The CREATE TABLE in a() and the expected columns in g()
    // must describe the same layout.
    final l _openHelper = new l(config, new l.a_2(3) {
      @Override
      public void a(b.q.a.b_2 _db) {
        // contact_id is the primary key and phone_priority is NOT NULL. The four text columns
        // accept null.
        _db.j("CREATE TABLE IF NOT EXISTS `myfavcontactstable` (`contact_id` INTEGER NOT NULL, `name` TEXT, `phone_number` TEXT, `phone_email` TEXT, `whatsapp_number` TEXT, `phone_priority` INTEGER NOT NULL, PRIMARY KEY(`contact_id`))");
        _db.j("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.j("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '2b10319ddfc437de9ed2698c1028fcda')");
      }

      @Override
      public void b(b.q.a.b_2 _db) {
        // The table is dropped first, then each entry of g, if set, receives the database.
        _db.j("DROP TABLE IF EXISTS `myfavcontactstable`");
        if (AppDatabase_Impl.this.g != null) {
          int _size = AppDatabase_Impl.this.g.size();
          for (int _i = 0; _i < _size; _i++) {
            AppDatabase_Impl.this.g.get(_i).b(_db);
          }
        }
      }

      @Override
      protected void c(b.q.a.b_2 _db) {
        if (AppDatabase_Impl.this.g != null) {
          int _size = AppDatabase_Impl.this.g.size();
          for (int _i = 0; _i < _size; _i++) {
            AppDatabase_Impl.this.g.get(_i).a(_db);
          }
        }
      }

      @Override
      public void d(b.q.a.b_2 _db) {
        // a is assigned before m and the g entries run, so they see it already set.
        AppDatabase_Impl.this.a = _db;
        AppDatabase_Impl.this.m(_db);
        if (AppDatabase_Impl.this.g != null) {
          int _size = AppDatabase_Impl.this.g.size();
          for (int _i = 0; _i < _size; _i++) {
            AppDatabase_Impl.this.g.get(_i).c(_db);
          }
        }
      }

      @Override
      public void e(b.q.a.b_2 _db) {
      }

      @Override
      public void f(b.q.a.b_2 _db) {
        androidx.room.s.c_2.a(_db);
      }

      @Override
      protected l.b_2 g(b.q.a.b_2 _db) {
        // Each entry must mirror the CREATE TABLE statement: type, nullability and primary-key
        // position (1 for contact_id, 0 for all others).
        final HashMap<String, e_2.a_2> _columnsMyfavcontactstable = new HashMap<String, e_2.a_2>(6);
        _columnsMyfavcontactstable.put("contact_id", new e_2.a_2("contact_id", "INTEGER", true, 1, null, 1));
        _columnsMyfavcontactstable.put("name", new e_2.a_2("name", "TEXT", false, 0, null, 1));
        _columnsMyfavcontactstable.put("phone_number", new e_2.a_2("phone_number", "TEXT", false, 0, null, 1));
        _columnsMyfavcontactstable.put("phone_email", new e_2.a_2("phone_email", "TEXT", false, 0, null, 1));
        _columnsMyfavcontactstable.put("whatsapp_number", new e_2.a_2("whatsapp_number", "TEXT", false, 0, null, 1));
        _columnsMyfavcontactstable.put("phone_priority", new e_2.a_2("phone_priority", "INTEGER", true, 0, null, 1));
        final HashSet<e_2.b_2> _foreignKeysMyfavcontactstable = new HashSet<e_2.b_2>(0);
        final HashSet<e_2.d_2> _indicesMyfavcontactstable = new HashSet<e_2.d_2>(0);
        final e_2 _infoMyfavcontactstable = new e_2("myfavcontactstable", _columnsMyfavcontactstable, _foreignKeysMyfavcontactstable, _indicesMyfavcontactstable);
        final e_2 _existingMyfavcontactstable = e_2.a(_db, "myfavcontactstable");
        // Any difference between the expected and found layouts yields false, with both layouts
        // printed in the message.
        if (! _infoMyfavcontactstable.equals(_existingMyfavcontactstable)) {
          return new l.b_2(false, "myfavcontactstable(com.example.ugidnavar.favorites.db.DBContact).\n"
                  + " Expected:\n" + _infoMyfavcontactstable + "\n"
                  + " Found:\n" + _existingMyfavcontactstable);
        }
        return new l.b_2(true, null);
      }
    }, "2b10319ddfc437de9ed2698c1028fcda", "e42281ffb4c86fd8c86d4fe67717a35d");
    final b.q.a.c_2.b_2.a_2 _sqliteConfigBuilder = b.q.a.c_2.b_2.a(config.b);
    _sqliteConfigBuilder.c(config.c);
    _sqliteConfigBuilder.b(_openHelper);
    final b.q.a.c_2.b_2 _sqliteConfig = _sqliteConfigBuilder.a();
    final b.q.a.c_2 _helper = config.a.a(_sqliteConfig);
    return _helper;
  }

  @Override
  protected g e() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Only myfavcontactstable is registered, with no shadow tables or views.
    return new g(this, _shadowTablesMap, _viewTables, "myfavcontactstable");
  }

  @Override
  public ContactDao contactDao() {
    // The field is volatile so the unlocked read sees a fully built DAO. The re-check under the
    // lock ensures only one instance is ever created.
    if (_contactDao != null) {
      return _contactDao;
    } else {
      synchronized(this) {
        if(_contactDao == null) {
          _contactDao = new ContactDaoImpl(this);
        }
        return _contactDao;
      }
    }
  }
}
