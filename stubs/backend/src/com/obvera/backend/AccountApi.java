// Stand-in for the app's REST server, which cannot be had (README "Backend stand-in"): AccountApi.
package com.obvera.backend;

import com.google.gson.JsonObject;
import java.util.List;

/**
 * Sign-in, registration, codes, identity, profile and account (Api login/..., system/account/...,
 * user/feedbackRecord, BaseApi login/refreshLoginToken). Account fields in the bodies are
 * AES-encrypted (LoginRepository's key, or AESUtil.PHONE_KEY in PersonalRepository's calls) and
 * passwords are md5'd first.
 */
final class AccountApi {
    private AccountApi() {
    }

    static void register(Router r, Backend b) {
        r.open("POST", "login/open/sendSmsCode", c -> {
            String phone = field(c, "phone", Crypto.LOGIN_KEY);
            if (phone.isEmpty()) {
                throw Fail.of("phone number missing");
            }
            // No text message goes out here, though the route is the app's SMS-code request:
            // Backend.sendCode only stores a random six-digit code for the decrypted phone number
            // and prints it to standard output, and tests read it back with
            // BackendServer.lastCode.
            b.sendCode(phone);
            return J.obj("second", 60);
        });
        r.open("POST", "login/open/sendEmailCode", c -> {
            String email = field(c, "email", Crypto.LOGIN_KEY);
            if (!email.contains("@")) {
                throw Fail.of("e-mail address missing");
            }
            // As with the phone route, no mail is sent: the code is only stored under the address
            // as typed and printed to standard output.
            b.sendCode(email);
            return J.obj("second", 60);
        });
        r.open("POST", "login/open/checkCode", c -> {
            b.checkCode(account(c), J.str(c.json(), "code"));
            return b.envelope(0, "code is valid", null);
        });
        r.open("POST", "login/open/loginByPassword", c -> {
            String account = field(c, "account", Crypto.LOGIN_KEY);
            JsonObject user = findUser(c.store, account);
            if (user == null || !J.str(user, "password").equals(field(c, "password", Crypto.LOGIN_KEY))) {
                throw Fail.of("wrong account or password");
            }
            return signIn(c, user);
        });
        r.open("POST", "login/open/loginByPhoneAndCode", c -> codeSignIn(b, c, field(c, "phone", Crypto.LOGIN_KEY)));
        r.open("POST", "login/open/loginByEmail", c -> codeSignIn(b, c, field(c, "email", Crypto.LOGIN_KEY)));
        r.open("POST", "login/open/loginByWx", c -> boundSignIn(c, "openId"));
        r.open("POST", "login/open/loginByQQ", c -> boundSignIn(c, "qqId"));
        r.open("POST", "login/open/registerWithPhone/{code}", c -> register(b, c, "phone"));
        r.open("POST", "login/open/registerWithEmail/{code}", c -> register(b, c, "email"));
        r.open("POST", "login/open/resetPasswordWithPhone/{code}", c -> resetPassword(b, c, "phone"));
        r.open("POST", "login/open/resetPasswordWithEmail/{code}", c -> resetPassword(b, c, "email"));

        r.post("login/refreshLoginToken", c -> {
            Sessions.Session renewed = c.backend.sessions.renew(c.session);
            return J.obj("token", renewed.token, "expiredTimeStamp", renewed.issued + c.backend.sessions.lifetime);
        });
        r.post("login/switchIdentity/{num}", c -> {
            List<JsonObject> roles = Model.roles(c.store, c.user());
            int index = c.intVar("num");
            if (!roles.isEmpty()) {
                if (index < 0 || index >= roles.size()) {
                    throw Fail.of("no such identity");
                }
                choose(c.session, roles.get(index));
            }
            String im = "u" + c.userId();
            return J.obj("token", c.session.token, "im", im, "imToken", Crypto.md5(im + c.session.token));
        });
        r.post("login/getUserInfo", c -> Model.userJson(c.store, c.user(), c.session));
        r.post("login/updateUserInfo", c -> {
            JsonObject body = c.json();
            JsonObject user = c.user();
            J.copy(body, user, "name", "headUrl", "gender");
            if (body.has("brithdy")) {
                user.addProperty("birthday", J.str(body, "brithdy"));
            }
            return b.envelope(0, "saved", null);
        });
        r.post("login/updateUserPhone", c -> {
            JsonObject body = c.json();
            JsonObject user = c.user();
            String oldPhone = field(c, "oldPhone", Crypto.PHONE_KEY);
            if (!oldPhone.isEmpty() && !oldPhone.equals(J.str(user, "phone"))) {
                throw Fail.of("the old phone number does not match");
            }
            String phone = field(c, "phone", Crypto.PHONE_KEY);
            JsonObject other = findUser(c.store, phone);
            if (other != null && other != user) {
                throw Fail.of("phone number already in use");
            }
            b.useCode(phone, J.str(body, "code"));
            user.addProperty("phone", phone);
            if (J.has(body, "newPhoneCode")) {
                user.addProperty("phoneCode", J.str(body, "newPhoneCode"));
            }
            return b.envelope(0, "phone number changed", null);
        });
        r.post("login/updateUserEmail", c -> {
            JsonObject body = c.json();
            JsonObject user = c.user();
            String oldEmail = J.str(body, "oldEmail");
            // the account the user has just verified by password: the phone number or the e-mail
            if (!oldEmail.isEmpty() && !oldEmail.equals(J.str(user, "phone")) && !oldEmail.equalsIgnoreCase(J.str(user, "email"))) {
                throw Fail.of("the old account does not match");
            }
            String email = J.str(body, "email");
            JsonObject other = findUser(c.store, email);
            if (other != null && other != user) {
                throw Fail.of("e-mail address already in use");
            }
            b.useCode(email, J.str(body, "code"));
            user.addProperty("email", email);
            return b.envelope(0, "e-mail address changed", null);
        });
        r.post("login/resetPasswordWithOldPassword", c -> {
            JsonObject user = c.user();
            if (!J.str(user, "password").equals(field(c, "oldPassword", Crypto.PHONE_KEY))) {
                throw Fail.of("wrong old password");
            }
            String password = field(c, "password", Crypto.PHONE_KEY);
            if (password.isEmpty()) {
                throw Fail.of("new password missing");
            }
            user.addProperty("password", password);
            return b.envelope(0, "password changed", null);
        });
        r.get("login/verifyByPassword", c -> {
            JsonObject user = c.user();
            String account = Crypto.decrypt(c.q("account"), Crypto.PHONE_KEY);
            String password = Crypto.decrypt(c.q("password"), Crypto.PHONE_KEY);
            boolean mine = account != null && (account.equals(J.str(user, "phone")) || account.equalsIgnoreCase(J.str(user, "email")));
            if (!mine || !J.str(user, "password").equals(password)) {
                throw Fail.of("wrong account or password");
            }
            return b.envelope(0, "verified", null);
        });
        r.post("login/bindWxAuth", c -> bindThirdParty(b, c, "openId"));
        r.post("login/bindQQAuth", c -> bindThirdParty(b, c, "qqId"));

        r.get("system/account/getCancel", c -> c.store.first("cancellations", x -> J.lng(x, "loginId") == c.userId()));
        r.post("system/account/cancel", c -> {
            JsonObject user = c.user();
            String account = J.str(c.json(), "code");
            if (!account.equals(J.str(user, "phone")) && !account.equalsIgnoreCase(J.str(user, "email"))) {
                throw Fail.of("the account does not match");
            }
            if (c.store.first("cancellations", x -> J.lng(x, "loginId") == c.userId()) == null) {
                c.store.insert("cancellations", J.obj("loginId", c.userId(), "phone", J.str(user, "phone"),
                        "createDate", Time.nowText(), "status", 0));
            }
            return b.envelope(0, "cancellation requested", null);
        });
        r.post("user/feedbackRecord/10001", c -> {
            java.util.Map<String, String> form = c.form();
            String content = form.getOrDefault("content", "");
            if (content.trim().isEmpty()) {
                throw Fail.of("feedback is empty");
            }
            c.store.insert("feedback", J.obj("userId", c.userId(), "title", form.getOrDefault("title", ""),
                    "content", content, "createDate", Time.nowText()));
            return b.envelope(0, "thank you for your feedback", null);
        });
    }

