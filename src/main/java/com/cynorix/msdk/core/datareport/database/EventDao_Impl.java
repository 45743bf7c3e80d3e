/*
 * Implements EventDao on a RoomDatabase. The constructor builds insert, delete and update adapters
 * that bind ReportEvent's five columns, plus two reusable statements for the bulk reset and the
 * oldest-rows delete. Each synchronous method asserts it is not inside a suspending transaction,
 * then runs its work between beginTransaction and endTransaction and calls
 * setTransactionSuccessful only once the work has finished, so a thrown exception rolls the work
 * back. deleteEvent, insertEvent and updateEvent1 run the same pattern inside a Callable and
 * return it as a ListenableFuture through GuavaRoom. The readers copy cursor columns, located by
 * name, into new ReportEvent objects.
 */
package com.cynorix.msdk.core.datareport.database;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.guava.GuavaRoom;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.google.common.util.concurrent.ListenableFuture;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

@SuppressWarnings({"unchecked", "deprecation"})
public final class EventDao_Impl extends EventDao {
  // Database that owns every statement and transaction used here.
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<ReportEvent> __insertionAdapterOfReportEvent;

  private final EntityDeletionOrUpdateAdapter<ReportEvent> __deletionAdapterOfReportEvent;

  private final EntityDeletionOrUpdateAdapter<ReportEvent> __updateAdapterOfReportEvent;

  // Compiled once and reused through acquire and release, so the instance must be released before
  // it is handed out again.
  private final SharedSQLiteStatement __preparedStmtOfUpdatePendingEvents;

  private final SharedSQLiteStatement __preparedStmtOfDeleteHalf;

