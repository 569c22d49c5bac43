/*
 * Sends the homework-list and homework-submit requests with EasyHttp and publishes their outcomes
 * through LiveData. requestMyHomework fetches one page of 10 with type -1 and stores either the
 * page result or null in hwkPageList. doHomework sends a HwkBasic as a JSON body and stores a
 * BaseResult holding the success flag and message. Both requests send the app token as the
 * Authorization header and return the RxJava Disposable for the call.
 */
package com.raltarix.meiyu.littledance.homework.student;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.google.gson.Gson;
import com.zhouyou.http.EasyHttp;
import com.zhouyou.http.callback.CallBackProxy;
import com.zhouyou.http.callback.SimpleCallBack;
import com.zhouyou.http.exception.ApiException;
import com.raltarix.meiyu.littledance.Api;
import com.raltarix.meiyu.littledance.ApplicationImpl;
import com.raltarix.meiyu.littledance.homework.model.HwkBasic;
import com.raltarix.meiyu.littledance.homework.model.StuHwkPagesResult;
import com.raltarix.meiyu.littledance.net.BaseResponseData;
import com.raltarix.meiyu.littledance.net.BaseResult;

import io.reactivex.disposables.Disposable;

public class StuHomeworkListVModel extends ViewModel {

    /**
     * Null means the last page request failed, so observers must check for null before reading it.
     */
    private MutableLiveData<StuHwkPagesResult> hwkPageList = new MutableLiveData<>();

    public Disposable requestMyHomework(int page) {
        // CallBackProxy unwraps BaseResponseData into StuHwkPagesResult before SimpleCallBack
        // receives it. The trailing empty braces make an anonymous subclass, which keeps those
        // generic type arguments readable at runtime.
        return EasyHttp.post(Api.getServer() + "/app/zyStu/list")
                .headers("Authorization", ApplicationImpl.getApp().getToken())
                .params("page", String.valueOf(page))
                .params("page_size", "10")
                .params("type", "-1")
                .execute(new CallBackProxy<BaseResponseData<StuHwkPagesResult>, StuHwkPagesResult>(new SimpleCallBack<StuHwkPagesResult>() {

                    @Override
                    public void onError(ApiException e) {
                        hwkPageList.setValue(null);
                    }

                    @Override
                    public void onSuccess(StuHwkPagesResult result) {
                        hwkPageList.setValue(result);
                    }
                }) {
                });
    }

    public LiveData<StuHwkPagesResult> getMyHomeworkData() {
        return hwkPageList;
    }

    /*提交作业及答案*/
    private MutableLiveData<BaseResult> doHwkResult = new MutableLiveData<>();

    public Disposable doHomework(HwkBasic hwkBasic) {
        // Gson serializes the whole HwkBasic into the request body instead of sending form
        // parameters.
        return EasyHttp.post(Api.getServer() + "/app/zy/submit/v5")
                .headers("Authorization", ApplicationImpl.getApp().getToken())
                .upString(new Gson().toJson(hwkBasic), "application/json;charset=utf-8")
                .execute(new CallBackProxy<BaseResponseData<Object>, Object>(new SimpleCallBack<Object>() {

                    @Override
                    public void onError(ApiException e) {
                        // A failure carries the exception message, and a success carries an empty
                        // message.
                        doHwkResult.setValue(new BaseResult(false, e.getMessage()));
                    }

                    @Override
                    public void onSuccess(Object o) {
                        doHwkResult.setValue(new BaseResult(true, ""));
                    }
                }) {
                });
    }

    /**
     * Returns the mutable type, unlike getMyHomeworkData, so a caller can also set values on it.
     */
    public MutableLiveData<BaseResult> getDoHomeworkResult() {
        return doHwkResult;
    }
}
