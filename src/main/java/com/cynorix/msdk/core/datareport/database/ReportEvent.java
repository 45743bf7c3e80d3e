/*
 * Room entity for one queued report event: Room builds a table from it, assigns id on insert, and
 * maps the camel-case fields to snake_case columns.
 */
package com.cynorix.msdk.core.datareport.database;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * One stored report event. upload is 0 while unsent and 2 while a send is in flight.
 */
@Entity
public class ReportEvent {
    /**
     * autoGenerate lets Room assign the next id on insert when the field is 0.
     */
    @PrimaryKey(autoGenerate = true)
    public long id;

    @ColumnInfo(name = "trace_id")
    public String traceId;

    @ColumnInfo(name = "event_time")
    public long eventTime;

    @ColumnInfo(name = "event_content")
    public String eventContent;

    /**
     * Has no ColumnInfo, so the column takes the field name upload.
     */
    public int upload;

    @Override
    public String toString() {
        return "ReportEvent{id=" + id + ", traceId='" + traceId + "', eventTime=" + eventTime
                + ", eventContent='" + eventContent + "', upload=" + upload + '}';
    }
}
