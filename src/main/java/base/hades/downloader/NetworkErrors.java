/*
 * Turns an IOException from connecting or reading into one of the negative int codes below, so a
 * failure can be passed on as a plain number.
 */
package base.hades.downloader;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.ConnectException;
import java.net.NoRouteToHostException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import javax.net.ssl.SSLException;

/**
 * Error codes of failed connections and reads; -509999 is used for failures that are not IO.
 */
public class NetworkErrors {
    public static final int UNKNOWN_HOST = -500001;
    public static final int CONNECT_FAILED = -500002;
    public static final int TIMEOUT = -500003;
    public static final int SSL = -500004;
    public static final int INTERRUPTED = -500005;
    public static final int IO = -509998;

    /**
     * Checks run in order and the first match wins. Order matters because SocketTimeoutException
     * extends InterruptedIOException, so a timeout yields TIMEOUT and only other interruptions
     * yield INTERRUPTED. An IOException that matches none of them, such as a plain read error,
     * falls through to IO.
     */
    public static int errorCode(IOException e) {
        if (e instanceof UnknownHostException) {
            return UNKNOWN_HOST;
        }
        if (e instanceof ConnectException || e instanceof NoRouteToHostException) {
            return CONNECT_FAILED;
        }
        if (e instanceof SocketTimeoutException) {
            return TIMEOUT;
        }
        if (e instanceof SSLException) {
            return SSL;
        }
        if (e instanceof InterruptedIOException) {
            return INTERRUPTED;
        }
        return IO;
    }
}
