/*
 * Stand-in for the Facebook SDK's com.facebook.GraphRequest (Facebook's Graph API is not rebuilt):
 * it serves the one request the app makes, DELETE /me/permissions, which revokes what the token
 * grants, and answers every other path with an error. The answer comes on the main thread.
 */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.util.Collections;

public class GraphRequest {
    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    private final AccessToken accessToken;
    private final String graphPath;
    private final HttpMethod httpMethod;
    private final Callback callback;

    /**
     * The parameters are dropped here, unlike the SDK, which sends them with the request.
     */
    public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
        this.accessToken = accessToken;
        this.graphPath = graphPath;
        this.httpMethod = httpMethod;
        this.callback = callback;
    }

    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(() -> {
            GraphResponse response;
            if (accessToken == null) {
                response = new GraphResponse(null, "no access token");
            } else if (httpMethod == HttpMethod.DELETE && graphPath.startsWith("/me/permissions")) {
                accessToken.revokePermissions();
                response = new GraphResponse(new JSONObject(Collections.singletonMap("success", true)), null);
            } else {
                response = new GraphResponse(null, "unsupported request " + httpMethod + " " + graphPath);
            }
            if (callback != null) {
                callback.onCompleted(response);
            }
        });
    }
}
