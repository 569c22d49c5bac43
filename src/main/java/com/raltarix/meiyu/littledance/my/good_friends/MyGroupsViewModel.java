/*
 * Loads and edits the user's friend groups (tags) through four POST requests, each sent with the
 * app token in an Authorization header. Each request parses the response and writes the outcome
 * into its own LiveData, which screens observe through the matching getter. The list requests
 * publish null on error. Edit and delete publish a BaseResult holding a success flag and a
 * message. Every request method returns its Disposable so the caller can cancel it.
 */
package com.raltarix.meiyu.littledance.my.good_friends;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.google.gson.Gson;
import com.zhouyou.http.EasyHttp;
import com.zhouyou.http.callback.CallBackProxy;
import com.zhouyou.http.callback.SimpleCallBack;
import com.zhouyou.http.exception.ApiException;
import com.raltarix.meiyu.littledance.Api;
import com.raltarix.meiyu.littledance.ApplicationImpl;
import com.raltarix.meiyu.littledance.my.model.GroupInfo;
import com.raltarix.meiyu.littledance.my.model.UserInfoItem;
import com.raltarix.meiyu.littledance.net.BaseResponseData;
import com.raltarix.meiyu.littledance.net.BaseResult;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

public class MyGroupsViewModel extends ViewModel {
    /**
     * Holds the latest group list; it is set to null when the request fails, so observers must
     * handle null separately from an empty list.
     */
    private MutableLiveData<List<GroupInfo>> groupLiveData = new MutableLiveData<>();
    private MutableLiveData<List<UserInfoItem>> friendsData = new MutableLiveData<>();
    private MutableLiveData<BaseResult> editGroupResult = new MutableLiveData<>();
    private MutableLiveData<BaseResult> delGroupResult = new MutableLiveData<>();

    public Disposable requestMyGroups() {
        // The token goes both in the header and as the access_token form parameter. The empty
        // braces after CallBackProxy create an anonymous subclass, so
        // BaseResponseData<List<GroupInfo>> survives erasure and can be read by reflection to
        // parse the response.
        return EasyHttp.post(Api.getServer() + "/app/friendTag/list")
                .headers("Authorization", ApplicationImpl.getApp().getToken())
                .params("access_token", ApplicationImpl.getApp().getToken())
                .execute(new CallBackProxy<BaseResponseData<List<GroupInfo>>, List<GroupInfo>>(
                        new SimpleCallBack<List<GroupInfo>>() {
                            @Override
                            public void onError(ApiException e) {
                                // Null signals failure here; the exception's message is not kept.
                                groupLiveData.setValue(null);
                            }

                            @Override
                            public void onSuccess(List<GroupInfo> data) {
                                groupLiveData.setValue(data);
                            }
                        }) {
                });
    }

    public LiveData<List<GroupInfo>> getGroupsLiveData() {
        return groupLiveData;
    }

    /**
     * Fetches the friends in one group, sent as the tag_id form parameter; unlike requestMyGroups,
     * the token is sent only in the header.
     */
    public Disposable requestUserOfGroup(int groupId){
        return EasyHttp.post(Api.getServer() + "/app/friend/list")
                .headers("Authorization", ApplicationImpl.getApp().getToken())
                .params("tag_id", String.valueOf(groupId))
                .execute(new CallBackProxy<BaseResponseData<List<UserInfoItem>>, List<UserInfoItem>>(
                        new SimpleCallBack<List<UserInfoItem>>() {
                            @Override
                            public void onError(ApiException e) {
                                friendsData.setValue(null);
                            }

                            @Override
                            public void onSuccess(List<UserInfoItem> data) {
                                friendsData.setValue(data);
                            }
                        }) {
                });
    }

    public LiveData<List<UserInfoItem>> getFriendsLiveData(){
        return friendsData;
    }

    /**
     * Sends a JSON body rather than form parameters: the Gson output of EditGroupReq, such as
     * {"tag_name":"Family","tag_id":5,"friends_user_id":[3,7]} for id 5, name "Family" and ids
     * [3,7].
     */
    public Disposable editGroup(int id, String groupName, ArrayList<Integer> ids){
        EditGroupReq req = new EditGroupReq(id, groupName, ids);
        return EasyHttp.post(Api.getServer() + "/app/friendTag/addOrUpdate")
                .headers("Authorization", ApplicationImpl.getApp().getToken())
                .upString(new Gson().toJson(req), "application/json;charset=utf-8")
                .execute(new CallBackProxy<BaseResponseData<Object>, Object>(
                        new SimpleCallBack<Object>() {
                            @Override
                            public void onError(ApiException e) {
                                // The exception message becomes the result's second value, which
                                // callers can show to the user.
                                editGroupResult.setValue(new BaseResult<Object>(false, e.getMessage()));
                            }

                            @Override
                            public void onSuccess(Object data) {
                                // The response body is ignored; success carries an empty string.
                                editGroupResult.setValue(new BaseResult<Object>(true, ""));
                            }
                        }) {
                });
    }

    /**
     * Returns the mutable instance itself, so anything holding it can also post values.
     */
    public MutableLiveData<BaseResult> getEditGroupResult() {
        return editGroupResult;
    }

    public Disposable deleteGroup(int id) {
        return EasyHttp.post(Api.getServer() + "/app/friendTag/del")
                .headers("Authorization", ApplicationImpl.getApp().getToken())
                .params("tag_id", String.valueOf(id))
                .execute(new CallBackProxy<BaseResponseData<Object>, Object>(
                        new SimpleCallBack<Object>() {
                            @Override
                            public void onError(ApiException e) {
                                // Same failure shape as editGroup, so one observer style serves
                                // both results.
                                delGroupResult.setValue(new BaseResult<Object>(false, e.getMessage()));
                            }

                            @Override
                            public void onSuccess(Object data) {
                                delGroupResult.setValue(new BaseResult<Object>(true, ""));
                            }
                        }) {
                });
    }

    public MutableLiveData<BaseResult> getDelGroupResult() {
        return delGroupResult;
    }

    /**
     * Gson serializes these public fields by name, so the field names are the JSON keys the server
     * receives.
     */
    class EditGroupReq {
        /**
         * The "" default is always overwritten by the constructor; if a null name is passed,
         * Gson's default settings leave the key out.
         */
        public String tag_name = "";
        public int tag_id;
        public ArrayList<Integer> friends_user_id;

        public EditGroupReq(int tag_id, String tag_name, ArrayList<Integer> friends_user_id) {
            this.tag_id = tag_id;
            this.tag_name = tag_name;
            this.friends_user_id = friends_user_id;
        }
    }
}
