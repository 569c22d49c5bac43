/*
 * Wraps the server's course endpoints as EasyHttp POST requests, each sending the app token in an
 * Authorization header, and publishes their results through LiveData fields that screens observe.
 * Each request method returns the Disposable of its call so the caller can cancel it. On success
 * the callback writes the payload into the matching LiveData; on failure it writes null, so
 * observers must treat null as the error case. joinExercise yields the join id that a later
 * stopExercise call needs. stopExercise and previewCourse only log and publish nothing.
 */
package com.raltarix.meiyu.littledance.exercise;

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
import com.raltarix.meiyu.littledance.exercise.model.VideoPagesResult;
import com.raltarix.meiyu.littledance.exercise.model.ZxwVideoDetail;
import com.raltarix.meiyu.littledance.net.BaseResponseData;
import com.raltarix.meiyu.littledance.utils.XLog;

import io.reactivex.disposables.Disposable;

import org.json.JSONException;
import org.json.JSONObject;

public class LianxiViewModel extends ViewModel {

    /**
     * Latest course list page. requestJibengong and requestKaoji both write here, and both getters
     * return it, so a screen that starts both requests sees only whichever reply arrives last.
     */
    private MutableLiveData<VideoPagesResult> jcVideoList = new MutableLiveData<>();
    /**
     * Detail of the lesson last requested with requestVideoDetails, or null after a failed
     * request.
     */
    private MutableLiveData<ZxwVideoDetail> videoDetail = new MutableLiveData<>();
    /**
     * Join id read from the joinStart reply, or null when the request or the JSON parsing fails.
     */
    private MutableLiveData<Integer> joinResult = new MutableLiveData<>();

    /**
     * Asks for page 1 with 20 items of cate_id 1. Page and size are fixed, so later pages cannot
     * be loaded through this method. The empty braces after the proxy make an anonymous subclass,
     * so its generic type arguments stay in the class signature where they can be read at runtime.
     */
    public Disposable requestJibengong() {
        return ((PostRequest) EasyHttp.post(Api.getServer() + "/app/appQualityCourse/list")
                .headers("Authorization", ApplicationImpl.getApp().getToken())
                .params("page", "1")
                .params("page_size", "20")
                .params("cate_id", "1"))
                .execute(new CallBackProxy<BaseResponseData<VideoPagesResult>, VideoPagesResult>(new SimpleCallBack<VideoPagesResult>() {
                    @Override
                    public void onError(ApiException e) {
                        // Failure clears the list rather than leaving the previous page in place.
                        jcVideoList.setValue(null);
                    }

                    @Override
                    public void onSuccess(VideoPagesResult response) {
                        jcVideoList.setValue(response);
                    }
                }) {
                });
    }

    /**
     * Returns the same LiveData as getKaojiData.
     */
    public LiveData<VideoPagesResult> getJbgongData() {
        return jcVideoList;
    }

    /**
     * Same request as requestJibengong except cate_id 2, and it overwrites the same jcVideoList.
     */
    public Disposable requestKaoji() {
        return ((PostRequest) EasyHttp.post(Api.getServer() + "/app/appQualityCourse/list")
                .headers("Authorization", ApplicationImpl.getApp().getToken())
                .params("page", "1")
                .params("page_size", "20")
                .params("cate_id", "2"))
                .execute(new CallBackProxy<BaseResponseData<VideoPagesResult>, VideoPagesResult>(new SimpleCallBack<VideoPagesResult>() {
                    @Override
                    public void onError(ApiException e) {
                        jcVideoList.setValue(null);
                    }

                    @Override
                    public void onSuccess(VideoPagesResult response) {
                        jcVideoList.setValue(response);
                    }
                }) {
                });
    }

    public LiveData<VideoPagesResult> getKaojiData() {
        return jcVideoList;
    }

    /**
     * The id is sent as a decimal string, so 42 goes out as "42".
     */
    public Disposable requestVideoDetails(int id) {
        return ((PostRequest) EasyHttp.post(Api.getServer() + "/app/appQualityCourse/show")
                .headers("Authorization", ApplicationImpl.getApp().getToken())
                .params("id",String.valueOf(id)))
                .execute(new CallBackProxy<BaseResponseData<ZxwVideoDetail>, ZxwVideoDetail>(new SimpleCallBack<ZxwVideoDetail>() {
                    @Override
                    public void onError(ApiException e) {
                        XLog.e("获取视频课详情失败：" + e.getMessage());
                        videoDetail.setValue(null);
                    }

                    @Override
                    public void onSuccess(ZxwVideoDetail response) {
                        videoDetail.setValue(response);
                    }
                }) {
                });
    }

    public LiveData<ZxwVideoDetail> getVideoDetailLiveData() {
        return videoDetail;
    }

    /**
     * Typed as String, so the reply body is parsed by hand below instead of being mapped to a
     * model.
     */
    public Disposable joinExercise(int vid) {
        return ((PostRequest) EasyHttp.post(Api.getServer() + "/app/appQualityCourse/joinStart")
                .headers("Authorization", ApplicationImpl.getApp().getToken())
                .params("video_sub_id",String.valueOf(vid)))
                .execute(new CallBackProxy<BaseResponseData<String>, String>(new SimpleCallBack<String>() {
                    @Override
                    public void onError(ApiException e) {
                        joinResult.setValue(null);
                    }

                    @Override
                    public void onSuccess(String response) {
                        try {
                            // Expects a body like {"data":{"join_id":7}}. If data or join_id is
                            // missing or not an integer, a JSONException is thrown and the result
                            // becomes null.
                            JSONObject joinObj = new JSONObject(response);
                            JSONObject dataObj = joinObj.getJSONObject("data");
                            int joinId = dataObj.getInt("join_id");
                            joinResult.setValue(joinId);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            joinResult.setValue(null);
                        }
                    }
                }) {
                });
    }

    public LiveData<Integer> getJoinLiveData() {
        return joinResult;
    }

    /**
     * joinId must come from joinExercise. Failure is silently ignored, and success is only logged,
     * so callers cannot tell whether the session was closed.
     */
    public Disposable stopExercise(int joinId, int minutes) {
        return ((PostRequest) EasyHttp.post(Api.getServer() + "/app/appQualityCourse/joinEnd")
                .headers("Authorization", ApplicationImpl.getApp().getToken())
                .params("join_id",String.valueOf(joinId))
                .params("minutes",String.valueOf(minutes)))
                .execute(new CallBackProxy<BaseResponseData<Object>, Object>(new SimpleCallBack<Object>() {
                    @Override
                    public void onError(ApiException e) {

                    }

                    @Override
                    public void onSuccess(Object response) {
                        XLog.d("结束练习成功:" + response.toString());
                    }
                }) {
                });
    }

    /**
     * 记录一次预览课程视频
     * @param videoId 子视频id
     */
    public Disposable previewCourse(int videoId) {
        // Fire-and-forget: neither result reaches any LiveData.
        return ((PostRequest) EasyHttp.post(Api.getServer() + "/app/appQualityCourse/videoSubShow")
                .headers("Authorization", ApplicationImpl.getApp().getToken())
                .params("video_sub_id", String.valueOf(videoId)))
                .execute(new CallBackProxy<BaseResponseData<Object>, Object>(new SimpleCallBack<Object>() {
                    @Override
                    public void onError(ApiException e) {
                        // 该接口失败不用处理
                    }

                    @Override
                    public void onSuccess(Object response) {
                        XLog.d("预览视频接口调用成功");
                    }
                }) {
                });
    }
}
