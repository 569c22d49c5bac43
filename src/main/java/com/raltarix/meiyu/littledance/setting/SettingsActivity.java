/*
 * Main settings screen. It lists rows from SettingsViewModel and sends each row tap to another
 * screen, a web page or an update check, and it also handles logging out. initData runs before
 * initView and tries to restore the cached profile from shared preferences as JSON. Row taps
 * switch on the ItemInfo id. Web rows build their URL from Api.getServer() plus a fixed page path
 * and pass it, with a title, in a Bundle to WebActivity. exitLogin asks for confirmation, then
 * clears the login state, opens the password-free login screen and unregisters push before
 * exiting.
 */
package com.raltarix.meiyu.littledance.setting;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.google.gson.Gson;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushManager;
import com.umeng.analytics.MobclickAgent;
import com.raltarix.meiyu.littledance.Api;
import com.raltarix.meiyu.littledance.ApplicationImpl;
import com.raltarix.meiyu.littledance.R;
import com.raltarix.meiyu.littledance.base.BaseActivity;
import com.raltarix.meiyu.littledance.launcher.NotPasswordLoginActivity;
import com.raltarix.meiyu.littledance.my.account_safe.AccountSafeActivity;
import com.raltarix.meiyu.littledance.my.info.MySelfInfoActivity;
import com.raltarix.meiyu.littledance.my.model.MySelfInfo;
import com.raltarix.meiyu.littledance.setting.message.MessageSettingsActivity;
import com.raltarix.meiyu.littledance.setting.model.ItemInfo;
import com.raltarix.meiyu.littledance.utils.ActivityTool;
import com.raltarix.meiyu.littledance.utils.SPUtils;
import com.raltarix.meiyu.littledance.utils.Tips;
import com.raltarix.meiyu.littledance.view.AppUpdateDialog;
import com.raltarix.meiyu.littledance.view.HintDialog;
import com.raltarix.meiyu.littledance.web_page.WebActivity;

import java.util.ArrayList;
import java.util.List;

