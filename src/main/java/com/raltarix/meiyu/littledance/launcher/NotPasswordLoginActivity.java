/*
 * Signs a user in with a phone number and an SMS code. Text watchers gate the code and confirm
 * buttons on an 11-character phone and a 4-character code. A static countdown, driven once a
 * second by TimeHandler, keeps the code button disabled for 60 ticks and outlives any single
 * instance. Confirming posts WHAT_LOGIN to the same handler, which waits on the push registration
 * state before calling LoginViewModel.login. A successful login then goes through jump, an
 * optional identity choice in onActivityResult, storing an access token, fetching the profile and
 * binding the device token, and only a true bind result opens MainActivity and finishes this
 * screen.
 */
package com.raltarix.meiyu.littledance.launcher;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.google.gson.Gson;
import com.raltarix.meiyu.littledance.Api;
import com.raltarix.meiyu.littledance.ApplicationImpl;
import com.raltarix.meiyu.littledance.R;
import com.raltarix.meiyu.littledance.base.BaseActivity;
import com.raltarix.meiyu.littledance.home.MainActivity;
import com.raltarix.meiyu.littledance.my.MySelfViewModel;
import com.raltarix.meiyu.littledance.my.model.MySelfInfo;
import com.raltarix.meiyu.littledance.net.BaseResult;
import com.raltarix.meiyu.littledance.net.LoginInfo;
import com.raltarix.meiyu.littledance.setting.RuntimeEnvActivity;
import com.raltarix.meiyu.littledance.utils.ActivityTool;
import com.raltarix.meiyu.littledance.utils.SPUtils;
import com.raltarix.meiyu.littledance.utils.Tips;
import com.raltarix.meiyu.littledance.web_page.WebActivity;

import java.lang.ref.WeakReference;

