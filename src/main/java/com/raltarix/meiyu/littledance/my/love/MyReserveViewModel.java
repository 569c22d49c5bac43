/*
 * Loads one page of the user's reservations and publishes it through a LiveData for observers.
 * Each requestData call sends an authorized POST with the page number and a page size of 10, and
 * on completion sets the LiveData to the unwrapped result, or to null on any error, so observers
 * must treat null as a failed request.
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
import com.raltarix.meiyu.littledance.my.model.MyReserveResult;
import com.raltarix.meiyu.littledance.net.BaseResponseData;

import io.reactivex.disposables.Disposable;

public class MyReserveViewModel extends ViewModel {

    /**
     * Holds only the latest page, so MyReserveActivity has to keep its own combined row list.
     */
    private MutableLiveData<MyReserveResult> myLiveLiveData = new MutableLiveData<>();

    public MyReserveViewModel() {
    }

    /**
     * The page number is sent unchanged; the activity counts from 1, and the returned Disposable
     * lets it cancel a pending load-more.
     */
    public Disposable requestData(int page) {
        String url = Api.getServer() + "/app/user/reserveList";

        Disposable disposable = EasyHttp.post(url)
                .headers("Authorization", ApplicationImpl.getApp().getToken())
                .params("page", String.valueOf(page))
                .params("page_size", "10")
                .execute(new CallBackProxy<BaseResponseData<MyReserveResult>, MyReserveResult>(new SimpleCallBack<MyReserveResult>() {
                    @Override
                    public void onError(ApiException e) {
                        myLiveLiveData.setValue(null);
                    }

                    @Override
                    public void onSuccess(MyReserveResult result) {
                        myLiveLiveData.setValue(result);
                    }
                }) {
                });
        return disposable;
    }

    public LiveData<MyReserveResult> getMyLiveLiveData() {
        return myLiveLiveData;
    }

}
