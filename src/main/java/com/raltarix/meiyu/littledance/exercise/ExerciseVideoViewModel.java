/*
 * Wraps the server calls behind the lesson list screen: fetching a page of lessons, collecting,
 * un-collecting and liking a lesson. Each method builds an EasyHttp POST carrying the app token as
 * the Authorization header, and CallBackProxy unwraps the BaseResponseData envelope before the
 * SimpleCallBack sees it. Results reach the screen through two LiveData objects, one for list
 * pages and one shared by collect and like, and are written with setValue, which LiveData requires
 * on the main thread. Every method returns the request's Disposable so a caller can cancel it.
 */
package com.raltarix.meiyu.littledance.exercise;

import android.util.Log;

import androidx.lifecycle.LiveData;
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
import com.raltarix.meiyu.littledance.net.BaseResult;

import io.reactivex.disposables.Disposable;

public class ExerciseVideoViewModel extends ViewModel {

    /**
     * Holds the latest list response; a null value means the last list request failed.
     */
    private MutableLiveData<ExerciseVideoInfo> exerciseLiveData = new MutableLiveData<>();
    /**
     * Outcome of the most recent collect or like request, with success flag and error message.
     */
    private MutableLiveData<BaseResult> liveData = new MutableLiveData<>();

    /**
     * Asks for the given one-based page with a fixed page size of 10 and the category id passed as
     * "3"; the reply lands in exerciseLiveData.
     */
    public Disposable requestData(int page) {
        return EasyHttp.post(Api.getServer()+"/app/appQualityCourse/list")
                .headers("Authorization", ApplicationImpl.getApp().getToken())
                .params("page",String.valueOf(page))
                .params("page_size","10")
                .params("cate_id","3")
                .execute(new CallBackProxy<BaseResponseData<ExerciseVideoInfo>, ExerciseVideoInfo>(new SimpleCallBack<ExerciseVideoInfo>() {
                    @Override
                    public void onError(ApiException e) {
                        // Posting null rather than leaving the old value lets the observer stop
                        // its spinner and end paging even on error.
                        exerciseLiveData.setValue(null);
                    }

                    @Override
                    public void onSuccess(ExerciseVideoInfo response) {
                        exerciseLiveData.setValue(response);
                    }
                }){
                });
    }

    public Disposable collectVideoLesson(int id) {
        return EasyHttp.post(Api.getServer()+"/app/appQualityCourse/collect")
                .headers("Authorization", ApplicationImpl.getApp().getToken())
                .params("id",String.valueOf(id))
                .execute(new CallBackProxy<BaseResponseData<Object>, Object>(new SimpleCallBack<Object>() {
                    @Override
                    public void onError(ApiException e) {
                        // The exception message is carried in the result, although the screen's
                        // observer shows its own fixed text.
                        liveData.setValue(new BaseResult(false,e.getMessage()));
                    }

                    @Override
                    public void onSuccess(Object response) {
                        liveData.setValue(new BaseResult(true,""));
                    }
                }){});
    }

    /**
     * Posts to a different endpoint than collect and only logs its outcome; nothing is written to
     * either LiveData.
     */
    public Disposable unCollectVideoLesson(int id) {
        return EasyHttp.post(Api.getServer()+"/app/user/unCollect")
                .headers("Authorization", ApplicationImpl.getApp().getToken())
                .params("id",String.valueOf(id))
                .execute(new CallBackProxy<BaseResponseData<Object>, Object>(new SimpleCallBack<Object>() {
                    @Override
                    public void onError(ApiException e) {
                        Log.d("ExerciseVideoViewModel", "unCollectVideoLesson onError");
                    }

                    @Override
                    public void onSuccess(Object response) {
                        Log.d("ExerciseVideoViewModel", "unCollectVideoLesson onSuccess");
                    }
                }){});
    }

    public Disposable zanVideoLesson(int id) {
        return EasyHttp.post(Api.getServer()+"/app/appQualityCourse/like")
                .headers("Authorization", ApplicationImpl.getApp().getToken())
                .params("id",String.valueOf(id))
                .execute(new CallBackProxy<BaseResponseData<Object>, Object>(new SimpleCallBack<Object>() {
                    @Override
                    public void onError(ApiException e) {
                        // Like shares liveData with collect, so an observer sees whichever of the
                        // two finished last.
                        liveData.setValue(new BaseResult(false,e.getMessage()));
                    }

                    @Override
                    public void onSuccess(Object response) {
                        liveData.setValue(new BaseResult(true,""));
                    }
                }){});
    }

    public LiveData<ExerciseVideoInfo> getExerciseLiveData() {
        return exerciseLiveData;
    }

    /**
     * Exposed as MutableLiveData, so holders of this reference can also set values on it.
     */
    public MutableLiveData<BaseResult> getLoveLiveData() {
        return liveData;
    }
}
