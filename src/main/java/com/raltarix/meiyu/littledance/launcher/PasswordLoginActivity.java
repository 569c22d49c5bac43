/*
 * Signs a user in with a phone number and a password. The confirm button is enabled only for an
 * 11-character phone and a non-blank password. Tapping it, once the protocol box is checked,
 * captures both values and posts MSG_LOGIN to a handler that waits on the push registration state
 * before calling LoginViewModel.login. A successful result goes through jump and, for accounts
 * with both tokens, the identity picker, then stores an access token and fetches the profile. A
 * profile flagged as needing more information opens UserIdentityActivity; otherwise it is cached
 * as JSON and MainActivity opens.
 */
package com.raltarix.meiyu.littledance.launcher;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.google.gson.Gson;
import com.raltarix.meiyu.littledance.ApplicationImpl;
import com.raltarix.meiyu.littledance.R;
import com.raltarix.meiyu.littledance.base.BaseActivity;
import com.raltarix.meiyu.littledance.home.MainActivity;
import com.raltarix.meiyu.littledance.my.MySelfViewModel;
import com.raltarix.meiyu.littledance.my.model.MySelfInfo;
import com.raltarix.meiyu.littledance.net.BaseResult;
import com.raltarix.meiyu.littledance.net.LoginInfo;
import com.raltarix.meiyu.littledance.utils.ActivityTool;
import com.raltarix.meiyu.littledance.utils.SPUtils;
import com.raltarix.meiyu.littledance.utils.Tips;

import java.lang.ref.WeakReference;

public class PasswordLoginActivity extends BaseActivity implements View.OnClickListener {
    private MySelfViewModel mMySelfViewModel;

