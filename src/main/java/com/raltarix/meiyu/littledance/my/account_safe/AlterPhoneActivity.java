/*
 * Confirms the user's identity before the bound phone number is changed. The sms flag picks one of
 * two modes: an SMS code sent to the cached mobile, or a password plus an 11-character phone
 * entry. Text watchers re-check after every edit whether Next may be enabled in the current mode.
 * The verify button asks SendVerifyCodeViewModel for a code and starts a countdown. TimeHandler
 * drives the countdown by re-posting itself each second and reading the shared static count. Next
 * calls AlterPhoneViewModel.verifyAccount, and a non-empty check code from the server opens
 * NewPhoneActivity.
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
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.google.gson.Gson;
import com.raltarix.meiyu.littledance.R;
import com.raltarix.meiyu.littledance.base.BaseActivity;
import com.raltarix.meiyu.littledance.launcher.SendVerifyCodeViewModel;
import com.raltarix.meiyu.littledance.my.model.MySelfInfo;
import com.raltarix.meiyu.littledance.net.BaseResult;
import com.raltarix.meiyu.littledance.utils.ActivityTool;
import com.raltarix.meiyu.littledance.utils.SPUtils;
import com.raltarix.meiyu.littledance.utils.Tips;
import com.raltarix.meiyu.littledance.utils.ViewUtil;

import java.lang.ref.WeakReference;

/**
 * 修改手机
 */
public class AlterPhoneActivity extends BaseActivity implements View.OnClickListener {

    private MySelfInfo mSelfInfo;
    private TextView mVerifyBtn;
    private EditText mVerifyCodeEt;
    private RadioButton pwdRb, smsRb;
    private EditText mPhoneEt, mPwdEt;
    /**
     * True means SMS-code mode and false means password mode. The flag selects which check runs,
     * what Next sends, and whether the countdown may re-enable the verify button.
     */
    private boolean sms = true;
    private Button mNextBtn;
    private TextView mPhoneTv;
    public static final int WHAT_TIME = 1;
    /**
     * Seconds left in the resend countdown. It is static, so all instances of this class share it,
     * and TimeHandler reads and decrements it directly.
     */
    private static int count;
    /**
     * Created at field initialisation and holds only a weak reference to this activity.
     */
    private TimeHandler mHandler = new TimeHandler(this);
    private SendVerifyCodeViewModel mSendVerifyCodeViewModel;
    private AlterPhoneViewModel mAlterPhoneViewModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBar(false, true, android.R.color.white);
        setContentView(R.layout.activity_alter_phone);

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
        tvTitle.setText(R.string.title_alter_phone);

