/*
 * Classifies the active connection as the character code that the engine receives whenever the
 * network changes.
 */
package hades.downloader;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {
    public static final char NETWORK_NONE = '0';
    public static final char NETWORK_WIFI = '1';
    public static final char NETWORK_MOBILE = '2';
    public static final char NETWORK_OTHER = '3';

    /**
     * The type of the active network: '0' none, '1' wifi, '2' mobile, '3' other.
     */
    public static char getNetworkType(Context context) {
        try {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = manager.getActiveNetworkInfo();
            // A network that is listed but not connected counts as none, the same as having no
            // active network.
            if (info == null || !info.isConnected()) {
                return NETWORK_NONE;
            }
            if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                return NETWORK_WIFI;
            }
            return info.getType() == ConnectivityManager.TYPE_MOBILE ? NETWORK_MOBILE : NETWORK_OTHER;
        } catch (Throwable t) {
            return NETWORK_NONE;
        }
    }
}
