/*
 * Declares the queries over the reportevent table, which track each event through its upload
 * column. Rows at 0 are pending and are the only ones getEvents and getLocalEventsCache return,
 * rows at 2 have been taken by reportAndUpdate, and rows at 1 are counted by getAllSizeOfUpLoaded.
 * updatePendingEvents puts rows left at 2 back to 0 so they can be taken again, while getHalf and
 * deleteHalf work on the lowest ids whatever their state.
 */
package com.cynorix.msdk.core.datareport.database;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Transaction;
import androidx.room.Update;

import com.google.common.util.concurrent.ListenableFuture;

import java.util.List;

/**
 * Data Access Objects
 */
@Dao
public abstract class EventDao {

    // ---------query------

    @Query("SELECT * FROM reportevent WHERE upload=0 ORDER BY id DESC LIMIT :topNumberDESC")
    abstract List<ReportEvent> getEvents(int topNumberDESC);

    /**
     * Uses the same ascending id order and limit as deleteHalf, so equal limits name the same rows
     * as long as the table does not change between the two calls.
     */
    @Query("SELECT * FROM reportevent ORDER BY id LIMIT :topNumberDESC")
    abstract List<ReportEvent> getHalf(int topNumberDESC);

    @Query("SELECT COUNT(*) FROM reportevent")
    abstract int getAllSize();

    @Query("SELECT COUNT(*) FROM reportevent WHERE upload=0")
    abstract int getAllSizeOfUnUpLoad();

    @Query("SELECT COUNT(*) FROM reportevent WHERE upload=1")
    abstract int getAllSizeOfUpLoaded();

    /**
     * Oldest pending rows first, unlike getEvents, which returns the newest first.
     */
    @Query("SELECT * FROM reportevent WHERE upload=0 ORDER BY id  LIMIT :asOldestNum")
    abstract List<ReportEvent> getLocalEventsCache(int asOldestNum);


    // ---------delete------

    @Delete
    abstract ListenableFuture<Void> deleteEvent(ReportEvent event);

    @Delete
    abstract void deleteEvents(List<ReportEvent> events);


    // ---------insert------

    @Insert(onConflict = OnConflictStrategy.ABORT)
    abstract ListenableFuture<Long> insertEvent(ReportEvent reportEvent);

    // ---------update------


    @Update
    abstract int updateEvent(ReportEvent event);

    @Update
    abstract ListenableFuture<Integer> updateEvent1(ReportEvent event);

    @Query("UPDATE reportevent SET upload = 0 WHERE upload = 2")
    abstract void updatePendingEvents();

    @Query("DELETE FROM reportevent WHERE id IN (SELECT id FROM reportevent ORDER BY id LIMIT :topNumberDESC)")
    abstract void deleteHalf(int topNumberDESC);

    /**
     * Reading and marking run in one transaction, so two callers cannot take the same rows. For
     * example, with pending ids 5, 7, 9 and 10 and a limit of 3, rows 10, 9 and 7 come back, each
     * already stored with upload 2.
     */
    @Transaction
    List<ReportEvent> reportAndUpdate(final int topNumberDESC) {
        List<ReportEvent> events = getEvents(topNumberDESC);
        for (ReportEvent reportEvent : events) {
            // 2 marks an event as queued for upload
            reportEvent.upload = 2;
            updateEvent(reportEvent);
        }
        return events;
    }

}
