/*
 * Shows the account-security screen. It reads the cached profile JSON from shared preferences and
 * displays the bound mobile number. Taps on the three rows open the phone-change, password-change
 * and account-deletion screens. initData must run before initView, because initView reads the
 * parsed profile.
 */
package com.raltarix.meiyu.littledance.my.account_safe;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.raltarix.meiyu.littledance.R;
import com.raltarix.meiyu.littledance.base.BaseActivity;
import com.raltarix.meiyu.littledance.my.model.MySelfInfo;
import com.raltarix.meiyu.littledance.utils.ActivityTool;
import com.raltarix.meiyu.littledance.utils.SPUtils;

/**
 * 账号安全
 *
 */
public class AccountSafeActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Profile parsed from the cached JSON. It stays null when nothing is cached or parsing throws,
     * and the phone row then keeps its layout text.
     */
    private MySelfInfo mSelfInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBar(false, true, android.R.color.white);
        setContentView(R.layout.activity_account_safe);

        initData();
        initView();
    }

    private void initData() {
        String infoStr = SPUtils.getInstance().getString("key_myself_info");
        if (TextUtils.isEmpty(infoStr)) {
            return;
        }
        try {
            // Gson maps the JSON fields onto MySelfInfo. A malformed string throws, and the
            // exception is only logged, which leaves mSelfInfo null.
            mSelfInfo = new Gson().fromJson(infoStr, MySelfInfo.class);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void initView() {
        TextView tvTitle = findViewById(R.id.tv_title);
        tvTitle.setText(R.string.account_safe);

        findViewById(R.id.iv_back).setOnClickListener(this);

        //修改绑定手机号
        findViewById(R.id.tv_change).setOnClickListener(this);

        //修改密码
        findViewById(R.id.rl_alter_pwd).setOnClickListener(this);

        //注销账号
        findViewById(R.id.rl_logoff_account).setOnClickListener(this);

        if(mSelfInfo !=null){
            TextView view = findViewById(R.id.tv_phone_value);
            // A null mobile becomes an empty string, so setText never receives null.
            String muber = mSelfInfo.getMobile()==null?"":mSelfInfo.getMobile();
            view.setText(muber);
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //返回
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_change:
                // Each target screen is started through ActivityTool with the application context,
                // not with this activity.
                ActivityTool.startActivity(this.getApplicationContext(), AlterPhoneActivity.class);
                break;

            case R.id.rl_alter_pwd:
                ActivityTool.startActivity(this.getApplicationContext(), AlterPwdActivity.class);
                break;

            case R.id.rl_logoff_account:
                ActivityTool.startActivity(this.getApplicationContext(), LogoffAccountActivity.class);
                break;
        }
    }

}
