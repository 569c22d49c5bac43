/*
 * Loads one page of the user's collection from the server and publishes it through a LiveData for
 * observers. Each requestData call sends an authorized POST with the page number and a fixed page
 * size, and when it finishes it replaces the LiveData value with the unwrapped result, or with
 * null on any error, so observers must treat null as a failed request.
 */
package com.raltarix.meiyu.littledance.my.love;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.zhouyou.http.EasyHttp;
import com.zhouyou.http.callback.CallBackProxy;
import com.zhouyou.http.callback.SimpleCallBack;
import com.zhouyou.http.exception.ApiException;
import com.raltarix.meiyu.littledance.Api;
import com.raltarix.meiyu.littledance.ApplicationImpl;
import com.raltarix.meiyu.littledance.my.model.MyLoveResult;
import com.raltarix.meiyu.littledance.net.BaseResponseData;

import io.reactivex.disposables.Disposable;

public class MyLoveViewModel extends ViewModel {

    /**
     * Holds only the latest response, so each new page overwrites the previous one and combining
     * pages is left to the observer.
     */
    private MutableLiveData<MyLoveResult> myLiveLiveData = new MutableLiveData<>();

    public MyLoveViewModel() {
    }

    /**
     * The returned Disposable lets the caller cancel the request before its callback writes a
     * value.
     */
    public Disposable requestData(int page) {
        String url = Api.getServer() + "/app/user/collection";

        Disposable disposable = EasyHttp.post(url)
                .headers("Authorization", ApplicationImpl.getApp().getToken())
                .params("page", String.valueOf(page))
                .params("page_size", "10")
                .execute(new CallBackProxy<BaseResponseData<MyLoveResult>, MyLoveResult>(new SimpleCallBack<MyLoveResult>() {
                    @Override
                    public void onError(ApiException e) {
                        myLiveLiveData.setValue(null);
                    }

                    @Override
                    public void onSuccess(MyLoveResult result) {
                        myLiveLiveData.setValue(result);
                    }
                }) {
                });
        return disposable;
    }

    public LiveData<MyLoveResult> getMyLiveLiveData() {
        return myLiveLiveData;
    }
}
