/*
 * Fetches the banner list from the server and publishes it through LiveData held by the ViewModel.
 * Callers observe getBannerLiveData and trigger getBannerData. A failed request publishes null, so
 * observers must treat null as the error case.
 */
package com.raltarix.meiyu.littledance.home;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.zhouyou.http.EasyHttp;
import com.zhouyou.http.callback.CallBackProxy;
import com.zhouyou.http.callback.SimpleCallBack;
import com.zhouyou.http.exception.ApiException;
import com.raltarix.meiyu.littledance.Api;
import com.raltarix.meiyu.littledance.ApplicationImpl;
import com.raltarix.meiyu.littledance.net.BaseResponseData;

import io.reactivex.disposables.Disposable;

import java.util.List;

public class BannerViewModel extends ViewModel {
    private MutableLiveData<List<BannerImageInfo>> imageLiveData = new MutableLiveData<>();

    public Disposable getBannerData() {
        // Posts with the stored token as the Authorization header. CallBackProxy unwraps the
        // BaseResponseData envelope, so SimpleCallBack receives the inner list. The returned
        // Disposable lets the caller cancel the request.
        return EasyHttp.post(Api.getServer() + "/app/banner/list")
                .headers("Authorization", ApplicationImpl.getApp().getToken())
                .execute(new CallBackProxy<BaseResponseData<List<BannerImageInfo>>, List<BannerImageInfo>>(new SimpleCallBack<List<BannerImageInfo>>() {
                    @Override
                    public void onError(ApiException e) {
                        imageLiveData.setValue(null);
                    }

                    @Override
                    public void onSuccess(List<BannerImageInfo> data) {
                        imageLiveData.setValue(data);
                    }
                }) {
                });
    }

    public MutableLiveData<List<BannerImageInfo>> getBannerLiveData() {
        return imageLiveData;
    }
}
