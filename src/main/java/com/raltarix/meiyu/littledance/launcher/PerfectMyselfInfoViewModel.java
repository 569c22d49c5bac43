/*
 * Backs the profile-completion screen by building the height and weight picker lists locally and
 * sending two authorized POST requests through EasyHttp, one that uploads an image and one that
 * submits the profile fields. Each operation reports only through its own LiveData field, so a
 * caller observes the matching getter and then calls the method. Network outcomes arrive as a
 * BaseResult holding a success flag and a message. Both request methods return the Disposable so
 * the caller can cancel a request that is still running.
 */
package com.raltarix.meiyu.littledance.launcher;

import android.text.TextUtils;

import androidx.lifecycle.MutableLiveData;

import com.zhouyou.http.EasyHttp;
import com.zhouyou.http.callback.CallBackProxy;
import com.zhouyou.http.callback.SimpleCallBack;
import com.zhouyou.http.exception.ApiException;
import com.zhouyou.http.model.HttpParams;
import com.raltarix.meiyu.littledance.Api;
import com.raltarix.meiyu.littledance.ApplicationImpl;
import com.raltarix.meiyu.littledance.base.BaseViewModel;
import com.raltarix.meiyu.littledance.launcher.model.FileResult;
import com.raltarix.meiyu.littledance.launcher.model.HeightInfo;
import com.raltarix.meiyu.littledance.launcher.model.WeightInfo;
import com.raltarix.meiyu.littledance.net.BaseResponseData;
import com.raltarix.meiyu.littledance.net.BaseResult;
import com.raltarix.meiyu.littledance.utils.BitmapUtil;

import io.reactivex.disposables.Disposable;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PerfectMyselfInfoViewModel extends BaseViewModel {

    /**
     * Outcome of perfectMySelfInfo: the message is empty on success and holds the exception text
     * on failure.
     */
    private MutableLiveData<BaseResult> mLiveData = new MutableLiveData<>();
    /**
     * Outcome of uploadFile: on success the message carries the new file id as a decimal string,
     * not readable text.
     */
    private MutableLiveData<BaseResult> mFileData = new MutableLiveData<>();
    private MutableLiveData<List<HeightInfo>> mHeightData = new MutableLiveData<>();
    private MutableLiveData<List<WeightInfo>> mWeightData = new MutableLiveData<>();

    /**
     * Publishes 270 entries for heights 30 to 299 inclusive, each labelled with its value plus
     * "CM", so 30 becomes "30CM"; LiveData.setValue must run on the main thread.
     */
    public void initHeightData() {
        List<HeightInfo> list = new ArrayList<>();
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 30; i < 300; i++) {
            // The builder is reused on every pass, so it has to be emptied first or each label
            // would carry all the earlier numbers.
            stringBuilder.delete(0, stringBuilder.length());
            stringBuilder.append(i);
            stringBuilder.append("CM");
            list.add(new HeightInfo(i, stringBuilder.toString()));
        }
        mHeightData.setValue(list);
    }

    /**
     * Same pattern for weight: 245 entries from 5 to 249, labelled like "5KG".
     */
    public void initWeightData() {
        List<WeightInfo> list = new ArrayList<>();
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 5; i < 250; i++) {
            stringBuilder.delete(0, stringBuilder.length());
            stringBuilder.append(i);
            stringBuilder.append("KG");
            list.add(new WeightInfo(i, stringBuilder.toString()));
        }
        mWeightData.setValue(list);
    }

    public Disposable perfectMySelfInfo(String app_user_type, String nickname,
                                        String sex, String birthday, String height,
                                        String weight, String address, String avatar_file_id) {
        HttpParams params = new HttpParams();
        params.put("client_type", "app");
        params.put("app_user_type", app_user_type);
        params.put("nickname", nickname);
        params.put("sex", sex);
        params.put("birthday", birthday);
        params.put("height", height);
        params.put("weight", weight);
        params.put("address", address);
        // The avatar id is optional and is left out entirely when null or empty, while every other
        // field is sent even when empty.
        if (!TextUtils.isEmpty(avatar_file_id)) {
            params.put("avatar_file_id", avatar_file_id);
        }
        // The trailing empty braces on CallBackProxy create an anonymous subclass, which keeps the
        // generic type arguments in its class signature at runtime.
        return EasyHttp.post(Api.getServer() + "/app/user/perfectInfo")
                .headers("Authorization", ApplicationImpl.getApp().getToken())
                .params(params)
                .execute(new CallBackProxy<BaseResponseData<Object>, Object>(new SimpleCallBack<Object>() {
                    @Override
                    public void onError(ApiException e) {
                        mLiveData.setValue(new BaseResult(false, e.getMessage()));
                    }

                    @Override
                    public void onSuccess(Object o) {
                        mLiveData.setValue(new BaseResult(true, ""));
                    }
                }) {
                });
    }

    /**
     * Gets the image bytes from BitmapUtil.compress or as raw file bytes, depending on reCompress,
     * then posts them as a multipart file under the original file name.
     */
    public Disposable uploadFile(File file, boolean reCompress) {
        byte[] bytes;
        if (reCompress) {
            bytes = BitmapUtil.compress(file);
        } else {
            bytes = BitmapUtil.getByteArrayFromFile(file);
        }
        // When no bytes could be read, it returns null without sending a request or updating
        // mFileData, so callers must check the return value instead of waiting on the observer.
        if (bytes == null) {
            return null;
        }
        return EasyHttp.post(Api.getServer() + "/upload")
                .headers("Authorization", ApplicationImpl.getApp().getToken())
                .params("client_type", "app")
                .params("scene_type", "3")
                .params("file", bytes, file.getName(), null)
                .params("file_type", "image")
                .execute(new CallBackProxy<BaseResponseData<FileResult>, FileResult>(new SimpleCallBack<FileResult>() {
                    @Override
                    public void onError(ApiException e) {
                        mFileData.setValue(new BaseResult(false, e.getMessage()));
                    }

                    @Override
                    public void onSuccess(FileResult fileResult) {
                        // A successful response without a payload is still reported as a failure.
                        if (fileResult == null) {
                            mFileData.setValue(new BaseResult(false, "上传文件出现错误"));
                            return;
                        }
                        int file_id = fileResult.getId();
                        mFileData.setValue(new BaseResult(true, String.valueOf(file_id)));
                    }
                }) {
                });
    }

    /**
     * The getters hand out the mutable holders themselves, so any caller can also set values on
     * them.
     */
    public MutableLiveData<BaseResult> getLiveData() {
        return mLiveData;
    }

    public MutableLiveData<BaseResult> getFileData() {
        return mFileData;
    }

    public MutableLiveData<List<HeightInfo>> getHeightData() {
        return mHeightData;
    }

    public MutableLiveData<List<WeightInfo>> getWeightData() {
        return mWeightData;
    }
}
