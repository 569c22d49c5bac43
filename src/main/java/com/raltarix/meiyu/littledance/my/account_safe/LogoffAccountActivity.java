/*
 * Lets a signed-in user close their account after confirming with an SMS code sent to the phone
 * number in the cached profile. Tapping the verify button asks SendVerifyCodeViewModel for a code
 * and starts a countdown, driven by TimeHandler, that rewrites the button label once a second
 * until the static count reaches zero. The next button is enabled only while the code field holds
 * exactly four characters, and it opens a confirmation dialog whose confirm action calls
 * LogoffAccountViewModel. On success the activity calls exit(), blanks the stored access token and
 * opens LauncherActivity.
 */
package com.raltarix.meiyu.littledance.my.account_safe;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.google.gson.Gson;
import com.raltarix.meiyu.littledance.R;
import com.raltarix.meiyu.littledance.base.BaseActivity;
import com.raltarix.meiyu.littledance.launcher.LauncherActivity;
import com.raltarix.meiyu.littledance.launcher.SendVerifyCodeViewModel;
import com.raltarix.meiyu.littledance.my.model.MySelfInfo;
import com.raltarix.meiyu.littledance.net.BaseResult;
import com.raltarix.meiyu.littledance.utils.ActivityTool;
import com.raltarix.meiyu.littledance.utils.SPUtils;
import com.raltarix.meiyu.littledance.utils.Tips;
import com.raltarix.meiyu.littledance.view.HintDialog;

import java.lang.ref.WeakReference;

/**
 * 注销账户
 */
