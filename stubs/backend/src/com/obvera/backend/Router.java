// Stand-in for the app's REST server, which cannot be had (README "Backend stand-in"): Router.
package com.obvera.backend;

import java.util.ArrayList;
import java.util.List;

/** Paths as the Api interfaces write them ("school/listClasses/{gradeId}"), matched segment by segment. */
final class Router {
    interface Handler {
        /** Returns the answer's data (sent in the envelope) or a Reply (sent as it is). */
        Object handle(Call c) throws Exception;
    }

    static final class Route {
        final String method;
        final String[] parts;
        final boolean open;
        final Handler handler;

        Route(String method, String pattern, boolean open, Handler handler) {
            this.method = method;
            this.parts = pattern.split("/", -1);
            this.open = open;
            this.handler = handler;
        }

        boolean match(String method, String[] segments, Call c) {
            if (!this.method.equals(method) || segments.length != parts.length) {
                return false;
            }
            for (int i = 0; i < parts.length; i++) {
                boolean isVar = parts[i].startsWith("{") && parts[i].endsWith("}");
                if (!isVar && !parts[i].equals(segments[i])) {
                    return false;
                }
            }
            for (int i = 0; i < parts.length; i++) {
                if (parts[i].startsWith("{")) {
                    c.vars.put(parts[i].substring(1, parts[i].length() - 1), Call.decode(segments[i]));
                }
            }
            return true;
        }
    }

    private final List<Route> routes = new ArrayList<>();

    void get(String pattern, Handler h) {
        routes.add(new Route("GET", pattern, false, h));
    }

    void post(String pattern, Handler h) {
        routes.add(new Route("POST", pattern, false, h));
    }

    void put(String pattern, Handler h) {
        routes.add(new Route("PUT", pattern, false, h));
    }

    void delete(String pattern, Handler h) {
        routes.add(new Route("DELETE", pattern, false, h));
    }

    /** A route that needs no signed-in caller. */
    void open(String method, String pattern, Handler h) {
        routes.add(new Route(method, pattern, true, h));
    }

    Route find(String method, String path, Call c) {
        String[] segments = path.split("/", -1);
        for (Route r : routes) {
            if (r.match(method, segments, c)) {
                return r;
            }
        }
        return null;
    }
}
