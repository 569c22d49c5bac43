/*
 * Fetches one page of the user's exercise submissions for a year from the server and publishes the
 * result through a LiveData that MyExerciseActivity observes. Each call posts one value: the
 * parsed page on success, or null on error.
 */
package com.raltarix.meiyu.littledance.my.exercise;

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
import com.raltarix.meiyu.littledance.net.BaseResponseData;

import io.reactivex.disposables.Disposable;

public class MyExerciseViewModel extends ViewModel {
    /**
     * Holds the latest page result; null signals a failed request.
     */
    private MutableLiveData<ExecPagesResult> execPageList;
    public MyExerciseViewModel() {
        execPageList = new MutableLiveData<>();
    }

    public Disposable requestMyExecData(int year, int pageIndex) {
        // Sends the stored token as the Authorization header and asks for ten records per page; a
        // caller can use the returned Disposable to cancel the request.
        return EasyHttp.post(Api.getServer() + "/app/zySubmit/list")
                .headers("Authorization", ApplicationImpl.getApp().getToken())
                .params("page", String.valueOf(pageIndex))
                .params("page_size", "10")
                .params("type", "0")
                .params("zy_id", "0")
                .params("year", String.valueOf(year))
                .params("only_show_me", "0")
                .execute(new CallBackProxy<BaseResponseData<ExecPagesResult>, ExecPagesResult>(new SimpleCallBack<ExecPagesResult>() {
                    @Override
                    public void onError(ApiException e) {
                        // setValue, unlike postValue, must be called on the main thread.
                        execPageList.setValue(null);
                    }

                    @Override
                    public void onSuccess(ExecPagesResult pageInfo) {
                        execPageList.setValue(pageInfo);
                    }
                }) {
                });
    }

    public LiveData<ExecPagesResult> getMyExceData() {
        return this.execPageList;
    }
}
