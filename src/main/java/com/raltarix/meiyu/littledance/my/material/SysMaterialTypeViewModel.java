/*
 * Loads data for the system material screens over HTTP and publishes the results through LiveData.
 * requestData posts a form with include[]=hot_files to the file-type list endpoint and fills
 * materialTypeResult. requestMusicTypeTreeData posts the given file_type to the type-tree endpoint
 * and fills myMaterialClassificationData. Both send the app token as the Authorization header.
 * Both return the request's Disposable so the caller can cancel it.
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
import com.raltarix.meiyu.littledance.my.model.MaterialHotFiles;
import com.raltarix.meiyu.littledance.net.BaseResponseData;

import io.reactivex.disposables.Disposable;

import java.util.List;

import okhttp3.FormBody;

public class SysMaterialTypeViewModel extends ViewModel {
    /**
     * Holds the last file-type list, or null after a failed request, so observers must handle
     * null.
     */
    private MutableLiveData<List<MaterialHotFiles>> materialTypeResult = new MutableLiveData<>();
    private MutableLiveData<List<MaterialClassificationInfo>> myMaterialClassificationData = new MutableLiveData<>();

    public Disposable requestData() {
        FormBody formBody = new FormBody.Builder()
                .add("include[]", "hot_files")
                .build();
        return EasyHttp.post(Api.getServer() + "/app/systemRes/fileTypeList")
                .headers("Authorization", ApplicationImpl.getApp().getToken())
                .requestBody(formBody)
                .execute(new CallBackProxy<BaseResponseData<List<MaterialHotFiles>>, List<MaterialHotFiles>>(new SimpleCallBack<List<MaterialHotFiles>>() {
                    @Override
                    public void onError(ApiException e) {
                        // An error is published as null rather than an empty list, and this
                        // replaces any earlier successful value.
                        materialTypeResult.setValue(null);
                    }

                    @Override
                    public void onSuccess(List<MaterialHotFiles> result) {
                        materialTypeResult.setValue(result);
                    }
                }) {
                });
    }

    public Disposable requestMusicTypeTreeData(String materialType) {
        return EasyHttp.post(Api.getServer() + "/app/systemRes/typeTree")
                .headers("Authorization", ApplicationImpl.getApp().getToken())
                .params("file_type", materialType)
                .execute(new CallBackProxy<BaseResponseData<List<MaterialClassificationInfo>>, List<MaterialClassificationInfo>>(new SimpleCallBack<List<MaterialClassificationInfo>>() {
                    @Override
                    public void onError(ApiException e) {
                        // As with requestData, failure is published as null.
                        myMaterialClassificationData.setValue(null);
                    }

                    @Override
                    public void onSuccess(List<MaterialClassificationInfo> result) {
                        myMaterialClassificationData.setValue(result);
                    }
                }) {
                });
    }

    /**
     * Exposed as read-only LiveData so only this ViewModel can set the value.
     */
    public LiveData<List<MaterialHotFiles>> getMaterialTypeData() {
        return materialTypeResult;
    }

    public LiveData<List<MaterialClassificationInfo>> getMusicTypeTreeData() {
        return myMaterialClassificationData;
    }
}
