/*
 * A ThreadFactory that names threads prefix-N, using a per-factory counter that starts at 1. For
 * example, prefix dl gives dl-1, then dl-2.
 */
package hades.downloader;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class NamedThreadFactory implements ThreadFactory {

    public final AtomicInteger threadCounter = new AtomicInteger();
    public final String namePrefix;
    public final boolean daemon;

    public NamedThreadFactory(String namePrefix, boolean daemon) {
        this.namePrefix = namePrefix;
        this.daemon = daemon;
    }

    @Override
    public Thread newThread(Runnable runnable) {
        String threadName = namePrefix + "-" + threadCounter.incrementAndGet();
        // When daemon is true nothing is adjusted, so each thread inherits its daemon status and
        // priority from the thread calling newThread.
        Thread thread = new Thread(runnable, threadName);
        // Without the flag, threads are forced to non-daemon with normal priority
        if (!daemon) {
            if (thread.isDaemon()) {
                thread.setDaemon(false);
            }
            if (thread.getPriority() != Thread.NORM_PRIORITY) {
                thread.setPriority(Thread.NORM_PRIORITY);
            }
        }
        return thread;
    }
}
