/*
 * Holds the network calls and observable results behind the accompaniment lesson detail screen.
 * Each public request method posts the given id as a string form parameter to one appClassSchedule
 * endpoint on Api.getServer(). It attaches the current app token as the Authorization header and
 * returns the Disposable so the caller can cancel the request. Outcomes reach the screen only
 * through the three MutableLiveData fields, read via the getters; join reports nothing back. Every
 * callback writes with setValue, so it must run on the main thread.
 */
package com.raltarix.meiyu.littledance.exercise.details.accompany;

import android.text.TextUtils;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.zhouyou.http.EasyHttp;
import com.zhouyou.http.callback.CallBackProxy;
import com.zhouyou.http.callback.SimpleCallBack;
import com.zhouyou.http.exception.ApiException;
import com.raltarix.meiyu.littledance.Api;
import com.raltarix.meiyu.littledance.ApplicationImpl;
import com.raltarix.meiyu.littledance.exercise.model.AccompanyInfo;
import com.raltarix.meiyu.littledance.net.BaseResponseData;
import com.raltarix.meiyu.littledance.net.BaseResult;
import com.raltarix.meiyu.littledance.utils.Tips;
import com.raltarix.meiyu.littledance.utils.XLog;

import io.reactivex.disposables.Disposable;

public class DetailViewModel extends ViewModel {

    /**
     * Carries the parsed lesson detail; it is written only on success, so a failed request leaves
     * any earlier value in place.
     */
    MutableLiveData<AccompanyInfo> detailInfoLiveData = new MutableLiveData<>();
    /**
     * Each reserve attempt posts a BaseResult: success with an empty message, or failure carrying
     * the error message.
     */
    MutableLiveData<BaseResult> subscribeLiveData = new MutableLiveData<>();
    MutableLiveData<BaseResult> loveLiveData = new MutableLiveData<>();

    public DetailViewModel() {
    }

    public Disposable requestDetailData(int id) {
        // For id 42 the body carries id=42. The trailing empty braces make an anonymous
        // CallBackProxy subclass, which keeps BaseResponseData<AccompanyInfo> recoverable at
        // runtime through reflection.
        return EasyHttp.post(Api.getServer() + "/app/appClassSchedule/show")
                .headers("Authorization", ApplicationImpl.getApp().getToken())
                .params("id", String.valueOf(id))
                .execute(new CallBackProxy<BaseResponseData<AccompanyInfo>, AccompanyInfo>(new SimpleCallBack<AccompanyInfo>() {
                    @Override
                    public void onError(ApiException e) {
                        XLog.e("陪练课详情获取失败：e = " + e.getMessage());
                        // Failure is only logged and, when there is a message, shown as a toast;
                        // detailInfoLiveData is not touched.
                        if (!TextUtils.isEmpty(e.getMessage())) {
                            Tips.show(e.getMessage());
                        }
                    }

                    @Override
                    public void onSuccess(AccompanyInfo info) {
                        detailInfoLiveData.setValue(info);
                    }
                }) {
                });
    }

    public Disposable subscribe(int classId) {
        // The same request is sent whether the lesson is currently reserved or not; the screen
        // flips its local reserved flag when the result is a success.
        return EasyHttp.post(Api.getServer() + "/app/appClassSchedule/reserve")
                .headers("Authorization", ApplicationImpl.getApp().getToken())
                .params("id", String.valueOf(classId))
                .execute(new CallBackProxy<BaseResponseData<Object>, Object>(new SimpleCallBack<Object>() {
                    @Override
                    public void onError(ApiException e) {
                        subscribeLiveData.setValue(new BaseResult<>(false, e.getMessage()));
                    }

                    @Override
                    public void onSuccess(Object o) {
                        subscribeLiveData.setValue(new BaseResult<>(true, ""));
                    }
                }) {
                });
    }

    public Disposable collectLesson(int classId) {
        return EasyHttp.post(Api.getServer() + "/app/appClassSchedule/collect")
                .headers("Authorization", ApplicationImpl.getApp().getToken())
                .params("id", String.valueOf(classId))
                .execute(new CallBackProxy<BaseResponseData<Object>, Object>(new SimpleCallBack<Object>() {
                    @Override
                    public void onError(ApiException e) {
                        loveLiveData.setValue(new BaseResult<>(false, e.getMessage()));
                    }

                    @Override
                    public void onSuccess(Object o) {
                        loveLiveData.setValue(new BaseResult<>(true, ""));
                    }
                }) {
                });
    }

    /**
     * The result is ignored on both paths, so the caller goes on whether or not the join was
     * recorded.
     */
    public Disposable join(int id) {
        return EasyHttp.post(Api.getServer() + "/app/appClassSchedule/join")
                .headers("Authorization", ApplicationImpl.getApp().getToken())
                .params("id", String.valueOf(id))
                .execute(new CallBackProxy<BaseResponseData<Object>, Object>(new SimpleCallBack<Object>() {
                    @Override
                    public void onError(ApiException e) {
                    }

                    @Override
                    public void onSuccess(Object o) {
                    }
                }) {
                });
    }

    public MutableLiveData<AccompanyInfo> getDetailInfoLiveData() {
        return detailInfoLiveData;
    }

    public MutableLiveData<BaseResult> getSubscribeResultLiveData() {
        return subscribeLiveData;
    }

    public MutableLiveData<BaseResult> getLoveLiveData() {
        return loveLiveData;
    }
}
