/*
 * Both methods pass the request id and traceparent, so a result can be traced whether the request
 * succeeded or failed.
 */
package com.cynorix.msdk.core.network;

/**
 * Result of one SDK request. onSuccess gets the server's code and msg, its "data" as text, the
 * request id, the server time and the request's traceparent; onFailed gets the error code, its
 * message, the request id and the traceparent.
 */
public interface Callback {
    void onSuccess(int code, String msg, String data, String reqId, int serverTime, String traceparent);

    void onFailed(int code, String msg, String reqId, String traceparent);
}
