/*
 * One static helper that runs an external command and reports only whether it succeeded.
 */
package base.hades.downloader;

/**
 * Binds a thread to one CPU core through the system's taskset tool.
 */
public class ThreadUtils {

    /**
     * Merges stderr into stdout, waits for taskset to exit, and returns true only on exit status
     * 0. If the process cannot be started, or the wait is interrupted, it returns false.
     */
    public static boolean bindThread(int tid, int core) {
        try {
            Process process = new ProcessBuilder("taskset", "-p", "-c", String.valueOf(core), String.valueOf(tid))
                    .redirectErrorStream(true).start();
            return process.waitFor() == 0;
        } catch (Throwable t) {
            return false;
        }
    }
}