        findViewById(R.id.iv_back).setOnClickListener(this);
        //获取验证码
        mVerifyBtn = findViewById(R.id.btn_verify);
        mVerifyBtn.setOnClickListener(this);
        mVerifyCodeEt = findViewById(R.id.et_verify_code);
        smsRb = findViewById(R.id.tv_check_sms);
        pwdRb = findViewById(R.id.tv_check_pwd);
        mPhoneEt = findViewById(R.id.et_phone_code);
        mPwdEt = findViewById(R.id.et_pwd);
        mPhoneTv = findViewById(R.id.tv_phone_verify);
        if(mSelfInfo !=null){
            String muber = mSelfInfo.getMobile()==null?"":mSelfInfo.getMobile();
            mPhoneTv.setText(muber);
        }
        smsRb.setOnClickListener(this);
        pwdRb.setOnClickListener(this);
        //下一步
        mNextBtn = findViewById(R.id.bottom_btn);
        mNextBtn.setOnClickListener(this);
        //默认不可点击状态
        unEnable(mNextBtn);
        // sms is still at its initial true here, so the SMS option is drawn as selected.
        if (sms) {
            ViewUtil.setDrawableLeft(this.getApplicationContext(), smsRb, R.drawable.select);
            ViewUtil.setDrawableLeft(this.getApplicationContext(), pwdRb, R.drawable.not_select);
        } else {
            ViewUtil.setDrawableLeft(this.getApplicationContext(), smsRb, R.drawable.not_select);
            ViewUtil.setDrawableLeft(this.getApplicationContext(), pwdRb, R.drawable.select);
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
                // checkVerify returns early in password mode, so code edits only affect Next while
                // SMS is selected.
                checkVerify();
            }
        });
        mPhoneEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // checkPwd returns early in SMS mode, so phone and password edits only affect Next
                // in password mode.
                checkPwd();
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
                checkPwd();
            }
        });

        mSendVerifyCodeViewModel = new ViewModelProvider(this, new ViewModelProvider.NewInstanceFactory()).get(SendVerifyCodeViewModel.class);
        // On failure the result's data is cast to String and shown as the message.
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

        mAlterPhoneViewModel = new ViewModelProvider(this, new ViewModelProvider.NewInstanceFactory()).get(AlterPhoneViewModel.class);
        // On success the data is the check_account_code from the server. An empty code is treated
        // as a failed check, and NewPhoneActivity is not opened.
        mAlterPhoneViewModel.getVerifyResponseData().observe(this, new Observer<BaseResult>() {
            @Override
            public void onChanged(BaseResult baseResult) {
                hideLoadingView();
                if(baseResult.isSuccess()){
                    String code = (String)baseResult.getData();
                    if(TextUtils.isEmpty(code)){
                        Tips.show("验证错误");
                        return;
                    }
                    Bundle bundle = new Bundle();
                    // The code goes to NewPhoneActivity as the "checkCode" extra.
                    bundle.putString("checkCode",code);
                    ActivityTool.startActivity(getApplicationContext(), NewPhoneActivity.class,bundle);
                }else{
                    Tips.show("验证失败");
                }
            }
        });
    }

    private void checkPwd() {
        if (sms) {
            return;
        }
        // Lengths are not trimmed. For example, a 1-character password with an 11-character phone
        // entry enables Next, while a 10-character phone entry disables it.
        if (mPwdEt.getText().toString().length() >= 1 && mPhoneEt.getText().toString().length() == 11) {
            enable(mNextBtn);
        } else {
            unEnable(mNextBtn);
        }
    }

    private void checkVerify() {
        if (!sms) {
            return;
        }
        // The trimmed code must be exactly 4 characters. " 1234 " enables Next, while "123" or
        // "12345" disables it.
        if (mVerifyCodeEt.getText().toString().trim().length() == 4) {
            enable(mNextBtn);
        } else {
            unEnable(mNextBtn);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dropping pending ticks keeps the countdown from touching this screen after destruction.
        // Resetting the static count lets a later instance start without a countdown running.
        mHandler.removeMessages(WHAT_TIME);
        mHandler.removeCallbacksAndMessages(null);
        mHandler = null;
        count = 0;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //返回
            case R.id.iv_back:
                finish();
                break;
            case R.id.btn_verify: {
                // The code is sent to the mobile shown from the cached profile, not to any typed
                // number.
                String phone = mPhoneTv.getText().toString().trim();
                mSendVerifyCodeViewModel.sendVerifyCode("app_check_phone", phone);
                // count is set before the first tick, and each tick decrements before drawing. So
                // 60 shows first as "(59)", and the button resets when count reaches 0, about 59
                // seconds later.
                count = 60;
                unEnable(mVerifyBtn);
                startTimeOut();
            }
            break;
            case R.id.tv_check_sms:
                ViewUtil.setDrawableLeft(this.getApplicationContext(), smsRb, R.drawable.select);
                ViewUtil.setDrawableLeft(this.getApplicationContext(), pwdRb, R.drawable.not_select);
                sms = true;
                // Resend is re-enabled only when no countdown is running. Otherwise TimeHandler
                // enables it when the countdown ends.
                if (count <= 0) {
                    enable(mVerifyBtn);
                }
                checkVerify();
                break;
            case R.id.tv_check_pwd:
                ViewUtil.setDrawableLeft(this.getApplicationContext(), smsRb, R.drawable.not_select);
                ViewUtil.setDrawableLeft(this.getApplicationContext(), pwdRb, R.drawable.select);
                sms = false;
                // TimeHandler re-enables the verify button at the end of the countdown only while
                // sms is true, so it stays disabled in password mode.
                unEnable(mVerifyBtn);
                checkPwd();
                break;
            case R.id.bottom_btn:
                // The loading view is hidden by the verify observer, or right below when no phone
                // is shown.
                showLoadingView();
                if (sms) {
                    String phone = mPhoneTv.getText().toString().trim();
                    if(TextUtils.isEmpty(phone)){
                        hideLoadingView();
                        return;
                    }
                    // SMS mode sends check_type "mobile" with an empty password.
                    mAlterPhoneViewModel.verifyAccount("mobile", phone,
                            "",mVerifyCodeEt.getText().toString().trim() );
                } else {
                    // Password mode sends the typed phone and password with an empty SMS code.
                    mAlterPhoneViewModel.verifyAccount("password", mPhoneEt.getText().toString().trim(),
                            mPwdEt.getText().toString().trim(),  "");
                }
                break;
        }
    }
    private void startTimeOut() {
        mHandler.sendEmptyMessage(WHAT_TIME);
    }

    /**
     * A static nested class with a weak reference, so delayed messages in the queue do not hold
     * the activity strongly.
     */
    static class TimeHandler extends Handler {
        private WeakReference<AlterPhoneActivity> activity;
        /**
         * The label buffer is reused and cleared at each tick.
         */
        private StringBuilder mSb = new StringBuilder();

        public TimeHandler(AlterPhoneActivity _activity) {
            activity = new WeakReference<>(_activity);
        }

        @Override
        public void handleMessage(final Message msg) {
            super.handleMessage(msg);
            if (msg.what == WHAT_TIME) {
                count--;
                mSb.delete(0, mSb.length());
                if (count <= 0) {
                    // The button is re-enabled only in SMS mode, matching the mode toggle in
                    // onClick.
                    if(activity.get().sms){
                        enable(activity.get().mVerifyBtn);
                    }
                    mSb.append("获取验证码");
                    // Clears the queue so no tick remains after the countdown ends.
                    removeCallbacksAndMessages(null);
                } else {
                    mSb.append("获取验证码").append("(")
                            .append(count).append(")");
                    sendEmptyMessageDelayed(WHAT_TIME, 1000);
                }
                // The label is set on every tick, both while counting and when reset to the plain
                // text.
                activity.get().mVerifyBtn.setText(mSb.toString());
            }
        }
    }
}
