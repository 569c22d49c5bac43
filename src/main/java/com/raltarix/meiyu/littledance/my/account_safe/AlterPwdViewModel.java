/*
 * Sends a password-change request to the server and publishes its outcome as a BaseResult through
 * a LiveData that a screen can observe. updatePwd posts the new password, its repetition and an
 * SMS code, authorised with the app's current token. The callback turns a failure into a result
 * that carries the error message, and a success into a result with an empty string.
 */
package com.raltarix.meiyu.littledance.my.account_safe;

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

public class AlterPwdViewModel extends BaseViewModel {

    /**
     * Holds the latest outcome, and each finished request replaces it, so an observer receives one
     * value per request.
     */
    private MutableLiveData<BaseResult> mUpdateResponseData = new MutableLiveData<>();

    /**
     * Returns the request's Disposable so the caller can cancel it. The outcome never comes back
     * through this return value; it arrives only in mUpdateResponseData.
     */
    public Disposable updatePwd(String password, String rePassword, String smsCode) {
        return EasyHttp.post(Api.getServer() + "/app/user/updatePassword")
                .headers("Authorization", ApplicationImpl.getApp().getToken())
                .params("client_type", "app")
                .params("re_password", rePassword)
                .params("password", password)
                .params("sms_code", smsCode)
                .execute(new CallBackProxy<BaseResponseData<Object>, Object>(new SimpleCallBack<Object>() {
                    @Override
                    public void onError(ApiException e) {
                        mUpdateResponseData.setValue(new BaseResult(false, e.getMessage()));
                    }

                    @Override
                    public void onSuccess(Object data) {
                        mUpdateResponseData.setValue(new BaseResult(true, ""));
                    }
                }) {
                });
    }

    public MutableLiveData<BaseResult> getUpdateResponseData() {
        return mUpdateResponseData;
    }

}
