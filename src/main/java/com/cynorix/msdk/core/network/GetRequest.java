/*
 * A Request subclass for GET: it marks itself as GET and builds the OkHttp request from a URL that
 * carries the params, while the body-based hooks return null.
 */
package com.cynorix.msdk.core.network;

import okhttp3.RequestBody;

/**
 * GET request: params travel in the URL query, so the body hooks return null.
 */
public class GetRequest extends Request {

    /**
     * Protected, so only this package or subclasses can create it.
     */
    protected GetRequest(String host) {
        super(host);
        setRequestType(RequestType.GET);
    }

    @Override
    protected String generateGetUrl() {
        // Params, host and path come from fields of the base Request; HttpUtils joins them into
        // the query URL.
        return HttpUtils.generateRequestUrl(mParams, mHost, mPath);
    }

    @Override
    protected okhttp3.Request generateRequest(String url) {
        // Headers are copied onto the builder first, then the URL, the GET method and mTag are set
        // before build.
        return HttpUtils.appendHeaders(new okhttp3.Request.Builder(), mHeaders).url(url).get().tag(mTag).build();
    }

    @Override
    protected RequestBody generateRequestBody() {
        return null;
    }

    @Override
    protected okhttp3.Request generateRequest(RequestBody requestBody) {
        return null;
    }
}
