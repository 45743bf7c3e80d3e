// Stand-in for androidx.room:room-guava (not served): GuavaRoom.createListenableFuture, which
// runs a DAO call on the database's executors and hands back a Guava ListenableFuture.
package androidx.room.guava;

import androidx.room.RoomDatabase;

import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListenableFutureTask;

import java.util.concurrent.Callable;

public class GuavaRoom {
    public static <T> ListenableFuture<T> createListenableFuture(RoomDatabase db, boolean inTransaction, Callable<T> callable) {
        ListenableFutureTask<T> task = ListenableFutureTask.create(callable);
        (inTransaction ? db.getTransactionExecutor() : db.getQueryExecutor()).execute(task);
        return task;
    }
}
