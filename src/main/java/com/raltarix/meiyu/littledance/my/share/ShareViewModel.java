/*
 * Fetches the user's learning statistics for a period from the server and publishes them through a
 * LiveData. Each requestData call posts the type with the stored token and unwraps the response
 * into a ShareDataInfo, or publishes null on failure. The request disposables are collected so
 * that onCleared can cancel any still in flight.
 */
package com.raltarix.meiyu.littledance.my.share;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.zhouyou.http.EasyHttp;
import com.zhouyou.http.callback.CallBackProxy;
import com.zhouyou.http.callback.SimpleCallBack;
import com.zhouyou.http.exception.ApiException;
import com.zhouyou.http.request.PostRequest;
import com.raltarix.meiyu.littledance.Api;
import com.raltarix.meiyu.littledance.ApplicationImpl;
import com.raltarix.meiyu.littledance.my.model.ShareDataInfo;
import com.raltarix.meiyu.littledance.net.BaseResponseData;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

public class ShareViewModel extends ViewModel {

    private MutableLiveData<ShareDataInfo> mShareLiveData = new MutableLiveData<>();
    private final CompositeDisposable mDisposables = new CompositeDisposable();


    public Disposable requestData(String type){
        PostRequest postRequest = (PostRequest)EasyHttp.post(Api.getServer() + "/app/user/shareLearnData")
                .headers("Authorization", ApplicationImpl.getApp().getToken())
                .params("type",type);

        // CallBackProxy unwraps the BaseResponseData envelope, so the callback receives only
        // ShareDataInfo.
        Disposable disposable = postRequest.execute(new CallBackProxy<BaseResponseData<ShareDataInfo>, ShareDataInfo>(new SimpleCallBack<ShareDataInfo>() {
            @Override
            public void onError(ApiException e) {
                // Null signals failure; the activity's observer returns early on it.
                mShareLiveData.setValue(null);
            }

            @Override
            public void onSuccess(ShareDataInfo shareDataInfo) {
                mShareLiveData.setValue(shareDataInfo);
            }
        }) {
        });

        mDisposables.add(disposable);
        // Returned so a caller can cancel a single request; it is also tracked here for onCleared.
        return disposable;
    }

    @Override
    protected void onCleared() {
        // clear disposes every pending request but keeps the container usable.
        mDisposables.clear();
        super.onCleared();
    }

    public LiveData<ShareDataInfo> getShareLiveData(){
        return mShareLiveData;
    }
}
