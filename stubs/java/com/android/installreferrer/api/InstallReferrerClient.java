// Stand-in for the Play install referrer library: the client the MSDK builds and connects. With no
// Play Store on the device it answers SERVICE_UNAVAILABLE, unless a test sets a referrer.
package com.android.installreferrer.api;

import android.content.Context;
import android.os.RemoteException;

public abstract class InstallReferrerClient {
    private static volatile ReferrerDetails deviceReferrer;

    public static final class InstallReferrerResponse {
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int SERVICE_UNAVAILABLE = 1;
        public static final int FEATURE_NOT_SUPPORTED = 2;
        public static final int DEVELOPER_ERROR = 3;

        private InstallReferrerResponse() {
        }
    }

    public static final class Builder {
        Builder(Context context) {
        }

        public InstallReferrerClient build() {
            return new InstallReferrerClient() {
                private ReferrerDetails connected;

                @Override
                public void startConnection(InstallReferrerStateListener listener) {
                    connected = deviceReferrer;
                    listener.onInstallReferrerSetupFinished(connected != null ? InstallReferrerResponse.OK
                            : InstallReferrerResponse.SERVICE_UNAVAILABLE);
                }

                @Override
                public ReferrerDetails getInstallReferrer() throws RemoteException {
                    if (connected == null) {
                        throw new RemoteException("not connected");
                    }
                    return connected;
                }

                @Override
                public void endConnection() {
                    connected = null;
                }
            };
        }
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public abstract void startConnection(InstallReferrerStateListener listener);

    public abstract ReferrerDetails getInstallReferrer() throws RemoteException;

    public abstract void endConnection();

    /** For tests: the store's referrer for this install, or null for a device without the Play Store. */
    public static void setDeviceReferrer(String referrer, long clickSeconds, long installBeginSeconds) {
        deviceReferrer = referrer == null ? null : new ReferrerDetails(referrer, clickSeconds, installBeginSeconds);
    }
}
