// Stand-in for the camera QR scanner screen: the scanned text is typed in instead of read by the camera.
package com.google.zxing.client.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

public class CaptureActivity extends Activity {
    private static final int RESULT_SCAN = 4097;
    private static final String EXTRA_SCAN_URL = "ScanURL";

    private EditText mCodeEt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("扫一扫");
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        mCodeEt = new EditText(this);
        mCodeEt.setHint("输入二维码内容");
        Button okBtn = new Button(this);
        okBtn.setText("确定");
        okBtn.setOnClickListener(v -> {
            String text = mCodeEt.getText().toString().trim();
            setResult(RESULT_SCAN, new Intent().putExtra(EXTRA_SCAN_URL, text));
            finish();
        });
        layout.addView(mCodeEt);
        layout.addView(okBtn);
        setContentView(layout);
        setResult(RESULT_CANCELED);
    }
}
