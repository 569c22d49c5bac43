/*
 * Fetches one contest's detail record and exposes it as LiveData. requestData posts the id with
 * the app's token as the Authorization header. The proxy callback unwraps the BaseResponseData
 * envelope, and the result, or null on error, lands in liveData for observers reached through
 * getLiveData.
 */
package com.raltarix.meiyu.littledance.live;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.zhouyou.http.EasyHttp;
import com.zhouyou.http.callback.CallBackProxy;
import com.zhouyou.http.callback.SimpleCallBack;
import com.zhouyou.http.exception.ApiException;
import com.raltarix.meiyu.littledance.Api;
import com.raltarix.meiyu.littledance.ApplicationImpl;
import com.raltarix.meiyu.littledance.live.model.LiveDetailData;
import com.raltarix.meiyu.littledance.net.BaseResponseData;

import io.reactivex.disposables.Disposable;

public class ActiveViewModel extends ViewModel {

    MutableLiveData<LiveDetailData> liveData = new MutableLiveData<>();

    public Disposable requestData(int activeId) {
        // The returned Disposable lets the caller cancel the request, for example when the screen
        // closes.
        return EasyHttp.post(Api.getServer() + "/app/contest/show")
                .headers("Authorization", ApplicationImpl.getApp().getToken())
                .params("id", String.valueOf(activeId))
                .execute(new CallBackProxy<BaseResponseData<LiveDetailData>, LiveDetailData>(new SimpleCallBack<LiveDetailData>() {
                    @Override
                    public void onError(ApiException e) {
                        // A failed request publishes null, so observers must treat null as the
                        // error case rather than as an empty record.
                        liveData.setValue(null);
                    }

                    @Override
                    public void onSuccess(LiveDetailData data) {
                        liveData.setValue(data);
                    }
                }) {
                });
    }

    public MutableLiveData<LiveDetailData> getLiveData() {
        return liveData;
    }
}
