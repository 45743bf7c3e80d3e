/*
 * Stand-in for the Facebook SDK's com.facebook.AccessToken (Facebook login is not rebuilt): the
 * token that the login stand-in (LoginManager) makes from the result the Facebook app hands back,
 * with the user id and the permissions granted.
 */
package com.facebook;

import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

public final class AccessToken {
    private static AccessToken current;

    private final String token;
    private final String userId;
    private final Set<String> permissions;
    private final Date expires;
    private final Date dataAccessExpirationTime;

    public AccessToken(String token, String userId, Set<String> permissions, Date expires, Date dataAccessExpirationTime) {
        this.token = token;
        this.userId = userId;
        this.permissions = new HashSet<>(permissions);
        this.expires = expires;
        this.dataAccessExpirationTime = dataAccessExpirationTime;
    }

    public static synchronized AccessToken getCurrentAccessToken() {
        return current;
    }

    public static synchronized void setCurrentAccessToken(AccessToken token) {
        // Only held in memory here, unlike the SDK, whose setter also caches the token across
        // launches.
        current = token;
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }

    public Set<String> getPermissions() {
        return Collections.unmodifiableSet(permissions);
    }

    public boolean isExpired() {
        return new Date().after(expires);
    }

    public Date getDataAccessExpirationTime() {
        return dataAccessExpirationTime;
    }

    /** What a revoke (DELETE /me/permissions) leaves: the token grants nothing. */
    void revokePermissions() {
        // The SDK's AccessToken is immutable, so this in-place clear has no counterpart there.
        permissions.clear();
    }
}
