/*
 * Changes the password after an SMS check against the cached mobile. The new password must be
 * entered twice, and the code must be exactly 4 characters. The verify button asks
 * SendVerifyCodeViewModel for an "app_reset_password" code and starts a countdown. TimeHandler
 * drives the countdown, re-posting itself each second with the static count. Next compares the two
 * trimmed entries and then calls AlterPwdViewModel.updatePwd. On success the observer calls
 * exit(), blanks the stored access token and opens LauncherActivity.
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

import java.lang.ref.WeakReference;

/**
 * 修改密码
 */
public class AlterPwdActivity extends BaseActivity implements View.OnClickListener {

    private MySelfInfo mSelfInfo;
    private TextView mVerifyBtn;
    private EditText mPwdEt, mVerifyCodeEt, mPwdTwiceEt;
    private Button mNextBtn;
    private TextView mPhoneTv;
    public static final int WHAT_TIME = 1;
    /**
     * Seconds left in the resend countdown. It is static, and TimeHandler decrements it directly.
     */
    private static int count;
    private TimeHandler mHandler = new TimeHandler(this);
    private SendVerifyCodeViewModel mSendVerifyCodeViewModel;
    private AlterPwdViewModel mAlterPwdViewModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBar(false,true,android.R.color.white);
        setContentView(R.layout.activity_alter_pwd);
        initData();
        initView();
    }

    private void initData() {
        String infoStr = SPUtils.getInstance().getString("key_myself_info");
        if (TextUtils.isEmpty(infoStr)) {
            return;
        }
        try {
            mSelfInfo = new Gson().fromJson(infoStr, MySelfInfo.class);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void initView() {
        TextView tvTitle = findViewById(R.id.tv_title);
        tvTitle.setText(R.string.title_alter_pwd);

        findViewById(R.id.iv_back).setOnClickListener(this);
        //获取验证码
        mPhoneTv = findViewById(R.id.tv_phone_verify);
        mVerifyCodeEt = findViewById(R.id.et_verify_code);
        mVerifyBtn = findViewById(R.id.btn_verify);
        mVerifyBtn.setOnClickListener(this);
        mPwdEt = findViewById(R.id.et_pwd);
        mPwdTwiceEt = findViewById(R.id.et_pwd_twice);
        //下一步
        mNextBtn = findViewById(R.id.bottom_btn);
        mNextBtn.setOnClickListener(this);
        //默认不可点击状态
        unEnable(mNextBtn);

        if(mSelfInfo !=null){
            // A null mobile is shown as an empty string, and the verify button later sends
            // whatever text this view holds.
            mPhoneTv.setText(mSelfInfo.getMobile()==null?"":mSelfInfo.getMobile());
        }
        mVerifyCodeEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // All three watchers share check(), so an edit to any field re-evaluates Next.
                check();
            }
        });
        mPwdEt.addTextChangedListener(new TextWatcher() {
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
        mPwdTwiceEt.addTextChangedListener(new TextWatcher() {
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
                    Tips.show((String) baseResult.getData());
                }
            }
        });
        mAlterPwdViewModel = new ViewModelProvider(this, new ViewModelProvider.NewInstanceFactory()).get(AlterPwdViewModel.class);
        // Only updates are observed here, and each result hides the loading view shown by Next.
        mAlterPwdViewModel.getUpdateResponseData().observe(this, new Observer<BaseResult>() {
            @Override
            public void onChanged(BaseResult baseResult) {
                hideLoadingView();
                if (baseResult.isSuccess()) {
                    Tips.show("修改密码成功");
                    // exit() runs first, then the stored access token is set to an empty string,
                    // and then the launcher screen starts.
                    exit();
                    SPUtils.getInstance().put("key_access_token","");
                    ActivityTool.startActivity(getApplicationContext(), LauncherActivity.class);
                } else {
                    // On failure the data is cast to String and shown as the server's message.
                    Tips.show((String) baseResult.getData());
                }
            }
        });
    }

    private void check() {
        // Lengths are untrimmed and the passwords are not compared here. For example, "abc", "abd"
        // and "1234" enable Next, and the mismatch is caught only on tap.
        if (mPwdEt.getText().toString().length() >= 1
                && mPwdTwiceEt.getText().toString().length() >= 1
                && mVerifyCodeEt.getText().toString().length() == 4) {
            enable(mNextBtn);
        } else {
            unEnable(mNextBtn);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dropping pending ticks keeps the countdown from touching this screen after destruction.
        mHandler.removeMessages(WHAT_TIME);
        mHandler.removeCallbacksAndMessages(null);
        mHandler = null;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //返回
            case R.id.iv_back:
                finish();
                break;
            case R.id.btn_verify: {
                String phone = mPhoneTv.getText().toString().trim();
                // The code goes to the mobile shown from the cached profile.
                mSendVerifyCodeViewModel.sendVerifyCode("app_reset_password", phone);
                // The first tick decrements before drawing, so 60 first shows as "(59)".
                count = 60;
                unEnable(mVerifyBtn);
                startTimeOut();
            }
            break;
            case R.id.bottom_btn:
                String pwd = mPwdEt.getText().toString().trim();
                String pwdTwice = mPwdTwiceEt.getText().toString().trim();
                // The passwords are compared after trimming, so "abc " and "abc" count as equal.
                if (!pwd.equals(pwdTwice)) {
                    Tips.show("两次输入的密码不一致，请重新输入");
                    return;
                }
                // The loading view is shown only after the match check, and the update observer
                // hides it.
                showLoadingView();
                // Both trimmed entries are sent along with the trimmed SMS code.
                mAlterPwdViewModel.updatePwd(pwd, pwdTwice, mVerifyCodeEt.getText().toString().trim());
                break;
        }
    }

    private void startTimeOut() {
        mHandler.sendEmptyMessage(WHAT_TIME);
    }

    /**
     * Holds the activity weakly, so queued delayed messages do not keep it alive.
     */
    static class TimeHandler extends Handler {
        private WeakReference<AlterPwdActivity> activity;
        private StringBuilder mSb = new StringBuilder();

        public TimeHandler(AlterPwdActivity _activity) {
            activity = new WeakReference<>(_activity);
        }

        @Override
        public void handleMessage(final Message msg) {
            super.handleMessage(msg);
            if (msg.what == WHAT_TIME) {
                count--;
                mSb.delete(0, mSb.length());
                if (count <= 0) {
                    // Unlike the phone screen, this re-enables the verify button unconditionally
                    // when the countdown ends.
                    enable(activity.get().mVerifyBtn);
                    mSb.append("获取验证码");
                    removeCallbacksAndMessages(null);
                } else {
                    mSb.append("获取验证码").append("(")
                            .append(count).append(")");
                    // Re-posts itself one second later until count reaches 0.
                    sendEmptyMessageDelayed(WHAT_TIME, 1000);
                }
                // The label is set on every tick, both while counting and when reset.
                activity.get().mVerifyBtn.setText(mSb.toString());
            }
        }
    }
}
