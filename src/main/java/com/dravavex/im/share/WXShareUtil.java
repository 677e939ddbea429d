/*
 * Shares text, an image or a web page to WeChat through the WeChat SDK. Each public method fills a
 * WXMediaMessage, and images and web pages also get a thumbnail from thumb. send then wraps the
 * message in a request whose scene is chosen from the type argument. The IWXAPI is created and
 * registered on the first send, using the application context, and reused afterwards.
 */
package com.dravavex.im.share;

import android.graphics.Bitmap;

import com.dravavex.im.Constants;
import com.dravavex.im.base.ImApplication;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXTextObject;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;

/**
 * 微信分享：文本、图片、网页，发给微信好友(WECHAT_FRIEND)或朋友圈(WECHAT_MOMENT)。
 */
public class WXShareUtil {

    public static final int WECHAT_FRIEND = Constants.WECHAT;
    public static final int WECHAT_MOMENT = Constants.WECIRCLE;
    /** Side of the square thumbnail sent with images and web pages. */
    private static final int THUMB_SIZE = 150;

    private static IWXAPI api;

    private static IWXAPI getApi() {
        if (api == null) {
            api = WXAPIFactory.createWXAPI(ImApplication.getInstance(), Constants.APP_ID, true);
            api.registerApp(Constants.APP_ID);
        }
        return api;
    }

    public static void WxTextShare(String text, int type) {
        WXMediaMessage msg = new WXMediaMessage(new WXTextObject(text));
        msg.description = text;
        send(msg, "text", type);
    }

    public static void WxBitmapShare(Bitmap bitmap, int type) {
        WXMediaMessage msg = new WXMediaMessage(new WXImageObject(bitmap));
        msg.thumbData = thumb(bitmap);
        send(msg, "img", type);
    }

    public static void WxUrlShare(String url, String title, String description, Bitmap bitmap, int type) {
        WXMediaMessage msg = new WXMediaMessage(new WXWebpageObject(url));
        msg.title = title;
        msg.description = description;
        msg.thumbData = thumb(bitmap);
        send(msg, "webpage", type);
    }

    private static void send(WXMediaMessage msg, String kind, int type) {
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The transaction joins the kind with the current time in milliseconds, e.g. img followed
        // by the millisecond count, so that separate requests get different identifiers.
        req.transaction = kind + System.currentTimeMillis();
        req.message = msg;
        // Only WECHAT_MOMENT selects the timeline; any other type, WECHAT_FRIEND included, goes to
        // a chat session.
        req.scene = type == WECHAT_MOMENT ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        getApi().sendReq(req);
    }

    private static byte[] thumb(Bitmap bitmap) {
        // Scales to 150 by 150 regardless of aspect ratio, so a 300 by 150 bitmap is squashed into
        // a square, then encodes it as JPEG at quality 85.
        Bitmap small = Bitmap.createScaledBitmap(bitmap, THUMB_SIZE, THUMB_SIZE, true);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        small.compress(Bitmap.CompressFormat.JPEG, 85, out);
        return out.toByteArray();
    }
}
