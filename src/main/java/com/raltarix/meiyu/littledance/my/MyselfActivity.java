/*
 * A profile page, run as a fragment, that shows the logged-in user's name, avatar, role badge,
 * study counters and a role-specific menu list, built from the user JSON cached under
 * "key_myself_info". When that cache is empty the page is hidden and no ViewModel is set up;
 * otherwise MySelfViewModel LiveData feeds the menu adapter, the counters and the children list.
 * Picking another child in the name popup runs a chain of calls: change child, store the new
 * token, bind the device token, fetch the profile, save it, then finish every activity and start
 * MainActivity afresh. Each failure step puts back the token saved before the switch. The page
 * also fetches the unread friend-request count on each resume and handles add-friend QR scan
 * results.
 */
package com.raltarix.meiyu.littledance.my;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.google.gson.Gson;
import com.google.zxing.client.android.CaptureActivity;
import com.zhouyou.http.EasyHttp;
import com.zhouyou.http.callback.CallBackProxy;
import com.zhouyou.http.callback.SimpleCallBack;
import com.zhouyou.http.exception.ApiException;
import com.zhouyou.http.request.PostRequest;
import com.raltarix.meiyu.littledance.Api;
import com.raltarix.meiyu.littledance.ApplicationImpl;
import com.raltarix.meiyu.littledance.R;
import com.raltarix.meiyu.littledance.base.BaseFragment;
import com.raltarix.meiyu.littledance.home.MainActivity;
import com.raltarix.meiyu.littledance.my.exercise.MyExerciseActivity;
import com.raltarix.meiyu.littledance.my.exercise.data.ExerciseDataActivity;
import com.raltarix.meiyu.littledance.my.good_friends.InviteFriendActivity;
import com.raltarix.meiyu.littledance.my.info.MySelfInfoActivity;
import com.raltarix.meiyu.littledance.my.info.UserManualActivity;
import com.raltarix.meiyu.littledance.my.love.MyLoveActivity;
import com.raltarix.meiyu.littledance.my.material.MaterialTopActivity;
import com.raltarix.meiyu.littledance.my.model.ChangChildResult;
import com.raltarix.meiyu.littledance.my.model.MyChildrenInfo;
import com.raltarix.meiyu.littledance.my.model.MySelfInfo;
import com.raltarix.meiyu.littledance.my.model.MySettingsInfo;
import com.raltarix.meiyu.littledance.my.model.NoticeCount;
import com.raltarix.meiyu.littledance.my.model.StudyData;
import com.raltarix.meiyu.littledance.my.my_class.MyClassesActivity;
import com.raltarix.meiyu.littledance.net.BaseResponseData;
import com.raltarix.meiyu.littledance.setting.SettingsActivity;
import com.raltarix.meiyu.littledance.setting.message.MessageListActivity;
import com.raltarix.meiyu.littledance.utils.ActivityTool;
import com.raltarix.meiyu.littledance.utils.AppManager;
import com.raltarix.meiyu.littledance.utils.GlideUtils;
import com.raltarix.meiyu.littledance.utils.SPUtils;
import com.raltarix.meiyu.littledance.utils.StatusBarUtil;
import com.raltarix.meiyu.littledance.utils.Tips;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的模块
 */
public class MyselfActivity extends BaseFragment implements View.OnClickListener {
    /**
     * Request codes that onRequestPermissionsResult and onActivityResult compare against to tell
     * the camera permission reply and the scan result apart.
     */
    public static final int CHECK_PERMISSION_CAMERA = 1001;
    public static final int ACTIVITY_QRCODE_REQ = 1101;

    //学员列表的位置定义
    public static final int POSITION_MY_EXERCISE_STU = 0;
    /**
     * Matched against the clicked adapter position in initAdapter, so they must follow the order
     * of the item list the ViewModel delivers for a student.
     */
    public static final int POSITION_MY_LOVE_STU = 1;
    public static final int POSITION_MY_CLASS_STU = 2;
    public static final int POSITION_MY_HELP_STU = 3;

    // 老师管理员列表的位置定义
    public static final int POSITION_MY_EXERCISE_MANAGER_TEACHER = 0;
    /**
     * Used for any user type other than "student" or "teacher"; this list has no class row.
     */
    public static final int POSITION_MY_MATERIAL_MANAGER_TEACHER = 1;
    public static final int POSITION_MY_LOVE_MANAGER_TEACHER = 2;
    public static final int POSITION_MY_HELP_MANAGER_TEACHER = 3;

