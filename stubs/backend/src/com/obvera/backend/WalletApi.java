// Stand-in for the app's REST server, which cannot be had (README "Backend stand-in"): WalletApi.
package com.obvera.backend;

import com.google.gson.JsonObject;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The wallet: balance, records, top-ups, withdrawals, payments and their check, and points
 * (login/getUserAmount, point/pay/..., point/shop/getMyPoint).
 *
 * <p>A payment row: sceneType 1 activity, 2 consultation, 3 top-up, 4 withdrawal; payType 1 WeChat,
 * 2 Alipay, 3 wallet; payStatus 0 waiting, 1 paid, -6 not enough money; type 1 money in, 2 out.
 * Wallet payments settle at once; WeChat and Alipay ones wait for the provider's notice, which the
 * payment stand-ins never give.
 */
final class WalletApi {
    private WalletApi() {
    }

    static void register(Router r, Backend b) {
        r.get("login/getUserAmount", c -> money(J.dbl(c.user(), "amount")));
        r.get("point/pay/listPayWalletRecord/{pageNo}", c -> {
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject p : c.store.where("payments", p -> J.lng(p, "userId") == c.userId())) {
                list.add(0, J.obj("id", J.num(p, "id"), "buyUserId", J.str(p, "userId"), "createDate", J.str(p, "createDate"),
                        "discountAmount", 0, "outTradeNo", J.str(p, "outTradeNo"), "payAmount", J.dbl(p, "payAmount"),
                        "payDate", J.has(p, "payDate") ? J.str(p, "payDate") : null, "payStatus", J.num(p, "payStatus"),
                        "payType", J.num(p, "payType"), "scene", J.str(p, "title"), "sceneType", J.num(p, "sceneType"),
                        "title", J.str(p, "title"), "tradeType", "APP", "transactionId", J.str(p, "transactionId"),
                        "type", J.num(p, "type"), "bankType", "", "feeType", "CNY", "updateDate", J.str(p, "payDate")));
            }
            return J.array(J.page(list, c.intVar("pageNo"), 10));
        });
        r.get("point/pay/getPayWalletRecord/{sceneType}/{id}", c -> {
            JsonObject p = c.store.byId("payments", c.var("id"));
            if (p == null || J.lng(p, "userId") != c.userId() || !J.str(p, "sceneType").equals(c.var("sceneType"))) {
                throw Fail.of("record not found");
            }
            JsonObject user = c.user();
            return J.obj("createDate", J.str(p, "createDate"), "headUrl", J.str(user, "headUrl"), "name", J.str(user, "name"),
                    "outTradeNo", J.str(p, "outTradeNo"), "payAmount", J.dbl(p, "payAmount"),
                    "payDate", J.has(p, "payDate") ? J.str(p, "payDate") : null, "payStatus", J.num(p, "payStatus"),
                    "payType", J.num(p, "payType"), "sceneType", J.num(p, "sceneType"), "title", J.str(p, "title"),
                    "transactionId", J.str(p, "transactionId"), "type", J.num(p, "type"));
        });
        r.post("point/pay/recharge", c -> {
            JsonObject body = c.json();
            if (J.num(body, "payType") == 3) {
                throw Fail.of("top up with WeChat Pay or Alipay");
            }
            return pay(c, 3, 0, J.dbl(body, "money"), J.num(body, "payType"), "Wallet top-up");
        });
        r.post("point/pay/withdrawal", c -> {
            JsonObject body = c.json();
            double money = J.dbl(body, "money");
            JsonObject user = c.user();
            if (money <= 0) {
                throw Fail.of("enter an amount");
            }
            if (money > J.dbl(user, "amount")) {
                throw new Fail(-6, "not enough money in the wallet");
            }
            user.addProperty("amount", J.dbl(user, "amount") - money);
            JsonObject p = record(c.store, c.userId(), 4, 0, money, J.num(body, "payType"), "Withdrawal", 2);
            p.addProperty("payStatus", 0);
            return b.envelope(0, "withdrawal requested", null);
        });
        r.get("point/pay/checkPayment/{payId}", c -> {
            JsonObject p = c.store.byId("payments", c.var("payId"));
            if (p == null || J.lng(p, "userId") != c.userId()) {
                throw Fail.of("payment not found");
            }
            return J.obj("payId", J.num(p, "id"), "id", J.num(p, "refId"), "payStatus", J.num(p, "payStatus"),
                    "payType", J.num(p, "payType"), "payAmount", J.dbl(p, "payAmount"), "outTradeNo", J.str(p, "outTradeNo"),
                    "createDate", J.str(p, "createDate"), "payDate", J.str(p, "payDate"), "type", J.num(p, "sceneType"),
                    "name", J.str(p, "title"));
        });
        r.get("point/shop/getMyPoint", c -> {
            JsonObject user = c.user();
            return J.obj("settledPoints", J.num(user, "settledPoints"), "unusedPoints", J.num(user, "unusedPoints"),
                    "usedPoints", J.num(user, "usedPoints"));
        });
    }

    static String money(double amount) {
        return String.format(Locale.ROOT, "%.2f", amount);
    }

    private static JsonObject record(Store store, long userId, int sceneType, long refId, double amount, int payType, String title, int type) {
        JsonObject p = store.insert("payments", J.obj("userId", userId, "sceneType", sceneType, "refId", refId, "payAmount", amount,
                "payType", payType, "payStatus", 0, "title", title, "type", type, "createDate", Time.nowText()));
        p.addProperty("outTradeNo", "OB" + Time.format(Time.now(), "yyyyMMddHHmmss") + J.str(p, "id"));
        return p;
    }

    /**
     * Makes a payment and answers the ExpertPayBean {orderStr, payId}: for the wallet an Order
     * {code, msg} (paid at once, or -6 when the balance is short), for WeChat the Order the pay
     * request is built from, for Alipay the order text.
     */
    static JsonObject pay(Call c, int sceneType, long refId, double amount, int payType, String title) {
        if (amount <= 0) {
            throw Fail.of("enter an amount");
        }
        if (payType < 1 || payType > 3) {
            throw Fail.of("choose a way to pay");
        }
        JsonObject p = record(c.store, c.userId(), sceneType, refId, amount, payType, title, sceneType == 3 ? 1 : 2);
        int payId = J.num(p, "id");
        String orderStr;
        if (payType == 3) {
            JsonObject user = c.user();
            if (J.dbl(user, "amount") < amount) {
                p.addProperty("payStatus", -6);
                orderStr = J.obj("code", "-6", "msg", "not enough money in the wallet").toString();
            } else {
                user.addProperty("amount", J.dbl(user, "amount") - amount);
                settle(c.backend, payId);
                orderStr = J.obj("code", "0", "msg", "paid from the wallet").toString();
            }
        } else if (payType == 1) {
            JsonObject wx = c.store.first("settings", s -> "wechatPay".equals(J.str(s, "key")));
            long now = Time.now();
            String prepay = "wx" + J.str(p, "outTradeNo");
            String nonce = Crypto.md5(prepay + now).substring(0, 16);
            String appid = J.str(wx, "appid");
            String partner = J.str(wx, "partnerid");
            String sign = Crypto.md5("appid=" + appid + "&noncestr=" + nonce + "&package=Sign=WXPay&partnerid=" + partner
                    + "&prepayid=" + prepay + "&timestamp=" + now).toUpperCase(Locale.ROOT);
            orderStr = J.obj("code", "0", "msg", "", "appid", appid, "noncestr", nonce, "package", "Sign=WXPay",
                    "partnerid", partner, "prepayid", prepay, "sign", sign, "timestamp", String.valueOf(now)).toString();
        } else {
            orderStr = "out_trade_no=" + J.str(p, "outTradeNo") + "&total_amount=" + money(amount) + "&subject=" + title;
        }
        return J.obj("orderStr", orderStr, "payId", payId);
    }

    /** A payment becomes paid and takes effect (top-up credited, sign-up or consultation made). */
    static void settle(Backend b, int payId) {
        Store store = b.store;
        JsonObject p = store.byId("payments", payId);
        if (p == null || J.num(p, "payStatus") == 1) {
            return;
        }
        p.addProperty("payStatus", 1);
        p.addProperty("payDate", Time.nowText());
        p.addProperty("transactionId", "T" + J.str(p, "outTradeNo"));
        long userId = J.lng(p, "userId");
        switch (J.num(p, "sceneType")) {
            case 3:
                JsonObject user = store.byId("users", userId);
                user.addProperty("amount", J.dbl(user, "amount") + J.dbl(p, "payAmount"));
                break;
            case 1:
                JsonObject a = store.byId("activities", J.lng(p, "refId"));
                if (a != null && ActivityApi.actStatus(a) != 3 && ActivityApi.signUp(store, J.lng(a, "id"), userId) == null) {
                    ActivityApi.join(store, a, userId);
                }
                break;
            case 2:
                ExpertApi.paid(store, J.lng(p, "refId"), p);
                break;
            default:
                break;
        }
    }
}
