/*
 * Plain holder for one entry of the ping_probes config array; the fields are public and never
 * checked, so a key missing from the config arrives as an empty string.
 */
package com.cynorix.msdk.core.network;

/**
 * One reachability probe: type is "ipv4", "ipv6" or "domain", target the address (or base URL
 * for "domain") and host the Host header sent with it.
 */
public class PingProbe {
    public String host;
    public String target;
    public String type;

    public PingProbe(String host, String target, String type) {
        this.host = host;
        this.target = target;
        this.type = type;
    }

    @Override
    public String toString() {
        return "PingProbe{host='" + host + "', target='" + target + "', type='" + type + "'}";
    }
}