public class SettingsActivity extends BaseActivity implements View.OnClickListener {
    private SettingsNormalAdapter mAdapter;
    private RecyclerView mRecyclerView;
    private List<MultiItemEntity> mList = new ArrayList<>();
    private SettingsViewModel mViewModel;
    /**
     * Profile restored in initData; it stays null when nothing is stored or the JSON fails to
     * parse.
     */
    private MySelfInfo mSelfInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBar(false, true, android.R.color.white);
        setContentView(R.layout.activity_settings);
        initData();
        // initData runs first so that mSelfInfo is set before the views and the ViewModel are
        // created.
        initView();
    }

    private void initData() {
        String jsonData = SPUtils.getInstance().getString("key_myself_info");

        // An empty stored value returns early and leaves mSelfInfo null.
        if (TextUtils.isEmpty(jsonData)) {
            return;
        }
        // Any parse error is caught and only printed, so a malformed entry leaves mSelfInfo null
        // and the screen still opens.
        try {
            Gson gson = new Gson();
            mSelfInfo = gson.fromJson(jsonData, MySelfInfo.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initView() {
        TextView title = findViewById(R.id.tv_title);
        title.setText(R.string.title_settings);
        findViewById(R.id.iv_back).setOnClickListener(this);

        mRecyclerView = findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new SettingsNormalAdapter();
        mAdapter.setAnimationEnable(true);
        mRecyclerView.setAdapter(mAdapter);

        mViewModel = new ViewModelProvider(this, new ViewModelProvider.NewInstanceFactory())
                .get(SettingsViewModel.class);

        mViewModel.getItemInfoLiveData().observe(this, new Observer<List<MultiItemEntity>>() {
            @Override
            public void onChanged(List<MultiItemEntity> itemInfos) {
                // Refilling the same list keeps mList in step with the adapter, since the click
                // handler indexes mList by adapter position.
                mList.clear();
                if (itemInfos != null && !itemInfos.isEmpty()) {
                    mList.addAll(itemInfos);
                }
                mAdapter.setNewInstance(mList);
            }
        });

        // Fills the LiveData; its latest value reaches the observer above once the activity is
        // started.
        mViewModel.requestData();

        mAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                int type = adapter.getItemViewType(position);

                // Rows of view type 2 are not cast to ItemInfo; tapping one only shows a tip.
                if (type == 2) {
                    Tips.show("line");
                    return;
                }
                ItemInfo itemInfo = (ItemInfo) mList.get(position);
                // Only the web rows fill this bundle, each with a url and a title for WebActivity.
                Bundle bundle;

                switch (itemInfo.getId()) {
                    case MYSELF_INFO:
                        ActivityTool.startActivity(getApplicationContext(), MySelfInfoActivity.class);
                        break;
                    case ACCOUNT_SAFE:
                        ActivityTool.startActivity(getApplicationContext(), AccountSafeActivity.class);
                        break;
                    case MESSAGE_NOTIFY:
                        ActivityTool.startActivity(getApplicationContext(), MessageSettingsActivity.class);
                        break;
                    case MANAGE_SDCARD:
                        ActivityTool.startActivity(getApplicationContext(), CacheSettingsActivity.class);
                        break;
                    case VIDEO_PLAY:
                        ActivityTool.startActivity(getApplicationContext(), VideoSettingsActivity.class);
                        break;
                    case USER_PROTOCOL:
                        bundle = new Bundle();
                        // The page path is appended to the server base, giving Api.getServer()
                        // followed by /h5/app/user_agreement.html.
                        bundle.putString("url", Api.getServer() + "/h5/app/user_agreement.html");
                        bundle.putString("title", getResources().getString(R.string.user_protocol));
                        ActivityTool.startActivity(getApplicationContext(), WebActivity.class, bundle);
                        break;
                    case PRIVACY_POLICY:
                        bundle = new Bundle();
                        bundle.putString("url", Api.getServer() + "/h5/app/user_privacy.html");
                        bundle.putString("title", getResources().getString(R.string.user_privacy));
                        ActivityTool.startActivity(getApplicationContext(), WebActivity.class, bundle);
                        break;
                    case EXERCISE_RISK:
                        bundle = new Bundle();
                        bundle.putString("url", Api.getServer() + "/h5/app/user_risk.html");
                        bundle.putString("title", getResources().getString(R.string.user_risk));
                        ActivityTool.startActivity(getApplicationContext(), WebActivity.class, bundle);
                        break;
                    case FOLLOW:
                        bundle = new Bundle();
                        bundle.putString("url", Api.getServer() + "/h5/app/follow_us.html");
                        bundle.putString("title", getResources().getString(R.string.follow_little_dance));
                        ActivityTool.startActivity(getApplicationContext(), WebActivity.class, bundle);
                        break;
                    case UPDATE_CHECK: // 检查版本
                        checkUpdate();
                        break;
                    case ABOUT:
                        ActivityTool.startActivity(getApplicationContext(), AboutActivity.class);
                        break;
                }
            }
        });
    }

    private void checkUpdate() {
        AppUpdateDialog.checkUpdate(this, false);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();

        if (id == R.id.iv_back) {
            finish();
        }
    }

    /**
     * Shows a confirmation dialog; the logout steps run only in onDo, and cancelling just closes
     * the dialog.
     */
    public void exitLogin(final View view) {
        final HintDialog dialog = new HintDialog(this);
        dialog.setText("退出提醒", "您确定要退出当前登录帐号？", "确定", "取消");
        dialog.setCallback(new HintDialog.DialogCallback() {
            @Override
            public void onCancel() {
                dialog.dismiss();
            }

            @Override
            public void onDo() {
                // The steps run in this order: end the analytics profile, let the ViewModel log
                // out, blank the stored access token, open the login screen, then unregister push.
                MobclickAgent.onProfileSignOff();
                mViewModel.exitLogin();
                SPUtils.getInstance().put("key_access_token", "");
                ActivityTool.startActivity(getApplicationContext(), NotPasswordLoginActivity.class, null);
                // 移除推送账号信息
                XGPushManager.unregisterPush(ApplicationImpl.getApp(), new XGIOperateCallback() {
                    @Override
                    public void onSuccess(Object data, int flag) {
                        Log.d("TPush", "反注册成功");
                    }

                    @Override
                    public void onFail(Object data, int errCode, String msg) {
                        Log.d("TPush", "反注册失败，错误码：" + errCode + ",错误信息：" + msg);
                    }
                });
                // Unregistering is asynchronous, so its callbacks only log the result and may run
                // after the state is reset to 0 and exit() is called.
                ApplicationImpl.setTpnsRegistState(0);
                exit();
                // The dialog is dismissed after exit(), as the last step of this callback.
                dialog.dismiss();
            }
        });
        dialog.show();
    }

}
