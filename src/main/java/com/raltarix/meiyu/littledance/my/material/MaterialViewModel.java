/*
 * Wraps the material list, favourite list and favourite toggle requests to the server, each
 * publishing its outcome into its own LiveData. Every request sends the app token as the
 * Authorization header, runs asynchronously and returns a Disposable the caller can keep to cancel
 * it. List requests publish a MaterialResult, or null on failure; favourite changes publish a
 * BaseResult flag, with the error message on failure. Both requestData overloads write to the same
 * LiveData, so observers cannot tell which call produced a value, and the last one to finish wins.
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
import com.raltarix.meiyu.littledance.my.model.MaterialResult;
import com.raltarix.meiyu.littledance.net.BaseResponseData;
import com.raltarix.meiyu.littledance.net.BaseResult;

import io.reactivex.disposables.Disposable;

public class MaterialViewModel extends ViewModel {
    /**
     * Outcome of the latest requestAddMyLoveData call.
     */
    private MutableLiveData<BaseResult> addLoveResult = new MutableLiveData<>();
    private MutableLiveData<BaseResult> removeLoveResult = new MutableLiveData<>();

    /**
     * Shared by both requestData overloads.
     */
    private MutableLiveData<MaterialResult> myMaterialData = new MutableLiveData<>();
    private MutableLiveData<MaterialResult> myLoveMaterialData = new MutableLiveData<>();

    /**
     * Pages through one category by type_id, ten items per page; the page number is sent as given,
     * so its base follows the server.
     */
    public Disposable requestData(int pageIndex, int typeId) {
        String postUrl = Api.getServer() + "/app/systemRes/list";
        Disposable subscribe = EasyHttp.post(postUrl)
                .headers("Authorization", ApplicationImpl.getApp().getToken())
                .<BaseResponseData<MaterialResult>>params("type_id", String.valueOf(typeId))
                .<BaseResponseData<MaterialResult>>params("page", String.valueOf(pageIndex))
                .<BaseResponseData<MaterialResult>>params("page_size", "10")
                .execute(new CallBackProxy<BaseResponseData<MaterialResult>, MaterialResult>(new SimpleCallBack<MaterialResult>() {
                    @Override
                    public void onError(ApiException e) {
                        // Null marks failure, so observers must handle it separately from an empty
                        // page.
                        myMaterialData.setValue(null);
                    }

                    @Override
                    public void onSuccess(MaterialResult materialResult) {
                        myMaterialData.setValue(materialResult);
                    }
                }) {
                });

        return subscribe;
    }

    /**
     * Same endpoint as the other overload, but filters by file type and a type id path in place of
     * a single type_id.
     */
    public Disposable requestData(String fileType, int pageIndex, String typeIdPath) {
        String postUrl = Api.getServer() + "/app/systemRes/list";
        Disposable subscribe = EasyHttp.post(postUrl)
                .headers("Authorization", ApplicationImpl.getApp().getToken())
                .<BaseResponseData<Object>>params("file_type", fileType)
                .<BaseResponseData<Object>>params("type_id_path", typeIdPath)
                .<BaseResponseData<Object>>params("page", String.valueOf(pageIndex))
                .<BaseResponseData<Object>>params("page_size", "10")
                .execute(new CallBackProxy<BaseResponseData<MaterialResult>, MaterialResult>(new SimpleCallBack<MaterialResult>() {
                    @Override
                    public void onError(ApiException e) {
                        myMaterialData.setValue(null);
                    }

                    @Override
                    public void onSuccess(MaterialResult materialResult) {
                        myMaterialData.setValue(materialResult);
                    }
                }) {
                });

        return subscribe;
    }

    /**
     * Fetches the user's collected materials of one file type, ten per page, into
     * myLoveMaterialData.
     */
    public Disposable requestMyLoveData(String fileType, int pageIndex) {
        String postUrl = Api.getServer() + "/app/systemRes/collection";
        Disposable subscribe = EasyHttp.post(postUrl)
                .headers("Authorization", ApplicationImpl.getApp().getToken())
                .<BaseResponseData<MaterialResult>>params("file_type", fileType)
                .<BaseResponseData<MaterialResult>>params("page", String.valueOf(pageIndex))
                .<BaseResponseData<MaterialResult>>params("page_size", "10")
                .execute(new CallBackProxy<BaseResponseData<MaterialResult>, MaterialResult>(new SimpleCallBack<MaterialResult>() {
                    @Override
                    public void onError(ApiException e) {
                        myLoveMaterialData.setValue(null);
                    }

                    @Override
                    public void onSuccess(MaterialResult materialResult) {
                        myLoveMaterialData.setValue(materialResult);
                    }
                }) {
                });

        return subscribe;
    }

    /**
     * Sends only res_id; success publishes true with an empty message.
     */
    public Disposable requestAddMyLoveData(int resId) {
        String postUrl = Api.getServer() + "/app/systemRes/collect";
        Disposable subscribe = EasyHttp.post(postUrl)
                .headers("Authorization", ApplicationImpl.getApp().getToken())
                .<BaseResponseData<Object>>params("res_id", String.valueOf(resId))
                .execute(new CallBackProxy<BaseResponseData<Object>, Object>(new SimpleCallBack<Object>() {
                    @Override
                    public void onError(ApiException e) {
                        // Keeps the ApiException message so the UI can show why the request
                        // failed.
                        addLoveResult.setValue(new BaseResult(false, e.getMessage()));
                    }

                    @Override
                    public void onSuccess(Object o) {
                        addLoveResult.setValue(new BaseResult(true, ""));
                    }
                }) {
                });

        return subscribe;
    }

    /**
     * Publishes into removeLoveResult, separate from additions, so observers of one do not receive
     * the other's results.
     */
    public Disposable requestRemoveMyLoveData(int resId) {
        String postUrl = Api.getServer() + "/app/systemRes/collect";
        Disposable subscribe = EasyHttp.post(postUrl)
                .headers("Authorization", ApplicationImpl.getApp().getToken())
                .<BaseResponseData<Object>>params("res_id", String.valueOf(resId))
                .execute(new CallBackProxy<BaseResponseData<Object>, Object>(new SimpleCallBack<Object>() {
                    @Override
                    public void onError(ApiException e) {
                        removeLoveResult.setValue(new BaseResult(false, e.getMessage()));
                    }

                    @Override
                    public void onSuccess(Object o) {
                        removeLoveResult.setValue(new BaseResult(true, ""));
                    }
                }) {
                });

        return subscribe;
    }


    public LiveData<MaterialResult> getMyMaterialData() {
        return myMaterialData;
    }

    public LiveData<MaterialResult> getMyLoveMaterialData() {
        return myLoveMaterialData;
    }

    /**
     * Returned as MutableLiveData, so callers can also set or reset the value.
     */
    public MutableLiveData<BaseResult> getAddLoveResult() {
        return addLoveResult;
    }

    public MutableLiveData<BaseResult> getRemoveLoveResult() {
        return removeLoveResult;
    }
}