public class NotPasswordLoginActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Request code for the identity picker; PasswordLoginActivity reuses it, so both screens
     * recognise the picker's result in their own onActivityResult by this value.
     */
    public static final int ACTIVITY_RC_SELECT_IDENTITY = 0x3001;
    private MySelfViewModel mMySelfViewModel;

    /**
     * 手机号码
     */
    private EditText mPhoneEt;
    /**
     * 验证码
     */
    private EditText mVerifyEt;
    /**
     * 获取验证码
     */
    private TextView mVerifyBtn;
    /**
     * 同意《用户协议》和《隐私政策》
     */
    private CheckBox mProtocolTv;
    /**
     * 确定
     */
    private Button mSureBtn;
    /**
     * Entry to the runtime environment screen: taps on it are counted in a view tag, see onClick.
     */
    private TextView mTvmsg;
    /**
     * mPhone and mSmsCode are captured when confirm is tapped and read later by TimeHandler, so
     * the login uses the values from the moment of the tap, not whatever the fields hold when the
     * request finally goes out.
     */
    private String mPhone;
    private String mSmsCode;
    private SendVerifyCodeViewModel mSendVerifyCodeViewModel;
    private LoginViewModel mLoginViewModel;
    /**
     * Message codes for mHandler: WHAT_TIME drives the countdown ticks, WHAT_LOGIN the
     * wait-then-login loop.
     */
    public static final int WHAT_TIME = 0x0001;
    public static final int WHAT_LOGIN = 0x0002;
    /**
     * Ticks left on the resend countdown. Being static, it is shared by every instance and
     * survives recreation, which lets initView resume a running countdown; each send sets it to
     * 60, and it is reset to 0 when sending fails or when login starts while ticks are pending.
     */
    private static int count = 0;
    /**
     * Created by the field initialiser, before onCreate, so initView and onClick can post to it.
     */
    private TimeHandler mHandler = new TimeHandler(this);


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBar(false, true, android.R.color.white);
        setContentView(R.layout.activity_login_not_pwd);
        initView();
        initSendVerifyCodeViewModel();
        initLoginViewModel();

        // All view models are set up within onCreate, and LiveData delivers only once the activity
        // is started, so jump can rely on mMySelfViewModel being assigned although it is created
        // last.
        initMySelfViewModel();
    }

    private void initMySelfViewModel() {
        mMySelfViewModel = new ViewModelProvider(this, new ViewModelProvider.NewInstanceFactory()).get(
                MySelfViewModel.class);
        // A non-null profile first requests the device-token bind and then caches the profile as
        // JSON under key_myself_info; because the bind is already requested, a serialisation
        // failure shows its toast without stopping the bind result below.
        mMySelfViewModel.getMySelfData().observe(this, new Observer<MySelfInfo>() {
            @Override
            public void onChanged(MySelfInfo mySelfInfo) {
                hideLoadingView();
                if (mySelfInfo == null) {
                    Tips.show("登录错误，个人信息获取失败");
                    return;
                }
                try {
                    mMySelfViewModel.requestBindDeviceToken();
                    Gson gson = new Gson();
                    SPUtils.getInstance().put("key_myself_info", gson.toJson(mySelfInfo));
                } catch (Exception e) {
                    e.printStackTrace();
                    Tips.show("登录错误，个人信息解析失败");
                }
            }
        });
        // Navigation happens only here: true opens MainActivity through the application context
        // and finishes this screen, false keeps the user here with a toast.
        mMySelfViewModel.getBindDeviceTokenResult().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean result) {
                if (result) {
                    ActivityTool.startActivity(getApplicationContext(), MainActivity.class);
                    finish();
                } else {
                    Tips.show("登录错误，绑定设备token失败");
                }
            }
        });
    }

    private void initSendVerifyCodeViewModel() {
        mSendVerifyCodeViewModel = new ViewModelProvider(this, new ViewModelProvider.NewInstanceFactory()).get(
                SendVerifyCodeViewModel.class);
        // On a failed send the result's data is shown as a String message and the countdown is
        // cancelled and reset, so the user can ask again at once instead of waiting out the 60
        // ticks.
        mSendVerifyCodeViewModel.getVerifyResponseData().observe(this, new Observer<BaseResult>() {

            @Override
            public void onChanged(BaseResult result) {
                if (result.isSuccess()) {
                    Tips.show("获取验证码成功");
                } else {
                    Tips.show((String) result.getData());
                    if (mHandler.hasMessages(WHAT_TIME)) {
                        mHandler.removeMessages(WHAT_TIME);
                    }
                    count = 0;
                    mVerifyBtn.setText("获取验证码");
                    enable(mVerifyBtn);
                }
            }
        });
    }

    private void initLoginViewModel() {
        mLoginViewModel = new ViewModelProvider(this, new ViewModelProvider.NewInstanceFactory()).get(
                LoginViewModel.class);
        // The loading view is hidden for both outcomes; success reads the data as LoginInfo for
        // jump, failure reads it as a String message.
        mLoginViewModel.getRegisterResponseData().observe(this, new Observer<BaseResult>() {
            @Override
            public void onChanged(BaseResult result) {
                hideLoadingView();
                if (result.isSuccess()) {
                    LoginInfo loginInfo = (LoginInfo) result.getData();
                    jump(loginInfo);
                } else {
                    Tips.show((String) result.getData());
                }
            }
        });
    }

    /**
     * Kept so onActivityResult can pick the chosen token after the identity screen returns.
     */
    private LoginInfo mLoginInfo = null;

    private void jump(LoginInfo loginInfo) {
        if (loginInfo == null) {
            Tips.show("登录失败");
            return;
        }
        mLoginInfo = loginInfo;
        // 同时拥有家长和老师身份时，先让用户选择身份
        if (!TextUtils.isEmpty(loginInfo.getParent_token()) && !TextUtils.isEmpty(loginInfo.getTeacher_token())) {
            startActivityForResult(new Intent(this, UserIdentityActivity.class),
                    ACTIVITY_RC_SELECT_IDENTITY);
        } else {
            // At most one token is non-empty here. Parent wins over teacher; with neither, an
            // empty string is stored and the profile request still goes out, continuing in the
            // observer set up by initMySelfViewModel.
            String accessToken = "";
            if (!TextUtils.isEmpty(loginInfo.getParent_token())) {
                accessToken = loginInfo.getParent_token();
            } else if (!TextUtils.isEmpty(loginInfo.getTeacher_token())) {
                accessToken = loginInfo.getTeacher_token();
            }
            SPUtils.getInstance().put("key_access_token", accessToken);
            mMySelfViewModel.requestMySelfInfo();
        }

    }


    private void initView() {
        mTvmsg = findViewById(R.id.tv_msg);
        mTvmsg.setOnClickListener(this);
        // Seed the tap counter: onClick unboxes this tag to int, which would throw on a missing
        // tag.
        mTvmsg.setTag(R.id.tag_click_count, 0);
        mVerifyBtn = findViewById(R.id.btn_verify);
        // Both buttons start dimmed and disabled until the watchers below see valid input.
        mVerifyBtn.setAlpha(0.4f);
        mVerifyBtn.setEnabled(false);
        mVerifyBtn.setOnClickListener(this);

        mSureBtn = findViewById(R.id.btn_sure);
        mSureBtn.setAlpha(0.4f);
        mSureBtn.setEnabled(false);
        mSureBtn.setOnClickListener(this);

        mPhoneEt = findViewById(R.id.et_phone);
        mPhoneEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Raw, untrimmed length. The code button is re-enabled only when no countdown is
                // running (count <= 0), and confirm also needs a 4-character code; any other phone
                // length disables both, even mid-countdown.
                if (mPhoneEt.getText().toString().length() == 11) {
                    if (NotPasswordLoginActivity.count <= 0) {
                        enable(mVerifyBtn);
                    }
                    if (mVerifyEt.getText().toString().length() == 4) {
                        enable(mSureBtn);
                    }
                } else {
                    unEnable(mVerifyBtn);
                    unEnable(mSureBtn);
                }

            }
        });
        mVerifyEt = findViewById(R.id.et_verify);
        mVerifyEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Confirm needs both lengths at once: an 11-character phone with a 4-character
                // code enables it, and a fifth code character disables it again.
                if (mVerifyEt.getText().toString().length() == 4 && mPhoneEt.getText().toString().length() == 11) {
                    enable(mSureBtn);
                } else {
                    unEnable(mSureBtn);
                }

            }
        });


        mProtocolTv = findViewById(R.id.tv_protocol);
        String text = getResources().getString(R.string.agree_protocol);
        SpannableStringBuilder spannableString = new SpannableStringBuilder(text);


        // Hard-coded character ranges into the agree_protocol string: 7..13 opens the user
        // agreement and 14..20 the privacy page. They must match that text, and a string shorter
        // than 20 characters makes setSpan throw.
        spannableString.setSpan(new TextHideProtocolClick(), 7, 13, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        spannableString.setSpan(new TextUserProtocolClick(), 14, 20, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        // LinkMovementMethod is what lets the spans receive taps; the transparent highlight hides
        // the press colour.
        mProtocolTv.setMovementMethod(LinkMovementMethod.getInstance());
        mProtocolTv.setHighlightColor(getResources().getColor(android.R.color.transparent));
        mProtocolTv.setText(spannableString);

        // 倒计时未结束时继续倒计时
        if (NotPasswordLoginActivity.count > 0) {
            unEnable(mVerifyBtn);
            mHandler.sendEmptyMessage(WHAT_TIME);
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_verify:
                mPhone = mPhoneEt.getText().toString().trim();
                // The countdown starts right away, before the send result arrives; a failed send
                // cancels it in the observer in initSendVerifyCodeViewModel.
                mSendVerifyCodeViewModel.sendVerifyCode("app_login", mPhone);
                count = 60;
                mHandler.removeMessages(WHAT_TIME);
                // Passing null removes every pending message, including any WHAT_LOGIN recheck, so
                // a tap here during the login wait ends that wait.
                mHandler.removeCallbacksAndMessages(null);
                unEnable(mVerifyBtn);
                // Trace: the first tick runs immediately, turning 60 into 59 and the label into
                // 获取验证码(59); after 59 more one-second ticks count reaches 0 and the plain label
                // returns.
                startTimeOut();
                break;
            case R.id.btn_sure:
                if (!mProtocolTv.isChecked()) {
                    Tips.show("请阅读《用户协议》和《隐私政策》");
                } else {
                    showLoadingView();
                    mPhone = mPhoneEt.getText().toString().trim();
                    mSmsCode = mVerifyEt.getText().toString().trim();
                    // Login is not requested directly; the handler first waits for push
                    // registration.
                    mHandler.sendEmptyMessage(WHAT_LOGIN);
                }

                break;
            case R.id.tv_msg:
                // 连续点击50次进入运行环境设置
                int cnt = (int) mTvmsg.getTag(R.id.tag_click_count);
                cnt++;
                if(cnt >= 50){
                    mTvmsg.setTag(R.id.tag_click_count,0);
                    Intent intent = new Intent();
                    intent.setClass(this, RuntimeEnvActivity.class);
                    startActivity(intent);
                }else{
                    mTvmsg.setTag(R.id.tag_click_count,cnt);
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops pending ticks and login rechecks before the handler reference is released.
        mHandler.removeMessages(WHAT_TIME);
        mHandler.removeCallbacksAndMessages(null);
        mHandler = null;
    }

    private void startTimeOut() {
        mHandler.sendEmptyMessage(WHAT_TIME);
    }

    /**
     * Created on the UI thread with the default constructor, so it runs on the main looper and may
     * touch views. It holds the activity weakly and reads its fields directly. The WHAT_TIME tick
     * reposts itself every second whatever count is, so once count is at or below zero the label
     * stays plain and the code button just follows the phone length.
     */
    static class TimeHandler extends Handler {
        private WeakReference<NotPasswordLoginActivity> activity;

        public TimeHandler(NotPasswordLoginActivity activity) {
            this.activity = new WeakReference<>(activity);
        }

        private StringBuilder mSb = new StringBuilder();

        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            if (msg.what == WHAT_TIME) {
                count--;
                // The builder is reused, so it is emptied before each label is built.
                mSb.delete(0, mSb.length());
                if (count <= 0) {
                    // Here the phone is trimmed before the length check, unlike in the text
                    // watcher.
                    if (activity.get().mPhoneEt.getText().toString().trim().length() != 11) {
                        unEnable(activity.get().mVerifyBtn);
                    } else {
                        enable(activity.get().mVerifyBtn);
                    }
                    mSb.append("获取验证码");
                } else {
                    mSb.append("获取验证码").append("(").append(count).append(")");
                }

                activity.get().mVerifyBtn.setText(mSb.toString());
                sendEmptyMessageDelayed(WHAT_TIME, 1000);
            } else {
                // Push state 0 starts a fresh push SDK init and rechecks a second later, state 1
                // only rechecks; any other value ends the wait.
                if (msg.what == WHAT_LOGIN) {
                    // 等待推送注册结束后再登录
                    if (ApplicationImpl.getTpnsRegistState() == 0) { // 重复
                        ApplicationImpl.initPushSDK();
                        sendEmptyMessageDelayed(WHAT_LOGIN, 1000);
                    } else if (ApplicationImpl.getTpnsRegistState() == 1) {
                        //继续
                        sendEmptyMessageDelayed(WHAT_LOGIN, 1000);
                    } else {
                        // A still-running countdown is stopped and the code button restored with
                        // its plain label before the request goes out.
                        if (hasMessages(WHAT_TIME)) {
                            activity.get().mVerifyBtn.setText("获取验证码");
                            enable(activity.get().mVerifyBtn);
                            removeMessages(WHAT_TIME);
                            count = 0;
                        }
                        // The outcome arrives in the observer set up by initLoginViewModel.
                        activity.get().mLoginViewModel.login(activity.get().mPhone, activity.get().mSmsCode);
                    }
                }
            }

        }
    }

    /**
     * Colours its span and drops the underline; a tap opens the user agreement page on the current
     * server in WebActivity, started from the application context.
     */
    static class TextHideProtocolClick extends ClickableSpan {
        @Override
        public void updateDrawState(@NonNull TextPaint ds) {
            super.updateDrawState(ds);
            ds.setColor(Color.parseColor("#FFC26E"));
            ds.setUnderlineText(false);
        }

        @Override
        public void onClick(@NonNull View widget) {
            Bundle bundle = new Bundle();
            bundle.putString("url", Api.getServer() + "/h5/app/user_agreement.html");
            bundle.putString("title",
                    ApplicationImpl.getApp().getString(R.string.user_protocol));
            ActivityTool.startActivity(ApplicationImpl.getApp(),
                    WebActivity.class, bundle);
        }
    }

    /**
     * Same styling as the span above; a tap opens the privacy page instead.
     */
    static class TextUserProtocolClick extends ClickableSpan{
        @Override
        public void updateDrawState(@NonNull TextPaint ds) {
            super.updateDrawState(ds);
            ds.setColor(Color.parseColor("#FFC26E"));
            ds.setUnderlineText(false);
        }

        @Override
        public void onClick(@NonNull View widget) {
            Bundle bundle = new Bundle();
            bundle.putString("url", Api.getServer() + "/h5/app/user_privacy.html");
            bundle.putString("title",
                    ApplicationImpl.getApp().getString(R.string.user_privacy));
            ActivityTool.startActivity(ApplicationImpl.getApp(),
                    WebActivity.class, bundle);
        }
    }


    /**
     * Switches to password login and finishes this screen so the two do not stack.
     */
    public void toPasswordLogin(View view) {
        startActivity(new Intent(this, PasswordLoginActivity.class));
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the presence of data and mLoginInfo is checked, not resultCode; isTeacher true
        // stores the teacher token, false or missing stores the parent token.
        if (requestCode == ACTIVITY_RC_SELECT_IDENTITY) {
            if (data != null && mLoginInfo != null) {
                boolean isFamily = data.getBooleanExtra("isTeacher", false);
                String accessToken = "";
                if (isFamily) {
                    accessToken = mLoginInfo.getTeacher_token();
                } else {
                    accessToken = mLoginInfo.getParent_token();
                }
                SPUtils.getInstance().put("key_access_token", accessToken);
                mMySelfViewModel.requestMySelfInfo();
            } else {
                Tips.show("请先选择您的身份！");
            }
        }
    }
}
