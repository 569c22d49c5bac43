/*
 * Lets the user pick one of two options, man or woman, and returns the choice to the caller as a
 * result. The starting choice comes from the "six" extra. The man flag holds the current choice
 * and drives both the check-mark icons and the value sent back. A click on any of the three
 * registered views, or the back key, ends the page through back(), which always sets result code
 * 11.
 */
package com.raltarix.meiyu.littledance.my.info;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.raltarix.meiyu.littledance.R;
import com.raltarix.meiyu.littledance.base.BaseActivity;

/**
 * 修改性别页面
 **/
public class AlterSixActivity extends BaseActivity implements View.OnClickListener {
    private String six;
    private boolean man = false;
    private ImageView manIv, womanIv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBar(false, true, android.R.color.white);
        setContentView(R.layout.activity_alter_sxi);
        // initData must run before initView, since initView shows the icon that matches the man
        // flag set by initData.
        initData();
        initView();
    }

    private void initView() {
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.title_alter_six);
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.rl_man).setOnClickListener(this);
        findViewById(R.id.rl_woman).setOnClickListener(this);
        manIv = findViewById(R.id.iv_man);
        womanIv = findViewById(R.id.iv_woman);
        if (man) {
            manIv.setVisibility(View.VISIBLE);
            womanIv.setVisibility(View.GONE);
        } else {
            manIv.setVisibility(View.GONE);
            womanIv.setVisibility(View.VISIBLE);
        }
    }

    private void initData() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            six = bundle.getString("six");
        }
        //检测字段
        if (TextUtils.isEmpty(six)) {
            man = true;
        } else {
            man = six.equals("男");
        }

    }

    @Override
    public void onBackPressed() {
        back();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_man:
                manIv.setVisibility(View.VISIBLE);
                womanIv.setVisibility(View.GONE);
                man = true;
                break;
            case R.id.rl_woman:
                manIv.setVisibility(View.GONE);
                womanIv.setVisibility(View.VISIBLE);
                man = false;
                break;
        }
        // Runs for every registered view, including iv_back, which returns the current choice
        // unchanged.
        back();
    }

    private void back() {
        Intent intent = new Intent();
        intent.putExtra("six", man ? "男" : "女");
        AlterSixActivity.this.setResult(11, intent);
        finish();
    }
}
