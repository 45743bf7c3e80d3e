/*
 * Stand-in for the Facebook SDK's com.facebook.Profile: the current user's profile, set by the
 * login stand-in; a change is told to each ProfileTracker that is tracking.
 */
package com.facebook;

public final class Profile {
    private static Profile current;

    private final String id;

    public Profile(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public static synchronized Profile getCurrentProfile() {
        return current;
    }

    public static void setCurrentProfile(Profile profile) {
        Profile old;
        synchronized (Profile.class) {
            old = current;
            current = profile;
        }
        // This is an identity test, so an equal new Profile still notifies trackers; the SDK
        // compares with equals and would not.
        if (old != profile) {
            ProfileTracker.notifyAll(old, profile);
        }
    }
}
