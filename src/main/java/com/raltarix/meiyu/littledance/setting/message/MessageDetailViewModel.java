/*
 * Holds three independent server lookups: a notice's detail, an exercise submission and a
 * student's homework. Each is a POST that carries the app token in the Authorization header and
 * publishes its parsed payload to its own LiveData. CallBackProxy unwraps the BaseResponseData
 * envelope, and every failure is reported by posting null, so observers must treat null as an
 * error. Each request method returns EasyHttp's Disposable and leaves it to the caller to keep or
 * drop.
 */
package com.raltarix.meiyu.littledance.setting.message;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.zhouyou.http.EasyHttp;
import com.zhouyou.http.callback.CallBackProxy;
import com.zhouyou.http.callback.SimpleCallBack;
import com.zhouyou.http.exception.ApiException;
import com.raltarix.meiyu.littledance.Api;
import com.raltarix.meiyu.littledance.ApplicationImpl;
import com.raltarix.meiyu.littledance.base.BaseViewModel;
import com.raltarix.meiyu.littledance.homework.model.ExerciseDetail;
import com.raltarix.meiyu.littledance.homework.model.HwkDetail_Stu;
import com.raltarix.meiyu.littledance.net.BaseResponseData;
import com.raltarix.meiyu.littledance.setting.model.MessageInfo;

import io.reactivex.disposables.Disposable;

public class MessageDetailViewModel extends BaseViewModel {
    /**
     * Notice detail, observed by MessageDetailActivity, which ignores null values.
     */
    private MutableLiveData<MessageInfo> mData = new MutableLiveData<>();
    private MutableLiveData<ExerciseDetail> execData = new MutableLiveData<>();
    private MutableLiveData<HwkDetail_Stu> hwkDetail = new MutableLiveData<>();

    /**
     * An id or batch id of 0 goes out as an empty string rather than "0". When the page is opened
     * from MessageListActivity only the id is set, so batch_id is sent empty.
     */
    public Disposable requestData(int id, int batchId) {
        return EasyHttp.post(Api.getServer() + "/app/notice/show")
                .headers("Authorization", ApplicationImpl.getApp().getToken())
                .params("client_type", "app")
                .params("id", id == 0 ? "" : String.valueOf(id))
                .params("batch_id", batchId == 0 ? "" : String.valueOf(batchId))
                .execute(new CallBackProxy<BaseResponseData<MessageInfo>, MessageInfo>(new SimpleCallBack<MessageInfo>() {
                    @Override
                    public void onError(ApiException e) {
                        // Null stands for failure, and the ApiException details are not passed on.
                        mData.setValue(null);
                    }

                    @Override
                    public void onSuccess(MessageInfo mdata) {
                        mData.setValue(mdata);
                    }
                }) {
                });
    }

    /**
     * Returned as mutable, so callers can also post to it, unlike the two read-only getters below.
     */
    public MutableLiveData<MessageInfo> getDetailData() {
        return mData;
    }

    public Disposable requestExerciseInfo(int id) {
        return EasyHttp.post(Api.getServer() + "/app/zySubmit/show")
                .headers("Authorization", ApplicationImpl.getApp().getToken())
                .params("zy_submit_id", String.valueOf(id))
                .execute(new CallBackProxy<BaseResponseData<ExerciseDetail>, ExerciseDetail>(new SimpleCallBack<ExerciseDetail>() {
                    @Override
                    public void onError(ApiException e) {
                        execData.setValue(null);
                    }

                    @Override
                    public void onSuccess(ExerciseDetail exerciseInfo) {
                        execData.setValue(exerciseInfo);
                    }
                }) {
                });
    }

    public LiveData<ExerciseDetail> getExerciseInfo() {
        return execData;
    }

    public Disposable requestHomeworkInfo(int id) {
        return EasyHttp.post(Api.getServer() + "/app/zyStu/show")
                .headers("Authorization", ApplicationImpl.getApp().getToken())
                .params("zy_id", String.valueOf(id))
                .execute(new CallBackProxy<BaseResponseData<HwkDetail_Stu>, HwkDetail_Stu>(new SimpleCallBack<HwkDetail_Stu>() {
                    @Override
                    public void onError(ApiException e) {
                        // A failed homework request also posts null, clearing any earlier result.
                        hwkDetail.setValue(null);
                    }

                    @Override
                    public void onSuccess(HwkDetail_Stu hwkDetail_stu) {
                        hwkDetail.setValue(hwkDetail_stu);
                    }
                }) {
                });
    }

    public LiveData<HwkDetail_Stu> getHomeworkInfo() {
        return hwkDetail;
    }
}
