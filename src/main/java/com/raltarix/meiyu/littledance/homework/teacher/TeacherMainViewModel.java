/*
 * Sends authorized EasyHttp POST requests for teacher homework data and publishes the results
 * through three LiveData fields. Each call reads the token from ApplicationImpl, sends its form
 * parameters (paged ones ask for 10 items), and returns the Disposable so the caller can cancel.
 * On success the parsed result is posted; on error null is posted, so observers must handle null.
 * The two homework-list requests share hwkPageList, and the answer and day-by-day requests share
 * execPageList. Both getAnswerData and getDaydayData return that same execPageList, so an observer
 * of either sees both kinds of result.
 */
package com.raltarix.meiyu.littledance.homework.teacher;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.zhouyou.http.EasyHttp;
import com.zhouyou.http.callback.CallBackProxy;
import com.zhouyou.http.callback.SimpleCallBack;
import com.zhouyou.http.exception.ApiException;
import com.raltarix.meiyu.littledance.Api;
import com.raltarix.meiyu.littledance.ApplicationImpl;
import com.raltarix.meiyu.littledance.homework.model.ExecPagesResult;
import com.raltarix.meiyu.littledance.homework.model.HwkDetail;
import com.raltarix.meiyu.littledance.homework.model.HwkPagesResult;
import com.raltarix.meiyu.littledance.net.BaseResponseData;

import io.reactivex.disposables.Disposable;

public class TeacherMainViewModel extends ViewModel {
    
    /**
     * Filled by both requestMyHomework and requestHomeworkByTeacherId; whichever answers last
     * wins.
     */
    private MutableLiveData<HwkPagesResult> hwkPageList = new MutableLiveData<>();
    /**
     * Filled by both requestHmwkAnswers and requestDaydayData.
     */
    private MutableLiveData<ExecPagesResult> execPageList = new MutableLiveData<>();
    /**
     * Filled only by requestHomeworkInfo.
     */
    private MutableLiveData<HwkDetail> hwkDetail = new MutableLiveData<>();
    
    /**
     * Lists the caller's homework without a teacher_id; days is sent as last_days and page picks a
     * 10-item page.
     */
    public Disposable requestMyHomework(int page, int days) {
        return EasyHttp.post(Api.getServer() + "/app/zy/list")
                .headers("Authorization", ApplicationImpl.getApp().getToken())
                .params("page", String.valueOf(page))
                .params("page_size", "10")
                .params("last_days", String.valueOf(days))
                .execute(new CallBackProxy<BaseResponseData<HwkPagesResult>, HwkPagesResult>(
                        new SimpleCallBack<HwkPagesResult>() {
                            // The anonymous subclass ({} after the proxy) keeps the generic types
                            // in its class signature, where they can be read by reflection when
                            // the response is parsed.
                            @Override
                            public void onError(ApiException e) {
                                // setValue requires the main thread, so these callbacks are
                                // expected to run there.
                                hwkPageList.setValue(null);
                            }
                
                            @Override
                            public void onSuccess(HwkPagesResult result) {
                                hwkPageList.setValue(result);
                            }
                        }
                ) {
                });
    }
    
    /**
     * 某个老师的作业列表
     *
     * @param page    分页
     * @param days    最近发布几天限制
     * @param teacher 哪个老师
     */
    public Disposable requestHomeworkByTeacherId(int page, int days, int teacher) {
        // Same request as requestMyHomework plus a teacher_id parameter.
        return EasyHttp.post(Api.getServer() + "/app/zy/list")
                .headers("Authorization", ApplicationImpl.getApp().getToken())
                .params("page", String.valueOf(page))
                .params("page_size", "10")
                .params("last_days", String.valueOf(days))
                .params("teacher_id", String.valueOf(teacher))
                .execute(new CallBackProxy<BaseResponseData<HwkPagesResult>, HwkPagesResult>(
                        new SimpleCallBack<HwkPagesResult>() {
                            @Override
                            public void onError(ApiException e) {
                                hwkPageList.setValue(null);
                            }
            
                            @Override
                            public void onSuccess(HwkPagesResult result) {
                                hwkPageList.setValue(result);
                            }
                        }
                ) {
                });
    }
    
    /**
     * Callers receive the read-only LiveData type; only this class posts values.
     */
    public LiveData<HwkPagesResult> getMyHomeworkData() {
        return hwkPageList;
    }
    
    
    /**
     * Pages the submissions for one homework, with zy_id set to hmwkId, type "0" and only_show_me
     * "0".
     */
    public Disposable requestHmwkAnswers(int page, int hmwkId) {
        return EasyHttp.post(Api.getServer() + "/app/zySubmit/list")
                .headers("Authorization", ApplicationImpl.getApp().getToken())
                .params("page", String.valueOf(page))
                .params("page_size", "10")
                .params("type", "0")
                .params("zy_id", String.valueOf(hmwkId))
                .params("only_show_me", "0")
                .execute(new CallBackProxy<BaseResponseData<ExecPagesResult>, ExecPagesResult>(
                        new SimpleCallBack<ExecPagesResult>() {
                            @Override
                            public void onError(ApiException e) {
                                execPageList.setValue(null);
                            }
            
                            @Override
                            public void onSuccess(ExecPagesResult result) {
                                execPageList.setValue(result);
                            }
                        }
                ) {
                });
    }
    
    /**
     * Returns the same LiveData as getDaydayData.
     */
    public LiveData<ExecPagesResult> getAnswerData() {
        return execPageList;
    }
    
    
    /**
     * 提交的回答 无论老师发布还是学生回答
     */
    public Disposable requestDaydayData(int page) {
        // Same endpoint as requestHmwkAnswers, but with type "1" and zy_id "0".
        return EasyHttp.post(Api.getServer() + "/app/zySubmit/list")
                .headers("Authorization", ApplicationImpl.getApp().getToken())
                .params("page", String.valueOf(page))
                .params("page_size", "10")
                .params("type", "1")
                .params("zy_id", "0")
                .params("only_show_me", "0")
                .execute(new CallBackProxy<BaseResponseData<ExecPagesResult>, ExecPagesResult>(
                        new SimpleCallBack<ExecPagesResult>() {
                            @Override
                            public void onError(ApiException e) {
                                execPageList.setValue(null);
                            }
            
                            @Override
                            public void onSuccess(ExecPagesResult result) {
                                execPageList.setValue(result);
                            }
                        }
                ) {
                });
    }
    
    /**
     * Returns the same LiveData as getAnswerData.
     */
    public LiveData<ExecPagesResult> getDaydayData() {
        return execPageList;
    }
    
    
    /**
     * Fetches one homework by id from /app/zy/show; there is no paging.
     */
    public Disposable requestHomeworkInfo(int hwkId) {
        return EasyHttp.post(Api.getServer() + "/app/zy/show")
                .headers("Authorization", ApplicationImpl.getApp().getToken())
                .params("id", String.valueOf(hwkId))
                .execute(new CallBackProxy<BaseResponseData<HwkDetail>, HwkDetail>(
                        new SimpleCallBack<HwkDetail>() {
                            @Override
                            public void onError(ApiException e) {
                                hwkDetail.setValue(null);
                            }
            
                            @Override
                            public void onSuccess(HwkDetail result) {
                                hwkDetail.setValue(result);
                            }
                        }
                ) {
                });
    }
    
    /**
     * Emits null when that fetch fails.
     */
    public LiveData<HwkDetail> getHomeworkInfo() {
        return hwkDetail;
    }
    
}
