/*
 * Changes the account's phone number. The user types a new number, requests an SMS code for it,
 * and submits both along with a checkCode taken from the launching intent. Text watchers on both
 * fields call check(), which enables the verify button only for an 11-character number while no
 * countdown is running. The next button is enabled only when a four-character code is also
 * present. TimeHandler runs a once-a-second countdown on the verify button through the static
 * count, and a successful change blanks the saved access token and opens LauncherActivity.
 */
package com.raltarix.meiyu.littledance.my.account_safe;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.raltarix.meiyu.littledance.R;
import com.raltarix.meiyu.littledance.base.BaseActivity;
import com.raltarix.meiyu.littledance.launcher.LauncherActivity;
import com.raltarix.meiyu.littledance.launcher.SendVerifyCodeViewModel;
import com.raltarix.meiyu.littledance.net.BaseResult;
import com.raltarix.meiyu.littledance.utils.ActivityTool;
import com.raltarix.meiyu.littledance.utils.SPUtils;
import com.raltarix.meiyu.littledance.utils.Tips;

import java.lang.ref.WeakReference;

public class NewPhoneActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Read from the intent extras. It stays null if the activity started without extras, and it is
     * passed to updatePhone unchanged.
     */
    private String checkCode;

    /**
     * Seconds left in the countdown. It starts at 0 so check() can enable the verify button at
     * once. onDestroy resets it to 0, because the static value would otherwise carry into the next
     * instance.
     */
    private static int count = 0;

    private EditText mPhoneEt;
    private TextView mVerifyBtn;
    private EditText mVerifyCodeEt;
    private Button mNextBtn;

    private SendVerifyCodeViewModel mSendVerifyCodeViewModel;
    private AlterPhoneViewModel mAlterPhoneViewModel;

    public static final int WHAT_TIME = 1;
    private TimeHandler mHandler = new TimeHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setStatusBar(false, true, android.R.color.white);
        setContentView(R.layout.activity_new_phone);

        initData();
        initView();
    }

    private void initData() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            checkCode = bundle.getString("checkCode");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Queued ticks are removed before the handler reference is dropped, so none is delivered
        // after destroy.
        mHandler.removeMessages(WHAT_TIME);
        mHandler.removeCallbacksAndMessages(null);
        mHandler = null;
        count = 0;
    }

    private void initView() {
        TextView titleTv = findViewById(R.id.tv_title);
        titleTv.setText(R.string.title_new_phone);
        findViewById(R.id.iv_back).setOnClickListener(this);
        mVerifyBtn = findViewById(R.id.btn_verify);
        mVerifyBtn.setOnClickListener(this);
        mPhoneEt = findViewById(R.id.et_phone);
        mVerifyCodeEt = findViewById(R.id.et_verify_code);
        mNextBtn = findViewById(R.id.bottom_btn);
        mNextBtn.setOnClickListener(this);

        // Both buttons start disabled until check() sees valid lengths.
        unEnable(mVerifyBtn);
        unEnable(mNextBtn);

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

        mPhoneEt.addTextChangedListener(new TextWatcher() {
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

        mAlterPhoneViewModel = new ViewModelProvider(this, new ViewModelProvider.NewInstanceFactory()).get(AlterPhoneViewModel.class);
        mAlterPhoneViewModel.getUpdateResponseData().observe(this, new Observer<BaseResult>() {
            @Override
            public void onChanged(BaseResult baseResult) {
                hideLoadingView();
                if (baseResult.isSuccess()) {
                    Tips.show("修改手机号成功");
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
        // Example: an 11-character number with count at 0 enables verify. With count at 30, verify
        // stays disabled, but next still follows the code length. A number of any other length
        // only disables next, and verify keeps whatever state it had.
        if (mPhoneEt.getText().toString().length() == 11) {
            if (count <= 0)
                enable(mVerifyBtn);

            if (mVerifyCodeEt.getText().toString().length() == 4)
                enable(mNextBtn);
            else
                unEnable(mNextBtn);
        } else {
            unEnable(mNextBtn);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bottom_btn:
                showLoadingView();
                // The observer hides the loading view on either outcome.
                mAlterPhoneViewModel.updatePhone(checkCode, mPhoneEt.getText().toString().trim(), mVerifyCodeEt.getText().toString().trim());
                break;
            case R.id.iv_back:
                finish();
                break;
            case R.id.btn_verify:
                String phone = mPhoneEt.getText().toString().trim();
                // The code is sent to the newly typed number, not to the account's current one.
                mSendVerifyCodeViewModel.sendVerifyCode("app_update_phone", phone);

                // 获取验证码
                count = 60;
                unEnable(mVerifyBtn);

                startTimeOut();
                break;
        }
    }

    private void startTimeOut() {
        mHandler.sendEmptyMessage(WHAT_TIME);
    }

    static class TimeHandler extends Handler {
        private WeakReference<NewPhoneActivity> activity;
        private StringBuilder mSb = new StringBuilder();

        public TimeHandler(NewPhoneActivity act) {
            activity = new WeakReference<>(act);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == WHAT_TIME) {
                // The immediate first tick shows 59. The 60th tick reaches zero, re-enables the
                // button and clears the queue to stop the loop.
                count--;
                mSb.delete(0, mSb.length());
                if (count <= 0) {
                    enable(activity.get().mVerifyBtn);
                    mSb.append("获取验证码");
                    removeCallbacksAndMessages(null);
                } else {
                    mSb.append("获取验证码").append("(").append(count).append(")");
                    // Each tick posts the next one a second later, so the countdown continues only
                    // while count is above zero.
                    sendEmptyMessageDelayed(WHAT_TIME, 1000);
                }
                activity.get().mVerifyBtn.setText(mSb.toString());
            }
        }
    }

}
