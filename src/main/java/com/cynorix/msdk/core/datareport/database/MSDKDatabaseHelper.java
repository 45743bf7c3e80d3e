/*
 * Persists report events by queuing every database operation as a task on one single-thread
 * executor and handing results back through the caller's callbacks. The constructor's first task
 * fetches the shared MSDKReportDatabase and its EventDao. Later tasks run strictly after it and in
 * submission order, so the read, insert, update and delete methods never overlap and see each
 * other's effects in the order they were called. Results arrive on the worker thread, or on
 * whichever thread completes a DAO future. They do not arrive on the caller's thread. If a DAO
 * call throws inside a task, its callback is not invoked.
 */
package com.cynorix.msdk.core.datareport.database;

import com.cynorix.msdk.core.datareport.database.callbacks.MSDKDatabaseCallback;
import com.cynorix.msdk.core.util.BaseUtil;
import com.cynorix.msdk.core.xlog.XLogger;
import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.MoreExecutors;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MSDKDatabaseHelper {
    private static final String TAG = "MSDKDatabaseHelper";
    private static final String MSDK_DATABASE = "msdk_database";
    /**
     * Row count used when the constructor is given zero or a negative count.
     */
    private static int QUERY_EVENTS_LIMIT_DEFAULT = 5;

    private ExecutorService databaseTask;
    private EventDao eventDao;
    private MSDKReportDatabase msdkReportDatabase;
    /**
     * Row limit that the callback-only findEvent passes to the DAO. It is set once, in the
     * constructor.
     */
    private int maxRecordCount;

    public MSDKDatabaseHelper(int count) {
        // For example, new MSDKDatabaseHelper(0) or (-3) yields 5, while (20) yields 20.
        maxRecordCount = count <= 0 ? QUERY_EVENTS_LIMIT_DEFAULT : count;
        // This is the one worker thread shared by every method below. Each DAO call and each
        // synchronous callback runs here.
        databaseTask = Executors.newSingleThreadExecutor();
        // Opened on the single worker thread, so every later task sees eventDao set
        databaseTask.execute(new Runnable() {
            @Override
            public void run() {
                msdkReportDatabase = MSDKReportDatabase.getInstance();
                eventDao = msdkReportDatabase.eventDao();
            }
        });

    }

    /**
     * The DAO returns a future for the delete. The callback fires only when that future succeeds,
     * and if it fails nothing is reported.
     */
    public void deleteEvent(final ReportEvent event,
            final MSDKDatabaseCallback.MSDKDatabaseDeleteCallback callback) {
        try {
            databaseTask.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        ListenableFuture<Void> listenableFuture = eventDao.deleteEvent(event);
                        // With directExecutor, onDeleteEventFinish runs on whatever thread
                        // completes the future. That is not necessarily the worker thread.
                        Futures.addCallback(listenableFuture, new FutureCallback<Void>() {
                            @Override
                            public void onSuccess(Void result) {
                                if (callback != null) {
                                    callback.onDeleteEventFinish();
                                }
                            }

                            @Override
                            public void onFailure(Throwable throwable) {

                            }
                        }, MoreExecutors.directExecutor());
                    } catch (Throwable e) {

                    }
                }
            });
        } catch (Throwable e) {
            // This outer catch sees only failures of execute itself, such as the executor
            // rejecting the task. Errors from the DAO are caught inside the task without logging.
            XLogger.d("run_time_error", "msdk_database deleteEvent: " + e.getMessage());
        }
    }

    public void deleteEvents(final List<ReportEvent> events,
            final MSDKDatabaseCallback.MSDKDatabaseDeleteCallback callback) {
        try {
            databaseTask.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The DAO call here returns synchronously, so the callback runs on the
                        // worker thread after the deletion call has returned.
                        eventDao.deleteEvents(events);
                        if (callback != null) {
                            callback.onDeleteEventFinish();
                        }
                    } catch (Throwable e) {

                    }
                }
            });
        } catch (Throwable e) {
            XLogger.d("run_time_error", "msdk_database deleteEvents: " + e.getMessage());
        }
    }

    /**
     * No callback is given, and execute is not wrapped, so a rejected task propagates to the
     * caller. DAO errors are logged from inside the task.
     */
    public void deleteHalfEvents(final int limit) {
        databaseTask.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    eventDao.deleteHalf(limit);
                } catch (Throwable e) {
                    XLogger.d("run_time_error", "msdk_database deleteHalfEvents: " + e.getMessage());
                }
            }
        });
    }

    /**
     * The count goes to the DAO as given and is not bounded by maxRecordCount. The overload
     * without a count uses that field instead.
     */
    public void findEvent(int count, final MSDKDatabaseCallback.MSDKDatabaseQueryCallback callback) {
        try {
            databaseTask.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        List<ReportEvent> events = eventDao.getEvents(count);
                        if (callback != null) {
                            callback.onQueryFinish(events);
                        }
                    } catch (Throwable e) {

                    }
                }
            });
        } catch (Throwable e) {
            XLogger.d("run_time_error", "msdk_database findEvent: " + e.getMessage());
        }
    }

    /**
     * The DAO is asked for at most maxRecordCount rows, which is either the constructor's positive
     * count or 5.
     */
    public void findEvent(final MSDKDatabaseCallback.MSDKDatabaseQueryCallback callback) {
        try {
            databaseTask.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        List<ReportEvent> events = eventDao.getEvents(maxRecordCount);
                        if (callback != null) {
                            callback.onQueryFinish(events);
                        }
                    } catch (Throwable e) {

                    }
                }
            });
        } catch (Throwable e) {
            XLogger.d("run_time_error", "msdk_database findEvent: " + e.getMessage());
        }
    }

    /**
     * The size methods share this shape and differ only in which DAO count they run, all rows
     * here. The int result goes to onQueryFinish on the worker thread.
     */
    public void getEventSize(final MSDKDatabaseCallback.MSDKDatabaseQuerySizeCallback callback) {
        try {
            databaseTask.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        int size = eventDao.getAllSize();
                        if (callback != null) {
                            callback.onQueryFinish(size);
                        }
                    } catch (Throwable e) {

                    }
                }
            });
        } catch (Throwable e) {
            XLogger.d("run_time_error", "msdk_database getEventSize: " + e.getMessage());
        }
    }

    public void getEventSizeOfUnUpload(final MSDKDatabaseCallback.MSDKDatabaseQuerySizeCallback callback) {
        try {
            databaseTask.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Counts the rows the DAO treats as not yet uploaded.
                        int size = eventDao.getAllSizeOfUnUpLoad();
                        if (callback != null) {
                            callback.onQueryFinish(size);
                        }
                    } catch (Throwable e) {

                    }
                }
            });
        } catch (Throwable e) {
            XLogger.d("run_time_error", "msdk_database getEventSizeOfUnUpload: " + e.getMessage());
        }
    }

    public void getEventSizeOfUpLoaded(final MSDKDatabaseCallback.MSDKDatabaseQuerySizeCallback callback) {
        try {
            databaseTask.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Counts the rows the DAO treats as already uploaded.
                        int size = eventDao.getAllSizeOfUpLoaded();
                        if (callback != null) {
                            callback.onQueryFinish(size);
                        }
                    } catch (Throwable e) {

                    }
                }
            });
        } catch (Throwable e) {
            XLogger.d("run_time_error", "msdk_database getEventSizeOfUpLoaded: " + e.getMessage());
        }
    }

    /**
     * The limit goes straight to the DAO's getHalf query. Which rows count as the half is decided
     * there.
     */
    public void getHalfEvents(final int limit, final MSDKDatabaseCallback.MSDKDatabaseQueryCallback callback) {
        try {
            databaseTask.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        List<ReportEvent> events = eventDao.getHalf(limit);
                        if (callback != null) {
                            callback.onQueryFinish(events);
                        }
                    } catch (Throwable e) {

                    }
                }
            });
        } catch (Throwable e) {
            XLogger.d("run_time_error", "msdk_database getHalfEvents: " + e.getMessage());
        }
    }


    public void getLocalCache(final int limit, final MSDKDatabaseCallback.MSDKDatabaseQueryCallback callback) {
        try {
            databaseTask.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The limit is forwarded unchanged to the DAO's local-cache query, and its
                        // list is passed to the callback.
                        List<ReportEvent> events = eventDao.getLocalEventsCache(limit);
                        if (callback != null) {
                            callback.onQueryFinish(events);
                        }
                    } catch (Throwable e) {
                    }
                }
            });
        } catch (Throwable e) {
            XLogger.d("run_time_error", "msdk_database getLocalCache: " + e.getMessage());
        }
    }

    public void insertEvent(final ReportEvent event, final MSDKDatabaseCallback.MSDKDatabaseInsertCallback callback) {
        try {
            databaseTask.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The insert is asynchronous. onInsertSuccess receives the Long that the
                        // DAO's future completes with, and a failed future produces no callback.
                        ListenableFuture<Long> listenableFuture = eventDao.insertEvent(event);
                        Futures.addCallback(listenableFuture, new FutureCallback<Long>() {
                            @Override
                            public void onSuccess(Long result) {
                                if (callback != null) {
                                    callback.onInsertSuccess(result);
                                }
                            }

                            @Override
                            public void onFailure(Throwable t) {

                            }
                        }, MoreExecutors.directExecutor());

                    } catch (Throwable e) {

                    }
                }
            });
        } catch (Throwable e) {
            // The outer catch also logs the event's own text alongside the error message.
            XLogger.d("run_time_error", "msdk_database insertEvent: " + event.toString() + "error: " + e.getMessage());
            e.printStackTrace();
        }
    }


    /**
     * execute is not wrapped here, so a rejected task throws to the caller. The list returned by
     * the DAO's reportAndUpdate is handed to onQueryFinish.
     */
    public void reportAndUpdate(final int limit, final MSDKDatabaseCallback.MSDKDatabaseQueryCallback callback) {
        databaseTask.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    List<ReportEvent> events = eventDao.reportAndUpdate(limit);
                    if (callback != null) {
                        callback.onQueryFinish(events);
                    }
                } catch (Throwable e) {}
            }
        });
    }

    public void updateEvent(final ReportEvent event, final MSDKDatabaseCallback.MSDKDatabaseUpdateCallback callback) {
        try {
            databaseTask.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        BaseUtil.MSDKLogD("datareport", "update event " + event.id);
                        // The int returned by the DAO update is passed on unchanged to
                        // onUpdateFinished.
                        int updated = eventDao.updateEvent(event);
                        if (callback != null) {
                            callback.onUpdateFinished(updated);
                        }
                    } catch (Throwable e) {
                    }
                }
            });
        } catch (Throwable e) {
            XLogger.d("run_time_error", "msdk_database updateEvent: " + e.getMessage());
        }
    }

    /**
     * Queued like every other task, so it runs only after all previously submitted operations have
     * finished. It reports no result.
     */
    public void updatePending() {
        try {
            databaseTask.execute(() -> {
                try {
                    eventDao.updatePendingEvents();
                } catch (Throwable e) {
                    XLogger.d("run_time_error", "msdk_database updatePending: " + e.getMessage());
                }
            });
        } catch (Throwable e) {
            XLogger.d("run_time_error", "msdk_database findPending: " + e.getMessage());
        }
    }
}
