/*
 * Stores and reads form templates in the `formTemplates` table, together with settings templates
 * in `settingsTemplates`. Each form's settings object is not stored in a separate table: its four
 * values go into columns of the form's own row, and are rebuilt into a new `SettingsTemplate`
 * whenever a row is read. Writes go through insertion, update and shared-statement adapters that
 * are built once in the constructor and reused. Each write runs inside its own transaction. Reads
 * come in four styles: lifecycle-aware `LiveData` and RxJava `Observable`s, which re-run when
 * `formTemplates` changes, and blocking calls that return at once.
 */
package com.tortavio.formcreator.database;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.RxRoom;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.Single;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Implements `FormTemplateDao` on top of one `RoomDatabase`. Every adapter and shared statement is
 * tied to that database, so an instance must not be shared across databases.
 */
@SuppressWarnings("unchecked")
public final class FormTemplateDao_Impl implements FormTemplateDao {
  /**
   * The database that owns every transaction, cursor and statement below. The constructor takes it
   * and never replaces it.
   */
  private final RoomDatabase __db;

  /**
   * Writes a full form row, including the four settings columns. It is used by both form insert
   * methods.
   */
  private final EntityInsertionAdapter<FormTemplate> __insertionAdapterOfFormTemplate;

  /**
   * Writes rows into `settingsTemplates`. It is used only by `insertSettings`.
   */
  private final EntityInsertionAdapter<SettingsTemplate> __insertionAdapterOfSettingsTemplate;

  /**
   * Rewrites every column of an existing form row, matched by its `formId`. It is used by
   * `updateForm`.
   */
  private final EntityDeletionOrUpdateAdapter<FormTemplate> __updateAdapterOfFormTemplate;

  /**
   * Reusable statement that changes only the `date` of one form. It must be acquired before
   * binding and released after use.
   */
  private final SharedSQLiteStatement __preparedStmtOfUpdateTime;

