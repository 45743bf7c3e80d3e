/*
 * Request type that always sends a POST built from the base request's headers, host plus path, and
 * tag, while both GET hooks return null. The body is the preset requestBody when one was set.
 */
package com.cynorix.msdk.core.network;

import okhttp3.RequestBody;

public class DataReportRequest extends Request {

    protected DataReportRequest(String host) {
        super(host);
        setRequestType(RequestType.POST);
    }

    @Override
    protected String generateGetUrl() {
        return null;
    }

    @Override
    protected okhttp3.Request generateRequest(String url) {
        return null;
    }

    @Override
    protected okhttp3.Request generateRequest(RequestBody body) {
        return HttpUtils.appendHeaders(new okhttp3.Request.Builder(), mHeaders).post(body).url(mHost + mPath).tag(mTag).build();
    }

    @Override
    protected RequestBody generateRequestBody() {
        if (requestBody != null) {
            return requestBody;
        }
        // Otherwise the request data is encoded together with the encrypt key.
        return HttpUtils.generateRequestBody(getRequestData(), getEncryptKey());
    }
}
