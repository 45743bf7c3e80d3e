/*
 * IPv6 counterpart of IPHost: an address plus the host name it serves, with the same enable rule
 * and a log-friendly toString.
 */
package com.cynorix.msdk.core.network;

import android.text.TextUtils;

/**
 * An IPv6 address that serves a host name: requests go to http://[ip] with "Host: host".
 */
public class IPv6Host {
    public String ip;
    public String host;

    public IPv6Host(String ip, String host) {
        this.ip = ip;
        this.host = host;
    }

    public boolean isEnable() {
        // Same rule as IPHost: null and "" both fail, so both fields must hold text.
        return !TextUtils.isEmpty(ip) && !TextUtils.isEmpty(host);
    }

    @Override
    public String toString() {
        return "IPv6Host{ip='" + ip + "', host='" + host + "'}";
    }
}
