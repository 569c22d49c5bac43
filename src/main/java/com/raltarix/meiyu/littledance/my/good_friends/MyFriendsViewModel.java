/*
 * Sends the friend, teacher, invitation, group and friend-detail requests and the edit and delete
 * calls, and publishes each outcome to its own LiveData for screens to observe. Every request is a
 * POST to Api.getServer() plus a path, with the app token in the Authorization header. A
 * SimpleCallBack wrapped in CallBackProxy receives the payload of BaseResponseData, and the
 * returned Disposable lets the caller cancel the request. Loads post null on error, while edits
 * post a BaseResult with a success flag and a message. buildListviewData turns a friend list into
 * the node list that MyFriendsAdapter shows: link rows first, then one letter header per
 * first_pinyin group.
 */
package com.raltarix.meiyu.littledance.my.good_friends;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.chad.library.adapter.base.entity.node.BaseNode;
import com.google.gson.Gson;
import com.zhouyou.http.EasyHttp;
import com.zhouyou.http.callback.CallBackProxy;
import com.zhouyou.http.callback.SimpleCallBack;
import com.zhouyou.http.exception.ApiException;
import com.raltarix.meiyu.littledance.Api;
import com.raltarix.meiyu.littledance.ApplicationImpl;
import com.raltarix.meiyu.littledance.my.model.FriendIndex;
import com.raltarix.meiyu.littledance.my.model.FriendInfo;
import com.raltarix.meiyu.littledance.my.model.FriendLink;
import com.raltarix.meiyu.littledance.my.model.GroupInfo;
import com.raltarix.meiyu.littledance.my.model.InvitationResult;
import com.raltarix.meiyu.littledance.my.model.UserInfoItem;
import com.raltarix.meiyu.littledance.net.BaseResponseData;
import com.raltarix.meiyu.littledance.net.BaseResult;
import com.raltarix.meiyu.littledance.utils.XLog;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MyFriendsViewModel extends ViewModel {
    private MutableLiveData<List<BaseNode>> mLiveData = new MutableLiveData<>();
    private MutableLiveData<InvitationResult> mInvitations = new MutableLiveData<>();
    private MutableLiveData<List<GroupInfo>> groupLiveData = new MutableLiveData<>();
    /**
     * Both requestMyFriends and requestMyTeachers write here, so when both are in flight the later
     * reply wins and observers can't tell which request it came from.
     */
    private MutableLiveData<List<UserInfoItem>> friendsData = new MutableLiveData<>();
    private MutableLiveData<FriendInfo> friendData = new MutableLiveData<>();
    //编辑好友
    private MutableLiveData<BaseResult> editFriendResult = new MutableLiveData<>();
    //删除好友
    private MutableLiveData<BaseResult> delFriendResult = new MutableLiveData<>();

    public MutableLiveData<List<BaseNode>> getLiveData() {
        return mLiveData;
    }

    /**
     * 获取我的好友
     * @param tagId tag id
     */
    public Disposable requestMyFriends(int tagId) {
        // Any negative tagId is sent as "-1" (for example, -5 becomes "-1"), while 0 and above are
        // sent unchanged.
        String tid = tagId >= 0 ? String.valueOf(tagId) : "-1";
        // The trailing {} makes an anonymous subclass of CallBackProxy, so its generic arguments
        // stay in the class signature, where they can be read at runtime to parse the response.
        return EasyHttp.post(Api.getServer() + "/app/friend/list")
                .headers("Authorization", ApplicationImpl.getApp().getToken())
                .params("tag_id", tid)
                .execute(new CallBackProxy<BaseResponseData<List<UserInfoItem>>, List<UserInfoItem>>(
                        new SimpleCallBack<List<UserInfoItem>>() {
                            @Override
                            public void onSuccess(List<UserInfoItem> users) {
                                friendsData.setValue(users);
                            }

                            @Override
                            public void onError(ApiException e) {
                                // null marks failure, so observers must handle it as well as an
                                // empty list.
                                friendsData.setValue(null);
                            }
                        }) {});
    }

    /**
     * 我的老师
     */
    public Disposable requestMyTeachers() {
        return EasyHttp.post(Api.getServer() + "/app/my/teacherList")
                .headers("Authorization", ApplicationImpl.getApp().getToken())
                .execute(new CallBackProxy<BaseResponseData<List<UserInfoItem>>, List<UserInfoItem>>(
                        new SimpleCallBack<List<UserInfoItem>>() {
                            @Override
                            public void onSuccess(List<UserInfoItem> users) {
                                friendsData.setValue(users);
                            }

                            @Override
                            public void onError(ApiException e) {
                                friendsData.setValue(null);
                            }
                        }) {});
    }

    public MutableLiveData<List<UserInfoItem>> getFriendsData() {
        return friendsData;
    }

    /**
     * 收到的邀请
     * @param page 页码
     */
    public Disposable requestInvitations(int page) {
        // Pages are fixed at 10 items; the page number is passed through as given.
        return EasyHttp.post(Api.getServer() + "/app/friendAdd/list")
                .headers("Authorization", ApplicationImpl.getApp().getToken())
                .params("page", String.valueOf(page))
                .params("page_size", "10")
                .execute(new CallBackProxy<BaseResponseData<InvitationResult>, InvitationResult>(
                        new SimpleCallBack<InvitationResult>() {
                            @Override
                            public void onSuccess(InvitationResult invitationResult) {
                                mInvitations.setValue(invitationResult);
                            }

                            @Override
                            public void onError(ApiException e) {
                                // A failed page posts null, replacing the last InvitationResult.
                                mInvitations.setValue(null);
                            }
                        }) {});
    }

    public LiveData<InvitationResult> getInvitationData() {
        return mInvitations;
    }

    /**
     * 获取我的分组
     */
    public Disposable requestMyGroups() {
        // The token is sent both in the Authorization header and as the access_token form
        // parameter.
        return EasyHttp.post(Api.getServer() +  "/app/friendTag/list")
                .headers("Authorization", ApplicationImpl.getApp().getToken())
                .params("access_token", ApplicationImpl.getApp().getToken())
                .execute(new CallBackProxy<BaseResponseData<List<GroupInfo>>, List<GroupInfo>>(
                        new SimpleCallBack<List<GroupInfo>>() {
                            @Override
                            public void onSuccess(List<GroupInfo> list) {
                                groupLiveData.setValue(list);
                            }

                            @Override
                            public void onError(ApiException e) {
                                groupLiveData.setValue(null);
                            }
                        }) {});
    }

    public LiveData<List<GroupInfo>> getGroupsLiveData() {
        return groupLiveData;
    }

    /**
     * 获取好友详情
     * @param userId 好友userId
     */
    public Disposable requestFriend(String userId) {
        return EasyHttp.post(Api.getServer() + "/app/friend/show")
                .headers("Authorization", ApplicationImpl.getApp().getToken())
                .params("friend_user_id", userId)
                .execute(new CallBackProxy<BaseResponseData<FriendInfo>, FriendInfo>(
                        new SimpleCallBack<FriendInfo>() {
                            @Override
                            public void onSuccess(FriendInfo friendInfo) {
                                // An empty success body is dropped without posting, so observers
                                // see null only after onError and otherwise keep the previous
                                // detail.
                                if (friendInfo == null) {
                                    return;
                                }
                                friendData.setValue(friendInfo);
                            }

                            @Override
                            public void onError(ApiException e) {
                                // Logs the error before posting null, because the null value
                                // carries no message.
                                XLog.e("获取好友详情失败: " + e.toString());
                                friendData.setValue(null);
                            }
                        }) {});
    }

    public LiveData<FriendInfo> getFriendDetail() {
        return friendData;
    }

    /**
     * 保存好友备注及标签
     * @param userId 好友userId
     * @param remarkName 备注
     * @param groupIds tag id list
     */
    public Disposable saveFriendInfo(int userId, String remarkName, ArrayList<Integer> groupIds) {
        // Sent as a JSON body rather than form fields; Gson takes the keys friend_user_id,
        // remark_name and tags_id from EditFriendReq's field names.
        EditFriendReq editFriendReq = new EditFriendReq(userId, remarkName, groupIds);
        return EasyHttp.post(Api.getServer() + "/app/friend/update")
                .headers("Authorization", ApplicationImpl.getApp().getToken())
                .upString(new Gson().toJson(editFriendReq), "application/json;charset=utf-8")
                .execute(new CallBackProxy<BaseResponseData<Object>, Object>(
                        new SimpleCallBack<Object>() {
                            @Override
                            public void onSuccess(Object o) {
                                // Any success reply counts, whatever its payload; the empty
                                // message only fills the slot that carries e.getMessage() on
                                // failure.
                                editFriendResult.setValue(new BaseResult<>(true, ""));
                            }

                            @Override
                            public void onError(ApiException e) {
                                editFriendResult.setValue(new BaseResult<>(false, e.getMessage()));
                            }
                        }) {});
    }

    public MutableLiveData<BaseResult> getEditFriendResult() {
        return editFriendResult;
    }

    /**
     * 删除好友
     * @param userId friend user id
     */
    public Disposable deleteFriend(String userId) {
        // This method changes no local list; MyFriendsAdapter.deleteFriend is what removes a row
        // on the client side.
        return EasyHttp.post(Api.getServer() + "/app/friend/del")
                .headers("Authorization", ApplicationImpl.getApp().getToken())
                .params("friend_user_id", userId)
                .execute(new CallBackProxy<BaseResponseData<Object>, Object>(
                        new SimpleCallBack<Object>() {
                            @Override
                            public void onSuccess(Object o) {
                                delFriendResult.setValue(new BaseResult<>(true, ""));
                            }

                            @Override
                            public void onError(ApiException e) {
                                delFriendResult.setValue(new BaseResult<>(false, e.getMessage()));
                            }
                        }) {});
    }

    public MutableLiveData<BaseResult> getDelFriendResult() {
        return delFriendResult;
    }

    /**
     * Sorts friends in place using UserInfoItem's own ordering, so the caller's list is reordered.
     * It then starts a new header whenever first_pinyin differs from the previous friend's.
     * Example: first letters A, A, B give header A with two friends and header B with one. Equal
     * letters share a header only if the sort leaves them next to each other.
     */
    public List<BaseNode> buildListviewData(List<UserInfoItem> friends, List<FriendLink> friendLinks) {
        Collections.sort(friends); //首字母排序
        List<FriendIndex> indexHeaders = new ArrayList<>();
        String curFirstWord = "";
        List<BaseNode> childList = null;
        for (int i = 0; i < friends.size(); i++) {
            UserInfoItem userInfo = friends.get(i);
            String firstWord = userInfo.getFirst_pinyin();
            // The null check makes the first friend open a header even when its first_pinyin
            // equals the initial empty curFirstWord.
            if (childList == null || !curFirstWord.equals(firstWord)) {
                curFirstWord = firstWord;
                childList = new ArrayList<>();
                // The header holds childList itself, so friends added to it later in the loop
                // appear under this header.
                FriendIndex indexHeader = new FriendIndex(firstWord, childList);
                indexHeaders.add(indexHeader);
            }
            childList.add(userInfo);
        }

        //可能有空的分组，删除
        for (int i = indexHeaders.size() - 1; i >= 0; i--) {
            FriendIndex indexHeader = indexHeaders.get(i);
            if (indexHeader.getChildNode().size() == 0) {
                indexHeaders.remove(indexHeader);
            }
        }

        // Link rows always come before all headers; with no friends, the result is just the links.
        List<BaseNode> list = new ArrayList<>();
        for (FriendLink link : friendLinks) {
            list.add(link);
        }
        list.addAll(indexHeaders);
        return list;
    }

    /**
     * 刷新我的好友/我的老师列表
     * @param friends 好友列表，或老师列表
     * @param link 辅助信息
     */
    public List<BaseNode> buildListviewData(List<UserInfoItem> friends, FriendLink link) {
        // Single-link form used for the friend and teacher lists; it delegates to the list version
        // above.
        List<FriendLink> links = new ArrayList<>();
        links.add(link);
        return buildListviewData(friends, links);
    }

    /**
     * The field names are the JSON keys of the update request, so renaming one changes what the
     * server receives; by default Gson leaves tags_id out when it is null.
     */
    class EditFriendReq {
        public int friend_user_id = 0;
        public String remark_name = "";
        public ArrayList<Integer> tags_id;
        public EditFriendReq(int userId, String name, ArrayList<Integer> tagIds) {
            friend_user_id = userId;
            remark_name = name;
            tags_id = tagIds;
        }
    }
}
