/*
 * Fetches supervisor summary rows from the server for the last given number of days and publishes
 * them to observers. requestSuperVisorSummary starts the POST and writes its outcome into the
 * shared LiveData field. getSuperVisorSummary hands that same field to the UI, which sees each
 * result as it arrives.
 */
package com.raltarix.meiyu.littledance.homework.teacher;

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
import com.raltarix.meiyu.littledance.homework.model.SuperVisorSummaryInfo;
import com.raltarix.meiyu.littledance.net.BaseResponseData;

import io.reactivex.disposables.Disposable;

import java.util.List;

public class SuperVisorSummaryViewModel extends ViewModel {
    private MutableLiveData<List<SuperVisorSummaryInfo>> superVisorSummaryList = new MutableLiveData<>();

    /**
     * Posts last_days as a string form parameter along with the app's Authorization token.
     * CallBackProxy unwraps the BaseResponseData envelope so only its inner list reaches
     * onSuccess. The trailing {} makes an anonymous subclass, which keeps the generic type
     * arguments readable at runtime. The returned Disposable lets the caller cancel the request.
     */
    public Disposable requestSuperVisorSummary(int last_days) {
        return ((PostRequest) EasyHttp.post(Api.getServer()+"/app/managerTeacher/data")
                .headers("Authorization", ApplicationImpl.getApp().getToken())
                .params("last_days", String.valueOf(last_days)))
                .execute(new CallBackProxy<BaseResponseData<List<SuperVisorSummaryInfo>>, List<SuperVisorSummaryInfo>>(new SimpleCallBack<List<SuperVisorSummaryInfo>>() {
                    @Override
                    public void onError(ApiException e) {
                        // A failed request publishes null, so observers must tell null (failure)
                        // apart from an empty list.
                        superVisorSummaryList.setValue(null);
                    }

                    @Override
                    public void onSuccess(List<SuperVisorSummaryInfo> t) {
                        superVisorSummaryList.setValue(t);
                    }
                }) {});
    }


    /**
     * Exposed as read-only LiveData; only the request callbacks write the value.
     */
    public LiveData<List<SuperVisorSummaryInfo>> getSuperVisorSummary() {
        return superVisorSummaryList;
    }
}
