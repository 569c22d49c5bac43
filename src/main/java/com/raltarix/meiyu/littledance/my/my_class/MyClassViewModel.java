/*
 * Loads the user's class list and one class's member lists over HTTP with EasyHttp, and publishes
 * each result through its own LiveData. Each request sends the app token as Authorization and
 * unwraps BaseResponseData through CallBackProxy. It stores the payload on success or null on
 * error, so observers must read null as a failed load. buildClassMemberListviewData flattens
 * teacher and student lists into the header-plus-rows list that MyClassMemberAdapter expects, and
 * the returned Disposable lets the caller cancel a request.
 */
package com.raltarix.meiyu.littledance.my.my_class;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.chad.library.adapter.base.entity.node.BaseNode;
import com.zhouyou.http.EasyHttp;
import com.zhouyou.http.callback.CallBackProxy;
import com.zhouyou.http.callback.SimpleCallBack;
import com.zhouyou.http.exception.ApiException;
import com.raltarix.meiyu.littledance.Api;
import com.raltarix.meiyu.littledance.ApplicationImpl;
import com.raltarix.meiyu.littledance.my.model.UserInfoItem;
import com.raltarix.meiyu.littledance.net.BaseResponseData;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

public class MyClassViewModel extends ViewModel {
    /**
     * Holds no value until the first requestMyClassData call finishes. After that it holds the
     * server list, or null after an error.
     */
    private MutableLiveData<List<MyClassListInfo>> myClassList = new MutableLiveData<>();
    /**
     * Same rule as myClassList, fed by requestClassMemberData.
     */
    private MutableLiveData<ClassInfoResult> mClassInfoResult = new MutableLiveData<>();

    /**
     * Posts to /app/my/schoolClient with only the Authorization header and no form parameters.
     */
    public Disposable requestMyClassData() {
        return EasyHttp.post(Api.getServer() + "/app/my/schoolClient")
                .headers("Authorization", ApplicationImpl.getApp().getToken())
                .execute(new CallBackProxy<BaseResponseData<List<MyClassListInfo>>, List<MyClassListInfo>>(new SimpleCallBack<List<MyClassListInfo>>() {
                    @Override
                    public void onError(ApiException e) {
                        // An error is stored as null, not an empty list, so observers can tell a
                        // failed load from an empty class list.
                        myClassList.setValue(null);
                    }

                    @Override
                    public void onSuccess(List<MyClassListInfo> myClassListInfos) {
                        // LiveData.setValue throws off the main thread, so this relies on the
                        // callback running there.
                        myClassList.setValue(myClassListInfos);
                    }
                }) {
                });
    }

    /**
     * Sends school_client_id as a string form field; for example, 12 is sent as "12".
     */
    public Disposable requestClassMemberData(int schoolClientId) {
        return EasyHttp.post(Api.getServer() + "/app/my/stuList")
                .headers("Authorization", ApplicationImpl.getApp().getToken())
                .params("school_client_id", String.valueOf(schoolClientId))
                .execute(new CallBackProxy<BaseResponseData<ClassInfoResult>, ClassInfoResult>(new SimpleCallBack<ClassInfoResult>() {
                    @Override
                    public void onError(ApiException e) {
                        // A failed member request clears any earlier result to null instead of
                        // keeping the previous class's data.
                        mClassInfoResult.setValue(null);
                    }

                    @Override
                    public void onSuccess(ClassInfoResult classInfoResult) {
                        mClassInfoResult.setValue(classInfoResult);
                    }
                }) {
                });
    }

    /**
     * Teachers come before students, even though the student list is the first parameter. Each
     * non-empty group gets a ClassMemberTypeItem header ("老师" or "学生") followed by its members,
     * and null or empty groups add nothing. For example, 2 teachers and 3 students give 7 nodes:
     * header, 2 teachers, header, 3 students.
     */
    public List<BaseNode> buildClassMemberListviewData(List<UserInfoItem> stuList, List<UserInfoItem> teaList) {
        List<BaseNode> members = new ArrayList<>();
        if (teaList != null && teaList.size() > 0) {
            members.add(new ClassMemberTypeItem("老师"));
            for (int index_tea = 0; index_tea < teaList.size(); index_tea++) {
                members.add(teaList.get(index_tea));
            }
        }
        if (stuList != null && stuList.size() > 0) {
            members.add(new ClassMemberTypeItem("学生"));
            for (int index_stu = 0; index_stu < stuList.size(); index_stu++) {
                members.add(stuList.get(index_stu));
            }
        }
        return members;
    }

    /**
     * Exposed only as read-only LiveData, so observers cannot set values.
     */
    public LiveData<List<MyClassListInfo>> getMyClassListData() {
        return myClassList;
    }

    public LiveData<ClassInfoResult> getClassInfoResultData() {
        return mClassInfoResult;
    }
}
