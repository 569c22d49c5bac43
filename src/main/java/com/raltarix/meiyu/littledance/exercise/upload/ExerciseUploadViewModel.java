/*
 * Holds the paged list of exercise videos for the upload screen. requestData posts a page number
 * and a fixed page size of 10 with the app's auth token. The result, or null on error, is then
 * published to liveData.
 */
package com.raltarix.meiyu.littledance.exercise.upload;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.zhouyou.http.EasyHttp;
import com.zhouyou.http.callback.CallBackProxy;
import com.zhouyou.http.callback.SimpleCallBack;
import com.zhouyou.http.exception.ApiException;
import com.raltarix.meiyu.littledance.Api;
import com.raltarix.meiyu.littledance.ApplicationImpl;
import com.raltarix.meiyu.littledance.exercise.model.ExerciseVideoInfo;
import com.raltarix.meiyu.littledance.net.BaseResponseData;

import io.reactivex.disposables.Disposable;

public class ExerciseUploadViewModel extends ViewModel {
    private MutableLiveData<ExerciseVideoInfo> liveData = new MutableLiveData<>();

    /**
     * CallBackProxy unwraps BaseResponseData so the callback receives ExerciseVideoInfo directly.
     * The returned Disposable lets the caller cancel the request, for example when the screen
     * closes.
     */
    public Disposable requestData(int page) {
//        page_size：每页大小
//        page：当前页码
        return EasyHttp.post(Api.getServer() + "/app/appQualityCourse/list")
                .headers("Authorization", ApplicationImpl.getApp().getToken())
                .params("page", String.valueOf(page))
                .params("page_size", "10")
                .execute(new CallBackProxy<BaseResponseData<ExerciseVideoInfo>, ExerciseVideoInfo>(new SimpleCallBack<ExerciseVideoInfo>() {
                    @Override
                    public void onError(ApiException e) {
                        // Errors publish null rather than leaving the old value. Observers must
                        // treat null as a failed load and not dereference it.
                        liveData.setValue(null);
                    }

                    @Override
                    public void onSuccess(ExerciseVideoInfo data) {
                        liveData.setValue(data);
                    }
                }) {
                });
    }
}