    // 老师列表的位置定义
    public static final int POSITION_MY_EXERCISE = 0;
    /**
     * Teacher rows; POSITION_MY_CLASS is also the row that receives the unread friend count for
     * non-supervisor teachers.
     */
    public static final int POSITION_MY_MATERIAL = 1;
    public static final int POSITION_MY_LOVE = 2;
    public static final int POSITION_MY_CLASS = 3;
    public static final int POSITION_MY_HELP = 4;
    //视图
    private View view;
    //用于显示用户名字
    private TextView mUserTv;
    //用于显示用户的个人信息，老师管理员还是学员
    private TextView mUserMsgTv;
    //用于显示用户的头像
    private CircleImageView mUserIv;
    //用于显示老师管理员的背景信息
    private ImageView mTitleBgIv;
    //用于显示学员的练习天数
    private TextView mExerciseDayTv;
    //用于显示学员的练习时长
    private TextView mExerciseMinuteTv;
    //学员订阅的课程
    private TextView mClassTv;

    //列表适配器
    private MySelfAdapter mAdapter;

    //个人信息结构
    private MySelfInfo mSelfInfo;

    //学习数据
    private StudyData mStudyData;
    //是否为学员
    private boolean isStudent;
    //ViewModel
    private MySelfViewModel mViewModel;
    //用于显示新朋友的未读数信息
    private int mNewFriendNum = 0;
    //用于存放切换儿童之前的Token
    private String mTokenBeforeSwitch;

