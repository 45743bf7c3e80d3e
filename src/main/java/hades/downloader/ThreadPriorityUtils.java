/*
 * Maps a thread id and a core-thread flag to an Android thread priority; any nonzero flag counts
 * as core.
 */
package hades.downloader;

import android.os.Process;

public class ThreadPriorityUtils {

    /**
     * Raises a core thread of the engine to display priority and lowers the others to background
     * priority. Returns 0, or -1 when the system refuses.
     */
    public static int setPriority(int tid, int coreThread) {
        try {
            Process.setThreadPriority(tid, coreThread != 0 ? Process.THREAD_PRIORITY_DISPLAY : Process.THREAD_PRIORITY_BACKGROUND);
            return 0;
        } catch (Throwable t) {
            return -1;
        }
    }
}
