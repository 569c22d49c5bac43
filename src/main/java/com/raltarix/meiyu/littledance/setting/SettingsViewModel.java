/*
 * Supplies the main settings menu and a logout request. requestData builds the row list and
 * publishes it through a LiveData that a screen observes. exitLogin sends a POST carrying the
 * stored token and ignores the outcome.
 */
package com.raltarix.meiyu.littledance.setting;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.zhouyou.http.EasyHttp;
import com.zhouyou.http.callback.CallBackProxy;
import com.zhouyou.http.callback.SimpleCallBack;
import com.zhouyou.http.exception.ApiException;
import com.zhouyou.http.request.PostRequest;
import com.raltarix.meiyu.littledance.Api;
import com.raltarix.meiyu.littledance.ApplicationImpl;
import com.raltarix.meiyu.littledance.net.BaseResponseData;
import com.raltarix.meiyu.littledance.setting.model.ItemInfo;
import com.raltarix.meiyu.littledance.setting.model.LineInfo;

import java.util.ArrayList;
import java.util.List;

public class SettingsViewModel extends ViewModel {
    /**
     * Keys that tell rows apart. VideoSettingsViewModel tags all three of its rows with
     * OTHER_CACHE, so for those rows the key does not identify which option a row is.
     */
    public enum ItemType {
        MYSELF_INFO, //个人资料
        ACCOUNT_SAFE, //账户与安全
        MESSAGE_NOTIFY, //消息提醒
        MANAGE_SDCARD, //手机存储

        VIDEO_PLAY, //视频播放

        USER_PROTOCOL, //用户协议
        PRIVACY_POLICY, //隐私政策
        EXERCISE_RISK, //训练风险须知

        FOLLOW, //关注
        UPDATE_CHECK, //检查更新
        ABOUT,//关于


        VIDEO_CACHE,
        IMAGE_CACHE,
        OTHER_CACHE
    }


    /**
     * Package-private but also exposed through the getter. Observers receive a new list each time
     * requestData runs.
     */
    MutableLiveData<List<MultiItemEntity>> itemInfoLiveData = new MutableLiveData<>();

    /**
     * Builds a fixed menu with LineInfo separators between groups. The separators land at indices
     * 2, 6 and 10: 0 and 1 are the profile and account rows, 3-5, 7-9 and 11-13 are the item rows.
     * Adding or removing a row shifts every later index.
     */
    public void requestData() {
        List<MultiItemEntity> list = new ArrayList<>();
        list.add(new ItemInfo(ItemType.MYSELF_INFO, "个人资料"));
        list.add(new ItemInfo(ItemType.ACCOUNT_SAFE, "账户与安全"));
        list.add(new LineInfo());//line
        list.add(new ItemInfo(ItemType.MESSAGE_NOTIFY, "消息提醒"));
        list.add(new ItemInfo(ItemType.MANAGE_SDCARD, "缓存管理"));
        list.add(new ItemInfo(ItemType.VIDEO_PLAY, "视频播放"));
        list.add(new LineInfo());//line
        list.add(new ItemInfo(ItemType.USER_PROTOCOL, "用户协议"));
        list.add(new ItemInfo(ItemType.PRIVACY_POLICY, "隐私政策"));
        list.add(new ItemInfo(ItemType.EXERCISE_RISK, "练习风险须知"));
        list.add(new LineInfo());//line
        list.add(new ItemInfo(ItemType.FOLLOW, "关注卓小舞"));
        list.add(new ItemInfo(ItemType.UPDATE_CHECK, "检查更新"));
        list.add(new ItemInfo(ItemType.ABOUT, "关于"));
        // setValue is LiveData's main-thread setter, so requestData has to be called on the main
        // thread.
        itemInfoLiveData.setValue(list);
    }

    /**
     * Sends the current token as the Authorization header to the server's logOut path. Both
     * callbacks are empty, so success and failure look the same here. No local session state is
     * changed and the caller gets nothing back.
     */
    public void exitLogin() { //退出登录
        ((PostRequest) (EasyHttp.post(Api.getServer() + "/logOut")
                .headers("Authorization", ApplicationImpl.getApp().getToken())))
                .execute(new CallBackProxy<BaseResponseData<Object>, Object>(new SimpleCallBack<Object>() {
                    @Override
                    public void onError(ApiException e) {

                    }

                    @Override
                    public void onSuccess(Object data) {

                    }
                }) {
                });
    }

    /**
     * Hands out the mutable LiveData itself, so callers can also post values into it.
     */
    public MutableLiveData<List<MultiItemEntity>> getItemInfoLiveData() {
        return itemInfoLiveData;
    }
}
