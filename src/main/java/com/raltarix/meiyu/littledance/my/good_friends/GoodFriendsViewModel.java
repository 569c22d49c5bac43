/*
 * Holds the state for the friend screens in LiveData fields: a share list filled from fixed sample
 * entries, and four results from authorized POST calls for another user's info, sending a friend
 * request, reading a request and answering one. Each request method puts the app token in the
 * Authorization header, runs the call through EasyHttp and returns the Disposable so the caller
 * can cancel it. Results arrive later in the matching LiveData, which is read through its getter.
 * Requests that send a body serialize an inner request object to JSON with Gson.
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
import com.zhouyou.http.request.PostRequest;
import com.raltarix.meiyu.littledance.Api;
import com.raltarix.meiyu.littledance.ApplicationImpl;
import com.raltarix.meiyu.littledance.my.model.Invitation;
import com.raltarix.meiyu.littledance.my.model.MySelfInfo;
import com.raltarix.meiyu.littledance.my.model.ShareInfo;
import com.raltarix.meiyu.littledance.net.BaseResponseData;
import com.raltarix.meiyu.littledance.net.BaseResult;
import com.raltarix.meiyu.littledance.utils.XLog;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;

public class GoodFriendsViewModel extends ViewModel {
	// 好友分享列表
	private MutableLiveData<List<ShareInfo>> goodFriendsLiveData = new MutableLiveData<>();
	// 获取其他用户信息结果
	private MutableLiveData<MySelfInfo> friendData = new MutableLiveData<>();
	// 邀请好友结果
	private MutableLiveData<BaseResult> inviteResult = new MutableLiveData<>();
	// 获取邀请信息结果
	private MutableLiveData<Invitation> inviteData = new MutableLiveData<>();
	// 好友邀请审核结果
	private MutableLiveData<BaseResult> auditResult = new MutableLiveData<>();

	/**
	 * Builds eight fixed ShareInfo entries (day, month, image address, text) in memory with no
	 * network call and publishes them at once.
	 */
	public void requestTestData() {
		List<ShareInfo> testData = new ArrayList<>();
		testData.add(new ShareInfo("20", "10月", "https://gimg2.baidu.com/image_search/src=http%3A%2F%2Fimg.pconline.com.cn%2Fimages%2Fupload%2Fupc%2Ftx%2Fwallpaper%2F1205%2F23%2Fc1%2F11724921_1337781455991.jpg&refer=http%3A%2F%2Fimg.pconline.com.cn&app=2002&size=f9999,10000&q=a80&n=0&g=0n&fmt=jpeg?sec=1620217054&t=dcf31e3b88709d8b7b5073ca42fc3b8a",
			"要一步一步往上爬在最高点乘着叶片往前飞任风吹干流过的泪和汗我要一步一步往上爬"));
		testData.add(new ShareInfo("18", "10月", "https://gimg2.baidu.com/image_search/src=http%3A%2F%2Fimg.pconline.com.cn%2Fimages%2Fupload%2Fupc%2Ftx%2Fwallpaper%2F1205%2F23%2Fc1%2F11724921_1337781455991.jpg&refer=http%3A%2F%2Fimg.pconline.com.cn&app=2002&size=f9999,10000&q=a80&n=0&g=0n&fmt=jpeg?sec=1620217054&t=dcf31e3b88709d8b7b5073ca42fc3b8a",
			"要一步一步往上爬在最高点乘着叶片往前飞任风吹干流过的泪和汗我要一步一步往上爬"));
		testData.add(new ShareInfo("16", "10月", "https://gimg2.baidu.com/image_search/src=http%3A%2F%2Fimg.pconline.com.cn%2Fimages%2Fupload%2Fupc%2Ftx%2Fwallpaper%2F1205%2F23%2Fc1%2F11724921_1337781455991.jpg&refer=http%3A%2F%2Fimg.pconline.com.cn&app=2002&size=f9999,10000&q=a80&n=0&g=0n&fmt=jpeg?sec=1620217054&t=dcf31e3b88709d8b7b5073ca42fc3b8a",
			"要一步一步往上爬在最高点乘着叶片往前飞任风吹干流过的泪和汗我要一步一步往上爬"));
		testData.add(new ShareInfo("12", "10月", "https://gimg2.baidu.com/image_search/src=http%3A%2F%2Fimg.pconline.com.cn%2Fimages%2Fupload%2Fupc%2Ftx%2Fwallpaper%2F1205%2F23%2Fc1%2F11724921_1337781455991.jpg&refer=http%3A%2F%2Fimg.pconline.com.cn&app=2002&size=f9999,10000&q=a80&n=0&g=0n&fmt=jpeg?sec=1620217054&t=dcf31e3b88709d8b7b5073ca42fc3b8a",
			"要一步一步往上爬在最高点乘着叶片往前飞任风吹干流过的泪和汗我要一步一步往上爬"));
		testData.add(new ShareInfo("11", "10月", "https://gimg2.baidu.com/image_search/src=http%3A%2F%2Fimg.pconline.com.cn%2Fimages%2Fupload%2Fupc%2Ftx%2Fwallpaper%2F1205%2F23%2Fc1%2F11724921_1337781455991.jpg&refer=http%3A%2F%2Fimg.pconline.com.cn&app=2002&size=f9999,10000&q=a80&n=0&g=0n&fmt=jpeg?sec=1620217054&t=dcf31e3b88709d8b7b5073ca42fc3b8a",
			"要一步一步往上爬在最高点乘着叶片往前飞任风吹干流过的泪和汗我要一步一步往上爬"));
		testData.add(new ShareInfo("11", "10月", "https://gimg2.baidu.com/image_search/src=http%3A%2F%2Fimg.pconline.com.cn%2Fimages%2Fupload%2Fupc%2Ftx%2Fwallpaper%2F1205%2F23%2Fc1%2F11724921_1337781455991.jpg&refer=http%3A%2F%2Fimg.pconline.com.cn&app=2002&size=f9999,10000&q=a80&n=0&g=0n&fmt=jpeg?sec=1620217054&t=dcf31e3b88709d8b7b5073ca42fc3b8a",
			"要一步一步往上爬在最高点乘着叶片往前飞任风吹干流过的泪和汗我要一步一步往上爬"));
		testData.add(new ShareInfo("8", "10月", "https://gimg2.baidu.com/image_search/src=http%3A%2F%2Fimg.pconline.com.cn%2Fimages%2Fupload%2Fupc%2Ftx%2Fwallpaper%2F1205%2F23%2Fc1%2F11724921_1337781455991.jpg&refer=http%3A%2F%2Fimg.pconline.com.cn&app=2002&size=f9999,10000&q=a80&n=0&g=0n&fmt=jpeg?sec=1620217054&t=dcf31e3b88709d8b7b5073ca42fc3b8a",
			"要一步一步往上爬在最高点乘着叶片往前飞任风吹干流过的泪和汗我要一步一步往上爬"));
		testData.add(new ShareInfo("8", "06月", "https://gimg2.baidu.com/image_search/src=http%3A%2F%2Fimg.pconline.com.cn%2Fimages%2Fupload%2Fupc%2Ftx%2Fwallpaper%2F1205%2F23%2Fc1%2F11724921_1337781455991.jpg&refer=http%3A%2F%2Fimg.pconline.com.cn&app=2002&size=f9999,10000&q=a80&n=0&g=0n&fmt=jpeg?sec=1620217054&t=dcf31e3b88709d8b7b5073ca42fc3b8a",
			"要一步一步往上爬在最高点乘着叶片往前飞任风吹干流过的泪和汗我要一步一步往上爬"));
		// setValue must run on the main thread and notifies active observers synchronously; an
		// observer added later still gets this latest list.
		goodFriendsLiveData.setValue(testData);
	}

	public LiveData<List<ShareInfo>> getGoodFriendsLiveData() {
		return goodFriendsLiveData;
	}

	/**
	 * Loads another user's profile by id, which is sent as the form parameter key.
	 */
	public Disposable requestOtherInfo(final String otherUserId) {
		String baseUrl = Api.getServer();
		PostRequest<BaseResponseData<MySelfInfo>> post = (PostRequest<BaseResponseData<MySelfInfo>>) EasyHttp.post(baseUrl + "/app/otherUser/info")
			.headers("Authorization", ApplicationImpl.getApp().getToken())
			.params("key", otherUserId);
		// CallBackProxy unwraps the BaseResponseData envelope so the inner callback sees only
		// MySelfInfo; the empty braces below make an anonymous subclass, so its generic type
		// arguments stay readable by reflection.
		return post.execute(new CallBackProxy<BaseResponseData<MySelfInfo>, MySelfInfo>(new SimpleCallBack<MySelfInfo>() {
			@Override
			public void onError(ApiException e) {
				XLog.e("获取用户信息失败: " + e.toString());
				// A failure publishes null, so observers must treat null as an error.
				friendData.setValue(null);
			}

			@Override
			public void onSuccess(MySelfInfo friendInfo) {
				// A null success body is ignored and the previous value stays in place, unlike
				// onError, which posts null.
				if (friendInfo == null) return;
				friendData.setValue(friendInfo);
			}
		}) {
		});
	}

	/**
	 * Exposes the mutable field itself, so callers can also set values on it.
	 */
	public MutableLiveData<MySelfInfo> getFriendData() {
		return friendData;
	}

	/**
	 * Sends a friend request as a JSON body built from InviteReq; a null remark, message or tag
	 * list is left out of the JSON because a default Gson skips null fields.
	 */
	public Disposable inviteFriend(int friendUserId, ArrayList<Integer> tagsId, String remarkName, String message) {
		InviteReq req = new InviteReq(friendUserId, remarkName, message, tagsId);
		String baseUrl = Api.getServer();
		PostRequest<BaseResponseData<Object>> post = (PostRequest<BaseResponseData<Object>>) EasyHttp.post(baseUrl + "/app/friendAdd")
			.headers("Authorization", ApplicationImpl.getApp().getToken())
			.upString(new Gson().toJson(req), "application/json;charset=utf-8");
		return post.execute(new CallBackProxy<BaseResponseData<Object>, Object>(new SimpleCallBack<Object>() {
			@Override
			public void onError(ApiException e) {
				// A failure is reported as an unsuccessful BaseResult carrying the exception
				// message, while success below carries an empty message and ignores the body.
				inviteResult.setValue(new BaseResult<>(false, e.getMessage()));
			}

			@Override
			public void onSuccess(Object o) {
				inviteResult.setValue(new BaseResult<>(true, ""));
			}
		}) {
		});
	}

	public MutableLiveData<BaseResult> getInviteResult() {
		return inviteResult;
	}

	/**
	 * 请求好友邀请信息
	 */
	public Disposable requestInvitationInfo(int id) {
		String baseUrl = Api.getServer();
		PostRequest<BaseResponseData<Invitation>> post = (PostRequest<BaseResponseData<Invitation>>) EasyHttp.post(baseUrl + "/app/friendAdd/show")
			.headers("Authorization", ApplicationImpl.getApp().getToken())
			.params("id", String.valueOf(id));
		return post.execute(new CallBackProxy<BaseResponseData<Invitation>, Invitation>(new SimpleCallBack<Invitation>() {
			@Override
			public void onError(ApiException e) {
				XLog.e("获取信息失败: " + e.toString());
				// As in requestOtherInfo, null marks a failure and a null success body is ignored.
				inviteData.setValue(null);
			}

			@Override
			public void onSuccess(Invitation auditInfo) {
				if (auditInfo == null) return;
				inviteData.setValue(auditInfo);
			}
		}) {
		});
	}

	public MutableLiveData<Invitation> getInvitationData() {
		return inviteData;
	}

	/**
	 * Answers a pending friend request id with accept or reject, plus a remark and tags, as JSON
	 * built from AuditReq; the outcome lands in auditResult in the same form as inviteResult.
	 */
	public Disposable sendAudition(int id, boolean result, String remarkName, ArrayList<Integer> tagsId) {
		AuditReq req = new AuditReq(id, remarkName, result, tagsId);
		String baseUrl = Api.getServer();
		PostRequest<BaseResponseData<Object>> post = (PostRequest<BaseResponseData<Object>>) EasyHttp.post(baseUrl + "/app/friendAdd/answer")
			.headers("Authorization", ApplicationImpl.getApp().getToken())
			.upString(new Gson().toJson(req), "application/json;charset=utf-8");
		return post.execute(new CallBackProxy<BaseResponseData<Object>, Object>(new SimpleCallBack<Object>() {
			@Override
			public void onError(ApiException e) {
				auditResult.setValue(new BaseResult<>(false, e.getMessage()));
			}

			@Override
			public void onSuccess(Object o) {
				auditResult.setValue(new BaseResult<>(true, ""));
			}
		}) {
		});
	}

	public MutableLiveData<BaseResult> getAuditResult() {
		return auditResult;
	}

	/**
	 * Parsed JSON media type, the same string that is passed to upString in the requests above.
	 */
	public static final MediaType mediaType = MediaType.parse("application/json;charset=utf-8");

	/**
	 * Request body for inviting a friend; Gson uses the field names as JSON keys, so renaming a
	 * field changes the wire format.
	 */
	class InviteReq {
		// 好友用户ID
		public int friend_user_id;
		// 备注名称
		public String remark_name = "";
		// 留言
		public String message = "";
		// 标签
		public ArrayList<Integer> tags_id;

		/**
		 * The constructor overwrites the empty-string defaults, so passing null leaves the field
		 * null.
		 */
		public InviteReq(int friendUserId, String remarkName, String message, ArrayList<Integer> imTagsId) {
			friend_user_id = friendUserId;
			remark_name = remarkName;
			this.message = message;
			tags_id = imTagsId;
		}
	}

	/**
	 * Request body for answering a friend request, keyed by its field names like InviteReq.
	 */
	class AuditReq {
		// 用户关联ID
		public int id;
		// 备注名称
		public String remark_name = "";
		// 是否同意
		public int is_accept;
		// 标签
		public ArrayList<Integer> tags_id;

		public AuditReq(int id, String remarkName, boolean result, ArrayList<Integer> imTagsId) {
			this.id = id;
			remark_name = remarkName;
			// The boolean becomes 1 for accept and 0 for reject, so true sends is_accept 1.
			is_accept = result ? 1 : 0;
			tags_id = imTagsId;
		}
	}
}
