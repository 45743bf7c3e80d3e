/*
 * Pairs an address with the host name it serves; isEnable tells callers whether both parts are
 * set, and toString is for logs.
 */
package com.cynorix.msdk.core.network;

import android.text.TextUtils;

/**
 * An IPv4 address that serves a host name: requests go to http://ip with "Host: host".
 */
public class IPHost {
    public String ip;
    public String host;

    public IPHost(String ip, String host) {
        this.ip = ip;
        this.host = host;
    }

    public boolean isEnable() {
        // Both must be non-empty, and TextUtils.isEmpty treats null as empty, so a config entry
        // missing either field is disabled.
        return !TextUtils.isEmpty(ip) && !TextUtils.isEmpty(host);
    }

    @Override
    public String toString() {
        return "IPHost{ip='" + ip + "', host='" + host + "'}";
    }
}
