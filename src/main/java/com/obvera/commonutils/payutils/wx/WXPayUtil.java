/*
 * Keeps one shared WeChat API handle and turns a server-signed order into a WeChat Pay request.
 * registerApp must run before the other calls. Until it does, iwxapi is null, so isWXAppInstalled
 * returns false and toWXPayNotSign builds the request but sends nothing. The builder only collects
 * the seven order fields, and toWXPayNotSign copies them one by one into a PayReq.
 */
package com.obvera.commonutils.payutils.wx;

import android.content.Context;

import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * WeChat: the app's IWXAPI (registered once at start-up) and WeChat Pay with an order the server
 * has already signed. The pay result comes back to wxapi.WXPayEntryActivity.
 */
public class WXPayUtil {
    /**
     * Public and static so that other classes, such as the sign-in code, send through this same
     * handle. It is null until registerApp runs and is replaced on each later call.
     */
    public static IWXAPI iwxapi;

    public static void registerApp(Context context, String appId) {
        // The application context is used so that the static handle does not keep an activity
        // alive.
        iwxapi = WXAPIFactory.createWXAPI(context.getApplicationContext(), appId, true);
        iwxapi.registerApp(appId);
    }

    public static boolean isWXAppInstalled() {
        // Returns false both when WeChat is missing and when registerApp has not run yet.
        return iwxapi != null && iwxapi.isWXAppInstalled();
    }

    /**
     * Sends the server-signed order to WeChat; nothing is signed here.
     */
    public static void toWXPayNotSign(WXPayBuilder builder) {
        PayReq req = new PayReq();
        req.appId = builder.appId;
        req.partnerId = builder.partnerId;
        req.prepayId = builder.prepayId;
        req.packageValue = builder.packageValue;
        req.nonceStr = builder.nonceStr;
        req.timeStamp = builder.timeStamp;
        req.sign = builder.sign;
        // Without registerApp the request is dropped silently, and the caller gets no callback or
        // error.
        if (iwxapi != null) {
            iwxapi.sendReq(req);
        }
    }

    /**
     * The fields of a WeChat Pay order; each setter also has a "_2" form.
     */
    public static class WXPayBuilder {
        /**
         * Each field stays null until its setter is called, and an unset field reaches the PayReq
         * as null.
         */
        private String appId;
        private String partnerId;
        private String prepayId;
        private String packageValue;
        private String nonceStr;
        private String timeStamp;
        private String sign;

        public WXPayBuilder setAppId(String appId) {
            this.appId = appId;
            return this;
        }

        public WXPayBuilder setPartnerId(String partnerId) {
            this.partnerId = partnerId;
            return this;
        }

        public WXPayBuilder setPrepayId(String prepayId) {
            this.prepayId = prepayId;
            return this;
        }

        public WXPayBuilder setPackageValue(String packageValue) {
            this.packageValue = packageValue;
            return this;
        }

        public WXPayBuilder setNonceStr(String nonceStr) {
            this.nonceStr = nonceStr;
            return this;
        }

        public WXPayBuilder setTimeStamp(String timeStamp) {
            this.timeStamp = timeStamp;
            return this;
        }

        public WXPayBuilder setSign(String sign) {
            this.sign = sign;
            return this;
        }

        /**
         * The _2 setters only delegate, so both forms write the same field and whichever is called
         * last wins.
         */
        public WXPayBuilder setAppId_2(String appId) {
            return setAppId(appId);
        }

        public WXPayBuilder setPartnerId_2(String partnerId) {
            return setPartnerId(partnerId);
        }

        public WXPayBuilder setPrepayId_2(String prepayId) {
            return setPrepayId(prepayId);
        }

        public WXPayBuilder setPackageValue_2(String packageValue) {
            return setPackageValue(packageValue);
        }

        public WXPayBuilder setNonceStr_2(String nonceStr) {
            return setNonceStr(nonceStr);
        }

        public WXPayBuilder setTimeStamp_2(String timeStamp) {
            return setTimeStamp(timeStamp);
        }

        public WXPayBuilder setSign_2(String sign) {
            return setSign(sign);
        }
    }
}
