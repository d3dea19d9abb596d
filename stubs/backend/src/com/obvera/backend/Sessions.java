// Stand-in for the app's REST server, which cannot be had (README "Backend stand-in"): Sessions.
package com.obvera.backend;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

/**
 * Sign-in tokens. A token names a user and the identity (role) chosen with login/switchIdentity;
 * it lasts {@link #lifetime} seconds, after which calls answer 105 until login/refreshLoginToken
 * gives a new one. A sign-in on another device marks the user's older tokens as replaced (-104).
 */
final class Sessions {
    static final class Session {
        final String token;
        final long userId;
        final String device;
        long issued = Time.now();
        /** The chosen identity: port "1" teacher, "2" parent, "3" expert; "" before a choice. */
        String port = "";
        /** The chosen role's id (teacher id, user id for a parent, expert id). */
        long roleId;
        boolean replaced;
        /** The session a refresh of this (expired) token gave, so parallel refreshes agree. */
        Session renewedTo;

        Session(String token, long userId, String device) {
            this.token = token;
            this.userId = userId;
            this.device = device;
        }
    }

    private final Map<String, Session> byToken = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    long lifetime = 2 * 3600;

    Session open(long userId, String device) {
        for (Session s : byToken.values()) {
            if (s.userId == userId && !s.device.equals(device)) {
                s.replaced = true;
            }
        }
        Session s = new Session(newToken(), userId, device);
        byToken.put(s.token, s);
        return s;
    }

    /**
     * A new token for the same user, device and identity. The old token stays known, so calls that
     * still carry it get 105 again and their refresh gives the same new token.
     */
    Session renew(Session old) {
        while (old.renewedTo != null) {
            old = old.renewedTo;
        }
        if (!expired(old)) {
            return old;
        }
        Session s = new Session(newToken(), old.userId, old.device);
        s.port = old.port;
        s.roleId = old.roleId;
        s.replaced = old.replaced;
        old.renewedTo = s;
        byToken.put(s.token, s);
        return s;
    }

    /** Makes every token issued so far expired (calls answer 105 until refreshed). */
    void expireAll() {
        for (Session s : byToken.values()) {
            s.issued = 0;
        }
    }

    Session get(String token) {
        return token == null ? null : byToken.get(token);
    }

    boolean expired(Session s) {
        return Time.now() - s.issued > lifetime;
    }

    private String newToken() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 32; i++) {
            sb.append(Integer.toHexString(random.nextInt(16)));
        }
        return sb.toString();
    }
}
