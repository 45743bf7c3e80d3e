/*
 * Closes any Closeable and swallows whatever it throws, so cleanup code does not fail on a null or
 * broken resource.
 */
package base.hades.downloader;

import java.io.Closeable;

public class IoUtils {

    public static void safeClose(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Throwable ignore) {
            }
        }
    }
}
