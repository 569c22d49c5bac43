/*
 * Supplies data for the student homework home screen. It fetches pending homework, pages of
 * submitted exercises (either all of them or those for one homework), and sends a like for a
 * submission. Each call is an EasyHttp POST that sends the app token as the Authorization header
 * and publishes to LiveData: null or a failed BaseResult on error, the unwrapped payload on
 * success. requestMyExecData and requestHomeworkAnswers both write to execPageList, and
 * getMyExceData and getAnswerData return that same object. An observer therefore sees whichever of
 * those two requests finished last.
 */
package com.raltarix.meiyu.littledance.homework.student;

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
import com.raltarix.meiyu.littledance.homework.model.NewHomeworkInfo;
import com.raltarix.meiyu.littledance.net.BaseResponseData;
import com.raltarix.meiyu.littledance.net.BaseResult;

import io.reactivex.disposables.Disposable;

import java.util.List;

/**
 * 作业主界面控制层
 */

public class StuMainViewModel extends ViewModel {
    /**
     * Null after a failed request. On success the list may end with the added "more" entry.
     */
    private MutableLiveData<List<NewHomeworkInfo>> mNewHwkData = new MutableLiveData<>();

    /**
     * 首页查询待提交作业，非空时在末尾追加"更多作业"入口
     */
    public Disposable requestNewHomework() {
        // The token is sent twice, once as the header and once as the access_token form parameter.
        return EasyHttp.post(Api.getServer() + "/app/zyStu/waitingSubmit")
                .headers("Authorization", ApplicationImpl.getApp().getToken())
                .params("access_token", ApplicationImpl.getApp().getToken())
                .execute(new CallBackProxy<BaseResponseData<List<NewHomeworkInfo>>, List<NewHomeworkInfo>>(new SimpleCallBack<List<NewHomeworkInfo>>() {

                    @Override
                    public void onError(ApiException e) {
                        mNewHwkData.setValue(null);
                    }

                    @Override
                    public void onSuccess(List<NewHomeworkInfo> newHomeworkInfo) {
                        // The "more" entry is appended only when there is pending homework. Three
                        // items become four with the entry last, and an empty list is published
                        // unchanged.
                        if (newHomeworkInfo.size() > 0){
                            NewHomeworkInfo moreInfo = new NewHomeworkInfo(0, 0, 0
                                    , "更多作业", "", "", "查看");
                            // A positive today_is_submit makes StuNewhomeworkAdapter clear the red
                            // dot beside the name for this entry.
                            moreInfo.setToday_is_submit(1);

                            newHomeworkInfo.add(moreInfo);
                        }
                        mNewHwkData.setValue(newHomeworkInfo);
                    }
                }) {
                });
    }

    public MutableLiveData<List<NewHomeworkInfo>> getHomeworkData() {
        return mNewHwkData;
    }

    /**
     * 查询"我的作业"数据
     */
    private MutableLiveData<ExecPagesResult> execPageList = new MutableLiveData<>();

    public Disposable requestMyExecData(int page) {
        // zy_id is fixed at "0" here, and requestHomeworkAnswers passes a real zyId to the same
        // endpoint.
        return EasyHttp.post(Api.getServer() + "/app/zySubmit/list")
                .headers("Authorization", ApplicationImpl.getApp().getToken())
                .params("page", String.valueOf(page))
                .params("page_size", "10")
                .params("type", "0")
                .params("zy_id", "0")
                .params("only_show_me", "0")
                .execute(new CallBackProxy<BaseResponseData<ExecPagesResult>, ExecPagesResult>(new SimpleCallBack<ExecPagesResult>() {

                    @Override
                    public void onError(ApiException e) {
                        execPageList.setValue(null);
                    }

                    @Override
                    public void onSuccess(ExecPagesResult result) {
                        execPageList.setValue(result);
                    }
                }) {
                });
    }

    public LiveData<ExecPagesResult> getMyExceData() {
        return execPageList;
    }

    /**
     * 查询作业回复
     */
    public Disposable requestHomeworkAnswers(int page, int zyId) {
        // Shares the endpoint and the execPageList target with requestMyExecData, and differs only
        // in the zy_id parameter.
        return EasyHttp.post(Api.getServer() + "/app/zySubmit/list")
                .headers("Authorization", ApplicationImpl.getApp().getToken())
                .params("page", String.valueOf(page))
                .params("page_size", "10")
                .params("type", "0")
                .params("zy_id", String.valueOf(zyId))
                .params("only_show_me", "0")
                .execute(new CallBackProxy<BaseResponseData<ExecPagesResult>, ExecPagesResult>(new SimpleCallBack<ExecPagesResult>() {

                    @Override
                    public void onError(ApiException e) {
                        execPageList.setValue(null);
                    }

                    @Override
                    public void onSuccess(ExecPagesResult result) {
                        execPageList.setValue(result);
                    }
                }) {
                });
    }

    public LiveData<ExecPagesResult> getAnswerData() {
        return execPageList;
    }

    /**
     * 点赞
     */
    private MutableLiveData<BaseResult> dolikeResult = new MutableLiveData<>();

    public Disposable doLikeRequest(int zy_id) {
        // zy_id is sent under the zy_submit_id parameter name.
        return EasyHttp.post(Api.getServer() + "/app/zySubmit/like")
                .headers("Authorization", ApplicationImpl.getApp().getToken())
                .params("zy_submit_id", String.valueOf(zy_id))
                .execute(new CallBackProxy<BaseResponseData<Object>, Object>(new SimpleCallBack<Object>() {

                    @Override
                    public void onError(ApiException e) {
                        dolikeResult.setValue(new BaseResult(false, e.getMessage()));
                    }

                    @Override
                    public void onSuccess(Object objects) {
                        // The success message carries the liked id as text, so an observer can
                        // tell which submission to update.
                        dolikeResult.setValue(new BaseResult(true, String.valueOf(zy_id)));
                    }
                }) {
                });
    }

    public LiveData<BaseResult> getLikeData() {
        return dolikeResult;
    }
}
