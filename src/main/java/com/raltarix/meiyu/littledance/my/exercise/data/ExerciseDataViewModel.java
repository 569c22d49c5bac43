/*
 * Sends two POST requests that carry the app token as an Authorization header and again as an
 * access_token parameter, and publishes their results through two LiveData fields that
 * ExerciseDataActivity observes. A failed request publishes null instead of an error, so observers
 * treat null as the failure case. Each CallBackProxy unwraps a BaseResponseData into its inner
 * payload before the SimpleCallBack sees it. The empty braces after each proxy create an anonymous
 * subclass, which keeps its generic type arguments available through reflection.
 */
package com.raltarix.meiyu.littledance.my.exercise.data;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.zhouyou.http.EasyHttp;
import com.zhouyou.http.callback.CallBackProxy;
import com.zhouyou.http.callback.SimpleCallBack;
import com.zhouyou.http.exception.ApiException;
import com.raltarix.meiyu.littledance.Api;
import com.raltarix.meiyu.littledance.ApplicationImpl;
import com.raltarix.meiyu.littledance.my.exercise.model.VideoLessonInfo;
import com.raltarix.meiyu.littledance.my.exercise.model.ZheXianInfo;
import com.raltarix.meiyu.littledance.net.BaseResponseData;

import io.reactivex.disposables.Disposable;

import java.util.List;

public class ExerciseDataViewModel extends ViewModel {
    /**
     * Holds the latest page of joined lessons, or null after a failure.
     */
    private MutableLiveData<VideoLessonInfo> videoLessonLiveData = new MutableLiveData<>();
    private MutableLiveData<List<ZheXianInfo>> zheXianLiveData = new MutableLiveData<>();

    /**
     * Requests one page of up to 10 joined lessons of join_type "2" between the two times. curPage
     * counts from 1, and the returned Disposable can cancel the request.
     */
    public Disposable requestVideoLessonData(long startTime, long endTime, int curPage) {
        return EasyHttp.post(Api.getServer() + "/app/user/joinList")
                .headers("Authorization", ApplicationImpl.getApp().getToken())
                .params("access_token", ApplicationImpl.getApp().getToken())
                .params("start_time", String.valueOf(startTime))
                .params("end_time", String.valueOf(endTime))
                .params("join_type", "2")
                .params("page" , String.valueOf(curPage))
                .params("page_size", "10")
                .execute(new CallBackProxy<BaseResponseData<VideoLessonInfo>, VideoLessonInfo>(new SimpleCallBack<VideoLessonInfo>() {
                    @Override
                    public void onError(ApiException e) {
                        videoLessonLiveData.setValue(null);
                    }

                    @Override
                    public void onSuccess(VideoLessonInfo lessonSubscribe) {
                        videoLessonLiveData.setValue(lessonSubscribe);
                    }
                }) {
                });
    }

    /**
     * mType is expected to be "day", "week" or "month", as the activity sets it, and the result is
     * the list of chart points for that period.
     */
    public Disposable requestZheXianData(String mType) {
        return EasyHttp.post(Api.getServer() + "/app/user/learnDateMinutes")
                .headers("Authorization", ApplicationImpl.getApp().getToken())
                .params("access_token", ApplicationImpl.getApp().getToken())
                .params("type", mType)
                .execute(new CallBackProxy<BaseResponseData<List<ZheXianInfo>>, List<ZheXianInfo>>(new SimpleCallBack<List<ZheXianInfo>>() {
                    @Override
                    public void onError(ApiException e) {
                        zheXianLiveData.setValue(null);
                    }

                    @Override
                    public void onSuccess(List<ZheXianInfo> zheXianInfos) {
                        zheXianLiveData.setValue(zheXianInfos);
                    }
                }) {
                });
    }

    public MutableLiveData<VideoLessonInfo> getVideoLessonLiveData() {
        return videoLessonLiveData;
    }

    public MutableLiveData<List<ZheXianInfo>> getZheXianLiveData() {
        return zheXianLiveData;
    }
}
