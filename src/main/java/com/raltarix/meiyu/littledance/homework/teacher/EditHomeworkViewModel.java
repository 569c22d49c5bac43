/*
 * Sends teacher homework and comment requests to the server with EasyHttp and reports each outcome
 * through LiveData that the screen observes. Publish, update and delete all write a BaseResult
 * into one shared holder, so an observer sees whichever of them finished last and cannot tell them
 * apart by the value alone. New and edited comments likewise share one result holder. The two
 * lookups, homework details and comment details, post the fetched object on success and null on
 * failure. Every request carries the app token as the Authorization header, and each method
 * returns its Disposable so the caller can cancel it.
 */
package com.raltarix.meiyu.littledance.homework.teacher;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.google.gson.Gson;
import com.zhouyou.http.EasyHttp;
import com.zhouyou.http.callback.CallBackProxy;
import com.zhouyou.http.callback.SimpleCallBack;
import com.zhouyou.http.exception.ApiException;
import com.zhouyou.http.request.PostRequest;
import com.raltarix.meiyu.littledance.Api;
import com.raltarix.meiyu.littledance.ApplicationImpl;
import com.raltarix.meiyu.littledance.homework.model.CommentDetail;
import com.raltarix.meiyu.littledance.homework.model.CommentInfo;
import com.raltarix.meiyu.littledance.homework.model.HwkDetail;
import com.raltarix.meiyu.littledance.homework.model.TeacherHmwk;
import com.raltarix.meiyu.littledance.net.BaseResponseData;
import com.raltarix.meiyu.littledance.net.BaseResult;

import io.reactivex.disposables.Disposable;

public class EditHomeworkViewModel extends ViewModel {
    /**
     * Written with setValue, which LiveData allows only on the main thread, so these callbacks
     * depend on being delivered there.
     */
    private MutableLiveData<BaseResult> editHwkResult = new MutableLiveData<>();      //发布作业或修改作业结果；(删除)

    // 查询作业明细
    private MutableLiveData<HwkDetail> hwkDetail = new MutableLiveData<>();     //查询作业明细

    // 点评相关
    private MutableLiveData<BaseResult> commentResult = new MutableLiveData<>();  // 新建点评/修改点评
    private MutableLiveData<CommentDetail> commentDetail = new MutableLiveData<>();     //点评详情


    //发布作业
    public Disposable publishHomework(TeacherHmwk hmwk) {
        // The token is read when the request is built, and the homework object is serialized by
        // Gson into the JSON request body.
        PostRequest postRequest = (PostRequest) EasyHttp.post(Api.getServer() + "/app/zy/publish/v6")
                .headers("Authorization", ApplicationImpl.getApp().getToken())
                .upString(new Gson().toJson(hmwk), "application/json;charset=utf-8");

        // CallBackProxy unwraps the BaseResponseData envelope so the SimpleCallBack gets only its
        // data part. The empty braces after it make an anonymous subclass, which records the type
        // arguments in that class where reflection can read them.
        return postRequest.execute(new CallBackProxy<BaseResponseData<Object>, Object>(new SimpleCallBack<Object>() {
            @Override
            public void onError(ApiException e) {
                // A failure stores false together with the exception message, which the observer
                // can show to the user.
                BaseResult result = new BaseResult(false, e.getMessage());
                editHwkResult.setValue(result);
            }

            @Override
            public void onSuccess(Object objectBaseResponseData) {
                // The response payload is ignored; only the fact of success is reported, with an
                // empty message.
                BaseResult result = new BaseResult(true, "");
                editHwkResult.setValue(result);
            }
        }) {
        });
    }

    /**
     * 发布、修改或删除作业的结果
     */
    public MutableLiveData<BaseResult> getPublishHwkResult() {
        // Shared by publishHomework, updateHomework and deleteHomework, so the observer must know
        // which request it last started to read the result correctly.
        return editHwkResult;
    }

    // => 查询作业明细
    public Disposable requestHomeworkInfo(int hmwkId) {
        // Unlike publish and update, the id goes as a form parameter rather than a JSON body.
        PostRequest postRequest = (PostRequest) EasyHttp.post(Api.getServer() + "/app/zy/show")
                .headers("Authorization", ApplicationImpl.getApp().getToken())
                .params("id", String.valueOf(hmwkId));

        return postRequest.execute(new CallBackProxy<BaseResponseData<HwkDetail>, HwkDetail>(new SimpleCallBack<HwkDetail>() {
                                                                                                 @Override
                                                                                                 public void onError(ApiException e) {
                                                                                                     // Observers of getHomeworkInfo must treat null as a
                                                                                                     // failed load; the error message is dropped.
                                                                                                     hwkDetail.setValue(null);
                                                                                                 }

                                                                                                 @Override
                                                                                                 public void onSuccess(HwkDetail resultData) {
                                                                                                     hwkDetail.setValue(resultData);
                                                                                                 }
                                                                                             }) {
        });
    }

