/*
 * Groups the listener interfaces for report-database tasks in one holder class; each interface has
 * a single method, so a lambda can implement it.
 */
package com.cynorix.msdk.core.datareport.database.callbacks;

import com.cynorix.msdk.core.datareport.database.ReportEvent;

import java.util.List;

/**
 * Results of the report database's background tasks.
 */
public class MSDKDatabaseCallback {
    public interface MSDKDatabaseQueryCallback {
        void onQueryFinish(List<ReportEvent> events);
    }

    public interface MSDKDatabaseQuerySizeCallback {
        void onQueryFinish(int size);
    }

    public interface MSDKDatabaseUpdateCallback {
        void onUpdateFinished(int updated);
    }

    public interface MSDKDatabaseDeleteCallback {
        void onDeleteEventFinish();
    }

    public interface MSDKDatabaseInsertCallback {
        void onInsertSuccess(Long id);
    }
}
