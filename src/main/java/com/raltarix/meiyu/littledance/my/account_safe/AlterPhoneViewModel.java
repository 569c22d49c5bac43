/*
 * Wraps two authenticated form POSTs sent through EasyHttp. Each call publishes a BaseResult to
 * its own MutableLiveData, which activities observe through the getters. verifyAccount checks
 * identity by check_type and yields a check_account_code. updatePhone submits a new mobile
 * together with that code and an SMS code. Each call returns the Disposable that can cancel the
 * request.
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
import com.raltarix.meiyu.littledance.my.model.VerifyAccountInfo;
import com.raltarix.meiyu.littledance.net.BaseResponseData;
import com.raltarix.meiyu.littledance.net.BaseResult;

import io.reactivex.disposables.Disposable;

public class AlterPhoneViewModel extends BaseViewModel {

    /**
     * Receives updatePhone results; on success the data is an empty string.
     */
    private MutableLiveData<BaseResult> mUpdateResponseData = new MutableLiveData<>();
    /**
     * Receives verifyAccount results; on success the data is the check_account_code.
     */
    private MutableLiveData<BaseResult> mVerifyResponseData = new MutableLiveData<>();

    public Disposable verifyAccount(String checkType,
                                    String mobile,
                                    String password,
                                    String smsCode) {
        // The Authorization header takes the app's current token. All three credentials are always
        // sent, and the caller passes "" for the one its mode does not use. CallBackProxy unwraps
        // BaseResponseData into VerifyAccountInfo. The trailing {} makes an anonymous subclass, so
        // its generic arguments stay readable at runtime.
        return EasyHttp.post(Api.getServer() + "/app/user/checkAccount")
                .headers("Authorization", ApplicationImpl.getApp().getToken())
                .params("client_type", "app")
                .params("check_type", checkType)
                .params("mobile", mobile)
                .params("password", password)
                .params("sms_code", smsCode)
                .execute(new CallBackProxy<BaseResponseData<VerifyAccountInfo>, VerifyAccountInfo>(new SimpleCallBack<VerifyAccountInfo>() {
                    @Override
                    public void onError(ApiException e) {
                        // On failure the exception message becomes the data, and observers show
                        // it.
                        mVerifyResponseData.setValue(new BaseResult(false, e.getMessage()));
                    }

                    @Override
                    public void onSuccess(VerifyAccountInfo response) {
                        // setValue requires the main thread, so the callback is expected to arrive
                        // there.
                        mVerifyResponseData.setValue(new BaseResult(true, response.getCheck_account_code()));
                    }
                }) {
                });
    }

    public Disposable updatePhone(String checkAccountCode,
                                  String mobile,
                                  String smsCode) {
        // The check_account_code from verifyAccount ties this update to an earlier identity check.
        return EasyHttp.post(Api.getServer() + "/app/user/updateMobile")
                .headers("Authorization", ApplicationImpl.getApp().getToken())
                .params("client_type", "app")
                .params("check_account_code", checkAccountCode)
                .params("mobile", mobile)
                .params("sms_code", smsCode)
                .execute(new CallBackProxy<BaseResponseData<Object>, Object>(new SimpleCallBack<Object>() {
                    @Override
                    public void onError(ApiException e) {
                        mUpdateResponseData.setValue(new BaseResult(false, e.getMessage()));
                    }

                    @Override
                    public void onSuccess(Object response) {
                        // On success the response body is ignored, and only the flag matters.
                        mUpdateResponseData.setValue(new BaseResult(true, ""));
                    }
                }) {
                });
    }

    public MutableLiveData<BaseResult> getUpdateResponseData() {
        return mUpdateResponseData;
    }

    public MutableLiveData<BaseResult> getVerifyResponseData() {
        return mVerifyResponseData;
    }
}