  /**
   * Reusable statement that deletes one form by id. It follows the same acquire and release rule.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteForm;

  /**
   * Reusable statement that deletes every form row. It takes no arguments.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAllForms;

  /**
   * Builds all adapters and statements up front. Each `createQuery` fixes the SQL text, and each
   * `bind` fills the `?` placeholders in the order they appear in that SQL.
   */
  public FormTemplateDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfFormTemplate = new EntityInsertionAdapter<FormTemplate>(__db) {
      @Override
      public String createQuery() {
        // `nullif(?, 0)` sends a `formId` of 0 as NULL, so a form not yet saved is not written
        // with key 0. `OR REPLACE` makes a row that clashes on a unique key overwrite the existing
        // row instead of failing.
        return "INSERT OR REPLACE INTO `formTemplates` (`formId`,`name`,`date`,`type`,`userDefined`,`settingsId`,`imageQuality`,`margins`,`backgroundColor`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, FormTemplate value) {
        // Placeholder indexes must follow the column list in `createQuery`. For example, `date` is
        // the third column, so it is bound at index 3.
        stmt.bindLong(1, value.getFormId());
        // A null name is bound as SQL NULL. The read paths turn it back into null via `isNull`.
        if (value.getName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getName());
        }
        stmt.bindLong(3, value.getDate());
        stmt.bindLong(4, value.getType());
        final int _tmp;
        // The boolean is stored as an integer: true becomes 1 and false becomes 0. Readers map any
        // nonzero value back to true.
        _tmp = value.getUserDefined() ? 1 : 0;
        stmt.bindLong(5, _tmp);
        final SettingsTemplate _tmpSettings = value.getSettings();
        // With no settings object, all four settings columns are stored as NULL. Each column must
        // still be bound so that no placeholder keeps a value from an earlier use of the
        // statement.
        if (_tmpSettings != null) {
          stmt.bindLong(6, _tmpSettings.getSettingsId());
          stmt.bindLong(7, _tmpSettings.getImageQuality());
          stmt.bindLong(8, _tmpSettings.getMargins());
          stmt.bindLong(9, _tmpSettings.getBackgroundColor());
        } else {
          stmt.bindNull(6);
          stmt.bindNull(7);
          stmt.bindNull(8);
          stmt.bindNull(9);
        }
      }
    };
    this.__insertionAdapterOfSettingsTemplate = new EntityInsertionAdapter<SettingsTemplate>(__db) {
      @Override
      public String createQuery() {
        // Uses the same `nullif` rule as forms: a `settingsId` of 0 becomes NULL. An existing id
        // replaces the stored row.
        return "INSERT OR REPLACE INTO `settingsTemplates` (`settingsId`,`imageQuality`,`margins`,`backgroundColor`) VALUES (nullif(?, 0),?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, SettingsTemplate value) {
        stmt.bindLong(1, value.getSettingsId());
        stmt.bindLong(2, value.getImageQuality());
        stmt.bindLong(3, value.getMargins());
        stmt.bindLong(4, value.getBackgroundColor());
      }
    };
    this.__updateAdapterOfFormTemplate = new EntityDeletionOrUpdateAdapter<FormTemplate>(__db) {
      @Override
      public String createQuery() {
        // `OR ABORT` makes a constraint clash throw and undo this statement rather than replace
        // another row. The final placeholder selects the row to change.
        return "UPDATE OR ABORT `formTemplates` SET `formId` = ?,`name` = ?,`date` = ?,`type` = ?,`userDefined` = ?,`settingsId` = ?,`imageQuality` = ?,`margins` = ?,`backgroundColor` = ? WHERE `formId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, FormTemplate value) {
        // The same ten-step binding as the insert, plus the `WHERE` key. A form keeps its id
        // because `formId` is set to the value it is matched by.
        stmt.bindLong(1, value.getFormId());
        if (value.getName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getName());
        }
        stmt.bindLong(3, value.getDate());
        stmt.bindLong(4, value.getType());
        final int _tmp;
        _tmp = value.getUserDefined() ? 1 : 0;
        stmt.bindLong(5, _tmp);
        final SettingsTemplate _tmpSettings = value.getSettings();
        if (_tmpSettings != null) {
          stmt.bindLong(6, _tmpSettings.getSettingsId());
          stmt.bindLong(7, _tmpSettings.getImageQuality());
          stmt.bindLong(8, _tmpSettings.getMargins());
          stmt.bindLong(9, _tmpSettings.getBackgroundColor());
        } else {
          stmt.bindNull(6);
          stmt.bindNull(7);
          stmt.bindNull(8);
          stmt.bindNull(9);
        }
        // Index 10 is the `WHERE formId = ?` placeholder. If no row has this id, nothing changes
        // and the update count is 0.
        stmt.bindLong(10, value.getFormId());
      }
    };
    // The placeholder order is the date first, then the form id. `updateTime` binds them in that
    // order.
    this.__preparedStmtOfUpdateTime = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE formTemplates SET date = ? WHERE formId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteForm = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM formTemplates WHERE formId = ?";
        return _query;
      }
    };
    // Has no `WHERE` clause, so executing it empties `formTemplates`. `settingsTemplates` is not
    // touched.
    this.__preparedStmtOfDeleteAllForms = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM formTemplates";
        return _query;
      }
    };
  }

  @Override
  public long insertFormTemplate(final FormTemplate form) {
    // Room check that a blocking call is not made from inside a suspending transaction.
    __db.assertNotSuspendingTransaction();
    // The single insert still runs in a transaction. `setTransactionSuccessful` marks it for
    // commit, and `endTransaction` in `finally` commits it, or rolls it back if the insert threw.
    __db.beginTransaction();
    try {
      // Returns the row id SQLite assigned or kept. For an unsaved form with id 0, this is the new
      // id the caller should store.
      long _result = __insertionAdapterOfFormTemplate.insertAndReturnId(form);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<Long> insertFormTemplates(final FormTemplate... forms) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // All forms are inserted in one transaction, so either all rows are kept or, on an
      // exception, none are. The returned ids are in the same order as the `forms` arguments.
      List<Long> _result = __insertionAdapterOfFormTemplate.insertAndReturnIdsList(forms);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public Single<Long> insertSettings(final SettingsTemplate settings) {
    // Nothing runs until the `Single` is subscribed. Each new subscription inserts again. The
    // emitted value is the row id of the settings row.
    return Single.fromCallable(new Callable<Long>() {
      @Override
      public Long call() throws Exception {
        __db.beginTransaction();
        try {
          long _result = __insertionAdapterOfSettingsTemplate.insertAndReturnId(settings);
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          __db.endTransaction();
        }
      }
    });
  }

  @Override
  public Single<Integer> updateForm(final FormTemplate form) {
    return Single.fromCallable(new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        __db.beginTransaction();
        try {
          // `handle` runs the update and returns how many rows it changed: 1 for a stored form, 0
          // if the id is not in the table.
          int _total = __updateAdapterOfFormTemplate.handle(form);
          __db.setTransactionSuccessful();
          return _total;
        } finally {
          __db.endTransaction();
        }
      }
    });
  }

  @Override
  public Single<Integer> updateTime(final long formId, final long date) {
    return Single.fromCallable(new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        // Takes the shared statement before binding. It is given back in `finally` whether the
        // update succeeds or throws.
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateTime.acquire();
        int _argIndex = 1;
        // The date goes to placeholder 1 and the form id to placeholder 2. Swapping them would
        // update the wrong row, or none.
        _stmt.bindLong(_argIndex, date);
        _argIndex = 2;
        _stmt.bindLong(_argIndex, formId);
        __db.beginTransaction();
        try {
          // The count of changed rows is emitted, so 0 tells the subscriber that no form had this
          // id.
          final Integer _result = _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          __db.endTransaction();
          // Released after `endTransaction`, so the statement is returned even when the commit or
          // the update fails.
          __preparedStmtOfUpdateTime.release(_stmt);
        }
      }
    });
  }

  @Override
  public Completable deleteForm(final long formId) {
    return Completable.fromCallable(new Callable<Void>() {
      @Override
      public Void call() throws Exception {
        // The deletion runs only on subscription. The `Completable` completes once the transaction
        // ends without error.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteForm.acquire();
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, formId);
        __db.beginTransaction();
        try {
          // The number of deleted rows is ignored. Deleting an id that does not exist still
          // completes normally.
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return null;
        } finally {
          __db.endTransaction();
          __preparedStmtOfDeleteForm.release(_stmt);
        }
      }
    });
  }

  @Override
  public void deleteAllForms() {
    __db.assertNotSuspendingTransaction();
    // Unlike the single-row delete, this runs at once on the calling thread and blocks until the
    // table is empty.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllForms.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAllForms.release(_stmt);
    }
  }

  @Override
  public LiveData<List<FormTemplate>> getForms() {
    // Rows with `userDefined` = 0 come first, then those with 1. Within each group, the largest
    // `date` comes first. For example, (false, 5), (true, 9), (false, 7) are returned as (false,
    // 7), (false, 5), (true, 9).
    final String _sql = "SELECT * FROM formTemplates ORDER BY userDefined ASC, date DESC";
    // The query object is kept by the callable below and re-run on each table change. For that
    // reason it is released only in `finalize`, not after the first run.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The tracker re-runs the callable whenever `formTemplates` is written, so observers get a
    // fresh list after any insert, update or delete made through this class.
    return __db.getInvalidationTracker().createLiveData(new String[]{"formTemplates"}, false, new Callable<List<FormTemplate>>() {
      @Override
      public List<FormTemplate> call() throws Exception {
        // Each run opens a new cursor and closes it in `finally`, so a failed mapping does not
        // leave the cursor open.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column positions are looked up once per run, before the row loop. A missing column
          // throws here rather than inside the loop.
          final int _cursorIndexOfFormId = CursorUtil.getColumnIndexOrThrow(_cursor, "formId");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
          final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
          final int _cursorIndexOfUserDefined = CursorUtil.getColumnIndexOrThrow(_cursor, "userDefined");
          final int _cursorIndexOfSettingsId = CursorUtil.getColumnIndexOrThrow(_cursor, "settingsId");
          final int _cursorIndexOfImageQuality = CursorUtil.getColumnIndexOrThrow(_cursor, "imageQuality");
          final int _cursorIndexOfMargins = CursorUtil.getColumnIndexOrThrow(_cursor, "margins");
          final int _cursorIndexOfBackgroundColor = CursorUtil.getColumnIndexOrThrow(_cursor, "backgroundColor");
          // The list is pre-sized to the row count. An empty table gives an empty list, not null.
          final List<FormTemplate> _result = new ArrayList<FormTemplate>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final FormTemplate _item;
            final long _tmpFormId;
            _tmpFormId = _cursor.getLong(_cursorIndexOfFormId);
            final String _tmpName;
            if (_cursor.isNull(_cursorIndexOfName)) {
              _tmpName = null;
            } else {
              _tmpName = _cursor.getString(_cursorIndexOfName);
            }
            final long _tmpDate;
            _tmpDate = _cursor.getLong(_cursorIndexOfDate);
            final int _tmpType;
            _tmpType = _cursor.getInt(_cursorIndexOfType);
            final boolean _tmpUserDefined;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfUserDefined);
            // Any nonzero stored value counts as true, matching the 1/0 used when binding.
            _tmpUserDefined = _tmp != 0;
            final SettingsTemplate _tmpSettings;
            final long _tmpSettingsId;
            // The settings columns are read without a NULL check, so every returned form has a
            // `SettingsTemplate`, even one stored with null settings.
            _tmpSettingsId = _cursor.getLong(_cursorIndexOfSettingsId);
            final int _tmpImageQuality;
            _tmpImageQuality = _cursor.getInt(_cursorIndexOfImageQuality);
            final int _tmpMargins;
            _tmpMargins = _cursor.getInt(_cursorIndexOfMargins);
            final int _tmpBackgroundColor;
            _tmpBackgroundColor = _cursor.getInt(_cursorIndexOfBackgroundColor);
            // Rebuilds the settings object from the four columns that `bind` filled in the same
            // order.
            _tmpSettings = new SettingsTemplate(_tmpSettingsId,_tmpImageQuality,_tmpMargins,_tmpBackgroundColor);
            _item = new FormTemplate(_tmpFormId,_tmpName,_tmpDate,_tmpType,_tmpUserDefined,_tmpSettings);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // Releases the shared query object only once this callable is garbage-collected, because
      // every re-run before that reuses it.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public Observable<List<FormTemplate>> getFormsUi() {
    final String _sql = "SELECT * FROM formTemplates ORDER BY userDefined ASC, date DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Same query and mapping as `getForms`, but exposed as an RxJava stream that re-queries
    // whenever `formTemplates` changes.
    return RxRoom.createObservable(__db, false, new String[]{"formTemplates"}, new Callable<List<FormTemplate>>() {
      @Override
      public List<FormTemplate> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfFormId = CursorUtil.getColumnIndexOrThrow(_cursor, "formId");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
          final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
          final int _cursorIndexOfUserDefined = CursorUtil.getColumnIndexOrThrow(_cursor, "userDefined");
          final int _cursorIndexOfSettingsId = CursorUtil.getColumnIndexOrThrow(_cursor, "settingsId");
          final int _cursorIndexOfImageQuality = CursorUtil.getColumnIndexOrThrow(_cursor, "imageQuality");
          final int _cursorIndexOfMargins = CursorUtil.getColumnIndexOrThrow(_cursor, "margins");
          final int _cursorIndexOfBackgroundColor = CursorUtil.getColumnIndexOrThrow(_cursor, "backgroundColor");
          final List<FormTemplate> _result = new ArrayList<FormTemplate>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final FormTemplate _item;
            final long _tmpFormId;
            _tmpFormId = _cursor.getLong(_cursorIndexOfFormId);
            final String _tmpName;
            if (_cursor.isNull(_cursorIndexOfName)) {
              _tmpName = null;
            } else {
              _tmpName = _cursor.getString(_cursorIndexOfName);
            }
            final long _tmpDate;
            _tmpDate = _cursor.getLong(_cursorIndexOfDate);
            final int _tmpType;
            _tmpType = _cursor.getInt(_cursorIndexOfType);
            final boolean _tmpUserDefined;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfUserDefined);
            _tmpUserDefined = _tmp != 0;
            final SettingsTemplate _tmpSettings;
            final long _tmpSettingsId;
            _tmpSettingsId = _cursor.getLong(_cursorIndexOfSettingsId);
            final int _tmpImageQuality;
            _tmpImageQuality = _cursor.getInt(_cursorIndexOfImageQuality);
            final int _tmpMargins;
            _tmpMargins = _cursor.getInt(_cursorIndexOfMargins);
            final int _tmpBackgroundColor;
            _tmpBackgroundColor = _cursor.getInt(_cursorIndexOfBackgroundColor);
            _tmpSettings = new SettingsTemplate(_tmpSettingsId,_tmpImageQuality,_tmpMargins,_tmpBackgroundColor);
            _item = new FormTemplate(_tmpFormId,_tmpName,_tmpDate,_tmpType,_tmpUserDefined,_tmpSettings);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public Observable<FormTemplate> getFormUi(final long formId) {
    final String _sql = "SELECT * FROM formTemplates WHERE formId = ?";
    // One placeholder is reserved. The id is bound once here and stays bound for every re-run of
    // the callable.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, formId);
    return RxRoom.createObservable(__db, false, new String[]{"formTemplates"}, new Callable<FormTemplate>() {
      @Override
      public FormTemplate call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfFormId = CursorUtil.getColumnIndexOrThrow(_cursor, "formId");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
          final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
          final int _cursorIndexOfUserDefined = CursorUtil.getColumnIndexOrThrow(_cursor, "userDefined");
          final int _cursorIndexOfSettingsId = CursorUtil.getColumnIndexOrThrow(_cursor, "settingsId");
          final int _cursorIndexOfImageQuality = CursorUtil.getColumnIndexOrThrow(_cursor, "imageQuality");
          final int _cursorIndexOfMargins = CursorUtil.getColumnIndexOrThrow(_cursor, "margins");
          final int _cursorIndexOfBackgroundColor = CursorUtil.getColumnIndexOrThrow(_cursor, "backgroundColor");
          final FormTemplate _result;
          // At most the first row is read. Since `formId` selects one form, extra rows are not
          // expected.
          if(_cursor.moveToFirst()) {
            final long _tmpFormId;
            _tmpFormId = _cursor.getLong(_cursorIndexOfFormId);
            final String _tmpName;
            if (_cursor.isNull(_cursorIndexOfName)) {
              _tmpName = null;
            } else {
              _tmpName = _cursor.getString(_cursorIndexOfName);
            }
            final long _tmpDate;
            _tmpDate = _cursor.getLong(_cursorIndexOfDate);
            final int _tmpType;
            _tmpType = _cursor.getInt(_cursorIndexOfType);
            final boolean _tmpUserDefined;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfUserDefined);
            _tmpUserDefined = _tmp != 0;
            final SettingsTemplate _tmpSettings;
            final long _tmpSettingsId;
            _tmpSettingsId = _cursor.getLong(_cursorIndexOfSettingsId);
            final int _tmpImageQuality;
            _tmpImageQuality = _cursor.getInt(_cursorIndexOfImageQuality);
            final int _tmpMargins;
            _tmpMargins = _cursor.getInt(_cursorIndexOfMargins);
            final int _tmpBackgroundColor;
            _tmpBackgroundColor = _cursor.getInt(_cursorIndexOfBackgroundColor);
            _tmpSettings = new SettingsTemplate(_tmpSettingsId,_tmpImageQuality,_tmpMargins,_tmpBackgroundColor);
            _result = new FormTemplate(_tmpFormId,_tmpName,_tmpDate,_tmpType,_tmpUserDefined,_tmpSettings);
          } else {
            // With no matching row, for example after `deleteForm`, the callable returns null
            // instead of throwing.
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public List<FormTemplate> getFormsBlocking() {
    // Same ordering as `getForms`, but runs once on the caller's thread and returns the finished
    // list.
    final String _sql = "SELECT * FROM formTemplates ORDER BY userDefined ASC, date DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Blocking read, so it checks that it is not called from inside a suspending transaction.
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfFormId = CursorUtil.getColumnIndexOrThrow(_cursor, "formId");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfUserDefined = CursorUtil.getColumnIndexOrThrow(_cursor, "userDefined");
      final int _cursorIndexOfSettingsId = CursorUtil.getColumnIndexOrThrow(_cursor, "settingsId");
      final int _cursorIndexOfImageQuality = CursorUtil.getColumnIndexOrThrow(_cursor, "imageQuality");
      final int _cursorIndexOfMargins = CursorUtil.getColumnIndexOrThrow(_cursor, "margins");
      final int _cursorIndexOfBackgroundColor = CursorUtil.getColumnIndexOrThrow(_cursor, "backgroundColor");
      final List<FormTemplate> _result = new ArrayList<FormTemplate>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final FormTemplate _item;
        final long _tmpFormId;
        _tmpFormId = _cursor.getLong(_cursorIndexOfFormId);
        final String _tmpName;
        if (_cursor.isNull(_cursorIndexOfName)) {
          _tmpName = null;
        } else {
          _tmpName = _cursor.getString(_cursorIndexOfName);
        }
        final long _tmpDate;
        _tmpDate = _cursor.getLong(_cursorIndexOfDate);
        final int _tmpType;
        _tmpType = _cursor.getInt(_cursorIndexOfType);
        final boolean _tmpUserDefined;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfUserDefined);
        _tmpUserDefined = _tmp != 0;
        final SettingsTemplate _tmpSettings;
        final long _tmpSettingsId;
        _tmpSettingsId = _cursor.getLong(_cursorIndexOfSettingsId);
        final int _tmpImageQuality;
        _tmpImageQuality = _cursor.getInt(_cursorIndexOfImageQuality);
        final int _tmpMargins;
        _tmpMargins = _cursor.getInt(_cursorIndexOfMargins);
        final int _tmpBackgroundColor;
        _tmpBackgroundColor = _cursor.getInt(_cursorIndexOfBackgroundColor);
        _tmpSettings = new SettingsTemplate(_tmpSettingsId,_tmpImageQuality,_tmpMargins,_tmpBackgroundColor);
        _item = new FormTemplate(_tmpFormId,_tmpName,_tmpDate,_tmpType,_tmpUserDefined,_tmpSettings);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      // The query object is used only once here, so it is released together with the cursor.
      _statement.release();
    }
  }

  @Override
  public LiveData<FormTemplate> getForm(final long formId) {
    final String _sql = "SELECT * FROM formTemplates WHERE formId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, formId);
    // Updates observers of a single form whenever any row of `formTemplates` changes, not only the
    // watched row.
    return __db.getInvalidationTracker().createLiveData(new String[]{"formTemplates"}, false, new Callable<FormTemplate>() {
      @Override
      public FormTemplate call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfFormId = CursorUtil.getColumnIndexOrThrow(_cursor, "formId");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
          final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
          final int _cursorIndexOfUserDefined = CursorUtil.getColumnIndexOrThrow(_cursor, "userDefined");
          final int _cursorIndexOfSettingsId = CursorUtil.getColumnIndexOrThrow(_cursor, "settingsId");
          final int _cursorIndexOfImageQuality = CursorUtil.getColumnIndexOrThrow(_cursor, "imageQuality");
          final int _cursorIndexOfMargins = CursorUtil.getColumnIndexOrThrow(_cursor, "margins");
          final int _cursorIndexOfBackgroundColor = CursorUtil.getColumnIndexOrThrow(_cursor, "backgroundColor");
          final FormTemplate _result;
          // Only the first matching row becomes the result. An empty cursor gives null.
          if(_cursor.moveToFirst()) {
            final long _tmpFormId;
            _tmpFormId = _cursor.getLong(_cursorIndexOfFormId);
            final String _tmpName;
            if (_cursor.isNull(_cursorIndexOfName)) {
              _tmpName = null;
            } else {
              _tmpName = _cursor.getString(_cursorIndexOfName);
            }
            final long _tmpDate;
            _tmpDate = _cursor.getLong(_cursorIndexOfDate);
            final int _tmpType;
            _tmpType = _cursor.getInt(_cursorIndexOfType);
            final boolean _tmpUserDefined;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfUserDefined);
            _tmpUserDefined = _tmp != 0;
            final SettingsTemplate _tmpSettings;
            final long _tmpSettingsId;
            _tmpSettingsId = _cursor.getLong(_cursorIndexOfSettingsId);
            final int _tmpImageQuality;
            _tmpImageQuality = _cursor.getInt(_cursorIndexOfImageQuality);
            final int _tmpMargins;
            _tmpMargins = _cursor.getInt(_cursorIndexOfMargins);
            final int _tmpBackgroundColor;
            _tmpBackgroundColor = _cursor.getInt(_cursorIndexOfBackgroundColor);
            _tmpSettings = new SettingsTemplate(_tmpSettingsId,_tmpImageQuality,_tmpMargins,_tmpBackgroundColor);
            _result = new FormTemplate(_tmpFormId,_tmpName,_tmpDate,_tmpType,_tmpUserDefined,_tmpSettings);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public FormTemplate getFormTemplateBlocking(final long formId) {
    final String _sql = "SELECT * FROM formTemplates WHERE formId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, formId);
    // The id is bound before this check, so the check is the last step before the query runs.
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfFormId = CursorUtil.getColumnIndexOrThrow(_cursor, "formId");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfUserDefined = CursorUtil.getColumnIndexOrThrow(_cursor, "userDefined");
      final int _cursorIndexOfSettingsId = CursorUtil.getColumnIndexOrThrow(_cursor, "settingsId");
      final int _cursorIndexOfImageQuality = CursorUtil.getColumnIndexOrThrow(_cursor, "imageQuality");
      final int _cursorIndexOfMargins = CursorUtil.getColumnIndexOrThrow(_cursor, "margins");
      final int _cursorIndexOfBackgroundColor = CursorUtil.getColumnIndexOrThrow(_cursor, "backgroundColor");
      final FormTemplate _result;
      if(_cursor.moveToFirst()) {
        final long _tmpFormId;
        _tmpFormId = _cursor.getLong(_cursorIndexOfFormId);
        final String _tmpName;
        if (_cursor.isNull(_cursorIndexOfName)) {
          _tmpName = null;
        } else {
          _tmpName = _cursor.getString(_cursorIndexOfName);
        }
        final long _tmpDate;
        _tmpDate = _cursor.getLong(_cursorIndexOfDate);
        final int _tmpType;
        _tmpType = _cursor.getInt(_cursorIndexOfType);
        final boolean _tmpUserDefined;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfUserDefined);
        _tmpUserDefined = _tmp != 0;
        final SettingsTemplate _tmpSettings;
        final long _tmpSettingsId;
        _tmpSettingsId = _cursor.getLong(_cursorIndexOfSettingsId);
        final int _tmpImageQuality;
        _tmpImageQuality = _cursor.getInt(_cursorIndexOfImageQuality);
        final int _tmpMargins;
        _tmpMargins = _cursor.getInt(_cursorIndexOfMargins);
        final int _tmpBackgroundColor;
        _tmpBackgroundColor = _cursor.getInt(_cursorIndexOfBackgroundColor);
        _tmpSettings = new SettingsTemplate(_tmpSettingsId,_tmpImageQuality,_tmpMargins,_tmpBackgroundColor);
        _result = new FormTemplate(_tmpFormId,_tmpName,_tmpDate,_tmpType,_tmpUserDefined,_tmpSettings);
      } else {
        // The caller receives null when no form has this id and must handle that case.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      // Both the cursor and the one-time query object are freed even if mapping a row throws.
      _statement.release();
    }
  }

  /**
   * Reports no type converters. Every stored field here is a number, a boolean stored as an
   * integer, or a string bound directly.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