    /**
     * Found in initView, which must run before initAdapter attaches the adapter to it.
     */
    private RecyclerView mRecyclerView;
    /**
     * Created anew on each initPopWindow call; the list's item click dismisses it.
     */
    private PopupWindow popWindow;
    /**
     * Set only by the children LiveData observer; the popup that reads it is only reachable once
     * this list has more than one entry.
     */
    private List<MyChildrenInfo> myChildrenInfoList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        // The inflated layout is kept and returned again if the view is re-created, so the widget
        // fields found in initView keep pointing at views that are shown.
        if (view == null) {
            view = inflater.inflate(R.layout.activity_my, container, false);
        }
        return view;
    }

    @Override
    public void initViews() {
        // Order matters: initData sets isStudent, which initView reads, and initView finds the
        // RecyclerView that initAdapter needs. With no cached profile the page is hidden and
        // mViewModel stays null.
        initData();
        initView();
        initAdapter();
        if (mSelfInfo == null) {
            view.setVisibility(View.GONE);
            return;
        }
        initViewModel();
    }

    private void initData() {
        // The current token is kept as the fallback the switch-child failure paths write back.
        mTokenBeforeSwitch = ApplicationImpl.getApp().getToken();
        String userinfo = SPUtils.getInstance().getString("key_myself_info");
        // 如果SP中没有保存用户本地数据,就不显示我的页面
        if (TextUtils.isEmpty(userinfo)) {
            return;
        }
        // A parse failure is only printed, leaving mSelfInfo at its previous value.
        try {
            mSelfInfo = new Gson().fromJson(userinfo, MySelfInfo.class);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        isStudent = mSelfInfo.isStudent();
    }

    private void initViewModel() {
        // NewInstanceFactory builds MySelfViewModel through its no-argument constructor, scoped to
        // this fragment; each observer below is bound to the fragment's lifecycle.
        mViewModel = new ViewModelProvider(this, new ViewModelProvider.NewInstanceFactory()).get(MySelfViewModel.class);
        //我的模块的item项
        mViewModel.getMySettingsLiveData().observe(this, new Observer<List<MySettingsInfo>>() {
            @Override
            public void onChanged(List<MySettingsInfo> mySettingsInfos) {
                // Replaces the whole menu list with the rows the ViewModel built for this user
                // type.
                mAdapter.setNewInstance(mySettingsInfos);
            }
        });
        //设置我的模块item项的显示信息
        mViewModel.requestItemData(mSelfInfo.getApp_user_type());

        //我的个人信息学习数据
        mViewModel.getStudyData().observe(this, new Observer<StudyData>() {
            @Override
            public void onChanged(StudyData studyData) {
                mStudyData = studyData;
                updateStudyData(mStudyData);
            }
        });
        //查询我的个人信息学习数据
        mViewModel.requestStudyData(mSelfInfo.getId());

        // The arrow and the popup listener are added only when more than one child is returned.
        // For students this replaces the fragment's own listener, whose onClick has no case for
        // the name view. setBounds is needed because setCompoundDrawables draws with the
        // drawable's bounds.
        mViewModel.getMyChildrenListData().observe(this, new Observer<List<MyChildrenInfo>>() {
            @Override
            public void onChanged(List<MyChildrenInfo> myChildrenInfos) {
                myChildrenInfoList = myChildrenInfos;
                //这里是为了判断子女如果超过一个则显示用户名字旁边的下拉图标
                if (myChildrenInfoList != null && myChildrenInfoList.size() > 1) {
                    Drawable drawable = getResources().getDrawable(R.drawable.arrow_down_mid);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    mUserTv.setCompoundDrawables(null, null, drawable, null);

                    mUserTv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            initPopWindow(view);
                        }
                    });
                }
            }
        });
        //查询当前登录账号及其子女信息
        mViewModel.requestMyChildrenList();

        // First step of a child switch: a null result means failure, and no token has been changed
        // yet, so nothing is restored.
        mViewModel.getChangChildResult().observe(this, new Observer<ChangChildResult>() {
            @Override
            public void onChanged(ChangChildResult changChildResult) {
                if (changChildResult == null) {
                    Tips.show("切换孩子失败");
                    return;
                }

                // An empty token leaves the stored one as it is; device token binding is requested
                // in both cases.
                if (!TextUtils.isEmpty(changChildResult.getToken())) {
                    SPUtils.getInstance().put("key_access_token", changChildResult.getToken());
                }

                mViewModel.requestBindDeviceToken();
            }
        });

        // Last step of a switch: a null profile is ignored. Otherwise the new profile replaces the
        // cached JSON, every activity is finished and MainActivity is started, so the app reopens
        // under the new child. Any exception here writes back the token held before the switch.
        mViewModel.getMySelfData().observe(this, new Observer<MySelfInfo>() {
            @Override
            public void onChanged(MySelfInfo mySelfInfo) {
                if (mySelfInfo == null) return;
                try {
                    mUserTv.setText(mySelfInfo.getNickname());
                    SPUtils.getInstance().put("key_myself_info", new Gson().toJson(mySelfInfo));
                    AppManager.getAppManager().finishAllActivity();
                    ActivityTool.startActivity(getActivity(), MainActivity.class);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    Tips.show("切换孩子失败");
                    if (!TextUtils.isEmpty(mTokenBeforeSwitch)) {
                        SPUtils.getInstance().put("key_access_token", mTokenBeforeSwitch);
                    }
                }
            }
        });

        // Second step: true moves on to fetching the new profile; false reports failure and writes
        // back the earlier token so the old account stays in use.
        mViewModel.getBindDeviceTokenResult().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean aBoolean) {
                if (aBoolean) {
                    mViewModel.requestMySelfInfo();
                } else {
                    Tips.show("切换孩子失败");
                    if (!TextUtils.isEmpty(mTokenBeforeSwitch)) {
                        SPUtils.getInstance().put("key_access_token", mTokenBeforeSwitch);
                    }
                }
            }
        });

        // Fills the header from the cached profile at once, before any network data arrives.
        updateMySelfInfo(mSelfInfo);
    }

    private void updateStudyData(StudyData studyData) {
        // A null result leaves the previous counter text in place.
        if (studyData == null) return;

        mExerciseDayTv.setText(String.valueOf(studyData.getLearn_days()));
        mExerciseMinuteTv.setText(String.valueOf(studyData.getLearn_minutes()));
        mClassTv.setText(String.valueOf(studyData.getJoin_count()));
    }

    @Override
    public void onResume() {
        // Re-reads the cached profile on each resume, so changes saved by other screens appear
        // here. This also resets mTokenBeforeSwitch to the current token, then refreshes the
        // unread friend count.
        super.onResume();
        initData();
        if (mSelfInfo == null) return;
        updateMySelfInfo(mSelfInfo);
        updateNewFriendMsg();
    }

    private void updateMySelfInfo(MySelfInfo selfInfo) {
        // An empty avatar URL skips loading, so the view keeps whatever image it already had.
        String imgUrl = selfInfo.getAvatar();
        if (!TextUtils.isEmpty(imgUrl)) {
            GlideUtils.getInstance().loadRoundImage(getActivity(), imgUrl, mUserIv);
        }

        mUserTv.setText(selfInfo.getNickname() == null ? "" : selfInfo.getNickname());
        // Only the teacher branch sets a badge drawable, with bounds set so setCompoundDrawables
        // can draw it.
        if (isStudent) {
            mUserMsgTv.setText("APP认证舞蹈学员");
        } else {
            Drawable drawable = getResources().getDrawable(R.drawable.teacher_id);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            mUserMsgTv.setCompoundDrawables(null, null, drawable, null);
            mUserMsgTv.setText("APP认证老师");
        }
    }

    private void initAdapter() {
        mAdapter = new MySelfAdapter();
        mAdapter.setAnimationEnable(true);
        mRecyclerView.setAdapter(mAdapter);

        mAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The user type is read at click time; a null type makes every row click do
                // nothing.
                String type = mSelfInfo.getApp_user_type();
                if (type == null) return;
                // 学生列表按钮之间的跳转
                if (type.equals("student")) {
                    // Positions with no case, such as the teacher-only rows, fall through without
                    // action.
                    switch (position) {
                        case POSITION_MY_EXERCISE_STU://我的课程
                            ActivityTool.startActivity(getActivity(), MyExerciseActivity.class);
                            break;
                        case POSITION_MY_LOVE_STU://我的收藏
                            ActivityTool.startActivity(getActivity(), MyLoveActivity.class);
                            break;
                        case POSITION_MY_CLASS_STU://我的班级
                            ActivityTool.startActivity(getActivity(), MyClassesActivity.class);
                            break;
                        case POSITION_MY_HELP_STU://使用说明
                            ActivityTool.startActivity(getActivity(), UserManualActivity.class);
                            break;
                    }
                }
                //老师列表按钮之间的跳转
                else if (type.equals("teacher")) {
                    switch (position) {
                        case POSITION_MY_EXERCISE://我的课程
                            ActivityTool.startActivity(getActivity(), MyExerciseActivity.class);
                            break;
                        case POSITION_MY_MATERIAL://我的教材
                            ActivityTool.startActivity(getActivity(), MaterialTopActivity.class);
                            break;
                        case POSITION_MY_LOVE://我的收藏
                            ActivityTool.startActivity(getActivity(), MyLoveActivity.class);
                            break;
                        case POSITION_MY_CLASS://我的班级
                            ActivityTool.startActivity(getActivity(), MyClassesActivity.class);
                            break;
                        case POSITION_MY_HELP://使用说明
                            ActivityTool.startActivity(getActivity(), UserManualActivity.class);
                            break;
                    }
                }
                //老师管理员列表按钮之间的跳转
                else {
                    // Any other non-null type is treated as a manager teacher, whose list has no
                    // class row.
                    switch (position) {
                        case POSITION_MY_EXERCISE_MANAGER_TEACHER://我的课程
                            ActivityTool.startActivity(getActivity(), MyExerciseActivity.class);
                            break;
                        case POSITION_MY_MATERIAL_MANAGER_TEACHER://我的教材
                            ActivityTool.startActivity(getActivity(), MaterialTopActivity.class);
                            break;
                        case POSITION_MY_LOVE_MANAGER_TEACHER://我的收藏
                            ActivityTool.startActivity(getActivity(), MyLoveActivity.class);
                            break;
                        case POSITION_MY_HELP_MANAGER_TEACHER://使用说明
                            ActivityTool.startActivity(getActivity(), UserManualActivity.class);
                            break;
                    }
                }
            }
        });
    }

    private void initView() {
        //设置设置图标的有关信息
        RelativeLayout mRl = view.findViewById(R.id.rl_settings);
        // The settings row's top margin is the status bar height plus Tips.dp2px(20f), so it sits
        // below the status bar.
        RelativeLayout.LayoutParams mParams = (RelativeLayout.LayoutParams) mRl.getLayoutParams();
        mParams.setMargins(0, StatusBarUtil.getStatusBarHeight(getActivity()) + Tips.dp2px(20f), 0, 0);
        mRl.setLayoutParams(mParams);

        //用于显示练习天数
        mExerciseDayTv = view.findViewById(R.id.tv_exercise_day);
        //用于显示练习时长
        mExerciseMinuteTv = view.findViewById(R.id.tv_exercise_minute);
        //用于显示订阅课程
        mClassTv = view.findViewById(R.id.tv_subscribe_lesson);
        //用于显示头像
        mUserIv = view.findViewById(R.id.iv_user);
        //用于显示用户名字
        mUserTv = view.findViewById(R.id.tv_username);
        //用于显示老师管理员的背景信息
        mTitleBgIv = view.findViewById(R.id.iv_teacher_bg);
        //用于显示个人信息，老师管理员还是学员
        mUserMsgTv = view.findViewById(R.id.tv_msg);
        // Relies on initData having already set isStudent. Teachers get the header background and
        // no drawable on the name; students get this fragment as the name's click listener.
        if (!isStudent) {
            mUserTv.setCompoundDrawables(null, null, null, null);
            mTitleBgIv.setVisibility(View.VISIBLE);
        } else {
            mUserTv.setOnClickListener(this);
            mTitleBgIv.setVisibility(View.GONE);
        }
        mUserIv.setOnClickListener(this);
        mRecyclerView = view.findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        // 练习数据
        view.findViewById(R.id.rl_exercise).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                if (mStudyData != null) {
                    bundle.putInt("learn_minutes", mStudyData.getLearn_minutes());
                    bundle.putInt("learn_days", mStudyData.getLearn_days());
                    bundle.putInt("join_count", mStudyData.getJoin_count());
                } else {
                    bundle.putInt("learn_minutes", 0);
                    bundle.putInt("learn_days", 0);
                    bundle.putInt("join_count", 0);
                }

                ActivityTool.startActivity(getActivity(), ExerciseDataActivity.class, bundle);
            }
        });
        // 设置按钮
        view.findViewById(R.id.iv_setting).setOnClickListener(this);
        // 通知按钮
        view.findViewById(R.id.iv_notify).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Any other view id, including the user name view, falls through with no action.
        switch (view.getId()) {
            // 用户头像跳转到个人信息页面按钮进行跳转
            case R.id.iv_user:
                ActivityTool.startActivity(getActivity(), MySelfInfoActivity.class);
                break;
            // 设置按钮
            case R.id.iv_setting:
                ActivityTool.startActivity(getActivity(), SettingsActivity.class);
                break;
            // 通知按钮
            case R.id.iv_notify:
                ActivityTool.startActivity(getActivity(), MessageListActivity.class);
                break;
        }
    }

    private void startCaptureActivity() {
        // Its reply arrives in onActivityResult under ACTIVITY_QRCODE_REQ.
        startActivityForResult(new Intent(getActivity(), CaptureActivity.class), ACTIVITY_QRCODE_REQ);
    }

    private void checkPermission() {
        // On API 23 and above a missing camera grant is requested first, and the scan then starts
        // from onRequestPermissionsResult. With the permission held, or on older versions, the
        // scan starts right away.
        if (Build.VERSION.SDK_INT >= 23) {
            List<String> permissionList = new ArrayList<>();
            if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                permissionList.add(Manifest.permission.CAMERA);
            }

            if (permissionList.size() != 0) {
                requestPermissions(permissionList.toArray(new String[0]), CHECK_PERMISSION_CAMERA);
                return;
            }
        }

        startCaptureActivity();
    }

    private void updateNewFriendMsg() {
        // Posts type "friend_add" with the current token as the Authorization header;
        // CallBackProxy unwraps BaseResponseData so onSuccess receives the NoticeCount directly.
        PostRequest request = EasyHttp.post(Api.getServer() + "/app/notice/count")
                .headers("Authorization", ApplicationImpl.getApp().getToken())
                .params("type", "friend_add");
        request.execute(new CallBackProxy<BaseResponseData<NoticeCount>, NoticeCount>(
                new SimpleCallBack<NoticeCount>() {
                    @Override
                    public void onSuccess(NoticeCount noticeCount) {
                        // The count goes on the class item; the manager list has none.
                        mNewFriendNum = noticeCount.getCount();
                        // The row index differs by list: 2 in the student list and 3 in the
                        // teacher list.
                        if (isStudent) {
                            mAdapter.updateUnReadMsg(POSITION_MY_CLASS_STU, mNewFriendNum);
                        } else if (!mSelfInfo.isSuperVisor()) {
                            mAdapter.updateUnReadMsg(POSITION_MY_CLASS, mNewFriendNum);
                        }
                    }

                    // Errors are ignored, so the badge keeps its last value.
                    @Override
                    public void onError(ApiException e) {
                    }
                }) {
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first grant result is checked, since the request asks for the camera alone.
        if (requestCode == CHECK_PERMISSION_CAMERA && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            //获得授权
            startCaptureActivity();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled scan returns no Intent and is ignored.
        if (data == null) return;

        // 4097 为扫码页面返回的结果码
        if (requestCode == ACTIVITY_QRCODE_REQ && resultCode == 4097) {
            //扫描结果回调
            String url = data.getStringExtra("ScanURL");
            if (url.isEmpty()) {
                Tips.show(getResources().getString(R.string.qrcode_invalid));
                return;
            }

            String key = "";
            boolean isValid = true;
            // The add-friend marker must appear after index 0, and "key=" must come after it.
            // Everything after "key=" becomes the key, later parameters included. Example:
            // "x?scene=add_friend&key=abc" gives anchorIdx 2 and keyIdx 19, so key is the
            // substring from 23, "abc". Adding "&y=1" to the end would give "abc&y=1". A blank key
            // is rejected.
            int anchorIdx = url.indexOf("scene=add_friend");
            int keyIdx = url.indexOf("key=");
            if (anchorIdx > 0 && keyIdx > 0 && keyIdx > anchorIdx) {
                key = url.substring(keyIdx + "key=".length());
                if (key.trim().isEmpty()) isValid = false;
            } else {
                isValid = false;
            }

            if (!isValid) {
                Tips.show(getResources().getString(R.string.qrcode_invalid));
                return;
            }

            // InviteFriendActivity receives the parsed key under "userKey".
            Intent intent = new Intent(getActivity(), InviteFriendActivity.class);
            intent.putExtra("userKey", key);
            startActivity(intent);
        }
    }

    private void initPopWindow(View v) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.item_popup_user, null, false);
        // Nicknames are added in the order of myChildrenInfoList, so list position i maps straight
        // to child i in the click handler.
        ArrayList<String> nicknameList = new ArrayList<>();
        for (int i = 0; i < myChildrenInfoList.size(); i++) {
            nicknameList.add(myChildrenInfoList.get(i).getNickname());
        }

        ListView lv = view.findViewById(R.id.father_lv);
        lv.setAdapter(new ArrayAdapter<>(getContext(),
                R.layout.list_item2, nicknameList));

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                MyChildrenInfo changeItem = myChildrenInfoList.get(i);
                String nickName = myChildrenInfoList.get(i).getNickname();
                // The tapped nickname is compared with the name view's current text; if they
                // match, no switch is made, but the popup is still dismissed.
                String mTxt = ((TextView) v).getText().toString().trim();
                if (!mTxt.equals(nickName)) {
                    switchChildren(changeItem);
                }

                popWindow.dismiss();
            }
        });


        DisplayMetrics metric = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metric);
        // The height starts at 150 px per child, capped at 1200. At density 1 or more it becomes
        // 46 dp per child, capped at 1200 px, plus 20 dp of padding. Example: at density 3 with 3
        // children, rows are 138 px, so 414 + 60 = 474 px. At density 0.75 the first value stays:
        // 3 × 150 = 450 px.
        int popupHeight = (nicknameList.size() * 150) > 1200 ? 1200 : (nicknameList.size() * 150);
        if ((metric.density - 1.0f) >= 0) {
            int itemHeight = (int) (metric.density * 46);
            popupHeight = (itemHeight * nicknameList.size() <= 1200 ? itemHeight * nicknameList.size() : 1200)
                    + (int) (metric.density * 20);
        }

        // Fixed 400 px width; the last argument makes the window focusable.
        popWindow = new PopupWindow(view, 400, popupHeight, true);

        popWindow.setFocusable(true);
        popWindow.setAnimationStyle(R.anim.anim_pop);
        popWindow.setTouchable(true);
        popWindow.setTouchInterceptor(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false lets each touch reach the popup's normal handling.
                return false;
            }
        });
        popWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
        // Opens just below the user name view, flush with its left edge.
        popWindow.showAsDropDown(v, 0, 0);
    }

    private void switchChildren(MyChildrenInfo changeItem) {
        // The current token is saved first, so every failure step of the switch chain can write it
        // back.
        mTokenBeforeSwitch = ApplicationImpl.getApp().getToken();

        mViewModel.requestChangeChildren(changeItem.getUser_id());
    }
}