    /** Decrypts an encrypted body field; "" when absent or not decryptable. */
    static String field(Call c, String name, String key) {
        String plain = Crypto.decrypt(J.str(c.json(), name), key);
        return plain == null ? "" : plain.trim();
    }

    /** The phone or e-mail of a code request or check. */
    private static String account(Call c) {
        String phone = field(c, "phone", Crypto.LOGIN_KEY);
        return phone.isEmpty() ? field(c, "email", Crypto.LOGIN_KEY) : phone;
    }

    static JsonObject findUser(Store store, String account) {
        if (account == null || account.isEmpty()) {
            return null;
        }
        return store.first("users", u -> !J.bool(u, "cancelled")
                && (account.equals(J.str(u, "phone")) || account.equalsIgnoreCase(J.str(u, "email"))));
    }

    /** Opens a session for the device and answers with the LoginBean {expiredTimeStamp, user, token}. */
    private static JsonObject signIn(Call c, JsonObject user) {
        String device = c.q("deviceUUID");
        Sessions.Session session = c.backend.sessions.open(J.lng(user, "id"), device);
        List<JsonObject> roles = Model.roles(c.store, user);
        if (!roles.isEmpty()) {
            choose(session, roles.get(0));
        }
        JsonObject body = c.json();
        if (J.has(body, "timeZone")) {
            user.addProperty("timeZone", J.str(body, "timeZone"));
        }
        return J.obj("expiredTimeStamp", session.issued + c.backend.sessions.lifetime,
                "user", Model.userJson(c.store, user, session), "token", session.token);
    }

