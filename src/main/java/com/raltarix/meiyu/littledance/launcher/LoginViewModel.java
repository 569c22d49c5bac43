/*
 * Sends the phone number, SMS code and stored device token to the /app/login endpoint and reports
 * the outcome through one LiveData of BaseResult, read via getRegisterResponseData. The returned
 * Disposable lets the caller cancel the request.
 */
package com.raltarix.meiyu.littledance.launcher;

import android.text.TextUtils;

import androidx.lifecycle.MutableLiveData;

import com.zhouyou.http.EasyHttp;
import com.zhouyou.http.callback.CallBackProxy;
import com.zhouyou.http.callback.SimpleCallBack;
import com.zhouyou.http.exception.ApiException;
import com.raltarix.meiyu.littledance.Api;
import com.raltarix.meiyu.littledance.base.BaseViewModel;
import com.raltarix.meiyu.littledance.net.BaseResponseData;
import com.raltarix.meiyu.littledance.net.BaseResult;
import com.raltarix.meiyu.littledance.net.LoginInfo;
import com.raltarix.meiyu.littledance.utils.SPUtils;

import io.reactivex.disposables.Disposable;

public class LoginViewModel extends BaseViewModel {
    /**
     * Holds only the latest outcome; each login call overwrites it with a success or failure
     * BaseResult.
     */
    private MutableLiveData<BaseResult> mData = new MutableLiveData<>();

    public Disposable login(String phone,
                            String code) {
        // With no stored device token, an empty string is sent rather than leaving the parameter
        // out.
        String token = SPUtils.getInstance()
                .getString("key_sp_device_token", "");
        return EasyHttp.post(Api.getServer() + "/app/login")
                .params("device_token", token)
                .params("sms_code", code)
                .params("account", phone)
                .execute(new CallBackProxy<BaseResponseData<LoginInfo>, LoginInfo>(new SimpleCallBack<LoginInfo>() {
                    @Override
                    public void onError(ApiException e) {
                        mData.setValue(new BaseResult(false, e.getMessage()));
                    }

                    @Override
                    public void onSuccess(LoginInfo loginInfo) {
                        // A reply counts as valid if either the parent or teacher token is
                        // non-empty; a null body or both tokens empty is reported as a data error.
                        if (loginInfo == null || (TextUtils.isEmpty(loginInfo.getParent_token()) && TextUtils.isEmpty(loginInfo.getTeacher_token()))) {
                            mData.setValue(new BaseResult(false, "注册数据异常"));
                        } else {
                            mData.setValue(new BaseResult(true, loginInfo));
                        }
                    }
                }) {
                });
    }

    public MutableLiveData<BaseResult> getRegisterResponseData() {
        return mData;
    }

}
