/*
 * Declares the Room database for report events and exposes one process-wide instance named
 * msdk_report_events.db, opened on first use.
 */
package com.cynorix.msdk.core.datareport.database;

import androidx.room.Room;
import androidx.room.RoomDatabase;

import com.cynorix.msdk.core.util.BaseUtil;

public abstract class MSDKReportDatabase extends RoomDatabase {
    private static final String DB_NAME = "msdk_report_events.db";

    public abstract EventDao eventDao();

    /**
     * Holder idiom: JVM class initialisation builds INSTANCE once, on the first getInstance call,
     * even when several threads race.
     */
    private static class SingletonHolder {
        private static MSDKReportDatabase INSTANCE = create();
    }

    /**
     * The builder does not enable main-thread queries, so Room rejects them. The helper's worker
     * thread avoids that.
     */
    private static MSDKReportDatabase create() {
        return Room.databaseBuilder(
                BaseUtil.getContext(),
                MSDKReportDatabase.class,
                DB_NAME
        )
                .build();
    }

    public static MSDKReportDatabase getInstance() {
        return MSDKReportDatabase.SingletonHolder.INSTANCE;
    }
}