    // 获取作业信息
    public LiveData<HwkDetail> getHomeworkInfo() {
        // Exposed as read-only LiveData, so only this view model's callbacks change the value.
        return hwkDetail;
    }

    /*
     *更新作业
     */
    public Disposable updateHomework(TeacherHmwk hmwk) {
        // Same body format and callbacks as publishHomework, with only the endpoint differing; the
        // outcome lands in the same shared holder.
        PostRequest postRequest = (PostRequest) EasyHttp.post(Api.getServer() + "/app/zy/update/v6")
                .headers("Authorization", ApplicationImpl.getApp().getToken())
                .upString(new Gson().toJson(hmwk), "application/json;charset=utf-8");

        return postRequest.execute(new CallBackProxy<BaseResponseData<Object>, Object>(new SimpleCallBack<Object>() {
            @Override
            public void onError(ApiException e) {
                BaseResult result = new BaseResult(false, e.getMessage());
                editHwkResult.setValue(result);
            }

            @Override
            public void onSuccess(Object objectBaseResponseData) {
                BaseResult result = new BaseResult(true, "");
                editHwkResult.setValue(result);
            }
        }) {
        });
    }


    //删除作业
    public Disposable deleteHomework(int hmwkId) {
        // Deletion needs only the homework id, sent as a form parameter.
        PostRequest postRequest = (PostRequest) EasyHttp.post(Api.getServer() + "/app/zy/delete")
                .headers("Authorization", ApplicationImpl.getApp().getToken())
                .params("id", String.valueOf(hmwkId));

        return postRequest.execute(new CallBackProxy<BaseResponseData<Object>, Object>(new SimpleCallBack<Object>() {
            @Override
            public void onError(ApiException e) {
                BaseResult result = new BaseResult(false, e.getMessage());
                editHwkResult.setValue(result);
            }

            @Override
            public void onSuccess(Object object) {
                BaseResult result = new BaseResult(true, "");
                editHwkResult.setValue(result);
            }
        }) {
        });
    }

    // 点评相关接口
    // 新增点评
    public Disposable doComment(CommentInfo commentInfo) {
        // Both a new comment and an edited comment report to commentResult, so the observer
        // handles them alike.
        PostRequest postRequest = (PostRequest) EasyHttp.post(Api.getServer() + "/app/zy/comment")
                .headers("Authorization", ApplicationImpl.getApp().getToken())
                .upString(new Gson().toJson(commentInfo), "application/json;charset=utf-8");

        return postRequest.execute(new CallBackProxy<BaseResponseData<Object>, Object>(new SimpleCallBack<Object>() {
            @Override
            public void onError(ApiException e) {
                BaseResult result = new BaseResult(false, e.getMessage());
                commentResult.setValue(result);
            }

            @Override
            public void onSuccess(Object object) {
                BaseResult result = new BaseResult(true, "");
                commentResult.setValue(result);
            }
        }) {
        });
    }

    // 修改点评
    public Disposable updateComment(CommentInfo commentInfo) {
        // Only the endpoint differs from doComment; the CommentInfo is serialized the same way.
        PostRequest postRequest = (PostRequest) EasyHttp.post(Api.getServer() + "/app/zyComment/update")
                .headers("Authorization", ApplicationImpl.getApp().getToken())
                .upString(new Gson().toJson(commentInfo), "application/json;charset=utf-8");

        return postRequest.execute(new CallBackProxy<BaseResponseData<Object>, Object>(new SimpleCallBack<Object>() {
            @Override
            public void onError(ApiException e) {
                BaseResult result = new BaseResult(false, e.getMessage());
                commentResult.setValue(result);
            }

            @Override
            public void onSuccess(Object object) {
                BaseResult result = new BaseResult(true, "");
                commentResult.setValue(result);
            }
        }) {
        });
    }

    public MutableLiveData<BaseResult> getCommentResult() {
        // Unlike getHomeworkInfo and getCommentInfo, this hands out the mutable type.
        return commentResult;
    }

    //点评 -> 查询点评明细
    public Disposable requestCommentData(int id) {
        // The comment id is sent under the parameter name zy_comment_id.
        PostRequest postRequest = (PostRequest) EasyHttp.post(Api.getServer() + "/app/zyComment/show")
                .headers("Authorization", ApplicationImpl.getApp().getToken())
                .params("zy_comment_id", String.valueOf(id));

        return postRequest.execute(new CallBackProxy<BaseResponseData<CommentDetail>, CommentDetail>(new SimpleCallBack<CommentDetail>() {
            @Override
            public void onError(ApiException e) {
                // As with homework details, null signals a failed load and the error is not passed
                // on.
                commentDetail.setValue(null);
            }

            @Override
            public void onSuccess(CommentDetail detail) {
                commentDetail.setValue(detail);
            }
        }) {
        });
    }

    public LiveData<CommentDetail> getCommentInfo() {
        return commentDetail;
    }
}
