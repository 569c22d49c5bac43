/*
 * An Application subclass that stores itself in a static field in onCreate and serves as a static
 * hub for app-wide state. That state covers the cache directories, the saved login token, a
 * temporary COS key fetched from the server, the push registration state and a flag for changes to
 * favourite materials. Static helpers read sApp, so they depend on onCreate having run.
 * requestCosSecret fills sCosSecret asynchronously, and getCosSecret hides the key once it has
 * expired. initPushSDK moves the push state from registering to registered or failed and saves the
 * device token.
 */
package com.raltarix.meiyu.littledance;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.raltarix.meiyu.littledance.common.Contacts;
import com.raltarix.meiyu.littledance.common.CosSecret;
import com.raltarix.meiyu.littledance.media.MusicPlayService;
import com.raltarix.meiyu.littledance.net.BaseResponseData;
import com.raltarix.meiyu.littledance.utils.SPUtils;
import com.raltarix.meiyu.littledance.utils.Utils;
import com.raltarix.meiyu.littledance.utils.XLog;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushManager;
import com.zhouyou.http.EasyHttp;
import com.zhouyou.http.callback.CallBackProxy;
import com.zhouyou.http.callback.SimpleCallBack;
import com.zhouyou.http.exception.ApiException;

import java.io.File;

public class ApplicationImpl extends Application {

    private static ApplicationImpl sApp;
    /**
     * volatile because the push SDK callbacks write it while other code reads it.
     */
    private static volatile int sTpnsRegistState = Contacts.TPNS_STATUS_UNREGIST;
    private static CosSecret sCosSecret;
    // 我的收藏素材变化标记: 1 图片, 2 音乐, 4 视频
    private static int sMyFavoriteMaterialChangedFlag;

    @Override
    public void onCreate() {
        super.onCreate();
        sApp = this;
        Utils.init(this);
        sTpnsRegistState = Contacts.TPNS_STATUS_UNREGIST;
        sCosSecret = null;
        // mkdirs also creates missing parent directories; its result is ignored, and directories
        // that already exist are left as they are.
        new File(getAppImageCacheDir()).mkdirs();
        new File(getAppVideoCacheDir()).mkdirs();
    }

    public static ApplicationImpl getApp() {
        return sApp;
    }

    public String getToken() {
        return SPUtils.getInstance().getString(Contacts.KEY_SP_TOKEN, "");
    }

    public static String getAppImageCacheDir() {
        // The path sits under the app's external files directory and needs sApp, so this must not
        // be called before onCreate.
        return sApp.getExternalFilesDir(null) + File.separator + "zxw_cache/image";
    }

    public static String getAppVideoCacheDir() {
        return sApp.getExternalFilesDir(null) + File.separator + "zxw_cache/video";
    }

    /**
     * 已过期或还未取得时返回 null
     */
    public static CosSecret getCosSecret() {
        // The field is read once into a local, so the expiry check and the return use the same
        // object even if onSuccess replaces it meanwhile. expiredTime is compared in seconds: at
        // 5000 ms the current time is 5 s, so an expiredTime of 5 counts as expired and 6 is still
        // valid.
        CosSecret secret = sCosSecret;
        if (secret != null && secret.getExpiredTime() <= System.currentTimeMillis() / 1000) {
            return null;
        }
        return secret;
    }

    public static void requestCosSecret() {
        // The saved token is sent as Authorization, and CallBackProxy unwraps BaseResponseData
        // down to CosSecret. The empty {} body creates an anonymous subclass whose generic
        // superclass keeps both type arguments at run time.
        EasyHttp.post(Api.getServer() + "/app/user/cosTmpKeys").headers("Authorization", sApp.getToken())
                .execute(new CallBackProxy<BaseResponseData<CosSecret>, CosSecret>(new SimpleCallBack<CosSecret>() {
                    @Override
                    public void onError(ApiException e) {
                        // Failure is only logged; sCosSecret keeps its previous value, which
                        // getCosSecret may still report as null.
                        XLog.e("requestCosSecret: " + e.getMessage());
                    }

                    @Override
                    public void onSuccess(CosSecret secret) {
                        sCosSecret = secret;
                    }
                }) {
                });
    }

    public static int getMyFavoriteMaterialChangedFlag() {
        return sMyFavoriteMaterialChangedFlag;
    }

    public static void setMyFavoriteMaterialChangedFlag(int flag) {
        sMyFavoriteMaterialChangedFlag = flag;
    }

    public static int getTpnsRegistState() {
        return sTpnsRegistState;
    }

    public static void setTpnsRegistState(int state) {
        sTpnsRegistState = state;
    }

    /**
     * 注册推送, 成功后保存设备 token
     */
    public static void initPushSDK() {
        // The state is set before registerPush, so readers can see that a registration is in
        // progress until a callback changes it.
        sTpnsRegistState = Contacts.TPNS_STATUS_REGISTING;
        XGPushManager.registerPush(sApp, new XGIOperateCallback() {
            @Override
            public void onSuccess(Object data, int flag) {
                // data goes through String.valueOf, so a null token would be stored as the text
                // "null".
                SPUtils.getInstance().put(Contacts.KEY_SP_DEVICE_TOKEN, String.valueOf(data));
                sTpnsRegistState = Contacts.TPNS_STATUS_REGISTED;
            }

            @Override
            public void onFail(Object data, int errCode, String msg) {
                XLog.e("registerPush failed: " + errCode + ", " + msg);
                sTpnsRegistState = Contacts.TPNS_STATUS_REGIST_FAILED;
            }
        });
    }

    /**
     * 停止后台播放的音频素材
     */
    public static void stopAudioMaterialPlay(Context context) {
        // A paused track is stopped too; -1 means nothing is loaded.
        if (MusicPlayService.getCurResId() > 0) {
            // The MUSIC_STOP extra tells MusicPlayService to stop; startService delivers the
            // intent to the service.
            Intent intent = new Intent(context, MusicPlayService.class);
            intent.putExtra("type", MusicPlayService.MUSIC_STOP);
            context.startService(intent);
        }
    }
}
