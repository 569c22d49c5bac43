/*
 * Posts an account-closing request with the user's SMS code, authorised by the app's current
 * token, and reports the outcome through a LiveData that the logoff screen observes. A failure
 * becomes a BaseResult carrying the error message; a success becomes one with an empty string.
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

public class LogoffAccountViewModel extends BaseViewModel {

    private MutableLiveData<BaseResult> mResponseData = new MutableLiveData<>();

    /**
     * Returns the Disposable so the request can be cancelled. The outcome arrives only through
     * mResponseData.
     */
    public Disposable logoffAccount(String smsCode) {
        return EasyHttp.post(Api.getServer() + "/logoff")
                .headers("Authorization", ApplicationImpl.getApp().getToken())
                .params("client_type", "app")
                .params("sms_code", smsCode)
                .execute(new CallBackProxy<BaseResponseData<Object>, Object>(new SimpleCallBack<Object>() {
                    @Override
                    public void onError(ApiException e) {
                        mResponseData.setValue(new BaseResult(false, e.getMessage()));
                    }

                    @Override
                    public void onSuccess(Object data) {
                        mResponseData.setValue(new BaseResult(true, ""));
                    }
                }) {
                });
    }

    /**
     * Exposes the logoff outcome held in mResponseData to observers.
     */
    public MutableLiveData<BaseResult> getUpdateResponseData() {
        return mResponseData;
    }

}
