/*
 * Stand-in for Play Core's com.google.android.play.core.splitinstall.SplitInstallManager (Play Core
 * is not served by a registry; the Play Store is not rebuilt). It does the store's part locally:
 * a module is on offer when the file splits/NAME.apk exists in the app's files dir; installing it
 * adds it to this process's record of installed modules. Each install is a session whose states
 * (PENDING, DOWNLOADING, DOWNLOADED, INSTALLING, INSTALLED, or CANCELING, CANCELED) reach the
 * registered listeners one by one on the main thread, STEP_MILLIS apart, after the start task has given the session
 * id. A download over CONFIRMATION_BYTES stops at REQUIRES_USER_CONFIRMATION until the user answers
 * the dialog that startConfirmationDialogForResult opens.
 */
package com.google.android.play.core.splitinstall;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.google.android.play.core.splitinstall.model.SplitInstallSessionStatus;
import com.google.android.play.core.tasks.Task;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SplitInstallManager {
    static final long CONFIRMATION_BYTES = 10L * 1024 * 1024;
    private static final long STEP_MILLIS = 100;
    private static final int MODULE_UNAVAILABLE = -2;
    private static final int INVALID_REQUEST = -3;
    private static final int SESSION_NOT_FOUND = -4;

    private static final Handler sHandler = new Handler(Looper.getMainLooper());
    private static final Set<String> sInstalled = new HashSet<>();
    // Sessions and listeners are touched on the main thread only.
    private static final Map<Integer, SplitInstallSessionState> sSessions = new HashMap<>();
    private static final List<SplitInstallStateUpdatedListener> sListeners = new ArrayList<>();
    private static int sLastSessionId = 0;

    private final Context mContext;

    SplitInstallManager(Context context) {
        mContext = context;
    }

    public Task<Integer> startInstall(final SplitInstallRequest request) {
        final Task<Integer> task = new Task<>();
        sHandler.post(new Runnable() {
            @Override
            public void run() {
                long total = 0;
                for (String module : request.getModuleNames()) {
                    File apk = moduleFile(module);
                    if (!apk.isFile()) {
                        task.setException(new SplitInstallException(MODULE_UNAVAILABLE));
                        return;
                    }
                    total += apk.length();
                }
                // Every request opens a new session even when all its modules are already
                // installed, and sessions may run side by side; Play Core answers installed
                // modules with session id 0 and fails a second active session with
                // ACTIVE_SESSIONS_LIMIT_EXCEEDED.
                int sessionId = ++sLastSessionId;
                sSessions.put(sessionId, new SplitInstallSessionState(sessionId,
                        SplitInstallSessionStatus.UNKNOWN, 0, total, request.getModuleNames()));
                task.setResult(sessionId);
                post(sessionId, SplitInstallSessionStatus.PENDING);
            }
        });
        return task;
    }

    public Task<Void> cancelInstall(final int sessionId) {
        final Task<Void> task = new Task<>();
        sHandler.post(new Runnable() {
            @Override
            public void run() {
                SplitInstallSessionState state = sSessions.get(sessionId);
                if (state == null || state.hasTerminalStatus()) {
                    task.setException(new SplitInstallException(INVALID_REQUEST));
                    return;
                }
                post(sessionId, SplitInstallSessionStatus.CANCELING);
                task.setResult(null);
            }
        });
        return task;
    }

    /** Installs the modules in the background, without a session. */
    public Task<Void> deferredInstall(final List<String> moduleNames) {
        final Task<Void> task = new Task<>();
        sHandler.post(new Runnable() {
            @Override
            public void run() {
                for (String module : moduleNames) {
                    if (!moduleFile(module).isFile()) {
                        task.setException(new SplitInstallException(MODULE_UNAVAILABLE));
                        return;
                    }
                }
                synchronized (sInstalled) {
                    // The modules count as installed at once, unlike Play Core, which only queues
                    // a deferred install for a later background install.
                    sInstalled.addAll(moduleNames);
                }
                task.setResult(null);
            }
        });
        return task;
    }

    public Task<Void> deferredUninstall(final List<String> moduleNames) {
        final Task<Void> task = new Task<>();
        sHandler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (sInstalled) {
                    // The modules leave the record at once, unlike Play Core, which removes them
                    // later in the background.
                    sInstalled.removeAll(moduleNames);
                }
                task.setResult(null);
            }
        });
        return task;
    }

    public Set<String> getInstalledModules() {
        synchronized (sInstalled) {
            return new HashSet<>(sInstalled);
        }
    }

    public Task<SplitInstallSessionState> getSessionState(final int sessionId) {
        final Task<SplitInstallSessionState> task = new Task<>();
        sHandler.post(new Runnable() {
            @Override
            public void run() {
                SplitInstallSessionState state = sSessions.get(sessionId);
                if (state == null) {
                    task.setException(new SplitInstallException(SESSION_NOT_FOUND));
                } else {
                    task.setResult(state);
                }
            }
        });
        return task;
    }

    public void registerListener(final SplitInstallStateUpdatedListener listener) {
        sHandler.post(new Runnable() {
            @Override
            public void run() {
                sListeners.add(listener);
            }
        });
    }

    public void unregisterListener(final SplitInstallStateUpdatedListener listener) {
        sHandler.post(new Runnable() {
            @Override
            public void run() {
                sListeners.remove(listener);
            }
        });
    }

    /** Opens the store's confirmation dialog for a session that waits for the user. */
    public boolean startConfirmationDialogForResult(SplitInstallSessionState state, Activity activity, int requestCode) {
        if (state.status() != SplitInstallSessionStatus.REQUIRES_USER_CONFIRMATION) {
            return false;
        }
        Intent intent = new Intent(activity, SplitInstallConfirmationActivity.class);
        intent.putExtra(SplitInstallConfirmationActivity.EXTRA_SESSION_ID, state.sessionId());
        intent.putExtra(SplitInstallConfirmationActivity.EXTRA_MODULES, state.moduleNames().toString());
        activity.startActivityForResult(intent, requestCode);
        return true;
    }

    /** The user's answer in the confirmation dialog: go on downloading, or cancel the session. */
    static void confirm(int sessionId, boolean accepted) {
        post(sessionId, accepted ? SplitInstallSessionStatus.DOWNLOADING : SplitInstallSessionStatus.CANCELED);
    }

    private File moduleFile(String module) {
        return new File(mContext.getFilesDir(), "splits/" + module + ".apk");
    }

    /** Each step of a session takes STEP_MILLIS, as a download and an install take time. */
    private static void post(final int sessionId, final int status) {
        sHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                update(sessionId, status);
            }
        }, STEP_MILLIS);
    }

    private static void update(int sessionId, int status) {
        SplitInstallSessionState old = sSessions.get(sessionId);
        // A session that has ended, or is being cancelled, takes no further step but the last.
        if (old == null || old.hasTerminalStatus()
                || (old.status() == SplitInstallSessionStatus.CANCELING && status != SplitInstallSessionStatus.CANCELED)) {
            return;
        }
        long total = old.totalBytesToDownload();
        long downloaded = (status >= SplitInstallSessionStatus.DOWNLOADED && status <= SplitInstallSessionStatus.INSTALLED) ? total : 0;
        SplitInstallSessionState state = new SplitInstallSessionState(sessionId, status, downloaded, total, old.moduleNames());
        sSessions.put(sessionId, state);
        if (status == SplitInstallSessionStatus.INSTALLED) {
            synchronized (sInstalled) {
                sInstalled.addAll(state.moduleNames());
            }
        }
        for (SplitInstallStateUpdatedListener listener : new ArrayList<>(sListeners)) {
            listener.onStateUpdate(state);
        }
        if (status == SplitInstallSessionStatus.PENDING) {
            post(sessionId, total > CONFIRMATION_BYTES ? SplitInstallSessionStatus.REQUIRES_USER_CONFIRMATION : SplitInstallSessionStatus.DOWNLOADING);
        } else if (status >= SplitInstallSessionStatus.DOWNLOADING && status < SplitInstallSessionStatus.INSTALLED) {
            post(sessionId, status + 1);
        } else if (status == SplitInstallSessionStatus.CANCELING) {
            post(sessionId, SplitInstallSessionStatus.CANCELED);
        }
    }
}
