/*
 * Lets the user choose the server domain from a production preset, a staging preset or free text,
 * and stores it in shared preferences under run_environment. The radio buttons only fill the text
 * field and swap their select and not_select icons. The value is written only when Save is tapped,
 * and the success message asks the user to restart the app.
 */
package com.raltarix.meiyu.littledance.setting;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.raltarix.meiyu.littledance.R;
import com.raltarix.meiyu.littledance.base.BaseActivity;
import com.raltarix.meiyu.littledance.utils.SPUtils;
import com.raltarix.meiyu.littledance.utils.Tips;
import com.raltarix.meiyu.littledance.utils.ViewUtil;

public class RuntimeEnvActivity extends BaseActivity implements View.OnClickListener {
    private RadioGroup group1;
    private EditText et_server;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBar(false, true, android.R.color.white);
        setContentView(R.layout.activity_runtime_env);
        TextView tvTitle = findViewById(R.id.tv_title);
        tvTitle.setText("服务器配置");
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.btn_save).setOnClickListener(this);

        et_server = findViewById(R.id.et_server);
        // Production is the default when no domain has been saved yet.
        String domain = SPUtils.getInstance().getString("run_environment", "api.production.example");
        et_server.setText(domain);
        group1 = findViewById(R.id.radio_group1);
        // Any saved value other than the production domain, including one typed by hand, shows the
        // staging button as selected.
        if (domain.equals("api.production.example")) {
            ViewUtil.setDrawableLeft(this.getApplicationContext(), (RadioButton) findViewById(R.id.rb_product), R.drawable.select);
            ViewUtil.setDrawableLeft(this.getApplicationContext(), (RadioButton) findViewById(R.id.rb_test), R.drawable.not_select);
        } else {
            ViewUtil.setDrawableLeft(this.getApplicationContext(), (RadioButton) findViewById(R.id.rb_product), R.drawable.not_select);
            ViewUtil.setDrawableLeft(this.getApplicationContext(), (RadioButton) findViewById(R.id.rb_test), R.drawable.select);
        }
        // Choosing a preset only rewrites the text field and the icons; nothing is stored until
        // Save is tapped.
        group1.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.rb_product) {
                    et_server.setText("api.production.example");
                    ViewUtil.setDrawableLeft(getApplicationContext(), (RadioButton) findViewById(R.id.rb_product), R.drawable.select);
                    ViewUtil.setDrawableLeft(getApplicationContext(), (RadioButton) findViewById(R.id.rb_test), R.drawable.not_select);
                } else if(checkedId == R.id.rb_test){
                    et_server.setText("api.staging.example");
                    ViewUtil.setDrawableLeft(getApplicationContext(), (RadioButton) findViewById(R.id.rb_product), R.drawable.not_select);
                    ViewUtil.setDrawableLeft(getApplicationContext(), (RadioButton) findViewById(R.id.rb_test), R.drawable.select);
                }


            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_save) {
            // The input is trimmed, so text made only of whitespace counts as empty and is
            // rejected with a tip instead of being saved.
            String ip = et_server.getText().toString().trim();
            if (TextUtils.isEmpty(ip)) {
                Tips.show("请输入服务器IP或域名", 3000);
                return;
            }
            // Stored as typed, and onCreate reads this key back on the next visit to show it in
            // the field.
            SPUtils.getInstance().put("run_environment", ip);
            Tips.show("保存成功，请重启APP", 3000);
        } else if (id == R.id.iv_back) {
            finish();
        }
    }
}