    /**
     * 手机号码
     */
    private EditText mPhoneEt;
    /**
     * 密码
     */
    private EditText mPwdEt;
    /**
     * 同意《用户协议》和《隐私政策》
     */
    private CheckBox mProtocolTv;
    /**
     * 眼睛，切换密码的明暗状态
     */
    private ImageView mEyesIv;
    /**
     * 确定
     */
    private Button mSureBtn;
    private String mPhone;
    /**
     * Holds the trimmed password; read by MessageHandler when the login request finally goes out.
     */
    private String mSmsCode;
    private LoginViewModel mLoginViewModel;
    /**
     * Created during field initialisation on the main thread, so its messages run there.
     */
    private MessageHandler mHandler = new MessageHandler(this);
    /**
     * The only message code this handler acts on; any other code is ignored.
     */
    private final static int MSG_LOGIN = 0x0001;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBar(false, true, android.R.color.white);
        setContentView(R.layout.activity_login_pwd);
        initView();
        initLoginViewModel();
    }

    private void initLoginViewModel() {
        mLoginViewModel = new ViewModelProvider(this, new ViewModelProvider.NewInstanceFactory()).get(
                LoginViewModel.class);
        // On failure the loading view is hidden here; on success it stays up until the profile
        // observer below hides it.
        mLoginViewModel.getRegisterResponseData().observe(this, new Observer<BaseResult>() {
            @Override
            public void onChanged(BaseResult result) {
                if (result.isSuccess()) {
                    LoginInfo loginInfo = (LoginInfo) result.getData();
                    jump(loginInfo);
                } else {
                    hideLoadingView();
                    Tips.show((String) result.getData());
                }
            }
        });

        mMySelfViewModel = new ViewModelProvider(this, new ViewModelProvider.NewInstanceFactory()).get(
                MySelfViewModel.class);
        mMySelfViewModel.getMySelfData().observe(this, new Observer<MySelfInfo>() {
            @Override
            public void onChanged(MySelfInfo mySelfInfo) {
                hideLoadingView();
                if (mySelfInfo == null) {
                    Tips.show("登录错误，个人信息获取失败");
                    return;
                }
                // A need_perfect_info of 1 starts UserIdentityActivity as a plain start, not for
                // result, and finishes this screen without caching the profile; any other value
                // caches it and opens MainActivity.
                if (mySelfInfo.getNeed_perfect_info() == 1) {
                    startActivity(new Intent(PasswordLoginActivity.this,
                            UserIdentityActivity.class));
                    finish();
                } else {
                    try {
                        Gson gson = new Gson();
                        SPUtils.getInstance().put("key_myself_info", gson.toJson(mySelfInfo));
                        ActivityTool.startActivity(getApplicationContext(), MainActivity.class);
                        finish();
                    } catch (Exception e) {
                        e.printStackTrace();
                        Tips.show("登录错误，个人信息解析失败");
                    }
                }
            }
        });
    }

    /**
     * Remembered so the identity picker's result can choose between its two tokens.
     */
    private LoginInfo mLoginInfo = null;

    /**
     * As on the code-login screen: a single token is stored and the profile asked for; an account
     * with both tokens first chooses its identity, see onActivityResult.
     */
    private void jump(LoginInfo loginInfo) {
        if (loginInfo == null) {
            Tips.show("登录失败");
            return;
        }
        mLoginInfo = loginInfo;
        if (!TextUtils.isEmpty(loginInfo.getParent_token()) && !TextUtils.isEmpty(loginInfo.getTeacher_token())) {
            startActivityForResult(new Intent(this, UserIdentityActivity.class),
                    NotPasswordLoginActivity.ACTIVITY_RC_SELECT_IDENTITY);
        } else {
            // Parent token wins; when it is empty the teacher token is stored, even if that is
            // empty too.
            SPUtils.getInstance().put("key_access_token", TextUtils.isEmpty(loginInfo.getParent_token())
                    ? loginInfo.getTeacher_token() : loginInfo.getParent_token());
            mMySelfViewModel.requestMySelfInfo();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == NotPasswordLoginActivity.ACTIVITY_RC_SELECT_IDENTITY) {
            if (data != null && mLoginInfo != null) {
                // Only the presence of data and mLoginInfo is checked, not resultCode; isTeacher
                // true stores the teacher token, false or missing stores the parent token.
                SPUtils.getInstance().put("key_access_token", data.getBooleanExtra("isTeacher", false)
                        ? mLoginInfo.getTeacher_token() : mLoginInfo.getParent_token());
                mMySelfViewModel.requestMySelfInfo();
            } else {
                // The loading view, still up from onClick, is hidden so the user can try again.
                hideLoadingView();
                Tips.show("请先选择您的身份！");
            }
        }
    }

    private void initView() {
        mSureBtn = findViewById(R.id.btn_sure);
        mSureBtn.setAlpha(0.4f);
        mSureBtn.setEnabled(false);
        // onClick never checks the view id, so this button must stay the only view wired to this
        // listener or other views would also start a login.
        mSureBtn.setOnClickListener(this);

        mPhoneEt = findViewById(R.id.et_phone);
        mPhoneEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Both fields rerun the same check on every edit.
                handleSureBtn();
            }
        });
        mPwdEt = findViewById(R.id.et_password);
        mPwdEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                handleSureBtn();
            }
        });
        mEyesIv = (ImageView) findViewById(R.id.iv_eyes);
        // Sets the exact combined value that changeEyes matches, so the first tap on the eye
        // reveals the password.
        mPwdEt.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);

        mProtocolTv = findViewById(R.id.tv_protocol);
        String text = getResources().getString(R.string.agree_protocol);
        SpannableStringBuilder spannableString = new SpannableStringBuilder(text);

        // Reuses the code-login screen's span classes with the same hard-coded 7..13 and 14..20
        // ranges into agree_protocol.
        spannableString.setSpan(new NotPasswordLoginActivity.TextHideProtocolClick(), 7, 13,
                Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        spannableString.setSpan(new NotPasswordLoginActivity.TextUserProtocolClick(), 14, 20,
                Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        mProtocolTv.setMovementMethod(LinkMovementMethod.getInstance());
        mProtocolTv.setHighlightColor(getResources().getColor(android.R.color.transparent));
        mProtocolTv.setText(spannableString);

    }

    private void handleSureBtn() {
        // Phone length is raw, the password trimmed: an 11-digit phone with a password of two
        // spaces keeps confirm disabled, while one with "a" enables it.
        if (mPhoneEt.getText().toString().length() == 11) {
            if (!TextUtils.isEmpty(mPwdEt.getText().toString().trim())) {
                enable(mSureBtn);
            } else {
                unEnable(mSureBtn);
            }
        } else {
            unEnable(mSureBtn);
        }
    }

    /**
     * Switches to code login and finishes this screen.
     */
    public void toNotPasswordActivity(View view) {
        startActivity(new Intent(this, NotPasswordLoginActivity.class));
        finish();
    }


    @Override
    public void onClick(View v) {
        if (!mProtocolTv.isChecked()) {
            Tips.show("请阅读《用户协议》和《隐私政策》");
        } else {
            showLoadingView();
            // Values are captured now; the handler may send the login a second or more later.
            mPhone = mPhoneEt.getText().toString().trim();
            mSmsCode = mPwdEt.getText().toString().trim();
            mHandler.sendEmptyMessage(MSG_LOGIN);
        }
    }


    /**
     * Holds the activity weakly. It re-sends MSG_LOGIN while push registration reports state 0 or
     * 1, and then logs in with the phone and password.
     */
    static class MessageHandler extends Handler {
        private WeakReference<PasswordLoginActivity> activity;

        public MessageHandler(PasswordLoginActivity activity) {
            this.activity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            // Only states 0 and 1 reschedule MSG_LOGIN, and state 0 also restarts push SDK init.
            // Any other state ends the loop with the login request.
            if (msg.what == MSG_LOGIN) {
                // 推送注册未结束时一秒后再次检查
                if (ApplicationImpl.getTpnsRegistState() == 0) {
                    ApplicationImpl.initPushSDK();
                    sendEmptyMessageDelayed(MSG_LOGIN, 1000);
                } else if (ApplicationImpl.getTpnsRegistState() == 1) {
                    //继续
                    sendEmptyMessageDelayed(MSG_LOGIN, 1000);
                } else {
                    // The weak reference is cleared once the activity has been collected, in which
                    // case the login is skipped.
                    PasswordLoginActivity target = activity.get();
                    if (target != null) {
                        target.mLoginViewModel.login(target.mPhone, target.mSmsCode);
                    }
                }
            }
        }
    }

    /**
     * Toggles between hidden and visible password by exact input-type value; any other type, such
     * as one carrying extra flags, matches neither case and nothing changes. After each switch the
     * cursor is moved back to the end of the text.
     */
    public void changeEyes(View view) {
        int type = mPwdEt.getInputType();
        switch (type) {
            case InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT: {
                mPwdEt.setInputType(InputType.TYPE_CLASS_TEXT);
                mEyesIv.setImageResource(R.drawable.display);
                mPwdEt.setSelection(mPwdEt.getText().toString().length());
            }
            break;
            case InputType.TYPE_CLASS_TEXT: {
                mPwdEt.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
                mEyesIv.setImageResource(R.drawable.hide);
                mPwdEt.setSelection(mPwdEt.getText().toString().length());
            }
            break;
            default:
                break;
        }
    }
}
