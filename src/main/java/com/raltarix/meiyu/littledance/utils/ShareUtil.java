/*
 * Shares one bitmap as an image to WeChat chats, the WeChat timeline, or a QQ friend from the
 * given activity. WeChat shares send the bitmap itself plus a scaled JPEG thumbnail, in a request
 * tagged with a timestamped transaction. The QQ share passes a file path under the image cache,
 * together with the app's name.
 */
package com.raltarix.meiyu.littledance.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Size;

import com.raltarix.meiyu.littledance.R;
import com.raltarix.meiyu.littledance.common.Contacts;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.ByteArrayOutputStream;

/**
 * 图片分享到微信好友/朋友圈/QQ好友
 */
public class ShareUtil {

    private final Activity mActivity;

    public ShareUtil(Activity activity) {
        mActivity = activity;
    }

    public void shareImage2Wxfriend(Bitmap bitmap, Size thumbSize) {
        shareImage2Wx(bitmap, thumbSize, SendMessageToWX.Req.WXSceneSession);
    }

    public void shareImage2Wxcommunity(Bitmap bitmap, Size thumbSize) {
        shareImage2Wx(bitmap, thumbSize, SendMessageToWX.Req.WXSceneTimeline);
    }

    private void shareImage2Wx(Bitmap bitmap, Size thumbSize, int scene) {
        // Creates a new API handle for each share, using the app id from Contacts; the two public
        // WeChat methods differ only in the target scene.
        IWXAPI api = WXAPIFactory.createWXAPI(mActivity, Contacts.WX_APP_ID, false);
        WXMediaMessage msg = new WXMediaMessage(new WXImageObject(bitmap));
        // The thumbnail is scaled to exactly thumbSize, whatever the source's aspect ratio, and
        // JPEG-encoded at quality 85 into thumbData.
        Bitmap thumb = Bitmap.createScaledBitmap(bitmap, thumbSize.getWidth(), thumbSize.getHeight(), true);
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        thumb.compress(Bitmap.CompressFormat.JPEG, 85, os);
        msg.thumbData = os.toByteArray();
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The SDK echoes the transaction in its response, so this string matches the response to
        // the request; the millisecond time keeps it distinct between shares.
        req.transaction = "img" + System.currentTimeMillis();
        req.message = msg;
        req.scene = scene;
        api.sendReq(req);
    }

    /**
     * QQ 只能分享本地图片, 先保存到图片缓存目录
     */
    public void shareImage2QQfriend(Bitmap bitmap) {
        // If saving fails, the user sees a short failure tip and QQ is never opened.
        String path = BitmapUtil.saveBitmapFile(bitmap);
        if (path == null) {
            Tips.show("分享失败");
            return;
        }
        Bundle params = new Bundle();
        params.putInt("req_type", 5);
        params.putString("imageLocalUrl", path);
        params.putString("appName", mActivity.getString(R.string.app_name));
        // Only onError shows anything, and it appends the SDK's error message when there is one;
        // completion, cancel and warnings pass silently.
        Tencent.createInstance(Contacts.QQ_APP_ID, mActivity.getApplicationContext()).shareToQQ(mActivity, params, new IUiListener() {
            @Override
            public void onComplete(Object o) {
            }

            @Override
            public void onError(UiError uiError) {
                Tips.show("分享出错了：" + (uiError.errorMessage == null ? "" : uiError.errorMessage));
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onWarning(int code) {
            }
        });
    }
}
