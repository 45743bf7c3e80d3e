/*
 * Holds one timed step: wall-clock start and end times, a success flag, and the end's offset from
 * a shared zero point that MSDKTrace passes in at creation.
 */
package com.cynorix.msdk.core.trace;

import android.text.TextUtils;

public class TraceItem {
    public String traceType = "";
    public long traceTimeStart = 0;
    public long traceTimeEnd = 0;
    public long traceTimeZero = 0;
    public boolean traceResult = false;
    public int traceTimeByZero = 0;

    public TraceItem(String type, long zero) {
        traceType = type;
        traceTimeZero = zero;
    }

    /**
     * start msdk trace
     */
    public void startTrace() {
        traceTimeStart = System.currentTimeMillis();
    }

    /**
     * end msdk trace
     */
    public void endTrace() {
        // The offset is stored as an int and clamped to 0 when the end is not after the zero
        // point; for example, zero 10,000 and end 12,500 gives 2,500.
        traceTimeEnd = System.currentTimeMillis();
        if(traceTimeEnd > traceTimeZero) {
            traceTimeByZero = (int) (traceTimeEnd - traceTimeZero);
        } else {
            traceTimeByZero = 0;
        }
    }

    /**
     * get trace used time
     */
    public long getTraceTimeUsed() {
        // Equal times give 0; if the end time is still 0 from construction while the start is set,
        // this returns -1.
        if(traceTimeEnd >= traceTimeStart) {
            return traceTimeEnd - traceTimeStart;
        }
        return -1;
    }

    public long getTraceTimeByZero() {
        return traceTimeByZero;
    }

    /**
     * Matching needs a non-empty own type, so items created with an empty or null type never match
     * anything.
     */
    boolean isMyTrace(TraceItem traceItem) {
        if(!TextUtils.isEmpty(traceType) && traceItem != null) {
            return traceType.equals(traceItem.traceType);
        }
        return false;
    }

    /**
     * Used by MSDKTrace.getTraceItem; a null argument returns false through String.equals.
     */
    boolean isMyTrace(String itemType) {
        if(!TextUtils.isEmpty(traceType) ) {
            return traceType.equals(itemType);
        }
        return false;
    }

    @Override
    public String toString() {
        return "TraceItem{" +
                "traceType='" + traceType +
                ", traceResult=" + traceResult +
                ", traceTimeUsed=" + getTraceTimeUsed() +
                ", traceTimeByZero=" + getTraceTimeByZero() +
                '}';
    }
}
