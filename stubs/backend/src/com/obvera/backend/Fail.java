// Stand-in for the app's REST server, which cannot be had (README "Backend stand-in"): Fail.
package com.obvera.backend;

/** Ends a request with an error answer: {"code": code, "msg": msg, "data": null}. */
final class Fail extends RuntimeException {
    final int code;

    Fail(int code, String msg) {
        super(msg);
        this.code = code;
    }

    /** The plain error most handlers give: code -1 with a message. */
    static Fail of(String msg) {
        return new Fail(-1, msg);
    }
}
