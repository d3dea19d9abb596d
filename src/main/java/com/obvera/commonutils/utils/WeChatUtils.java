package com.obvera.commonutils.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.obvera.commonutils.payutils.wx.WXPayUtil;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

import java.io.ByteArrayOutputStream;
import java.util.UUID;

/**
 * Shares a web page to WeChat through the app's registered IWXAPI.
 */
public class WeChatUtils {
    private final Activity activity;

    public WeChatUtils(Activity activity) {
        this.activity = activity;
    }

    /** A unique id, for the transaction of a share. */
    public static String getUUID() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    /**
     * Shares url with title, description and the icon as thumbnail, to a chat when toSession is
     * true, else to the moments.
     */
    public void shareUrl(boolean toSession, String transaction, String description, String title, int iconRes, String url) {
        if (!WXPayUtil.isWXAppInstalled()) {
            Kit.showErrorToast("请先安装微信！");
            return;
        }
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;
        WXMediaMessage message = new WXMediaMessage(webpage);
        message.title = title;
        message.description = description;
        Bitmap icon = BitmapFactory.decodeResource(activity.getResources(), iconRes);
        if (icon != null) {
            Bitmap thumb = Bitmap.createScaledBitmap(icon, 120, 120, true);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            thumb.compress(Bitmap.CompressFormat.JPEG, 85, out);
            message.thumbData = out.toByteArray();
        }
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = transaction;
        req.message = message;
        req.scene = toSession ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
        WXPayUtil.iwxapi.sendReq(req);
    }
}
