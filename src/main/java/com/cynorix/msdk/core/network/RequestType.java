/*
 * The two HTTP methods a Request can be built for; GetRequest sets GET in its constructor.
 */
package com.cynorix.msdk.core.network;

public enum RequestType {
    GET,
    POST
}
