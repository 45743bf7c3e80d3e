// Stand-in for Firebase installations: getInstance().getId(). The build has no Firebase project,
// so the id task fails as it does where Firebase is not set up, unless a test sets an id.
package com.google.firebase.installations;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseInstallations {
    private static final FirebaseInstallations INSTANCE = new FirebaseInstallations();
    private static volatile String installationId;

    public static FirebaseInstallations getInstance() {
        return INSTANCE;
    }

    public Task<String> getId() {
        String id = installationId;
        return id == null ? Tasks.forException(new IllegalStateException("Firebase is not set up in this build"))
                : Tasks.forResult(id);
    }

    /** For tests: the installation id Firebase hands out, or null where Firebase is not set up. */
    public static void setInstallationId(String id) {
        installationId = id;
    }
}
