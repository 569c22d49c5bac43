/*
 * Sends an authorized POST asking the server to send a verification code to a phone number for a
 * given action. It reports the outcome through a single LiveData that the caller observes via
 * getVerifyResponseData.
 */
package com.raltarix.meiyu.littledance.launcher;

import androidx.lifecycle.MutableLiveData;

import com.zhouyou.http.EasyHttp;
import com.zhouyou.http.callback.CallBackProxy;
import com.zhouyou.http.callback.SimpleCallBack;
import com.zhouyou.http.exception.ApiException;
import com.raltarix.meiyu.littledance.Api;
import com.raltarix.meiyu.littledance.ApplicationImpl;
import com.raltarix.meiyu.littledance.base.BaseViewModel;
import com.raltarix.meiyu.littledance.net.BaseResponseData;
import com.raltarix.meiyu.littledance.net.BaseResult;

import io.reactivex.disposables.Disposable;

public class SendVerifyCodeViewModel extends BaseViewModel {

    /**
     * Created in the constructor so it exists before any request; each call overwrites the
     * previous result, and the message is empty on success.
     */
    private MutableLiveData<BaseResult> mVerifyResponseData;

    public SendVerifyCodeViewModel() {
        mVerifyResponseData = new MutableLiveData<>();
    }

    /**
     * Returns the request's Disposable so the caller can cancel it; action and phone are sent as
     * given, without checks.
     */
    public Disposable sendVerifyCode(String action, String phone) {
        return EasyHttp.post(Api.getServer() + "/sendPhoneCode")
                .headers("Authorization", ApplicationImpl.getApp().getToken())
                .params("client_type", "app")
                .params("action", action)
                .params("phone", phone)
                .execute(new CallBackProxy<BaseResponseData<Object>, Object>(new SimpleCallBack<Object>() {
                    @Override
                    public void onError(ApiException e) {
                        mVerifyResponseData.setValue(new BaseResult(false, e.getMessage()));
                    }

                    @Override
                    public void onSuccess(Object data) {
                        mVerifyResponseData.setValue(new BaseResult(true, ""));
                    }
                }) {
                });
    }

    public MutableLiveData<BaseResult> getVerifyResponseData() {
        return mVerifyResponseData;
    }
}
