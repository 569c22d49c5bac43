/*
 * Shows the app's name and the installed version name, read from the package manager; the back
 * icon closes the screen.
 */
package com.raltarix.meiyu.littledance.setting;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.raltarix.meiyu.littledance.R;
import com.raltarix.meiyu.littledance.base.BaseActivity;

/**
 * 关于：the app's name and installed version.
 */
public class AboutActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBar(false, true, android.R.color.white);
        setContentView(R.layout.activity_about);
        TextView title = findViewById(R.id.tv_title);
        title.setText(R.string.title_about);
        findViewById(R.id.iv_back).setOnClickListener(this);

        TextView nameTv = findViewById(R.id.tv_app_name);
        nameTv.setText(R.string.app_name);
        TextView versionTv = findViewById(R.id.tv_version);
        try {
            // Looks up this app's own package; if the lookup throws, the version line is hidden
            // instead of shown empty.
            String version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            // A versionName of 1.2.0 is shown as "版本 V1.2.0".
            versionTv.setText("版本 V" + version);
        } catch (PackageManager.NameNotFoundException e) {
            versionTv.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // Only the back icon is registered with this listener.
        if (v.getId() == R.id.iv_back) {
            finish();
        }
    }
}
