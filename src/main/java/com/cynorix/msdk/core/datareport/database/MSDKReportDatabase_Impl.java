/*
 * Supplies the concrete Room plumbing for MSDKReportDatabase. It builds a schema-version-1 open
 * helper that creates the ReportEvent table and room_master_table. On open it validates
 * ReportEvent's columns against the expected layout and forwards lifecycle events to any
 * registered callbacks. It also wires an invalidation tracker on ReportEvent, empties the table on
 * clearAllTables, and lazily creates a single EventDao_Impl per database instance.
 */
package com.cynorix.msdk.core.datareport.database;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

@SuppressWarnings({"unchecked", "deprecation"})
public final class MSDKReportDatabase_Impl extends MSDKReportDatabase {
    private volatile EventDao _eventDao;

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // Schema version is 1. The first hash passed to RoomOpenHelper must equal the one
        // createAllTables writes into room_master_table, or opening an existing file is treated as
        // a schema mismatch.
        final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
            @Override
            public void createAllTables(SupportSQLiteDatabase db) {
                // id auto-increments and is the primary key. event_time and upload must not be
                // null, while trace_id and event_content may be.
                db.execSQL("CREATE TABLE IF NOT EXISTS `ReportEvent` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `trace_id` TEXT, `event_time` INTEGER NOT NULL, `event_content` TEXT, `upload` INTEGER NOT NULL)");
                db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // The fixed id keeps room_master_table at a single row, because INSERT OR REPLACE
                // overwrites it on every create.
                db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '918b795fb8f0af8910cd38c230e10f40')");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase db) {
                // Runs when a destructive migration discards the data. It drops ReportEvent and
                // then notifies each registered callback.
                db.execSQL("DROP TABLE IF EXISTS `ReportEvent`");
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onDestructiveMigration(db);
                    }
                }
            }

            @Override
            protected void onCreate(SupportSQLiteDatabase db) {
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onCreate(db);
                    }
                }
            }

            @Override
            public void onOpen(SupportSQLiteDatabase db) {
                // mDatabase must be set before the invalidation tracker is initialised, because
                // the tracker works through this open database.
                mDatabase = db;
                internalInitInvalidationTracker(db);
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onOpen(db);
                    }
                }
            }

            @Override
            public void onPreMigrate(SupportSQLiteDatabase db) {
                // Room's pre-migration hook removes FTS sync triggers. This schema declares no FTS
                // tables.
                DBUtil.dropFtsSyncTriggers(db);
            }

            @Override
            public void onPostMigrate(SupportSQLiteDatabase db) {
            }

            @Override
            protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase db) {
                // The expected layout lists five columns. id is marked not-null with primary-key
                // position 1, and the others have position 0, meaning not part of the key.
                final HashMap<String, TableInfo.Column> _columnsReportEvent = new HashMap<String, TableInfo.Column>(5);
                _columnsReportEvent.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsReportEvent.put("trace_id", new TableInfo.Column("trace_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsReportEvent.put("event_time", new TableInfo.Column("event_time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsReportEvent.put("event_content", new TableInfo.Column("event_content", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsReportEvent.put("upload", new TableInfo.Column("upload", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                final HashSet<TableInfo.ForeignKey> _foreignKeysReportEvent = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesReportEvent = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoReportEvent = new TableInfo("ReportEvent", _columnsReportEvent, _foreignKeysReportEvent, _indicesReportEvent);
                final TableInfo _existingReportEvent = TableInfo.read(db, "ReportEvent");
                // Any difference from the table actually on disk, including a missing table, fails
                // validation with both layouts in the message.
                if (!_infoReportEvent.equals(_existingReportEvent)) {
                    return new RoomOpenHelper.ValidationResult(false, "ReportEvent(com.cynorix.msdk.core.datareport.database.ReportEvent).\n"
                            + " Expected:\n" + _infoReportEvent + "\n"
                            + " Found:\n" + _existingReportEvent);
                }
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, "918b795fb8f0af8910cd38c230e10f40", "4d2a7e5cd5b5eca02f567b20dbe5fdb5");
        final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
                .name(configuration.name)
                .callback(_openCallback)
                .build();
        final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
        return _helper;
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // No shadow tables or views exist, so invalidation tracks only the ReportEvent table.
        final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
        final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
        return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "ReportEvent");
    }

    @Override
    public void clearAllTables() {
        // Throws if called on the main thread.
        super.assertNotMainThread();
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            super.beginTransaction();
            _db.execSQL("DELETE FROM `ReportEvent`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
            // The WAL is checkpointed first. VACUUM then runs only when no enclosing transaction
            // is still open, since SQLite does not allow VACUUM inside a transaction.
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    @Override
    public EventDao eventDao() {
        // Double-checked locking: the volatile field lets the fast path return a fully built DAO,
        // and the synchronized block ensures only one EventDao_Impl is created.
        if (_eventDao != null) {
            return _eventDao;
        } else {
            synchronized(this) {
                if(_eventDao == null) {
                    _eventDao = new EventDao_Impl(this);
                }
                return _eventDao;
            }
        }
    }
}
