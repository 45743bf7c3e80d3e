/*
 * Stand-in for Play Core's com.google.android.play.core.splitinstall.SplitInstallSessionState (Play
 * Core is not served by a registry): one snapshot of an install session.
 */
package com.google.android.play.core.splitinstall;

import com.google.android.play.core.splitinstall.model.SplitInstallSessionStatus;

import java.util.ArrayList;
import java.util.List;

public class SplitInstallSessionState {
    private final int mSessionId;
    private final int mStatus;
    private final long mBytesDownloaded;
    private final long mTotalBytesToDownload;
    private final List<String> mModuleNames;

    SplitInstallSessionState(int sessionId, int status, long bytesDownloaded,
            long totalBytesToDownload, List<String> moduleNames) {
        mSessionId = sessionId;
        mStatus = status;
        mBytesDownloaded = bytesDownloaded;
        mTotalBytesToDownload = totalBytesToDownload;
        mModuleNames = moduleNames;
    }

    public int sessionId() {
        return mSessionId;
    }

    public int status() {
        return mStatus;
    }

    public boolean hasTerminalStatus() {
        return mStatus == SplitInstallSessionStatus.INSTALLED
                || mStatus == SplitInstallSessionStatus.FAILED
                || mStatus == SplitInstallSessionStatus.CANCELED;
    }

    /** A session that has started does not fail here (an unknown module fails the start task), so 0. */
    public int errorCode() {
        return 0;
    }

    public long bytesDownloaded() {
        return mBytesDownloaded;
    }

    public long totalBytesToDownload() {
        return mTotalBytesToDownload;
    }

    public List<String> moduleNames() {
        return new ArrayList<>(mModuleNames);
    }

    public List<String> languages() {
        return new ArrayList<>();
    }
}
