/*
 * POST variant of Request: the body comes from HttpUtils built from params, signing and encryption
 * settings unless one was set directly, and the okhttp request posts it to mHost + mPath with the
 * stored headers and tag. The URL-based hooks return null because a POST is built from its body.
 */
package com.cynorix.msdk.core.network;

import okhttp3.RequestBody;

public class PostRequest extends Request{

    protected PostRequest(String host) {
        super(host);
        setRequestType(RequestType.POST);
    }

    @Override
    protected RequestBody generateRequestBody() {
        // A body set directly wins and skips the params-based signing and encryption.
        if (requestBody != null) {
            return requestBody;
        }
        return HttpUtils.generateRequestBody(mParams, getUnSignParams(), getNeedSign(), getNeedEncode(), getEncryptKey(),getSignatureKey());
    }

    @Override
    protected okhttp3.Request generateRequest(RequestBody requestBody) {
        okhttp3.Request.Builder builder = new okhttp3.Request.Builder();
        return HttpUtils.appendHeaders(builder,mHeaders)
                .post(requestBody)
                .url(mHost + mPath)
                .tag(mTag)
                .build();
    }

    @Override
    protected String generateGetUrl() {
        return null;
    }

    @Override
    protected okhttp3.Request generateRequest(String url) {
        return null;
    }
}