public class LogoffAccountActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Seconds left in the countdown. It is static so TimeHandler can read and write it without
     * holding the activity, and each code request resets it to 60.
     */
    private static int count = 60;

    private TextView mPhoneTv;
    private EditText mVerifyCodeEt;
    private TextView mVerifyBtn;
    private Button mNextBtn;

    private MySelfInfo mSelfInfo;

    private SendVerifyCodeViewModel mSendVerifyCodeViewModel;
    private LogoffAccountViewModel mLogoffAccountViewModel;

    public static final int WHAT_TIME = 1;
    /**
     * The handler is created with this activity but keeps only a weak reference to it, so queued
     * countdown messages do not hold the activity.
     */
    private TimeHandler mHandler = new TimeHandler(this);

    private HintDialog mHintDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setStatusBar(false, true, android.R.color.white);
        setContentView(R.layout.activity_account_logoff);

        // initData must run before initView, because initView fills the phone label from
        // mSelfInfo.
        initData();
        initView();
    }

    private void initData() {
        // The profile is a cached JSON string. If it is missing or fails to parse, mSelfInfo stays
        // null and the phone label keeps its layout text.
        String info = SPUtils.getInstance().getString("key_myself_info");
        if (TextUtils.isEmpty(info))
            return;
        try {
            mSelfInfo = new Gson().fromJson(info, MySelfInfo.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initView() {
        TextView titleTv = findViewById(R.id.tv_title);
        titleTv.setText(R.string.title_logoff_account);
        findViewById(R.id.iv_back).setOnClickListener(this);
        mPhoneTv = findViewById(R.id.tv_phone_verify);
        mVerifyCodeEt = findViewById(R.id.et_verify_code);
        mVerifyBtn = findViewById(R.id.btn_verify);
        mVerifyBtn.setOnClickListener(this);
        mNextBtn = findViewById(R.id.bottom_btn);
        mNextBtn.setOnClickListener(this);
        // The next button starts disabled, and check() enables it once four characters are typed.
        unEnable(mNextBtn);

        if (mSelfInfo != null)
            mPhoneTv.setText(mSelfInfo.getMobile() == null ? "" : mSelfInfo.getMobile());

        mVerifyCodeEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                check();
            }
        });

        mSendVerifyCodeViewModel = new ViewModelProvider(this, new ViewModelProvider.NewInstanceFactory()).get(SendVerifyCodeViewModel.class);
        mSendVerifyCodeViewModel.getVerifyResponseData().observe(this, new Observer<BaseResult>() {
            @Override
            public void onChanged(BaseResult baseResult) {
                if (baseResult.isSuccess()) {
                    Tips.show("获取验证码成功");
                } else {
                    // On failure, the result's data is the error message string set by the view
                    // model.
                    Tips.show((String) baseResult.getData());
                }
            }
        });

        mLogoffAccountViewModel = new ViewModelProvider(this, new ViewModelProvider.NewInstanceFactory()).get(LogoffAccountViewModel.class);
        mLogoffAccountViewModel.getUpdateResponseData().observe(this, new Observer<BaseResult>() {
            @Override
            public void onChanged(BaseResult baseResult) {
                hideLoadingView();
                if (baseResult.isSuccess()) {
                    Tips.show("注销账号成功");
                    // After a successful logoff, the saved access token is blanked and the
                    // launcher is started from the application context rather than from this
                    // activity.
                    exit();
                    SPUtils.getInstance().put("key_access_token", "");
                    ActivityTool.startActivity(getApplicationContext(), LauncherActivity.class);
                } else {
                    Tips.show((String) baseResult.getData());
                }
            }
        });
    }

    private void check() {
        // Only the length is checked. For example, "12a4" enables the button, while three or five
        // characters disable it.
        if (mVerifyCodeEt.getText().toString().length() == 4)
            enable(mNextBtn);
        else
            unEnable(mNextBtn);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pending countdown ticks are removed before the handler reference is dropped, so no
        // queued tick is delivered after destroy.
        mHandler.removeMessages(WHAT_TIME);
        mHandler.removeCallbacksAndMessages(null);
        mHandler = null;
        hideDialog();
    }

    private void showDialog() {
        // The dialog and its callback are built once and reused on later taps. hideDialog nulls
        // the field, so a later call would build a new dialog.
        if (mHintDialog == null) {
            mHintDialog = new HintDialog(this);
            mHintDialog.setText("注销提醒", "确认要注销当前账号吗?", "确认注销", "取消");
            mHintDialog.setCallback(new HintDialog.DialogCallback() {
                @Override
                public void onCancel() {
                    mHintDialog.dismiss();
                }

                @Override
                public void onDo() {
                    mHintDialog.dismiss();

                    showLoadingView();
                    // The code is trimmed before it is sent. The logoff observer hides the loading
                    // view whichever way the request ends.
                    mLogoffAccountViewModel.logoffAccount(mVerifyCodeEt.getText().toString().trim());
                }
            });
        }
        mHintDialog.show();
    }

    private void hideDialog() {
        if (mHintDialog != null) {
            mHintDialog.dismiss();
            mHintDialog = null;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bottom_btn:
                showDialog();
                break;
            case R.id.iv_back:
                finish();
                break;
            case R.id.btn_verify:
                // The number is read from the label filled from the cached profile, so the code
                // goes to whatever that label shows.
                String phone = mPhoneTv.getText().toString().trim();
                mSendVerifyCodeViewModel.sendVerifyCode("app_logoff", phone);

                // 获取验证码
                count = 60;
                // The verify button stays disabled until TimeHandler counts down to zero.
                unEnable(mVerifyBtn);

                startTimeOut();
                break;
        }
    }

    private void startTimeOut() {
        mHandler.sendEmptyMessage(WHAT_TIME);
    }

    static class TimeHandler extends Handler {
        private WeakReference<LogoffAccountActivity> activity;
        private StringBuilder mSb = new StringBuilder();

        public TimeHandler(LogoffAccountActivity act) {
            activity = new WeakReference<>(act);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == WHAT_TIME) {
                // The count is decremented before the check, so the first tick, which is sent
                // immediately, shows 59. The 60th tick reaches zero, re-enables the button and
                // restores the plain label.
                count--;
                // The builder is reused across ticks, so it is emptied before each new label is
                // built.
                mSb.delete(0, mSb.length());
                if (count <= 0) {
                    enable(activity.get().mVerifyBtn);
                    mSb.append("获取验证码");
                    // Clearing the queue ends the countdown loop, because no further delayed tick
                    // is posted.
                    removeCallbacksAndMessages(null);
                } else {
                    mSb.append("获取验证码").append("(").append(count).append(")");
                    sendEmptyMessageDelayed(WHAT_TIME, 1000);
                }
                activity.get().mVerifyBtn.setText(mSb.toString());
            }
        }
    }
}
