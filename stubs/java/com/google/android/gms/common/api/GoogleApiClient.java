/*
 * Stand-in for Google Play services' com.google.android.gms.common.api.GoogleApiClient (the Play
 * services app is not rebuilt). connect() reports on the main looper: connected when the device has
 * a LocationManager, which the location stand-in reads, else failed with SERVICE_MISSING.
 */
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient {
    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static final class Builder {
        private final GoogleApiClient mClient;

        public Builder(Context context) {
            mClient = new GoogleApiClient(context.getApplicationContext());
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            mClient.mFailedListeners.add(listener);
            return this;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
            mClient.mCallbacks.add(callbacks);
            return this;
        }

        public Builder addApi(Api api) {
            // The API is only recorded; nothing reads mApis, so connect() acts the same whichever
            // APIs were added.
            mClient.mApis.add(api);
            return this;
        }

        public GoogleApiClient build() {
            // Builds even when no API was added, unlike Play services, whose build throws
            // IllegalArgumentException then.
            return mClient;
        }
    }

    private final Context mContext;
    private final List<OnConnectionFailedListener> mFailedListeners = new ArrayList<>();
    private final List<ConnectionCallbacks> mCallbacks = new ArrayList<>();
    private final List<Api> mApis = new ArrayList<>();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private boolean mConnecting = false;
    private boolean mConnected = false;

    private GoogleApiClient(Context context) {
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }

    public synchronized boolean isConnected() {
        return mConnected;
    }

    public synchronized boolean isConnecting() {
        return mConnecting;
    }

    public synchronized void connect() {
        if (mConnected || mConnecting) {
            return;
        }
        mConnecting = true;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (GoogleApiClient.this) {
                    if (!mConnecting) {
                        return;
                    }
                    mConnecting = false;
                    mConnected = mContext.getSystemService(Context.LOCATION_SERVICE) != null;
                }
                if (mConnected) {
                    for (ConnectionCallbacks callbacks : new ArrayList<>(mCallbacks)) {
                        callbacks.onConnected(null);
                    }
                } else {
                    for (OnConnectionFailedListener listener : new ArrayList<>(mFailedListeners)) {
                        listener.onConnectionFailed(new ConnectionResult(ConnectionResult.SERVICE_MISSING));
                    }
                }
            }
        });
    }

    public synchronized void disconnect() {
        mConnecting = false;
        mConnected = false;
    }
}
