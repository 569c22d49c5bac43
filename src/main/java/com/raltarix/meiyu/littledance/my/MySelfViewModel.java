/*
 * Holds LiveData for the personal page: a menu list built locally from the user's role, plus the
 * results of five POST requests. Each request method sends the app token in the Authorization
 * header and returns the Disposable so the caller can cancel. It writes the unwrapped result to
 * its LiveData, and writes null on error, or false for the device-token bind. Observers tell a
 * failure from a success by that null or false. The callbacks use setValue, which LiveData allows
 * only on the main thread.
 */
package com.raltarix.meiyu.littledance.my;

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
import com.raltarix.meiyu.littledance.R;
import com.raltarix.meiyu.littledance.my.model.ChangChildResult;
import com.raltarix.meiyu.littledance.my.model.MyChildrenInfo;
import com.raltarix.meiyu.littledance.my.model.MySelfInfo;
import com.raltarix.meiyu.littledance.my.model.MySettingsInfo;
import com.raltarix.meiyu.littledance.my.model.StudyData;
import com.raltarix.meiyu.littledance.net.BaseResponseData;
import com.raltarix.meiyu.littledance.utils.SPUtils;
import com.raltarix.meiyu.littledance.utils.XLog;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MySelfViewModel extends ViewModel {

    private MutableLiveData<List<MySettingsInfo>> mySettingsLiveData = new MutableLiveData<>();
    private MutableLiveData<List<MyChildrenInfo>> myChildrenList     = new MutableLiveData<>();
    /**
     * On error this is set to null, but a successful null response leaves the earlier value, so
     * observers get no update.
     */
    private MutableLiveData<MySelfInfo> MySelfData = new MutableLiveData<>();
    private MutableLiveData<StudyData>             mStudyData = new MutableLiveData<>();
    private MutableLiveData<ChangChildResult>      mChangChildResult = new MutableLiveData<>();
    /**
     * True only when the bind response's JSON "code" is 200.
     */
    private MutableLiveData<Boolean>               bBindDeviceTokenOk = new MutableLiveData<>();



    /**
     * 设置 Item 列表
     */
    public void requestItemData(String role) {
        // Built from the role: "teacher" gives exercise, material, favourites, class and help (5
        // rows); "manager_teacher" gives material but no class (4); any other non-null role gives
        // class but no material (4); null gives exercise, favourites and help only (3).
        List<MySettingsInfo> dataList = new ArrayList<>();
        dataList.add(new MySettingsInfo(R.drawable.my_exercise, "我的练习"));

        if (role != null && (role.equals("teacher") || role.equals("manager_teacher"))){
            dataList.add(new MySettingsInfo(R.drawable.ic_material, "教学素材"));
        }

        dataList.add(new MySettingsInfo(R.drawable.my_love, "我的收藏"));

        if (role != null && !role.equals("manager_teacher"))
           dataList.add(new MySettingsInfo(R.drawable.my_member, "我的班级"));

        dataList.add(new MySettingsInfo(R.drawable.my_help, "使用帮助"));
        mySettingsLiveData.setValue(dataList);
    }

    /**
     * 请求个人信息
     */
    public Disposable requestMySelfInfo() {

        PostRequest requestMyPageInfo = EasyHttp.post(Api.getServer()+"/app/my/info")
                .headers("Authorization", ApplicationImpl.getApp().getToken());

        return requestMyPageInfo.execute(new CallBackProxy<BaseResponseData<MySelfInfo>, MySelfInfo>
                (new SimpleCallBack<MySelfInfo>() {
            @Override
            public void onError(ApiException e) {
                XLog.e("获取个人信息失败: " + e.toString());
                MySelfData.setValue(null);
            }

            @Override
            public void onSuccess(MySelfInfo response) {
                MySelfInfo mySelfInfo = response;
                if (mySelfInfo == null) return;
                MySelfData.setValue(mySelfInfo);
            }
        }) {
        });

    }
    /**
     * The user id is sent as a string form parameter; a successful response is stored even if
     * null.
     */
    public Disposable requestStudyData(int userid) {
        PostRequest requestStudyData = EasyHttp.post(Api.getServer()+"/app/user/learnData")
                .headers("Authorization", ApplicationImpl.getApp().getToken())
                .params("user_id", String.valueOf(userid));

        return requestStudyData.execute(new CallBackProxy<BaseResponseData<StudyData>, StudyData>
                (new SimpleCallBack<StudyData>() {
            @Override
            public void onError(ApiException e) {
                mStudyData.setValue(null);
            }

            @Override
            public void onSuccess(StudyData response) {
                StudyData studyData = response;
                mStudyData.setValue(studyData);
            }
        }) {
        });

    }

    public Disposable requestBindDeviceToken(){

        // The device token read from shared preferences under "key_sp_device_token"; if none was
        // saved, an empty string is sent.
        String token = SPUtils.getInstance().getString("key_sp_device_token", "");
        PostRequest postRequest = EasyHttp.post(Api.getServer()+"/app/user/bindDeviceToken")
                .headers("Authorization", ApplicationImpl.getApp().getToken())
                .params("device_token", token);

        return postRequest.execute(new CallBackProxy<BaseResponseData<String>, String>
                (new SimpleCallBack<String>() {
            @Override
            public void onError(ApiException e) {
                XLog.d("绑定设备token失败:");
                bBindDeviceTokenOk.setValue(false);
            }

            @Override
            public void onSuccess(String response) {
                // The response string is parsed as JSON. Invalid JSON or a missing "code" leaves
                // -1, so the result is false.
                int code = -1;
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    code = jsonObject.getInt("code");
                    XLog.d("code:"+code);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if(code == 200) {
                    XLog.d("绑定设备token成功:"+response.toString());
                    bBindDeviceTokenOk.setValue(true);
                }
                else
                    bBindDeviceTokenOk.setValue(false);
            }
        }) {
        });
    }

    public Disposable requestMyChildrenList(){
        PostRequest postRequest = EasyHttp.post(Api.getServer()+"/app/user/children")
                .headers("Authorization", ApplicationImpl.getApp().getToken());

        return postRequest.execute(new CallBackProxy<BaseResponseData<List<MyChildrenInfo>>, List<MyChildrenInfo>>
                (new SimpleCallBack<List<MyChildrenInfo>>() {
            @Override
            public void onError(ApiException e) {
                myChildrenList.setValue(null);
            }

            @Override
            public void onSuccess(List<MyChildrenInfo> response) {
                List<MyChildrenInfo> data = response;
                myChildrenList.setValue(data);
            }
        }) {
        });
    }

    /**
     * Sends the child's id and the stored device token together, the same token source as
     * requestBindDeviceToken.
     */
    public Disposable requestChangeChildren(int child_uid){

        String token = SPUtils.getInstance().getString("key_sp_device_token", "");
        PostRequest postRequest = EasyHttp.post(Api.getServer()+"/app/user/changChild")
                .headers("Authorization", ApplicationImpl.getApp().getToken())
                .params("user_id", String.valueOf(child_uid))
                .params("device_token", token);

        return postRequest.execute(new CallBackProxy<BaseResponseData<ChangChildResult>, ChangChildResult>
                (new SimpleCallBack<ChangChildResult>() {
            @Override
            public void onError(ApiException e) {
                mChangChildResult.setValue(null);
            }

            @Override
            public void onSuccess(ChangChildResult response) {
                ChangChildResult data = response;
                mChangChildResult.setValue(data);
            }
        }) {
        });
    }

    public LiveData<List<MySettingsInfo>> getMySettingsLiveData() {
        return mySettingsLiveData;
    }

    /**
     * Gives the MutableLiveData itself, so callers can also set this value, unlike the LiveData
     * getters.
     */
    public MutableLiveData<MySelfInfo> getMySelfData() {
        return MySelfData;
    }

    public MutableLiveData<StudyData> getStudyData(){ return  mStudyData;}

    public LiveData<List<MyChildrenInfo>> getMyChildrenListData(){
        return myChildrenList;
    }

    public MutableLiveData<ChangChildResult> getChangChildResult(){
        return mChangChildResult;
    }

    public MutableLiveData<Boolean> getBindDeviceTokenResult(){
        return bBindDeviceTokenOk;
    }

}