    static void choose(Sessions.Session session, JsonObject role) {
        session.port = J.str(role, "port");
        session.roleId = Store.parseId(J.str(role, "id"));
    }

    private static Object codeSignIn(Backend b, Call c, String account) {
        JsonObject user = findUser(c.store, account);
        if (user == null) {
            throw Fail.of("account not registered");
        }
        b.useCode(account, J.str(c.json(), "code"));
        return signIn(c, user);
    }

    /** WeChat / QQ sign-in: the code must be an id some user has bound. */
    private static Object boundSignIn(Call c, String idField) {
        String code = J.str(c.json(), "code");
        JsonObject user = code.isEmpty() ? null
                : c.store.first("users", u -> !J.bool(u, "cancelled") && code.equals(J.str(u, idField)));
        if (user == null) {
            throw Fail.of("no account is bound to this sign-in");
        }
        return signIn(c, user);
    }

    private static Object register(Backend b, Call c, String kind) {
        String account = field(c, kind, Crypto.LOGIN_KEY);
        String password = field(c, "password", Crypto.LOGIN_KEY);
        if (account.isEmpty() || password.isEmpty()) {
            throw Fail.of("account or password missing");
        }
        if (findUser(c.store, account) != null) {
            throw Fail.of("account already registered");
        }
        b.useCode(account, c.var("code"));
        JsonObject user = J.obj(kind, account, "password", password, "name", "", "amount", 0,
                "phoneCode", J.str(c.json(), "phoneCode"), "createDate", Time.nowText());
        c.store.insert("users", user);
        return b.envelope(0, "registered", null);
    }

    private static Object resetPassword(Backend b, Call c, String kind) {
        String account = field(c, kind, Crypto.LOGIN_KEY);
        JsonObject user = findUser(c.store, account);
        if (user == null) {
            throw Fail.of("account not registered");
        }
        String password = field(c, "password", Crypto.LOGIN_KEY);
        if (password.isEmpty()) {
            throw Fail.of("password missing");
        }
        b.useCode(account, c.var("code"));
        user.addProperty("password", password);
        return b.envelope(0, "password reset", null);
    }

    /** type "1" binds the id to the caller, "2" unbinds it. */
    private static Object bindThirdParty(Backend b, Call c, String idField) {
        JsonObject body = c.json();
        JsonObject user = c.user();
        if ("2".equals(J.str(body, "type"))) {
            user.addProperty(idField, "");
            return b.envelope(0, "unbound", null);
        }
        String id = J.str(body, "code");
        if (id.isEmpty()) {
            throw Fail.of("authorization missing");
        }
        JsonObject other = c.store.first("users", u -> id.equals(J.str(u, idField)));
        if (other != null && other != user) {
            throw Fail.of("already bound to another account");
        }
        user.addProperty(idField, id);
        return b.envelope(0, "bound", null);
    }
}
