/*
 * Stores FieldTemplate rows in the fieldTemplates table through Room and reads them back. Writes
 * go through one insertion adapter, one update adapter and four shared statements. Each write runs
 * in its own transaction, which is committed only if the statement returns without throwing. Reads
 * come in three forms: blocking methods that query and release their pooled statement at once,
 * LiveData queries that rerun when the fieldTemplates table changes, and RxJava Singles that run
 * on subscription. The last two keep their bound query until the callback object is finalized.
 * Each full-row read maps the same 19 columns back into a FieldTemplate, turning SQL NULL into
 * Java null for the text columns and parentId, and 0/1 into booleanValue.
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

import io.reactivex.Single;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Only silences compiler warnings for the class; it has no effect at run time.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class FieldTemplateDao_Impl implements FieldTemplateDao {
  // The one database that every adapter, shared statement and query in this class runs against;
  // each write method brackets its work in a transaction begun on it.
  private final RoomDatabase __db;

  // Writes a whole FieldTemplate with INSERT OR REPLACE; both insert methods use it and differ
  // only in whether the work is deferred into a Single.
  private final EntityInsertionAdapter<FieldTemplate> insertionAdapter;

  // Rewrites every column of the row whose fieldId matches the given template; only updateField
  // uses it.
  private final EntityDeletionOrUpdateAdapter<FieldTemplate> updateAdapter;

  // Reusable UPDATE that changes just the parentId of one row; each acquire must be paired with a
  // release so the statement can be handed out again.
  private final SharedSQLiteStatement updateParentIdStatement;

  // Reusable DELETE of the row with a given fieldId.
  private final SharedSQLiteStatement deleteFieldStatement;

  // Reusable DELETE of rows matching both a parent id and an intValue, so one call can remove only
  // some of a parent's children.
  private final SharedSQLiteStatement deleteChildFieldStatement;

  private final SharedSQLiteStatement deleteAllFieldsStatement;

  // Builds the adapters and shared statements once per DAO; their SQL never changes, so each call
  // below only binds new arguments.
  public FieldTemplateDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.insertionAdapter = new EntityInsertionAdapter<FieldTemplate>(__db) {
      @Override
      public String createQuery() {
        // The 19 placeholders follow the column list order, and bind() must fill them in that same
        // order. nullif(?, 0) turns a fieldId of 0 into NULL, so a template with id 0 is inserted
        // without an explicit key, while a nonzero id is written as given. OR REPLACE means that
        // an insert clashing with an existing row on a unique key replaces that row instead of
        // failing.
        return "INSERT OR REPLACE INTO `fieldTemplates` (`fieldId`,`name`,`type`,`order`,`stringValue`,`intValue`,`booleanValue`,`data`,`alignment`,`style`,`size`,`color`,`marginStart`,`marginEnd`,`marginTop`,`marginBottom`,`fkPageId`,`parentId`,`hint`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, FieldTemplate value) {
        // Bound as a plain long; the nullif in the SQL, not this line, is what gives 0 its special
        // meaning.
        stmt.bindLong(1, value.getFieldId());
        // Nullable text columns bind SQL NULL when the getter returns null, so a missing name is
        // stored as NULL and the readers below return it as null.
        if (value.getName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getName());
        }
        stmt.bindLong(3, value.getType());
        stmt.bindLong(4, value.getOrder());
        if (value.getStringValue() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getStringValue());
        }
        stmt.bindLong(6, value.getIntValue());
        // SQLite has no boolean type, so true is stored as 1 and false as 0; the readers map any
        // nonzero value back to true.
        final int _tmp;
        _tmp = value.getBooleanValue() ? 1 : 0;
        stmt.bindLong(7, _tmp);
        if (value.getData() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getData());
        }
        stmt.bindLong(9, value.getAlignment());
        stmt.bindLong(10, value.getStyle());
        stmt.bindLong(11, value.getSize());
        stmt.bindLong(12, value.getColor());
        stmt.bindLong(13, value.getMarginStart());
        stmt.bindLong(14, value.getMarginEnd());
        stmt.bindLong(15, value.getMarginTop());
        stmt.bindLong(16, value.getMarginBottom());
        stmt.bindLong(17, value.getFkPageId());
        // parentId is a boxed Long: null stores SQL NULL, and such a row can never be matched by
        // the parentId = ? queries and deletes below.
        if (value.getParentId() == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindLong(18, value.getParentId());
        }
        if (value.getHint() == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindString(19, value.getHint());
        }
      }
    };
    this.updateAdapter = new EntityDeletionOrUpdateAdapter<FieldTemplate>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT makes a constraint clash throw and undo this statement rather than replace
        // another row. Placeholders 1 to 19 repeat the insert's column order, and the 20th is the
        // WHERE key.
        return "UPDATE OR ABORT `fieldTemplates` SET `fieldId` = ?,`name` = ?,`type` = ?,`order` = ?,`stringValue` = ?,`intValue` = ?,`booleanValue` = ?,`data` = ?,`alignment` = ?,`style` = ?,`size` = ?,`color` = ?,`marginStart` = ?,`marginEnd` = ?,`marginTop` = ?,`marginBottom` = ?,`fkPageId` = ?,`parentId` = ?,`hint` = ? WHERE `fieldId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, FieldTemplate value) {
        // SET fieldId is bound to the same id as the WHERE clause at index 20, so the key is
        // rewritten to its own value and the row keeps its id.
        stmt.bindLong(1, value.getFieldId());
        if (value.getName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getName());
        }
        stmt.bindLong(3, value.getType());
        stmt.bindLong(4, value.getOrder());
        if (value.getStringValue() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getStringValue());
        }
        stmt.bindLong(6, value.getIntValue());
        final int _tmp;
        _tmp = value.getBooleanValue() ? 1 : 0;
        stmt.bindLong(7, _tmp);
        if (value.getData() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getData());
        }
        stmt.bindLong(9, value.getAlignment());
        stmt.bindLong(10, value.getStyle());
        stmt.bindLong(11, value.getSize());
        stmt.bindLong(12, value.getColor());
        stmt.bindLong(13, value.getMarginStart());
        stmt.bindLong(14, value.getMarginEnd());
        stmt.bindLong(15, value.getMarginTop());
        stmt.bindLong(16, value.getMarginBottom());
        stmt.bindLong(17, value.getFkPageId());
        if (value.getParentId() == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindLong(18, value.getParentId());
        }
        if (value.getHint() == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindString(19, value.getHint());
        }
        // Selects the row to change by the template's current fieldId; if no row has it, nothing
        // is updated and handle() reports 0.
        stmt.bindLong(20, value.getFieldId());
      }
    };
    this.updateParentIdStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // The first placeholder is the new parentId and the second is the field to change;
        // updateParentIdBlocking binds them in that order.
        final String _query = "UPDATE fieldTemplates SET parentId = ? WHERE fieldId = ?";
        return _query;
      }
    };
    this.deleteFieldStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM fieldTemplates WHERE fieldId = ?";
        return _query;
      }
    };
    this.deleteChildFieldStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Both conditions must hold: with parentId 7 and intValue 2, a child of 7 whose intValue
        // is 3 is kept. Rows with a NULL parentId never match, because NULL = ? is never true.
        final String _query = "DELETE FROM fieldTemplates WHERE parentId = ? AND intValue = ?";
        return _query;
      }
    };
    this.deleteAllFieldsStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // There is no WHERE clause, so this single statement removes every row in fieldTemplates.
        final String _query = "DELETE FROM fieldTemplates";
        return _query;
      }
    };
  }

  // Defers the insert until the returned Single is subscribed. Each subscription runs the insert
  // again in its own transaction and emits the row id SQLite reports. Nothing is written if no one
  // subscribes, and a failure reaches the subscriber as an error instead of being thrown from this
  // method.
  @Override
  public Single<Long> insertFieldTemplate(final FieldTemplate field) {
    return Single.fromCallable(new Callable<Long>() {
      @Override
      public Long call() throws Exception {
        // setTransactionSuccessful runs only after the insert returns, so if insertAndReturnId
        // throws, endTransaction in finally rolls the insert back.
        __db.beginTransaction();
        try {
          long _result = insertionAdapter.insertAndReturnId(field);
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          __db.endTransaction();
        }
      }
    });
  }

  // Same insert as insertFieldTemplate, but run at once on the calling thread, which blocks until
  // the transaction ends and then gets the row id directly.
  @Override
  public long insertFieldBlocking(final FieldTemplate field) {
    // Room's check that this blocking write is not made from inside a suspending transaction; it
    // throws before anything is written.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      long _result = insertionAdapter.insertAndReturnId(field);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  // Updates the row whose fieldId equals the template's and returns how many rows changed, 0 when
  // no row has that fieldId. A missing row is not inserted.
  @Override
  public int updateField(final FieldTemplate field) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      int _total =0;
      // Under OR ABORT a constraint clash throws here, which skips setTransactionSuccessful so
      // nothing is committed.
      _total += updateAdapter.handle(field);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  // Moves one field under a new parent by rewriting only its parentId, leaving the other columns
  // as they are. It returns the number of rows changed, so 0 means no row had fieldTemplateId.
  // Because parentId is a primitive long here, this method cannot set the column back to NULL;
  // updateField with a null parentId does that.
  @Override
  public int updateParentIdBlocking(final long fieldTemplateId, final long parentId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = updateParentIdStatement.acquire();
    int _argIndex = 1;
    // parentId goes to placeholder 1 (the SET value) and fieldTemplateId to placeholder 2 (the
    // WHERE key); swapping them would edit the wrong row. For example, moving field 12 under
    // parent 5 binds 5, then 12.
    _stmt.bindLong(_argIndex, parentId);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, fieldTemplateId);
    __db.beginTransaction();
    try {
      // executeUpdateDelete returns the count of rows the UPDATE touched, which becomes this
      // method's result.
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      // Released after the transaction ends, on success or failure, so the shared statement is
      // free for the next caller.
      updateParentIdStatement.release(_stmt);
    }
  }

  // Deletes the row with this fieldId, if any; a missing id is not an error. This statement does
  // not touch rows whose parentId holds this id.
  @Override
  public void deleteField(final long fieldId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = deleteFieldStatement.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, fieldId);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      deleteFieldStatement.release(_stmt);
    }
  }

  // Removes the children of parentId whose intValue equals the given value, leaving the parent's
  // other children in place.
  @Override
  public void deleteChildField(final long parentId, final int intValue) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = deleteChildFieldStatement.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, parentId);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, intValue);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      deleteChildFieldStatement.release(_stmt);
    }
  }

  // Empties the table in one transaction; nothing is bound because the statement has no
  // placeholders.
  @Override
  public void deleteAllFields() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = deleteAllFieldsStatement.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      deleteAllFieldsStatement.release(_stmt);
    }
  }

  // Reads every field of one page at once on the calling thread and returns them as a list, which
  // is empty when the page has none. The query has no ORDER BY, so the list follows whatever order
  // SQLite returns rows in, not the order column.
  @Override
  public List<FieldTemplate> getFieldTemplates(final long fkPageId) {
    final String _sql = "SELECT * FROM fieldTemplates WHERE fkPageId = ?";
    // Takes a pooled query with room for one argument; the finally below releases it after the
    // cursor is closed.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, fkPageId);
    __db.assertNotSuspendingTransaction();
    // Runs the bound query on __db with no cancellation signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up by name once, before the loop, and reused for every row; if
      // a column is missing from the result, getColumnIndexOrThrow throws.
      final int _cursorIndexOfFieldId = CursorUtil.getColumnIndexOrThrow(_cursor, "fieldId");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "order");
      final int _cursorIndexOfStringValue = CursorUtil.getColumnIndexOrThrow(_cursor, "stringValue");
      final int _cursorIndexOfIntValue = CursorUtil.getColumnIndexOrThrow(_cursor, "intValue");
      final int _cursorIndexOfBooleanValue = CursorUtil.getColumnIndexOrThrow(_cursor, "booleanValue");
      final int _cursorIndexOfData = CursorUtil.getColumnIndexOrThrow(_cursor, "data");
      final int _cursorIndexOfAlignment = CursorUtil.getColumnIndexOrThrow(_cursor, "alignment");
      final int _cursorIndexOfStyle = CursorUtil.getColumnIndexOrThrow(_cursor, "style");
      final int _cursorIndexOfSize = CursorUtil.getColumnIndexOrThrow(_cursor, "size");
      final int _cursorIndexOfColor = CursorUtil.getColumnIndexOrThrow(_cursor, "color");
      final int _cursorIndexOfMarginStart = CursorUtil.getColumnIndexOrThrow(_cursor, "marginStart");
      final int _cursorIndexOfMarginEnd = CursorUtil.getColumnIndexOrThrow(_cursor, "marginEnd");
      final int _cursorIndexOfMarginTop = CursorUtil.getColumnIndexOrThrow(_cursor, "marginTop");
      final int _cursorIndexOfMarginBottom = CursorUtil.getColumnIndexOrThrow(_cursor, "marginBottom");
      final int _cursorIndexOfFkPageId = CursorUtil.getColumnIndexOrThrow(_cursor, "fkPageId");
      final int _cursorIndexOfParentId = CursorUtil.getColumnIndexOrThrow(_cursor, "parentId");
      final int _cursorIndexOfHint = CursorUtil.getColumnIndexOrThrow(_cursor, "hint");
      // Sized to the row count so the list does not have to grow while it is filled.
      final List<FieldTemplate> _result = new ArrayList<FieldTemplate>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final FieldTemplate _item;
        final long _tmpFieldId;
        _tmpFieldId = _cursor.getLong(_cursorIndexOfFieldId);
        final String _tmpName;
        if (_cursor.isNull(_cursorIndexOfName)) {
          _tmpName = null;
        } else {
          _tmpName = _cursor.getString(_cursorIndexOfName);
        }
        final int _tmpType;
        _tmpType = _cursor.getInt(_cursorIndexOfType);
        final int _tmpOrder;
        _tmpOrder = _cursor.getInt(_cursorIndexOfOrder);
        final String _tmpStringValue;
        if (_cursor.isNull(_cursorIndexOfStringValue)) {
          _tmpStringValue = null;
        } else {
          _tmpStringValue = _cursor.getString(_cursorIndexOfStringValue);
        }
        final int _tmpIntValue;
        _tmpIntValue = _cursor.getInt(_cursorIndexOfIntValue);
        final boolean _tmpBooleanValue;
        final int _tmp;
        // Any nonzero integer reads as true, which matches the 1/0 written by both adapters.
        _tmp = _cursor.getInt(_cursorIndexOfBooleanValue);
        _tmpBooleanValue = _tmp != 0;
        final String _tmpData;
        if (_cursor.isNull(_cursorIndexOfData)) {
          _tmpData = null;
        } else {
          _tmpData = _cursor.getString(_cursorIndexOfData);
        }
        final int _tmpAlignment;
        _tmpAlignment = _cursor.getInt(_cursorIndexOfAlignment);
        final int _tmpStyle;
        _tmpStyle = _cursor.getInt(_cursorIndexOfStyle);
        final int _tmpSize;
        _tmpSize = _cursor.getInt(_cursorIndexOfSize);
        final int _tmpColor;
        _tmpColor = _cursor.getInt(_cursorIndexOfColor);
        final int _tmpMarginStart;
        _tmpMarginStart = _cursor.getInt(_cursorIndexOfMarginStart);
        final int _tmpMarginEnd;
        _tmpMarginEnd = _cursor.getInt(_cursorIndexOfMarginEnd);
        final int _tmpMarginTop;
        _tmpMarginTop = _cursor.getInt(_cursorIndexOfMarginTop);
        final int _tmpMarginBottom;
        _tmpMarginBottom = _cursor.getInt(_cursorIndexOfMarginBottom);
        final long _tmpFkPageId;
        _tmpFkPageId = _cursor.getLong(_cursorIndexOfFkPageId);
        final Long _tmpParentId;
        // isNull is checked first so a NULL parentId becomes a null Long rather than a number.
        if (_cursor.isNull(_cursorIndexOfParentId)) {
          _tmpParentId = null;
        } else {
          _tmpParentId = _cursor.getLong(_cursorIndexOfParentId);
        }
        final String _tmpHint;
        if (_cursor.isNull(_cursorIndexOfHint)) {
          _tmpHint = null;
        } else {
          _tmpHint = _cursor.getString(_cursorIndexOfHint);
        }
        // Constructor arguments follow the table's column order; adding or reordering a column
        // means changing this call, the other readers and both bind methods together.
        _item = new FieldTemplate(_tmpFieldId,_tmpName,_tmpType,_tmpOrder,_tmpStringValue,_tmpIntValue,_tmpBooleanValue,_tmpData,_tmpAlignment,_tmpStyle,_tmpSize,_tmpColor,_tmpMarginStart,_tmpMarginEnd,_tmpMarginTop,_tmpMarginBottom,_tmpFkPageId,_tmpParentId,_tmpHint);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed and the pooled query released even when mapping a row throws.
      _cursor.close();
      _statement.release();
    }
  }

  // Runs the same query as getFieldTemplates, but returns a LiveData that reruns it whenever the
  // fieldTemplates table is reported changed while the LiveData has active observers. A change to
  // any row in the table triggers a rerun, including rows of other pages.
  @Override
  public LiveData<List<FieldTemplate>> getFieldTemplatesLiveData(final long fkPageId) {
    final String _sql = "SELECT * FROM fieldTemplates WHERE fkPageId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, fkPageId);
    // The table name array says which table to watch for invalidation, and false runs each query
    // outside a transaction.
    return __db.getInvalidationTracker().createLiveData(new String[]{"fieldTemplates"}, false, new Callable<List<FieldTemplate>>() {
      @Override
      public List<FieldTemplate> call() throws Exception {
        // The statement bound above is reused on every rerun, so it is not released here; only the
        // cursor is closed after each run.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfFieldId = CursorUtil.getColumnIndexOrThrow(_cursor, "fieldId");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
          final int _cursorIndexOfOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "order");
          final int _cursorIndexOfStringValue = CursorUtil.getColumnIndexOrThrow(_cursor, "stringValue");
          final int _cursorIndexOfIntValue = CursorUtil.getColumnIndexOrThrow(_cursor, "intValue");
          final int _cursorIndexOfBooleanValue = CursorUtil.getColumnIndexOrThrow(_cursor, "booleanValue");
          final int _cursorIndexOfData = CursorUtil.getColumnIndexOrThrow(_cursor, "data");
          final int _cursorIndexOfAlignment = CursorUtil.getColumnIndexOrThrow(_cursor, "alignment");
          final int _cursorIndexOfStyle = CursorUtil.getColumnIndexOrThrow(_cursor, "style");
          final int _cursorIndexOfSize = CursorUtil.getColumnIndexOrThrow(_cursor, "size");
          final int _cursorIndexOfColor = CursorUtil.getColumnIndexOrThrow(_cursor, "color");
          final int _cursorIndexOfMarginStart = CursorUtil.getColumnIndexOrThrow(_cursor, "marginStart");
          final int _cursorIndexOfMarginEnd = CursorUtil.getColumnIndexOrThrow(_cursor, "marginEnd");
          final int _cursorIndexOfMarginTop = CursorUtil.getColumnIndexOrThrow(_cursor, "marginTop");
          final int _cursorIndexOfMarginBottom = CursorUtil.getColumnIndexOrThrow(_cursor, "marginBottom");
          final int _cursorIndexOfFkPageId = CursorUtil.getColumnIndexOrThrow(_cursor, "fkPageId");
          final int _cursorIndexOfParentId = CursorUtil.getColumnIndexOrThrow(_cursor, "parentId");
          final int _cursorIndexOfHint = CursorUtil.getColumnIndexOrThrow(_cursor, "hint");
          final List<FieldTemplate> _result = new ArrayList<FieldTemplate>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final FieldTemplate _item;
            final long _tmpFieldId;
            _tmpFieldId = _cursor.getLong(_cursorIndexOfFieldId);
            final String _tmpName;
            if (_cursor.isNull(_cursorIndexOfName)) {
              _tmpName = null;
            } else {
              _tmpName = _cursor.getString(_cursorIndexOfName);
            }
            final int _tmpType;
            _tmpType = _cursor.getInt(_cursorIndexOfType);
            final int _tmpOrder;
            _tmpOrder = _cursor.getInt(_cursorIndexOfOrder);
            final String _tmpStringValue;
            if (_cursor.isNull(_cursorIndexOfStringValue)) {
              _tmpStringValue = null;
            } else {
              _tmpStringValue = _cursor.getString(_cursorIndexOfStringValue);
            }
            final int _tmpIntValue;
            _tmpIntValue = _cursor.getInt(_cursorIndexOfIntValue);
            final boolean _tmpBooleanValue;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfBooleanValue);
            _tmpBooleanValue = _tmp != 0;
            final String _tmpData;
            if (_cursor.isNull(_cursorIndexOfData)) {
              _tmpData = null;
            } else {
              _tmpData = _cursor.getString(_cursorIndexOfData);
            }
            final int _tmpAlignment;
            _tmpAlignment = _cursor.getInt(_cursorIndexOfAlignment);
            final int _tmpStyle;
            _tmpStyle = _cursor.getInt(_cursorIndexOfStyle);
            final int _tmpSize;
            _tmpSize = _cursor.getInt(_cursorIndexOfSize);
            final int _tmpColor;
            _tmpColor = _cursor.getInt(_cursorIndexOfColor);
            final int _tmpMarginStart;
            _tmpMarginStart = _cursor.getInt(_cursorIndexOfMarginStart);
            final int _tmpMarginEnd;
            _tmpMarginEnd = _cursor.getInt(_cursorIndexOfMarginEnd);
            final int _tmpMarginTop;
            _tmpMarginTop = _cursor.getInt(_cursorIndexOfMarginTop);
            final int _tmpMarginBottom;
            _tmpMarginBottom = _cursor.getInt(_cursorIndexOfMarginBottom);
            final long _tmpFkPageId;
            _tmpFkPageId = _cursor.getLong(_cursorIndexOfFkPageId);
            final Long _tmpParentId;
            if (_cursor.isNull(_cursorIndexOfParentId)) {
              _tmpParentId = null;
            } else {
              _tmpParentId = _cursor.getLong(_cursorIndexOfParentId);
            }
            final String _tmpHint;
            if (_cursor.isNull(_cursorIndexOfHint)) {
              _tmpHint = null;
            } else {
              _tmpHint = _cursor.getString(_cursorIndexOfHint);
            }
            _item = new FieldTemplate(_tmpFieldId,_tmpName,_tmpType,_tmpOrder,_tmpStringValue,_tmpIntValue,_tmpBooleanValue,_tmpData,_tmpAlignment,_tmpStyle,_tmpSize,_tmpColor,_tmpMarginStart,_tmpMarginEnd,_tmpMarginTop,_tmpMarginBottom,_tmpFkPageId,_tmpParentId,_tmpHint);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Closing after each run means no cursor stays open between reruns.
          _cursor.close();
        }
      }

      // The pooled query is released only when this callback is garbage-collected, because the
      // LiveData may call call() again at any time before then.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // Watches one row by fieldId. The LiveData delivers null when no row has that id, including
  // after deleteField removes it. After any change to the table it delivers a freshly built
  // FieldTemplate.
  @Override
  public LiveData<FieldTemplate> getField(final long fieldId) {
    final String _sql = "SELECT * FROM fieldTemplates WHERE fieldId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, fieldId);
    return __db.getInvalidationTracker().createLiveData(new String[]{"fieldTemplates"}, false, new Callable<FieldTemplate>() {
      @Override
      public FieldTemplate call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfFieldId = CursorUtil.getColumnIndexOrThrow(_cursor, "fieldId");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
          final int _cursorIndexOfOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "order");
          final int _cursorIndexOfStringValue = CursorUtil.getColumnIndexOrThrow(_cursor, "stringValue");
          final int _cursorIndexOfIntValue = CursorUtil.getColumnIndexOrThrow(_cursor, "intValue");
          final int _cursorIndexOfBooleanValue = CursorUtil.getColumnIndexOrThrow(_cursor, "booleanValue");
          final int _cursorIndexOfData = CursorUtil.getColumnIndexOrThrow(_cursor, "data");
          final int _cursorIndexOfAlignment = CursorUtil.getColumnIndexOrThrow(_cursor, "alignment");
          final int _cursorIndexOfStyle = CursorUtil.getColumnIndexOrThrow(_cursor, "style");
          final int _cursorIndexOfSize = CursorUtil.getColumnIndexOrThrow(_cursor, "size");
          final int _cursorIndexOfColor = CursorUtil.getColumnIndexOrThrow(_cursor, "color");
          final int _cursorIndexOfMarginStart = CursorUtil.getColumnIndexOrThrow(_cursor, "marginStart");
          final int _cursorIndexOfMarginEnd = CursorUtil.getColumnIndexOrThrow(_cursor, "marginEnd");
          final int _cursorIndexOfMarginTop = CursorUtil.getColumnIndexOrThrow(_cursor, "marginTop");
          final int _cursorIndexOfMarginBottom = CursorUtil.getColumnIndexOrThrow(_cursor, "marginBottom");
          final int _cursorIndexOfFkPageId = CursorUtil.getColumnIndexOrThrow(_cursor, "fkPageId");
          final int _cursorIndexOfParentId = CursorUtil.getColumnIndexOrThrow(_cursor, "parentId");
          final int _cursorIndexOfHint = CursorUtil.getColumnIndexOrThrow(_cursor, "hint");
          final FieldTemplate _result;
          // Only the first row is read; the query selects by fieldId, so at most one row is
          // expected.
          if(_cursor.moveToFirst()) {
            final long _tmpFieldId;
            _tmpFieldId = _cursor.getLong(_cursorIndexOfFieldId);
            final String _tmpName;
            if (_cursor.isNull(_cursorIndexOfName)) {
              _tmpName = null;
            } else {
              _tmpName = _cursor.getString(_cursorIndexOfName);
            }
            final int _tmpType;
            _tmpType = _cursor.getInt(_cursorIndexOfType);
            final int _tmpOrder;
            _tmpOrder = _cursor.getInt(_cursorIndexOfOrder);
            final String _tmpStringValue;
            if (_cursor.isNull(_cursorIndexOfStringValue)) {
              _tmpStringValue = null;
            } else {
              _tmpStringValue = _cursor.getString(_cursorIndexOfStringValue);
            }
            final int _tmpIntValue;
            _tmpIntValue = _cursor.getInt(_cursorIndexOfIntValue);
            final boolean _tmpBooleanValue;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfBooleanValue);
            _tmpBooleanValue = _tmp != 0;
            final String _tmpData;
            if (_cursor.isNull(_cursorIndexOfData)) {
              _tmpData = null;
            } else {
              _tmpData = _cursor.getString(_cursorIndexOfData);
            }
            final int _tmpAlignment;
            _tmpAlignment = _cursor.getInt(_cursorIndexOfAlignment);
            final int _tmpStyle;
            _tmpStyle = _cursor.getInt(_cursorIndexOfStyle);
            final int _tmpSize;
            _tmpSize = _cursor.getInt(_cursorIndexOfSize);
            final int _tmpColor;
            _tmpColor = _cursor.getInt(_cursorIndexOfColor);
            final int _tmpMarginStart;
            _tmpMarginStart = _cursor.getInt(_cursorIndexOfMarginStart);
            final int _tmpMarginEnd;
            _tmpMarginEnd = _cursor.getInt(_cursorIndexOfMarginEnd);
            final int _tmpMarginTop;
            _tmpMarginTop = _cursor.getInt(_cursorIndexOfMarginTop);
            final int _tmpMarginBottom;
            _tmpMarginBottom = _cursor.getInt(_cursorIndexOfMarginBottom);
            final long _tmpFkPageId;
            _tmpFkPageId = _cursor.getLong(_cursorIndexOfFkPageId);
            final Long _tmpParentId;
            if (_cursor.isNull(_cursorIndexOfParentId)) {
              _tmpParentId = null;
            } else {
              _tmpParentId = _cursor.getLong(_cursorIndexOfParentId);
            }
            final String _tmpHint;
            if (_cursor.isNull(_cursorIndexOfHint)) {
              _tmpHint = null;
            } else {
              _tmpHint = _cursor.getString(_cursorIndexOfHint);
            }
            _result = new FieldTemplate(_tmpFieldId,_tmpName,_tmpType,_tmpOrder,_tmpStringValue,_tmpIntValue,_tmpBooleanValue,_tmpData,_tmpAlignment,_tmpStyle,_tmpSize,_tmpColor,_tmpMarginStart,_tmpMarginEnd,_tmpMarginTop,_tmpMarginBottom,_tmpFkPageId,_tmpParentId,_tmpHint);
          } else {
            // A missing row yields null rather than an exception.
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

  // Returns a Single that, when subscribed, lists every field whose parentId equals the argument,
  // or an empty list when there are none. Each subscription runs the query again with the same
  // bound statement.
  @Override
  public Single<List<FieldTemplate>> getChildFieldTemplates(final long parentId) {
    final String _sql = "SELECT * FROM fieldTemplates WHERE parentId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, parentId);
    // RxRoom.createSingle runs the callable on subscription. The list built below is never null,
    // so the Single succeeds with a list unless the query itself throws.
    return RxRoom.createSingle(new Callable<List<FieldTemplate>>() {
      @Override
      public List<FieldTemplate> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfFieldId = CursorUtil.getColumnIndexOrThrow(_cursor, "fieldId");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
          final int _cursorIndexOfOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "order");
          final int _cursorIndexOfStringValue = CursorUtil.getColumnIndexOrThrow(_cursor, "stringValue");
          final int _cursorIndexOfIntValue = CursorUtil.getColumnIndexOrThrow(_cursor, "intValue");
          final int _cursorIndexOfBooleanValue = CursorUtil.getColumnIndexOrThrow(_cursor, "booleanValue");
          final int _cursorIndexOfData = CursorUtil.getColumnIndexOrThrow(_cursor, "data");
          final int _cursorIndexOfAlignment = CursorUtil.getColumnIndexOrThrow(_cursor, "alignment");
          final int _cursorIndexOfStyle = CursorUtil.getColumnIndexOrThrow(_cursor, "style");
          final int _cursorIndexOfSize = CursorUtil.getColumnIndexOrThrow(_cursor, "size");
          final int _cursorIndexOfColor = CursorUtil.getColumnIndexOrThrow(_cursor, "color");
          final int _cursorIndexOfMarginStart = CursorUtil.getColumnIndexOrThrow(_cursor, "marginStart");
          final int _cursorIndexOfMarginEnd = CursorUtil.getColumnIndexOrThrow(_cursor, "marginEnd");
          final int _cursorIndexOfMarginTop = CursorUtil.getColumnIndexOrThrow(_cursor, "marginTop");
          final int _cursorIndexOfMarginBottom = CursorUtil.getColumnIndexOrThrow(_cursor, "marginBottom");
          final int _cursorIndexOfFkPageId = CursorUtil.getColumnIndexOrThrow(_cursor, "fkPageId");
          final int _cursorIndexOfParentId = CursorUtil.getColumnIndexOrThrow(_cursor, "parentId");
          final int _cursorIndexOfHint = CursorUtil.getColumnIndexOrThrow(_cursor, "hint");
          final List<FieldTemplate> _result = new ArrayList<FieldTemplate>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final FieldTemplate _item;
            final long _tmpFieldId;
            _tmpFieldId = _cursor.getLong(_cursorIndexOfFieldId);
            final String _tmpName;
            if (_cursor.isNull(_cursorIndexOfName)) {
              _tmpName = null;
            } else {
              _tmpName = _cursor.getString(_cursorIndexOfName);
            }
            final int _tmpType;
            _tmpType = _cursor.getInt(_cursorIndexOfType);
            final int _tmpOrder;
            _tmpOrder = _cursor.getInt(_cursorIndexOfOrder);
            final String _tmpStringValue;
            if (_cursor.isNull(_cursorIndexOfStringValue)) {
              _tmpStringValue = null;
            } else {
              _tmpStringValue = _cursor.getString(_cursorIndexOfStringValue);
            }
            final int _tmpIntValue;
            _tmpIntValue = _cursor.getInt(_cursorIndexOfIntValue);
            final boolean _tmpBooleanValue;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfBooleanValue);
            _tmpBooleanValue = _tmp != 0;
            final String _tmpData;
            if (_cursor.isNull(_cursorIndexOfData)) {
              _tmpData = null;
            } else {
              _tmpData = _cursor.getString(_cursorIndexOfData);
            }
            final int _tmpAlignment;
            _tmpAlignment = _cursor.getInt(_cursorIndexOfAlignment);
            final int _tmpStyle;
            _tmpStyle = _cursor.getInt(_cursorIndexOfStyle);
            final int _tmpSize;
            _tmpSize = _cursor.getInt(_cursorIndexOfSize);
            final int _tmpColor;
            _tmpColor = _cursor.getInt(_cursorIndexOfColor);
            final int _tmpMarginStart;
            _tmpMarginStart = _cursor.getInt(_cursorIndexOfMarginStart);
            final int _tmpMarginEnd;
            _tmpMarginEnd = _cursor.getInt(_cursorIndexOfMarginEnd);
            final int _tmpMarginTop;
            _tmpMarginTop = _cursor.getInt(_cursorIndexOfMarginTop);
            final int _tmpMarginBottom;
            _tmpMarginBottom = _cursor.getInt(_cursorIndexOfMarginBottom);
            final long _tmpFkPageId;
            _tmpFkPageId = _cursor.getLong(_cursorIndexOfFkPageId);
            final Long _tmpParentId;
            if (_cursor.isNull(_cursorIndexOfParentId)) {
              _tmpParentId = null;
            } else {
              _tmpParentId = _cursor.getLong(_cursorIndexOfParentId);
            }
            final String _tmpHint;
            if (_cursor.isNull(_cursorIndexOfHint)) {
              _tmpHint = null;
            } else {
              _tmpHint = _cursor.getString(_cursorIndexOfHint);
            }
            _item = new FieldTemplate(_tmpFieldId,_tmpName,_tmpType,_tmpOrder,_tmpStringValue,_tmpIntValue,_tmpBooleanValue,_tmpData,_tmpAlignment,_tmpStyle,_tmpSize,_tmpColor,_tmpMarginStart,_tmpMarginEnd,_tmpMarginTop,_tmpMarginBottom,_tmpFkPageId,_tmpParentId,_tmpHint);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // Released on finalization for the same reason as in the LiveData queries: the Single may be
      // subscribed more than once.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // Reads only the data column of one field on the calling thread. It returns null both when no
  // row has fieldId and when that row's data is NULL, so a caller cannot tell those cases apart
  // from the result alone.
  @Override
  public String getFieldData(final long fieldId) {
    final String _sql = "SELECT data FROM fieldTemplates WHERE fieldId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, fieldId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final String _result;
      if(_cursor.moveToFirst()) {
        // Column index 0 is data, the only column this query selects.
        if (_cursor.isNull(0)) {
          _result = null;
        } else {
          _result = _cursor.getString(0);
        }
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      // Released at once because this blocking read runs only once, unlike the observable queries
      // that keep their statement.
      _statement.release();
    }
  }

  // Runs the same SQL and row mapping as getChildFieldTemplates and likewise builds a fresh list
  // for each subscription.
  @Override
  public Single<List<FieldTemplate>> getChildFields(final long parentId) {
    final String _sql = "SELECT * FROM fieldTemplates WHERE parentId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, parentId);
    return RxRoom.createSingle(new Callable<List<FieldTemplate>>() {
      @Override
      public List<FieldTemplate> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfFieldId = CursorUtil.getColumnIndexOrThrow(_cursor, "fieldId");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
          final int _cursorIndexOfOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "order");
          final int _cursorIndexOfStringValue = CursorUtil.getColumnIndexOrThrow(_cursor, "stringValue");
          final int _cursorIndexOfIntValue = CursorUtil.getColumnIndexOrThrow(_cursor, "intValue");
          final int _cursorIndexOfBooleanValue = CursorUtil.getColumnIndexOrThrow(_cursor, "booleanValue");
          final int _cursorIndexOfData = CursorUtil.getColumnIndexOrThrow(_cursor, "data");
          final int _cursorIndexOfAlignment = CursorUtil.getColumnIndexOrThrow(_cursor, "alignment");
          final int _cursorIndexOfStyle = CursorUtil.getColumnIndexOrThrow(_cursor, "style");
          final int _cursorIndexOfSize = CursorUtil.getColumnIndexOrThrow(_cursor, "size");
          final int _cursorIndexOfColor = CursorUtil.getColumnIndexOrThrow(_cursor, "color");
          final int _cursorIndexOfMarginStart = CursorUtil.getColumnIndexOrThrow(_cursor, "marginStart");
          final int _cursorIndexOfMarginEnd = CursorUtil.getColumnIndexOrThrow(_cursor, "marginEnd");
          final int _cursorIndexOfMarginTop = CursorUtil.getColumnIndexOrThrow(_cursor, "marginTop");
          final int _cursorIndexOfMarginBottom = CursorUtil.getColumnIndexOrThrow(_cursor, "marginBottom");
          final int _cursorIndexOfFkPageId = CursorUtil.getColumnIndexOrThrow(_cursor, "fkPageId");
          final int _cursorIndexOfParentId = CursorUtil.getColumnIndexOrThrow(_cursor, "parentId");
          final int _cursorIndexOfHint = CursorUtil.getColumnIndexOrThrow(_cursor, "hint");
          final List<FieldTemplate> _result = new ArrayList<FieldTemplate>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final FieldTemplate _item;
            final long _tmpFieldId;
            _tmpFieldId = _cursor.getLong(_cursorIndexOfFieldId);
            final String _tmpName;
            if (_cursor.isNull(_cursorIndexOfName)) {
              _tmpName = null;
            } else {
              _tmpName = _cursor.getString(_cursorIndexOfName);
            }
            final int _tmpType;
            _tmpType = _cursor.getInt(_cursorIndexOfType);
            final int _tmpOrder;
            _tmpOrder = _cursor.getInt(_cursorIndexOfOrder);
            final String _tmpStringValue;
            if (_cursor.isNull(_cursorIndexOfStringValue)) {
              _tmpStringValue = null;
            } else {
              _tmpStringValue = _cursor.getString(_cursorIndexOfStringValue);
            }
            final int _tmpIntValue;
            _tmpIntValue = _cursor.getInt(_cursorIndexOfIntValue);
            final boolean _tmpBooleanValue;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfBooleanValue);
            _tmpBooleanValue = _tmp != 0;
            final String _tmpData;
            if (_cursor.isNull(_cursorIndexOfData)) {
              _tmpData = null;
            } else {
              _tmpData = _cursor.getString(_cursorIndexOfData);
            }
            final int _tmpAlignment;
            _tmpAlignment = _cursor.getInt(_cursorIndexOfAlignment);
            final int _tmpStyle;
            _tmpStyle = _cursor.getInt(_cursorIndexOfStyle);
            final int _tmpSize;
            _tmpSize = _cursor.getInt(_cursorIndexOfSize);
            final int _tmpColor;
            _tmpColor = _cursor.getInt(_cursorIndexOfColor);
            final int _tmpMarginStart;
            _tmpMarginStart = _cursor.getInt(_cursorIndexOfMarginStart);
            final int _tmpMarginEnd;
            _tmpMarginEnd = _cursor.getInt(_cursorIndexOfMarginEnd);
            final int _tmpMarginTop;
            _tmpMarginTop = _cursor.getInt(_cursorIndexOfMarginTop);
            final int _tmpMarginBottom;
            _tmpMarginBottom = _cursor.getInt(_cursorIndexOfMarginBottom);
            final long _tmpFkPageId;
            _tmpFkPageId = _cursor.getLong(_cursorIndexOfFkPageId);
            final Long _tmpParentId;
            if (_cursor.isNull(_cursorIndexOfParentId)) {
              _tmpParentId = null;
            } else {
              _tmpParentId = _cursor.getLong(_cursorIndexOfParentId);
            }
            final String _tmpHint;
            if (_cursor.isNull(_cursorIndexOfHint)) {
              _tmpHint = null;
            } else {
              _tmpHint = _cursor.getString(_cursorIndexOfHint);
            }
            _item = new FieldTemplate(_tmpFieldId,_tmpName,_tmpType,_tmpOrder,_tmpStringValue,_tmpIntValue,_tmpBooleanValue,_tmpData,_tmpAlignment,_tmpStyle,_tmpSize,_tmpColor,_tmpMarginStart,_tmpMarginEnd,_tmpMarginTop,_tmpMarginBottom,_tmpFkPageId,_tmpParentId,_tmpHint);
            _result.add(_item);
          }
          // The list is empty, not null, when the parent has no children.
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

  // Returns an empty list because every column maps directly to a primitive, String or Long, so no
  // type converters are required.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
