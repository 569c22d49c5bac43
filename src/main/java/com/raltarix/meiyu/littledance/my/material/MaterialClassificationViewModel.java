/*
 * Loads the category tree for a file type from the server and publishes it through LiveData.
 * Callers start the request with requestTypeTree, keep the returned Disposable to cancel it, and
 * observe getMaterialClassificationData for the result.
 */
package com.raltarix.meiyu.littledance.my.material;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.zhouyou.http.EasyHttp;
import com.zhouyou.http.callback.CallBackProxy;
import com.zhouyou.http.callback.SimpleCallBack;
import com.zhouyou.http.exception.ApiException;
import com.raltarix.meiyu.littledance.Api;
import com.raltarix.meiyu.littledance.ApplicationImpl;
import com.raltarix.meiyu.littledance.my.model.MaterialClassificationInfo;
import com.raltarix.meiyu.littledance.net.BaseResponseData;

import io.reactivex.disposables.Disposable;

import java.util.List;

public class MaterialClassificationViewModel extends ViewModel {
    private MutableLiveData<List<MaterialClassificationInfo>> myMaterialClassificationData = new MutableLiveData<>();

    /**
     * Posts file_type with the app token as the Authorization header. CallBackProxy unwraps the
     * BaseResponseData envelope into the list, and the empty trailing braces make an anonymous
     * subclass so the generic types stay readable at runtime.
     */
    public Disposable requestTypeTree(String fileType) {
        String postUrl = Api.getServer() + "/app/systemRes/typeTree";
        Disposable subscribe = EasyHttp.post(postUrl)
                .headers("Authorization", ApplicationImpl.getApp().getToken())
                .<BaseResponseData<List<MaterialClassificationInfo>>>params("file_type", fileType)
                .execute(new CallBackProxy<BaseResponseData<List<MaterialClassificationInfo>>, List<MaterialClassificationInfo>>(new SimpleCallBack<List<MaterialClassificationInfo>>() {
                    @Override
                    public void onError(ApiException e) {
                        // A failed request publishes null, so observers must treat null as an
                        // error and not as an empty list.
                        myMaterialClassificationData.setValue(null);
                    }

                    @Override
                    public void onSuccess(List<MaterialClassificationInfo> materialClassificationInfoList) {
                        myMaterialClassificationData.setValue(materialClassificationInfoList);
                    }
                }) {
                });

        return subscribe;
    }

    /**
     * Exposed as read-only LiveData so only this class sets values.
     */
    public LiveData<List<MaterialClassificationInfo>> getMaterialClassificationData() {
        return myMaterialClassificationData;
    }
}