  public EventDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfReportEvent = new EntityInsertionAdapter<ReportEvent>(__db) {
      @Override
      public String createQuery() {
        // nullif turns an id of 0 into NULL, so the database picks the key. For example, a new
        // event with id 0 gets a fresh id, while an event with id 42 is stored as 42 and the
        // insert aborts if 42 already exists.
        return "INSERT OR ABORT INTO `ReportEvent` (`id`,`trace_id`,`event_time`,`event_content`,`upload`) VALUES (nullif(?, 0),?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ReportEvent value) {
        // Bind positions 1 to 5 must follow the column order in the INSERT text.
        stmt.bindLong(1, value.id);
        // bindString does not accept null, so null strings are bound as SQL NULL.
        if (value.traceId == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.traceId);
        }
        stmt.bindLong(3, value.eventTime);
        if (value.eventContent == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.eventContent);
        }
        stmt.bindLong(5, value.upload);
      }
    };
    this.__deletionAdapterOfReportEvent = new EntityDeletionOrUpdateAdapter<ReportEvent>(__db) {
      @Override
      public String createQuery() {
        // Only the id is used, so the other fields of the passed event may hold any values.
        return "DELETE FROM `ReportEvent` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ReportEvent value) {
        stmt.bindLong(1, value.id);
      }
    };
    this.__updateAdapterOfReportEvent = new EntityDeletionOrUpdateAdapter<ReportEvent>(__db) {
      @Override
      public String createQuery() {
        // The SET id and the WHERE id are both bound from value.id, so the key stays the same and
        // every other column is overwritten from the object.
        return "UPDATE OR ABORT `ReportEvent` SET `id` = ?,`trace_id` = ?,`event_time` = ?,`event_content` = ?,`upload` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ReportEvent value) {
        stmt.bindLong(1, value.id);
        if (value.traceId == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.traceId);
        }
        stmt.bindLong(3, value.eventTime);
        if (value.eventContent == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.eventContent);
        }
        stmt.bindLong(5, value.upload);
        // Bind position 6 is the WHERE clause and selects the row that gets updated.
        stmt.bindLong(6, value.id);
      }
    };
    this.__preparedStmtOfUpdatePendingEvents = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE reportevent SET upload = 0 WHERE upload = 2";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteHalf = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // A negative limit means no limit in SQLite, so deleteHalf(-1) would empty the table.
        final String _query = "DELETE FROM reportevent WHERE id IN (SELECT id FROM reportevent ORDER BY id LIMIT ?)";
        return _query;
      }
    };
  }

  @Override
  ListenableFuture<Void> deleteEvent(final ReportEvent event) {
    // The true argument asks GuavaRoom to treat this as a transactional call. Failures, including
    // a missing row, reach the caller through the future rather than being thrown.
    return GuavaRoom.createListenableFuture(__db, true,new Callable<Void>() {
      @Override
      public Void call() throws Exception {
        __db.beginTransaction();
        try {
          __deletionAdapterOfReportEvent.handle(event);
          __db.setTransactionSuccessful();
          return null;
        } finally {
          __db.endTransaction();
        }
      }
    });
  }

  @Override
  void deleteEvents(final List<ReportEvent> events) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Each event is deleted by its id inside the single transaction, so either all of the
      // deletes commit or none of them do.
      __deletionAdapterOfReportEvent.handleMultiple(events);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  void deleteHalf(final int topNumberDESC) {
    __db.assertNotSuspendingTransaction();
    // The limit is bound before the transaction starts, and the statement is released in finally
    // so the shared instance becomes usable again even if the delete fails.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteHalf.acquire();
    int _argIndex = 1;
    // For example, with 120 rows, deleteHalf(50) removes the 50 lowest ids and leaves 70, and a
    // limit of 0 removes nothing.
    _stmt.bindLong(_argIndex, topNumberDESC);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteHalf.release(_stmt);
    }
  }

  @Override
  int getAllSize() {
    final String _sql = "SELECT COUNT(*) FROM reportevent";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
      try {
        final int _result;
        // COUNT(*) always returns one row, so the 0 branch only covers an empty cursor.
        if(_cursor.moveToFirst()) {
          _result = _cursor.getInt(0);
        } else {
          _result = 0;
        }
        // Marking the transaction successful before returning lets endTransaction commit it rather
        // than roll it back.
        __db.setTransactionSuccessful();
        return _result;
      } finally {
        _cursor.close();
        _statement.release();
      }
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  int getAllSizeOfUnUpLoad() {
    // Counts only rows still at 0, which are the ones getEvents can return.
    final String _sql = "SELECT COUNT(*) FROM reportevent WHERE upload=0";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
      try {
        final int _result;
        if(_cursor.moveToFirst()) {
          _result = _cursor.getInt(0);
        } else {
          _result = 0;
        }
        __db.setTransactionSuccessful();
        return _result;
      } finally {
        _cursor.close();
        _statement.release();
      }
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  int getAllSizeOfUpLoaded() {
    // Rows at 2 fall into neither this count nor the pending count, but getAllSize still includes
    // them.
    final String _sql = "SELECT COUNT(*) FROM reportevent WHERE upload=1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
      try {
        final int _result;
        if(_cursor.moveToFirst()) {
          _result = _cursor.getInt(0);
        } else {
          _result = 0;
        }
        __db.setTransactionSuccessful();
        return _result;
      } finally {
        _cursor.close();
        _statement.release();
      }
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  List<ReportEvent> getEvents(final int topNumberDESC) {
    // DESC returns the newest pending rows first, so under a small limit older rows wait until the
    // newer ones have left state 0.
    final String _sql = "SELECT * FROM reportevent WHERE upload=0 ORDER BY id DESC LIMIT ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, topNumberDESC);
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
      try {
        // Columns are looked up by name, and a missing column throws an exception before any row
        // is read.
        final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
        final int _cursorIndexOfTraceId = CursorUtil.getColumnIndexOrThrow(_cursor, "trace_id");
        final int _cursorIndexOfEventTime = CursorUtil.getColumnIndexOrThrow(_cursor, "event_time");
        final int _cursorIndexOfEventContent = CursorUtil.getColumnIndexOrThrow(_cursor, "event_content");
        final int _cursorIndexOfUpload = CursorUtil.getColumnIndexOrThrow(_cursor, "upload");
        // The cursor's row count only sets the list's starting capacity, so an empty result gives
        // an empty list, never null.
        final List<ReportEvent> _result = new ArrayList<ReportEvent>(_cursor.getCount());
        while(_cursor.moveToNext()) {
          final ReportEvent _item;
          _item = new ReportEvent();
          _item.id = _cursor.getLong(_cursorIndexOfId);
          _item.traceId = _cursor.getString(_cursorIndexOfTraceId);
          _item.eventTime = _cursor.getLong(_cursorIndexOfEventTime);
          _item.eventContent = _cursor.getString(_cursorIndexOfEventContent);
          _item.upload = _cursor.getInt(_cursorIndexOfUpload);
          _result.add(_item);
        }
        __db.setTransactionSuccessful();
        return _result;
      } finally {
        _cursor.close();
        _statement.release();
      }
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  List<ReportEvent> getHalf(final int topNumberDESC) {
    // Returns the lowest ids whatever their upload value, including rows at 2 that reportAndUpdate
    // has already taken.
    final String _sql = "SELECT * FROM reportevent ORDER BY id LIMIT ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, topNumberDESC);
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
      try {
        final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
        final int _cursorIndexOfTraceId = CursorUtil.getColumnIndexOrThrow(_cursor, "trace_id");
        final int _cursorIndexOfEventTime = CursorUtil.getColumnIndexOrThrow(_cursor, "event_time");
        final int _cursorIndexOfEventContent = CursorUtil.getColumnIndexOrThrow(_cursor, "event_content");
        final int _cursorIndexOfUpload = CursorUtil.getColumnIndexOrThrow(_cursor, "upload");
        final List<ReportEvent> _result = new ArrayList<ReportEvent>(_cursor.getCount());
        while(_cursor.moveToNext()) {
          final ReportEvent _item;
          _item = new ReportEvent();
          _item.id = _cursor.getLong(_cursorIndexOfId);
          _item.traceId = _cursor.getString(_cursorIndexOfTraceId);
          _item.eventTime = _cursor.getLong(_cursorIndexOfEventTime);
          _item.eventContent = _cursor.getString(_cursorIndexOfEventContent);
          _item.upload = _cursor.getInt(_cursorIndexOfUpload);
          _result.add(_item);
        }
        __db.setTransactionSuccessful();
        return _result;
      } finally {
        _cursor.close();
        _statement.release();
      }
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  List<ReportEvent> getLocalEventsCache(final int asOldestNum) {
    // Ascending id order gives the oldest pending rows first.
    final String _sql = "SELECT * FROM reportevent WHERE upload=0 ORDER BY id  LIMIT ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, asOldestNum);
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
      try {
        final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
        final int _cursorIndexOfTraceId = CursorUtil.getColumnIndexOrThrow(_cursor, "trace_id");
        final int _cursorIndexOfEventTime = CursorUtil.getColumnIndexOrThrow(_cursor, "event_time");
        final int _cursorIndexOfEventContent = CursorUtil.getColumnIndexOrThrow(_cursor, "event_content");
        final int _cursorIndexOfUpload = CursorUtil.getColumnIndexOrThrow(_cursor, "upload");
        final List<ReportEvent> _result = new ArrayList<ReportEvent>(_cursor.getCount());
        while(_cursor.moveToNext()) {
          final ReportEvent _item;
          _item = new ReportEvent();
          _item.id = _cursor.getLong(_cursorIndexOfId);
          _item.traceId = _cursor.getString(_cursorIndexOfTraceId);
          _item.eventTime = _cursor.getLong(_cursorIndexOfEventTime);
          _item.eventContent = _cursor.getString(_cursorIndexOfEventContent);
          _item.upload = _cursor.getInt(_cursorIndexOfUpload);
          _result.add(_item);
        }
        __db.setTransactionSuccessful();
        return _result;
      } finally {
        _cursor.close();
        _statement.release();
      }
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  ListenableFuture<Long> insertEvent(final ReportEvent reportEvent) {
    return GuavaRoom.createListenableFuture(__db, true,new Callable<Long>() {
      @Override
      public Long call() throws Exception {
        __db.beginTransaction();
        try {
          // Returns the row id of the stored row. A key conflict aborts the statement, and the
          // future then fails with the exception.
          long _result = __insertionAdapterOfReportEvent.insertAndReturnId(reportEvent);
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          __db.endTransaction();
        }
      }
    });
  }

  @Override
  List<ReportEvent> reportAndUpdate(final int topNumberDESC) {
    // Wraps the whole read-and-mark loop in one outer transaction. The updateEvent calls inside it
    // open nested transactions, so the marks commit only when this outer one succeeds, and any
    // exception leaves every row at its old state.
    __db.beginTransaction();
    try {
      List<ReportEvent> _result = super.reportAndUpdate(topNumberDESC);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  int updateEvent(final ReportEvent event) {
    __db.assertNotSuspendingTransaction();
    int _total = 0;
    __db.beginTransaction();
    try {
      // handle returns the number of rows changed: 1 when a row with this id exists, otherwise 0.
      _total +=__updateAdapterOfReportEvent.handle(event);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  ListenableFuture<Integer> updateEvent1(final ReportEvent event) {
    return GuavaRoom.createListenableFuture(__db, true,new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        __db.beginTransaction();
        try {
          int _total = 0;
          // Same update as updateEvent, but the row count arrives through the future.
          _total +=__updateAdapterOfReportEvent.handle(event);
          __db.setTransactionSuccessful();
          return _total;
        } finally {
          __db.endTransaction();
        }
      }
    });
  }

  @Override
  void updatePendingEvents() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdatePendingEvents.acquire();
    __db.beginTransaction();
    try {
      // Moves every row at 2 back to 0 in one statement, so getEvents can return those rows again.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdatePendingEvents.release(_stmt);
    }
  }
}
