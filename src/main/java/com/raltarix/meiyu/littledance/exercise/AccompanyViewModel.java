/*
 * Fetches the class schedule for a chosen day and sends like requests over EasyHttp, publishing
 * results through two LiveData fields that a screen observes. requestData formats the Date as
 * year-month-day and posts it with the login token; its callback puts the list, or null on error,
 * into accompanyLiveData. zanLesson posts a lesson id and reports success or the error message as
 * a BaseResult in zanLiveData. Each call returns the request's Disposable so the caller can cancel
 * it.
 */
package com.raltarix.meiyu.littledance.exercise;

import android.text.TextUtils;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.zhouyou.http.EasyHttp;
import com.zhouyou.http.callback.CallBackProxy;
import com.zhouyou.http.callback.SimpleCallBack;
import com.zhouyou.http.exception.ApiException;
import com.raltarix.meiyu.littledance.Api;
import com.raltarix.meiyu.littledance.ApplicationImpl;
import com.raltarix.meiyu.littledance.exercise.model.AccompanyInfo;
import com.raltarix.meiyu.littledance.net.BaseResponseData;
import com.raltarix.meiyu.littledance.net.BaseResult;

import io.reactivex.disposables.Disposable;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class AccompanyViewModel extends ViewModel {
    private MutableLiveData<List<AccompanyInfo>> accompanyLiveData;
    /**
     * Package-private and returned as MutableLiveData, unlike the schedule list, so other code can
     * also post values to it.
     */
    MutableLiveData<BaseResult> zanLiveData;

    public AccompanyViewModel() {
        accompanyLiveData = new MutableLiveData<>();
        zanLiveData = new MutableLiveData<>();
    }

    // 获取课程列表数据
    public Disposable requestData(Date date) {
        // A null date gives null here, and the method then returns null without a request, so
        // callers must handle a null Disposable.
        String todayData = createToDayData(date);
        if (TextUtils.isEmpty(todayData)) {
            return null;
        }

        // The token is sent twice: in the Authorization header and as the access_token form field.
        return EasyHttp.post(Api.getServer() + "/app/appClassSchedule/list")
                .headers("Authorization", ApplicationImpl.getApp().getToken())
                .params("access_token", ApplicationImpl.getApp().getToken())
                .params("date", todayData)
                .execute(new CallBackProxy<BaseResponseData<List<AccompanyInfo>>, List<AccompanyInfo>>(new SimpleCallBack<List<AccompanyInfo>>() {
                    @Override
                    public void onError(ApiException e) {
                        // On failure observers get null, the same value as a missing list, so the
                        // error detail is not passed on.
                        accompanyLiveData.setValue(null);
                    }

                    @Override
                    public void onSuccess(List<AccompanyInfo> data) {
                        accompanyLiveData.setValue(data);
                    }
                }) {
                });
    }

    private String createToDayData(Date data) {
        if (data == null) {
            return null;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(data);
        // Calendar.MONTH is zero-based, hence the +1; fields are not zero-padded, so a month index
        // of 2 and day 5 give "-3-5" after the year.
        return calendar.get(Calendar.YEAR) + "-" + (calendar.get(Calendar.MONTH) + 1) + "-" +
                calendar.get(Calendar.DATE);
    }

    // 点赞
    public Disposable zanLesson(int lessonId) {
        // Unlike requestData, only the Authorization header carries the token; the lesson id goes
        // as a string form field.
        return EasyHttp.post(Api.getServer() + "/app/appClassSchedule/like")
                .headers("Authorization", ApplicationImpl.getApp().getToken())
                .params("id", String.valueOf(lessonId))
                .execute(new CallBackProxy<BaseResponseData<Object>, Object>(new SimpleCallBack<Object>() {
                    @Override
                    public void onError(ApiException e) {
                        // Failure yields false with the exception message, and success yields true
                        // with an empty message, so observers branch on the flag.
                        zanLiveData.setValue(new BaseResult(false, e.getMessage()));
                    }

                    @Override
                    public void onSuccess(Object data) {
                        zanLiveData.setValue(new BaseResult(true, ""));
                    }
                }) {
                });
    }

    public LiveData<List<AccompanyInfo>> getExerciseLiveData() {
        return accompanyLiveData;
    }

    public MutableLiveData<BaseResult> getZanLiveData() {
        return zanLiveData;
    }
}
